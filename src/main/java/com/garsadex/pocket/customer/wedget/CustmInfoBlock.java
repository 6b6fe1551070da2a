/*
 * Card showing a customer or a customer lead: company name, last follow-up time, a contact
 * summary, order-count text and a sea tag. initLayout looks up the text views in the layout from
 * getLayout, and bindCustomerLine or bindCustomer then fill them, so binding relies on initLayout
 * having run first. Both bind paths share formatLastFollowTime and setOrderState and build the
 * contact line the same way: a copy_contact prefix plus one name with its title, or several names
 * joined by ideographic commas.
 */
package com.garsadex.pocket.customer.wedget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.customer.vo.CustomerDetailVo;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CustmInfoBlock extends DiyWidget {
    private TextView companyNameView;
    private TextView lastFollowTimeView;

    private TextView customerNameView;

    private TextView orderStateView; //有无订单

    private TextView tagCusSeaView;          //公海客户标识

    public CustmInfoBlock(Context context) {
        super(context);
    }

    public CustmInfoBlock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustmInfoBlock(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public CustmInfoBlock(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.diy_custm_info_block;
    }

    @Override
    protected void initLayout(View v) {
        super.initLayout(v);
        companyNameView = (TextView) findViewById(R.id.text_company_name);
        lastFollowTimeView = (TextView) findViewById(R.id.text_last_followtime);

        customerNameView = (TextView) findViewById(R.id.text_customer_name);

        orderStateView = (TextView) findViewById(R.id.text_order_state);
        tagCusSeaView = (TextView) findViewById(R.id.tx_tag_cus_sea);
    }

    /*客户相关线索*/
    public void bindCustomerLine(CustomerLineVo line,Activity activity){
        // A null line leaves every view as it was.
        if(line!=null){
            companyNameView.setText(line.customerName);
            lastFollowTimeView.setText(formatLastFollowTime(line.lastFollowedTime, activity));
            List<CustomerLineVo.CustomerLineContactVo> contacts = line.contacts;
            if (CollectionUtils.isNotEmpty(contacts)) {
                // Removes null and unnamed contacts from line.contacts itself, so the caller's
                // list is changed; removing through the iterator avoids a
                // ConcurrentModificationException.
                Iterator<CustomerLineVo.CustomerLineContactVo> iterator = contacts.iterator();
                while (iterator.hasNext()) {
                    CustomerLineVo.CustomerLineContactVo contact = iterator.next();
                    if (contact == null) {
                        iterator.remove();
                        continue;
                    }
                    if (TextUtils.isEmpty(contact.contactName)) {
                        iterator.remove();
                    }
                }
                String contactTitle = "";
                contactTitle+=activity.getString(R.string.copy_contact);
                // If filtering leaves no contacts, the contact view keeps its previous text.
                if (contacts.size() == 1) {
                    CustomerLineVo.CustomerLineContactVo first = contacts.get(0);
                    contactTitle += first.contactName;
                    if (first.title != null) {
                        contactTitle += "(" + first.title + ")";
                    }
                    customerNameView.setText(contactTitle);
                } else if (contacts.size() > 1) {
                    for (CustomerLineVo.CustomerLineContactVo customerLineContactVo: contacts){
                        contactTitle+=(customerLineContactVo.contactName+"\u3001");
                    }
                    // Each name is followed by U+3001, so dropping the last character removes only
                    // the trailing separator: names A and B give the prefix followed by A、B.
                    contactTitle = contactTitle.substring(0, contactTitle.length() - 1);
                    customerNameView.setText(contactTitle);
                }
            }
            // Leads carry no order count here, so -1 selects the none text.
            setOrderState(-1, activity);
        }
    }

    /**
     * Fills the last_following_time template with the null_str text when time is null or not
     * positive, otherwise with the time formatted by TimeUtils in its time zone.
     */
    public String formatLastFollowTime(Long time, Activity activity) {
        String result = activity.getString(R.string.last_following_time, activity.getString(R.string.null_str));
        if (time != null && time > 0) {
            result = activity.getString(R.string.last_following_time, TimeUtils.formatTime(time, TimeUtils.FOLLOW_TIME_FORMAT, TimeUtils.getTimeZone()));
        }
        return result;
    }

    /**
     * @param count 订单数
     */
    public void setOrderState(int count, Activity activity) {
        String state = "";
        // Example: 0 or -1 picks the none text, 1 the one text and 3 the more text; the choice is
        // then inserted into the custm_order_state template.
        if (count <= 0) {
            state = activity.getString(R.string.custm_order_stat_none);
        } else if (count == 1) {
            state = activity.getString(R.string.custm_order_stat_one);
        } else if (count > 1) {
            state = activity.getString(R.string.custm_order_stat_more);
        }
        orderStateView.setText(activity.getString(R.string.custm_order_state, state));
    }

    /*客户*/
    public void bindCustomer(CustomerDetailVo cdv, boolean showTag,Activity activity){
        companyNameView.setText(cdv.name);
        // lastFollowTimeView is null-checked here, unlike in bindCustomerLine.
        if(lastFollowTimeView != null) {
            lastFollowTimeView.setText(formatLastFollowTime(cdv.lastFollowedTime, activity));
        }
        List<CustomerDetailVo.CustomerContactVo> cs = cdv.contacts;
        if (CollectionUtils.isNotEmpty(cs)) {
            // Named contacts are copied to a new list, so cdv.contacts stays unchanged.
            List<CustomerDetailVo.CustomerContactVo> contacts = new ArrayList<>();
            for (CustomerDetailVo.CustomerContactVo c : cs) {
                if (!TextUtils.isEmpty(c.name)) {
                    contacts.add(c);
                }
            }
            String contactTitle = "";
            contactTitle+=activity.getString(R.string.copy_contact);
            // A list with no named contacts shows contact_detail_not_add, the same as an empty
            // list.
            if (contacts.size() <= 0) {
                customerNameView.setText(R.string.contact_detail_not_add);
            } else {
                if (contacts.size() == 1) {
                    CustomerDetailVo.CustomerContactVo first = contacts.get(0);
                    contactTitle += first.name;
                    if (first.title != null) {
                        contactTitle += "(" + first.title + ")";
                    }
                    customerNameView.setText(contactTitle);
                } else if (contacts.size() > 1){
                    for (CustomerDetailVo.CustomerContactVo customerContactVo: contacts){
                        contactTitle+=(customerContactVo.name+"\u3001");
                    }
                    contactTitle = contactTitle.substring(0, contactTitle.length() - 1);
                    customerNameView.setText(contactTitle);
                }
            }
        } else {
            customerNameView.setText(R.string.contact_detail_not_add);
        }

        setOrderState(cdv.orderCount, activity);
        // The tag appears only when the caller asks for it and the customer is in the sea.
        setSeaTagVisible(showTag&&cdv.isInSea());
    }

    public void setSeaTagVisible(boolean show) {
        // INVISIBLE rather than GONE keeps the tag's space, so the layout does not shift when it
        // toggles.
        tagCusSeaView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }
}
