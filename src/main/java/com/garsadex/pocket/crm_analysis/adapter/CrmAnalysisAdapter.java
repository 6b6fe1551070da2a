/*
 * Fills the sales-analysis list rows using the view-holder pattern. A row layout is inflated only
 * when no recycled view is offered, and its CrmAnalysisItemHolder is kept in the view's tag. Each
 * call then rebinds that holder for the requested position.
 */
package com.garsadex.pocket.crm_analysis.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.crm_analysis.holder.CrmAnalysisViewHolders.CrmAnalysisItemHolder;
import com.garsadex.pocket.crm_analysis.vo.CrmAnalysisLineVo;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 销售分析item adapter
 */

public class CrmAnalysisAdapter extends BaseListAdapter<CrmAnalysisLineVo> {

    public CrmAnalysisAdapter(Context context, List<CrmAnalysisLineVo> data) {
        super(context, data);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        CrmAnalysisItemHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_crm_analysis_list, null);
            holder = new CrmAnalysisItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CrmAnalysisItemHolder) convertView.getTag();
        }

        // The holder receives the position together with the whole items2 list from
        // BaseListAdapter, not a single item.
        holder.bind(i, items2);
        return convertView;
    }
}
