/*
 * Adapter for a grid of people whose birthday is this month, showing each one's name and birthday.
 * The adapter is also the grid's click listener. A click looks up the local contact by the
 * person's pid and sends that contact a birthday greeting card through ChatMessageSender.
 */
package com.garsadex.pocket.storefunction.birthdaybless.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsadex.pocket.IM.handler.ChatMessageSender;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.storefunction.birthdaybless.vo.BlessContact;
import com.garsadex.pocket.storefunction.birthdaybless.vo.BlessContactItem;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本月过生日的人的网格：姓名和生日，点击给该人发送生日祝福卡片
 */
public class BirthdayBlessAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private final List<BlessContactItem> items;
    private final Context context;
    /** 显示方式，1 为网格 */
    private final int type;

    public BirthdayBlessAdapter(List<BlessContactItem> items, Context context, int type) {
        // A null list is replaced with an empty one, so the grid shows no cells instead of
        // failing.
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
        // The row id is the person's pid; an item without a person falls back to its position.
        return contact != null ? contact.getId() : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused as it is; a new one is inflated only when none is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_birthday_contact, parent, false);
        }
        BlessContactItem item = getItem(position);
        TextView nameView = (TextView) convertView.findViewById(R.id.tv_name);
        TextView birthView = (TextView) convertView.findViewById(R.id.tv_birth);
        BlessContact contact = item.getContact();
        // A missing person, or a missing birthday, shows as empty text.
        nameView.setText(contact != null ? contact.getName() : "");
        birthView.setText(contact != null && contact.getBirth() != null ? contact.getBirth() : "");
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BlessContact bless = getItem(position).getContact();
        try {
            // Nothing is sent when the item has no person or no local contact matches the pid.
            Contact contact = bless == null ? null : ContactService.getByServerId(bless.getPid());
            if (contact != null) {
                String words = context.getString(R.string.msg_happy_birthday_to_you, contact.name);
                // The same greeting text is passed as both text arguments.
                ChatMessageSender.sendBirthdayBless(contact, words, words);
            }
        } catch (Exception e) {
            // Failures in the lookup or the send are only logged; the click then has no further
            // effect.
            AppLogger.error("exception", e);
        }
    }
}
