/*
 * Reuse list for month records: it sets the period code to 1 and draws each row with the month
 * renderer over the loaded data.
 */
package com.garsadex.pocket.planwork.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.planwork.utils.RankRenderers;

/** 复用到月 */
public class PwReuseMonthTimeRankActivity extends PwReuseBaseTimeRankActivity {

    @Override
    protected int getPeriodType() {
        return 1;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return RankRenderers.MonthRankRenderer.getView(this, getDataList(), position, convertView, parent, inflater, 1);
    }

}
