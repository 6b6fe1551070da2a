/*
 * Shows one customer row: a name, a line of contact names, and texting and calling icons that
 * report taps through an ActionListener. setCustm(CustomerLineVo) stores the record and fills both
 * text views. The icon listeners are attached once in initLayout and read the listener and the
 * stored record only when tapped, so either may be set later. setCustm(Customer) fills only the
 * name and leaves the stored record and contacts text as they were.
 */
package com.garsadex.pocket.schedule.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.procuratorate.R;

import java.util.List;

public class ScheduleCustmView extends DiyWidget {

    private TextView nameView, contactsView;
    private ImageView textingIcon, callingIcon;

    private CustomerLineVo customerLine;

    private ActionListener actionListener;

    public ScheduleCustmView(Context context) {
        super(context);
    }

    public ScheduleCustmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScheduleCustmView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected int getLayout() {
        return R.layout.diy_schedule_custm;
    }

    @Override
    protected void initLayout(View rootView) {
        super.initLayout(rootView);

        nameView = (TextView) rootView.findViewById(R.id.tv_custm_name);
        contactsView = (TextView) rootView.findViewById(R.id.tv_contacts);

        textingIcon = (ImageView) rootView.findViewById(R.id.iv_texting);
        callingIcon = (ImageView) rootView.findViewById(R.id.iv_calling);
        // Both anonymous listeners read actionListener and customerLine at click time, so a tap
        // before setScheduleCustmActionListener does nothing, and a tap before
        // setCustm(CustomerLineVo) passes null.
        textingIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onTextClick(customerLine);
                }
            }
        });
        callingIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onCallClick(customerLine);
                }
            }
        });
    }

    public void setScheduleCustmActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void setCustm(CustomerLineVo c) {
        customerLine = c;
        nameView.setText(c.name);
        // The joined names are the single format argument of contacts_are_s; buildContactNames
        // never returns an empty string, since it falls back to the none text.
        contactsView.setText(context.getString(R.string.contacts_are_s, buildContactNames(c.contacts)));
    }

    /**
     * Leaves customerLine untouched, so the icon callbacks keep passing whatever record the other
     * overload stored last, or null.
     */
    public void setCustm(Customer c) {
        nameView.setText(c.name);
    }

    public void setShowTextIcon(boolean show) {
        textingIcon.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    /**
     * Joins names in list order with the localized comma, skipping empty ones. count, not the
     * builder length, decides when a separator goes in, so skipped entries leave no stray commas:
     * Ann, an empty name and Bo give Ann, comma, Bo.
     */
    private String buildContactNames(List<CustomerLineVo.CustomerLineContactVo> contacts) {
        StringBuilder builder = new StringBuilder();

        int count = 0;
        if (contacts != null) {
            for (int i = 0; i < contacts.size(); i++) {
                CustomerLineVo.CustomerLineContactVo contact = contacts.get(i);
                if (!TextUtils.isEmpty(contact.contactName)) {
                    if (count > 0) {
                        builder.append(context.getString(R.string.comma));
                    }
                    builder.append(contact.contactName);
                    count++;
                }
            }
        }

        // no named contact: show the "none" text
        if (count <= 0) {
            builder.append(context.getString(R.string.none));
        }

        return builder.toString();
    }

    public interface ActionListener {

        public void onCallClick(CustomerLineVo customerLine);

        public void onTextClick(CustomerLineVo customerLine);
    }

}
