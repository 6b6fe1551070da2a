/*
 * Single-select screen fed directly from the intent's "extra_datas" list, which parseIntent stores
 * and logs and which initListeners passes to onDataLoaded; the title is the inherited title field.
 */
package com.garsadex.pocket.uin.common;

import android.content.Intent;
import android.view.View;

import com.garsadex.pocket.log.AppLogger;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 单选界面, 数据直接从intent里面带过来
 */
public class DirectSingleSelectActivity extends SingleSelectActivity implements View.OnClickListener{
    private ArrayList<Serializable> selectedDatas;
    @Override
    protected Intent parseIntent(Intent intent) {
        super.parseIntent(intent);
        AppLogger.info("DirectSingleSelectActivity", "before get intent data");
        selectedDatas = (ArrayList<Serializable>)intent.getSerializableExtra("extra_datas");
        // When the extra is absent, the list logs as null and the size part is an empty string.
        AppLogger.info("DirectSingleSelectActivity", "after get intent data  + datas = " + selectedDatas + "   " +(selectedDatas != null ? selectedDatas.size() : "") );
        return intent;
    }

    @Override
    public void initListeners() {
        super.initListeners();
        onDataLoaded(selectedDatas);
    }

    @Override
    protected String getTitleText() {
        return title;
    }
}
