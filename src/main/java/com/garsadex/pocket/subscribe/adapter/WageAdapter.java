/*
 * Lists wage entries as text rows using the date-header row holder. getView hides both report
 * sections, shows each WageVo's text, and greys the text when the entry is disabled.
 */
package com.garsadex.pocket.subscribe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.subscribe.holder.SectionHeaderHolder;
import com.garsadex.pocket.subscribe.vo.WageVo;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 工资条adapter
 */
public class WageAdapter extends BaseListAdapter<WageVo> {

    public WageAdapter(Context context, List<WageVo> items2) {
        super(context, items2);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SectionHeaderHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.view_item_copyto_new, parent, false);
            holder = new SectionHeaderHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SectionHeaderHolder) convertView.getTag();
        }

        WageVo line = items2.get(position);
        // The weekly and monthly sections are hidden on every bind, since wage rows carry no
        // report entries, so a recycled row never shows them.
        holder.weeklySection.setVisibility(View.GONE);
        holder.weeklySection.setBackgroundColor(Color.parseColor("#ffffff"));
        holder.monthlySection.setVisibility(View.GONE);
        holder.monthlySection.setBackgroundColor(Color.parseColor("#ffffff"));
        holder.copyTimeText.setText(line.text);

        if (line.disabled == false) {
            holder.copyTimeText.setTextColor(Color.parseColor("#000000"));
        } else {
            holder.copyTimeText.setTextColor(Color.parseColor("#cccccc"));
        }


        return convertView;
    }
}
