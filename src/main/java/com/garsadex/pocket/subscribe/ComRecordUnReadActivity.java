/*
 * A list screen on BaseListActivity whose ComRecordUnReadAdapter starts with an empty list;
 * onCreate only runs the base setup.
 */
package com.garsadex.pocket.subscribe;

import android.os.Bundle;
import android.widget.BaseAdapter;

import com.garsadex.pocket.subscribe.adapter.ComRecordUnReadAdapter;
import com.garsadex.pocket.subscribe.common.BaseListActivity;

import java.util.ArrayList;

public class ComRecordUnReadActivity extends BaseListActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public BaseAdapter createAdapter() {
        return new ComRecordUnReadAdapter(this, new ArrayList<>());
    }

}
