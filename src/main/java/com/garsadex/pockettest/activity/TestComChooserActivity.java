/*
 * Test screen that lists every ChooserType by its enum name in a plain ListView. Tapping a row
 * builds chooser parameters for that type, with the type name as title, and opens the chooser
 * through IntentManager.
 */
package com.garsadex.pockettest.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;

/**
 * 通用选择器测试: lists the chooser types; a tap opens the common chooser of that type.
 */
public class TestComChooserActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        setContentView(listView);

        // The array is kept for the click handler. List position i maps to types[i] because the
        // adapter shows the names in the same order.
        final ChooserType[] types = ChooserType.values();
        String[] names = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            names[i] = types[i].name();
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChooserType type = types[position];
                // Called before the builder is created, so the new parameters are built after
                // ChooserParamHolder has been reset. The builder also gets this activity and the
                // type name as title.
                ChooserParamHolder.resetAll();
                ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
                builder.setChooseType(type).setActivity(TestComChooserActivity.this).setTitle(type.name());
                IntentManager.startChooser(TestComChooserActivity.this, builder.build(), true);
            }
        });
    }
}
