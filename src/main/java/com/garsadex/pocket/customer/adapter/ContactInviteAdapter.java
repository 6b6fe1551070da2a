/*
 * Binds a contact row for the invite list, reusing the inherited inflater and displayedContacts
 * list. Each bind shows the contact's name and all of its account strings, one per line, and hides
 * the invite button and the section header. A recycled row keeps its views in a holder stored as
 * the view's tag, so lookups happen only once per created row.
 */
package com.garsadex.pocket.customer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsadex.pocket.uin.common.ContactListActivity;
import com.garsadex.procuratorate.R;

import java.util.List;

public class ContactInviteAdapter extends com.garsadex.pocket.uin.common.ContactInviteAdapter {

    public ContactInviteAdapter(Context context, List<ContactListActivity.SimpleContact> displayedContacts) {
        super(context, displayedContacts);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // New rows get their child views looked up once into a holder; recycled rows read the
        // holder back from the tag set below.
        InviteViewHolder holder = null;
        if(convertView == null) {
            holder = new InviteViewHolder();

            convertView = inflater.inflate(R.layout.new_item_content_list, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
            holder.inviteButton = (Button) convertView.findViewById(R.id.btn_invite);
            holder.numberText = (TextView) convertView.findViewById(R.id.tv_number_muti_line);
            holder.sectionContainer = (FrameLayout) convertView.findViewById(R.id.frame_section_container);

            convertView.setTag(holder);
        } else {
            holder = (InviteViewHolder) convertView.getTag();
            // A recycled row may have been disabled by earlier use, so its invite button is
            // re-enabled before the row is rebound.
            holder.inviteButton.setEnabled(true);
        }

        ContactListActivity.SimpleContact contact = displayedContacts.get(position);

        holder.nameText.setText(contact.getName());
        // The number text is built with append, so it must be cleared first or the previous row's
        // accounts would stay in front of this row's.
        holder.numberText.setText("");
        // The invite button and the section container are hidden on every bind, whatever state the
        // recycled view was left in.
        holder.inviteButton.setVisibility(View.GONE);
        List<ContactListActivity.SimpleAccount> accounts = contact.getAccounts();

        holder.sectionContainer.setVisibility(View.GONE);
        ContactListActivity.SimpleAccount account = null;

        // The accounts are joined with newlines and no trailing break, e.g. accounts "a" and "b"
        // give "a\nb". An empty list leaves the number text blank.
        for (int i = 0; i < accounts.size(); i++) {
            account = accounts.get(i);
            holder.numberText.append(account.getAccount());
            if(i != accounts.size() - 1) {
                holder.numberText.append("\n");
            }
        }

        return convertView;
    }
}
