package com.garsadex.pocket.planwork.activity;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.utils.render.MonthRankRenderer;

public class PwChooseMonthTimeRankActivity extends PwChooseBaseTimeRankActivity {

    @Override
    protected int getRankType() {
        // Rank type 1 selects the monthly time rank list.
        return 1;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        convertView = MonthRankRenderer.getView(this, getDataList(), position, convertView, parent, inflater, 0);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Turns the list position into a data index. It subtracts getListHeaderCount() as an offset,
        // so a wrong value selects the wrong item.
        int realPos = position - getListHeaderCount();
        formEntity.times = getItem2(realPos);
        PwNavigator.toEditForm(this, formEntity);
    }

}
