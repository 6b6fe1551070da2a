/*
 * Fills a MultipleWheelSelectView with three columns of sample text values so the widget can be
 * tried by hand.
 */
package com.garsadex.pockettest.activity;

import android.app.Activity;
import android.os.Bundle;

import com.garsadex.pocket.common.StringValue;
import com.garsadex.pocket.uin.widget.MultipleWheelSelectView;
import com.garsadex.pockettest.holder.TextValue;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多列滚轮选择的测试Activity
 */
public class TestMultipleWheelSelectViewActivity extends Activity {

    private MultipleWheelSelectView wheelView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_multiple_wheel_view);
        wheelView = (MultipleWheelSelectView) findViewById(R.id.mwsv);
        // One inner list per wheel column, in order: two fixed labels, then 24 entries "0" to
        // "23", then 60 entries "0" to "59".
        List<List<StringValue>> src = new ArrayList<List<StringValue>>();
        List<StringValue> items1 = new ArrayList<StringValue>();
        items1.add(new TextValue("Today"));
        items1.add(new TextValue("Tomorrow"));
        src.add(items1); //第一列
        List<StringValue> items2 = new ArrayList<StringValue>();
        // Numbers are turned into text with i + "", so they are not padded; for example, 5 becomes
        // "5", not "05".
        for(int i = 0; i < 24; i++){
            items2.add(new TextValue(i + ""));
        }
        src.add(items2); //第二列
        List<StringValue> items3 = new ArrayList<StringValue>();
        for(int i = 0; i < 60; i++){
            items3.add(new TextValue(i + ""));
        }
        src.add(items3);//第三列
        // All columns are passed in one call after they are fully built.
        wheelView.setDatas(src);
    }
}
