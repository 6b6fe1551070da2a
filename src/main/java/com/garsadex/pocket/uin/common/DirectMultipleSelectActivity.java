/*
 * Multi-select screen whose items come ready-made in the "extra_datas" list of the intent;
 * parseIntent stores that list and initListeners hands it to onDataLoaded, so parsing must happen
 * first.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 多选界面, 数据直接从intent里面带过来
 */
public class DirectMultipleSelectActivity extends MultipleSelectActivity {
    private ArrayList<Serializable> selectedDatas;

    @Override
    protected Intent parseIntent(Intent intent) {
        super.parseIntent(intent);
        selectedDatas = (ArrayList<Serializable>)intent.getSerializableExtra("extra_datas");
        return intent;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        onDataLoaded(selectedDatas);
    }
}
