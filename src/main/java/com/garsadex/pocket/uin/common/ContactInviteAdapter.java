/*
 * Backs a searchable invite list: allContacts holds every contact, ContactFilter copies matches
 * into displayedContacts, and getView draws only displayedContacts, so the list stays empty until
 * a filter run publishes. Each row shows the contact's name, one line per account, and an invite
 * button styled by setInviteButtonState from the stored invite status or, failing that, from the
 * account statuses. Tapping the button checks the network, calls inviteContact, stores status 4 or
 * 2 on the contact and records it in selectedContacts. Account text carries a NoLineClickSpan
 * bound to this adapter, and onItemAction passes the tapped string to
 * IntentUtils.confirmDialPhone.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.CallbackWithType;
import com.garsadex.pocket.notify.activity.ItemActionListener;
import com.garsadex.pocket.notify.activity.NoLineClickSpan;
import com.garsadex.pocket.protobuf.PB_RstAccountStatus;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class ContactInviteAdapter extends SearchContactAdapter implements ItemActionListener {

    /**
     * Used for the offline toast and for the dial confirmation in onItemAction.
     */
    private Context context;
    /**
     * contact.
     */
    private List<ContactListActivity.SimpleContact> allContacts;

    /**
     * 关键词过滤
     */
    private ContactFilter filter;
    /**
     * 上一次的过滤关键词
     */
    private String lastQuery;
    /**
     * 独享锁,用于同步数据显示
     */
    private Object lock;
    /**
     * 显示在UI上的数据集合.
     */
    protected List<ContactListActivity.SimpleContact> displayedContacts;
    /**
     * 点击邀请过的联系人们.
     */
    private ArrayList<ContactListActivity.SimpleContact> selectedContacts;
    protected LayoutInflater inflater;
    /**
     * Built once with a color span over the whole string, then appended after each account whose
     * status is OTHER_DOMAIN.
     */
    private SpannableStringBuilder hasJoinedHint;
    /**
     * constructor.
     *
     * @param context
     * @param contacts
     */
    public ContactInviteAdapter(Context context, List<ContactListActivity.SimpleContact> contacts) {
        this.context = context;
        lock = new Object();
        // allContacts is kept by reference and is only read afterwards; displayedContacts starts
        // empty, so getCount is 0 until the filter publishes.
        allContacts = contacts;
        filter = new ContactFilter();
        displayedContacts = new ArrayList<>();
        selectedContacts =new ArrayList<>();
        inflater = LayoutInflater.from(context);
        hasJoinedHint = new SpannableStringBuilder(context.getString(R.string.has_join_other_componey));
        hasJoinedHint.setSpan(new ForegroundColorSpan(Color.parseColor("#bbbbbb")), 0, hasJoinedHint.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    @Override
    public List<ContactListActivity.SimpleContact> getDisplayedContacts() {
        return displayedContacts;
    }

    @Override
    public int getCount() {
        return displayedContacts.size();
    }

    @Override
    public Object getItem(int position) {
        return displayedContacts.get(position);
    }

    /**
     * Returns the live list of contacts invited through this adapter, not a copy.
     */
    @Override
    public ArrayList<ContactListActivity.SimpleContact> getSelectedContacts() {
        return selectedContacts;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // A position outside displayedContacts binds nothing and returns convertView as passed in.
        if (displayedContacts != null && position < displayedContacts.size()) {
            final ContactListActivity.SimpleContact contact = displayedContacts.get(position);
            final InviteViewHolder finalHolder;
            if (convertView == null) {
                finalHolder = new InviteViewHolder();
                convertView = inflater.inflate(R.layout.new_item_content_list, viewGroup, false);
                finalHolder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                finalHolder.inviteButton = (Button) convertView.findViewById(R.id.btn_invite);
                finalHolder.numberText = (TextView) convertView.findViewById(R.id.tv_number_muti_line);
                finalHolder.sectionContainer  = (FrameLayout) convertView.findViewById(R.id.frame_section_container);
                convertView.setTag(finalHolder);
            } else {
                finalHolder = (InviteViewHolder) convertView.getTag();
            }
            finalHolder.nameText.setText(contact.getName());
            // The account loop below appends, so clearing first stops a recycled row from keeping
            // the previous contact's numbers.
            finalHolder.numberText.setText("");
            // Visibility and enabled state are reset because the branches below may hide or
            // disable a recycled button.
            finalHolder.inviteButton.setVisibility(View.VISIBLE);
            finalHolder.inviteButton.setEnabled(true);
            List<ContactListActivity.SimpleAccount> numbers = contact.getAccounts();
            finalHolder.sectionContainer.setVisibility(View.GONE);
            // Any nonzero stored status, such as the 2 or 4 set by a tap, takes priority over
            // account statuses and leaves the button disabled.
            if (contact.getInviteStatus()!= 0){//代表被邀请过的人
                setInviteButtonState(contact.getInviteStatus(),finalHolder.inviteButton);
                finalHolder.inviteButton.setEnabled(false);
            }else{//控制是否可以邀请,拨打电话
                // A single account decides the button: NONE_DOMAIN offers add-and-message (state
                // 3), RAS_INVITE_SENDED shows invited (2), OTHER_DOMAIN hides the button, anything
                // else keeps the previous look.
                if (numbers.size() == 1) {
                    ContactListActivity.SimpleAccount simpleAccount = numbers.get(0);
                    // A null status skips the switch, leaving the button visible and enabled with
                    // whatever text it already had.
                    if (simpleAccount.getmAccountStatus() != null) switch (simpleAccount.getmAccountStatus()) {
                        case NONE_DOMAIN:
                            setInviteButtonState(3, finalHolder.inviteButton);
                            break;
                        case RAS_INVITE_SENDED:
                            finalHolder.inviteButton.setEnabled(false);
                            setInviteButtonState(2, finalHolder.inviteButton);
                            break;
                        case OTHER_DOMAIN:
                            finalHolder.inviteButton.setVisibility(View.GONE);
                            break;
                        default:
                            break;
                    }
                } else if (CollectionUtils.isNotEmpty(numbers)) {//多账户逻辑
                    // With several accounts only the first one's status is checked:
                    // RAS_INVITE_SENDED disables the button as invited, and any other value shows
                    // state 1.
                    if (numbers.get(0).getmAccountStatus() == PB_RstAccountStatus.RAS_INVITE_SENDED) {
                        finalHolder.inviteButton.setEnabled(false);
                        setInviteButtonState(2, finalHolder.inviteButton);
                        finalHolder.inviteButton.setText(R.string.has_invited);
                    } else {
                        setInviteButtonState(1, finalHolder.inviteButton);
                    }
                }
            }
            // Builds one line per account, joined by newlines with none after the last, so
            // accounts a and b give "a\nb". An OTHER_DOMAIN account is struck through and followed
            // by hasJoinedHint.
            for (int j = 0; j < numbers.size(); j++) {
                ContactListActivity.SimpleAccount contactNumber = numbers.get(j);
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(contactNumber.getAccount());
                // The click span gets this adapter as its ItemActionListener and the account
                // string as its data.
                spannableStringBuilder.setSpan(new NoLineClickSpan(this, contactNumber.getAccount(), Integer.valueOf(Color.WHITE), "#999999"), 0,spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (contactNumber.getmAccountStatus() == PB_RstAccountStatus.OTHER_DOMAIN) {
                    spannableStringBuilder.setSpan(new StrikethroughSpan(), 0, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    finalHolder.numberText.append(spannableStringBuilder);
                    finalHolder.numberText.append(hasJoinedHint);
                } else  {
                    finalHolder.numberText.append(spannableStringBuilder);
                }
                if (j != numbers.size() - 1) {
                    finalHolder.numberText.append("\n");
                }
            }
            // LinkMovementMethod lets the click spans receive taps; without it the account text
            // would not react.
            finalHolder.numberText.setMovementMethod(LinkMovementMethod.getInstance());
            // A new listener is set on every bind so it captures this row's contact and holder,
            // not those of the row the view last showed.
            finalHolder.inviteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Offline taps only show a toast; no status or selection changes.
                    if (!NetChangeReciver.isNetworkAvailable()) {
                        Toast.makeText(context, R.string.network_is_not_currently_available, Toast.LENGTH_SHORT).show();
                        return;
                    }else {
                            try {
                                inviteContact(contact);
                            }catch (Exception e){
                                // 邀请失败时忽略，仍更新按钮状态
                            }
                            // One account stores 4 (has_added_and_notify) and several store 2
                            // (has_invited); keeping the status on the contact makes the next bind
                            // take the stored-status branch and stay disabled.
                            if(contact.getAccounts().size()<=1){
                                setInviteButtonState(4,finalHolder.inviteButton);
                                contact.setInviteStatus(4);
                            }else{
                                setInviteButtonState(2,finalHolder.inviteButton);
                                contact.setInviteStatus(2);
                            }
                        // The contains check keeps each contact in selectedContacts only once.
                        if (!selectedContacts.contains(contact)){
                            selectedContacts.add(contact);
                        }
                            finalHolder.inviteButton.setEnabled(false);
                    }
                }
            });
        }
        return convertView;
    }
    /**
     * contact invite.
     */
    public void inviteContact(ContactListActivity.SimpleContact contactinfo) {
        // A single account is invited by its account string and the contact name; this requires at
        // least one account, since get(0) is read directly.
        if (contactinfo.getAccounts().size() <= 1) {//单账号
            ContactNet.inviteAccount(contactinfo.getAccounts().get(0).getAccount(), contactinfo.getName(), new CallbackWithType(0) {
                @Override
                public void onResult(int callbackType, com.garsadex.pocket.common.callback.Callback.CallbackInfo<?> cbInfo) {
                    if (!cbInfo.error) {
                        List<?> result = cbInfo.dataList;
                    }
                }
            });
        } else {//多账号
            // Several accounts are sent together in one request carrying the whole account list.
            ContactNet.inviteAccounts(contactinfo.getAccounts(), new CallbackWithType(0) {
                @Override
                public void onResult(int callbackType, com.garsadex.pocket.common.callback.Callback.CallbackInfo<?> cbInfo) {
                    if (!cbInfo.error) {
                        List<?> result = cbInfo.dataList;
                    }
                }
            });
        }
    }
    /**
     * Maps a state number to text, background and text color: 1 invite_send_message, 2
     * has_invited, 3 add_and_send_message, 4 has_added_and_notify; other values leave the button
     * as it was. Callers handle enabling and disabling separately.
     */
    public void setInviteButtonState(int inviteStaut, Button inviteButton) {
        switch (inviteStaut) {
            case 1:
                inviteButton.setText(R.string.invite_send_message);
                inviteButton.setBackgroundResource(R.drawable.shape_button_orange);
                inviteButton.setTextColor(Color.parseColor("#ffffff"));
                break;
            case 2:
                inviteButton.setText(R.string.has_invited);
                inviteButton.setBackgroundResource(R.drawable.shape_button_disabled);
                inviteButton.setTextColor(Color.parseColor("#aaaaaa"));
                break;
            case 3:
                inviteButton.setText(R.string.add_and_send_message);
                inviteButton.setBackgroundResource(R.drawable.shape_button_green);
                inviteButton.setTextColor(Color.parseColor("#ffffff"));
                break;
            case 4:
                inviteButton.setText(R.string.has_added_and_notify);
                inviteButton.setBackgroundResource(R.drawable.shape_button_disabled);
                inviteButton.setTextColor(Color.parseColor("#aaaaaa"));
                break;
            default:
                break;

        }
    }
    @Override
    public Filter getFilter() {
        // Returns the same ContactFilter instance on every call.
        return filter;
    }
    private class ContactFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence keyword) {

            // Runs on the Filter's worker thread; publishResults runs later on the UI thread.
            FilterResults results = new FilterResults();

            // Recorded before matching so that a newer keyword overwrites it, which lets
            // publishResults drop results from older runs.
            lastQuery = String.valueOf(keyword);

            // Held for the whole scan of allContacts and the building of results.
            synchronized (lock) {
                // Each contact is added at most once: a note or name match continues to the next
                // contact, and an account match breaks out. Matching is case-sensitive
                // String.contains, so keyword "end" matches note "vendor" but not "END".
                List<ContactListActivity.SimpleContact> filteredSimpleContacts = new ArrayList<>();
                // 先以原始数据为准，匹配备注，然后名字，然后账号
                for (ContactListActivity.SimpleContact c : allContacts) {
                    // 1.匹配备注
                    if (c.getNote().contains(keyword)) {
                        filteredSimpleContacts.add(c);
                        continue;
                    }

                    // 2.匹配姓名
                    if (c.getName().contains(keyword)) {
                        filteredSimpleContacts.add(c);
                        continue;
                    }

                    // 3.匹配账号
                    List<ContactListActivity.SimpleAccount> accounts = c.getAccounts();
                    for (ContactListActivity.SimpleAccount account : accounts) {
                        if (account.getAccount().contains(keyword)) {
                            filteredSimpleContacts.add(c);
                            break;
                        }
                    }
                }
                results.count = filteredSimpleContacts.size();
                results.values = filteredSimpleContacts;
                return results;
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Only results for the latest keyword are applied: if "a" is filtered and then "ab",
            // results for "a" that arrive after lastQuery became "ab" are dropped. String.equals
            // matches only a String, so a non-String constraint never publishes.
            if (lastQuery.equals(constraint)) {
                List<ContactListActivity.SimpleContact> list = (List<ContactListActivity.SimpleContact>) results.values;
                // 保证切换搜索关键词时过滤之前内容。
                displayedContacts.clear();

                // Duplicates are skipped using the contact's equals, so a contact appears once
                // even if allContacts holds it twice.
                for (ContactListActivity.SimpleContact c : list) {
                    if (!displayedContacts.contains(c)) {
                        displayedContacts.add(c);
                    }
                }
                notifyDataSetChanged();
            }
        }
    }
    /**
     * Row views are looked up once per inflated row and stored in the view tag.
     */
    public class InviteViewHolder {
        public TextView nameText;
        public TextView numberText;
        public Button inviteButton;
        public FrameLayout sectionContainer;
    }

    @Override
    public void onItemAction(View view, String data, Object extData) {
        // The account spans in getView register this adapter as listener with the account string
        // as data; the string received here is passed to IntentUtils.confirmDialPhone.
        IntentUtils.confirmDialPhone(context, data);
    }


}
