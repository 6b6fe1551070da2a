/*
 * Reuse list for week records: it sets the period code to 0 and draws each row with the week
 * renderer over the loaded data.
 */
package com.garsadex.pocket.planwork.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.planwork.utils.RankRenderers;

/** 复用到周 */
public class PwReuseWeekTimeRankActivity extends PwReuseBaseTimeRankActivity {

    @Override
    protected int getPeriodType() {
        return 0;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return RankRenderers.WeekRankRenderer.getView(this, getDataList(), position, convertView, parent, inflater, 1);
    }

}
