/*
 * Lists report templates in two-line rows: the template's departments joined by "、" on the first
 * line and its field labels joined the same way on the second. setTemplates replaces the list and
 * appendTemplates adds to it. Both skip null entries and entries already present, then refresh
 * once.
 */
package com.garsadex.pocket.workreport.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsadex.pocket.common.business.template.TemplateLine;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.workflow.custom.item.ItemField;

import java.util.ArrayList;
import java.util.List;

/**
 * 汇报模板列表: 每行第一行是模板适用的部门, 第二行是模板的字段.
 */
public class TemplateListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * The adapter owns this list. Callers' lists are only read from, and their elements are copied
     * in.
     */
    private final List<TemplateLine> templates = new ArrayList<TemplateLine>();

    public TemplateListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    public void setTemplates(List<TemplateLine> list) {
        // The list is cleared first so that appendTemplates refills it and makes the single
        // notifyDataSetChanged call.
        templates.clear();
        appendTemplates(list);
    }

    public void appendTemplates(List<TemplateLine> list) {
        if (list != null) {
            for (TemplateLine line : list) {
                // contains uses TemplateLine.equals, so an equal template arriving with a later
                // page is dropped and the order of first appearance is kept.
                if (line != null && !templates.contains(line)) {
                    templates.add(line);
                }
            }
        }
        // This runs even for a null list, so setTemplates(null) still refreshes the now empty
        // list.
        notifyDataSetChanged();
    }

    /** 位置不在列表内 (如点了头部) 时返回 null */
    public TemplateLine getTemplate(int position) {
        return position >= 0 && position < templates.size() ? templates.get(position) : null;
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public Object getItem(int position) {
        return getTemplate(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // This is the platform's two-line layout; text1 and text2 are filled at the end of the
            // method.
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        TemplateLine line = templates.get(position);
        StringBuilder groups = new StringBuilder();
        for (Group group : line.groups) {
            if (group != null && group.name != null) {
                // The separator is added only once something has already been appended, so groups
                // "A", null, "B" give "A、B" with no leading or doubled mark.
                groups.append(groups.length() > 0 ? "、" : "").append(group.name);
            }
        }
        StringBuilder fields = new StringBuilder();
        for (ItemField field : line.fields) {
            if (field != null && field.label != null) {
                fields.append(fields.length() > 0 ? "、" : "").append(field.label);
            }
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(groups);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(fields);
        return convertView;
    }
}
