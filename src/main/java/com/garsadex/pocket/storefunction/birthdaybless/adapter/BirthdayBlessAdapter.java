package com.garsadex.pocket.storefunction.birthdaybless.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.storefunction.birthdaybless.vo.BlessContact;
import com.garsadex.pocket.storefunction.birthdaybless.vo.BlessContactItem;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本月过生日的人的网格：姓名和生日，点击显示该人的生日
 */
public class BirthdayBlessAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final List<BlessContactItem> items;
    private final Context context;
    /** 显示方式，1 为网格 */
    private final int type;

    public BirthdayBlessAdapter(List<BlessContactItem> items, Context context, int type) {
        this.items = items != null ? items : new ArrayList<BlessContactItem>();
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BlessContactItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        BlessContact contact = items.get(position).getContact();
        return contact != null ? contact.getId() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_birthday_contact, parent, false);
        }
        BlessContactItem item = getItem(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        TextView birthView = (TextView) convertView.findViewById(R.id.tv_birth);
        BlessContact contact = item.getContact();
        nameView.setText(contact != null ? contact.getName() : "");
        birthView.setText(contact != null && contact.getBirth() != null ? contact.getBirth() : "");
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BlessContact contact = getItem(position).getContact();
        if (contact != null) {
            Toast.makeText(context, context.getString(R.string.bless_contact_birthday, contact.getName(),
                    contact.getBirth() == null ? "" : contact.getBirth()), Toast.LENGTH_SHORT).show();
        }
    }
}
