/*
 * Week variant of the time-rank chooser: rank type 0, rows drawn by WeekRankRenderer with the
 * current data list. Tapping a row puts the chosen times on the form entity and opens the edit
 * form.
 */
package com.garsadex.pocket.planwork.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.utils.render.WeekRankRenderer;

public class PwChooseWeekTimeRankActivity extends PwChooseBaseTimeRankActivity {
    @Override
    protected int getRankType() {
        return 0;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return WeekRankRenderer.getView(PwChooseWeekTimeRankActivity.this,
                getDataList(), position, convertView, parent, inflater, 0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list position is adjusted by getListHeaderCount before lookup, the same offset the
        // continue screens use.
        position -= getListHeaderCount();
        // The times are set before navigating, so the edit form receives the entity with the
        // selection already in it.
        formEntity.times = getItem2(position);
        PwNavigator.toEditForm(this, formEntity);
    }
}
