package com.garsadex.pocket.acl.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义表单的字段列表: 每行显示字段名与类型, 点编辑按钮交给 OnFieldEditListener; 支持拖动排序 (moveItem).
 */
public class ItemFieldAdapter extends BaseAdapter {

    /** 点了某一行的编辑. */
    public interface OnFieldEditListener {
        void onFieldEdit(int index);
    }

    private final Context context;
    private final OnFieldEditListener listener;
    private final List<ItemField> items = new ArrayList<ItemField>();

    public ItemFieldAdapter(Context context, OnFieldEditListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setItems(List<ItemField> fields) {
        items.clear();
        if (fields != null) {
            items.addAll(fields);
        }
        notifyDataSetChanged();
    }

    public List<ItemField> getItems() {
        return new ArrayList<ItemField>(items);
    }

    /** 把 from 处的字段移到 to 处. */
    public void moveItem(int from, int to) {
        if (from < 0 || from >= items.size() || to < 0 || to >= items.size() || from == to) {
            return;
        }
        ItemField field = items.remove(from);
        items.add(to, field);
        notifyDataSetChanged();
    }

    /** 字段类型的显示名. */
    public String getFieldTypeLabel(ItemField field) {
        String type = field == null ? null : field.type;
        int res;
        if ("textfield".equals(type)) {
            res = R.string.form_field_type_text;
        } else if ("textareafield".equals(type)) {
            res = R.string.form_field_type_textarea;
        } else if ("number".equals(type)) {
            res = R.string.form_field_type_number;
        } else if ("datefield".equals(type)) {
            res = R.string.form_field_type_date;
        } else if ("timefieldhour".equals(type)) {
            res = R.string.form_field_type_time;
        } else if ("radio".equals(type)) {
            res = R.string.form_field_type_radio;
        } else if ("checkbox".equals(type)) {
            res = R.string.form_field_type_checkbox;
        } else if ("locationfield".equals(type)) {
            res = R.string.form_field_type_location;
        } else if ("customerfield".equals(type)) {
            res = R.string.form_field_type_customer;
        } else {
            return "";
        }
        return context.getString(res);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ItemField getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_form_field, parent, false);
        }
        ItemField field = items.get(position);
        TextView name = (TextView) convertView.findViewById(R.id.field_name);
        TextView type = (TextView) convertView.findViewById(R.id.field_type);
        name.setText(field.label);
        type.setText(getFieldTypeLabel(field) + (field.required
                ? context.getString(R.string.not_nullable) : context.getString(R.string.wrk_report_input_norequired)));
        convertView.findViewById(R.id.field_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFieldEdit(position);
                }
            }
        });
        return convertView;
    }
}
