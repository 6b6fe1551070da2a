/*
 * Base list screen for reviewing label-matched customers, where each row has a tick control and
 * each tick or untick updates running totals. Rows wrap a Customer with a selected flag.
 * selectedIds holds the server ids of customers whose rows are unticked, and wrapCustoms uses it
 * to restore each row's state as pages arrive. onSelectChanged adjusts that set, the
 * customer-with-mobile count shown in the tips bar and the contact count. countMobileContacts
 * feeds these totals and caches its result per server id. Subclasses load the data and call
 * setCountTips and setSelectedContactCount to seed the totals.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsadex.pocket.common.annotation.CollectionItemType;
import com.garsadex.pocket.common.annotation.CollectionType;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.uin.widget.SelectView;
import com.garsadex.pocket.uin.widget.TipsBar;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.FilterUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class CustmsSelectedBaseActivity extends BaseListActivity<CustmsSelectedBaseActivity.CustomerItem> implements SelectView.OnSelectChangeListener {
    protected TipsBar tipsBar;
    @SaveInstance
    private int mobileCustmCount;
    @SaveInstance
    private int selectedContactCount;
    @SaveInstance
    @CollectionType(a = HashSet.class, b = @CollectionItemType(a = Long.class))
    protected Set<Long> selectedIds = new HashSet<Long>();
    /**
     * Keyed by customer server id; it is filled only for customers that have at least one contact.
     */
    protected Map<Long, Integer> mobileCountCache = new HashMap<Long, Integer>(); // 移动电话个数缓存
    private String copyContactLabel;
    private String commaSeparator;
    /**
     * Turns a contact into its name, or into an empty string for a null contact or null name, so
     * contacts can be joined into the row text.
     */
    private ClipboardUtils.NameFormatter<Customer.CusContact> contactNameFormatter = new ClipboardUtils.NameFormatter<Customer.CusContact>() {
        @Override
        public String format(Customer.CusContact person) {
            return person == null || person.name == null ? "" : person.name;
        }
    };
    @Override
    protected String getLoggingTag() {
        return "CustmsSelectedActivity";
    }

    @Override
    public String getTitleText() {
        return getString(R.string.list_of_custms_selected);
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    @Override
    protected boolean isScrollLoadEnabled() {
        return true;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        setSelection2(AbsListView.INVALID_POSITION);
        // The tips bar is created here, so setCountTips and the increment and decrement helpers
        // need onResume2 to have run first, or tipsBar is still null.
        tipsBar = new TipsBar(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addViewOnFrame(tipsBar, params);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        return super.parseIntentExtras(intent);
    }

    protected void setCountTips(int mobileCustmCount) {
        this.mobileCustmCount = mobileCustmCount;
        tipsBar.setTips(getString(R.string.count_of_custm_with_mobile, this.mobileCustmCount));
    }

    protected void setSelectedContactCount(int count) {
        this.selectedContactCount = count;
    }

    private void incrementMobileCount() {
        // Uses pre-increment so the tip shows the updated count.
        tipsBar.setTips(getString(R.string.count_of_custm_with_mobile, ++mobileCustmCount));
    }

    private void decrementMobileCount() {
        tipsBar.setTips(getString(R.string.count_of_custm_with_mobile, --mobileCustmCount));
    }

    private void addSelectedContacts(int count) {
        selectedContactCount += count;
    }

    private void removeSelectedContacts(int count) {
        selectedContactCount -= count;
    }

    protected int getMobileCustmCount() {
        return mobileCustmCount;
    }

    protected int getSelectedContactCount() {
        return selectedContactCount;
    }

    /**
     * Returns a new list built from the set, so callers cannot change selectedIds through it; the
     * order follows HashSet iteration.
     */
    protected ArrayList<Long> getSelectedIdList() {
        return new ArrayList<Long>(selectedIds);
    }

    protected int getSelectedMobileTotal() {
        // 求出所有已选择的客户电话个数总和，即可得到总的联系人个数
        int selectedMobileTotal = 0;
        ArrayList<Long> serverIds = getSelectedIdList();
        // Only unticked customers found in the loaded list contribute; an id whose row is not
        // loaded adds 0. For example, two loaded unticked customers with 2 and 1 mobile contacts
        // give 3.
        if (selectedIds != null && serverIds.size() > 0) {
            // A single filter is reused, with a new target id set for each lookup.
            CustomerIdFilter filter = new CustomerIdFilter();
            for (Long id : selectedIds) {
                filter.setTargetId(id);
                CustomerItem item = findItem(filter);
                selectedMobileTotal += item == null ? 0 : countMobileContacts(item.customer);
            }
        }
        return selectedMobileTotal;
    }

    protected List<CustomerItem> wrapCustoms(List<Customer> customers) {
        List<CustomerItem> items = null;
        // A null input gives a null result instead of an empty list.
        if (customers == null) {
            items = null;
        } else {
            items = new ArrayList<>();
            for (Customer custm : customers) {
                // A row starts ticked unless its id is in selectedIds, so unticks persist across
                // pages and reloads.
                items.add(new CustomerItem(custm, !selectedIds.contains(custm.serverId)));
            }
        }
        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        View svView = view.findViewById(R.id.sv);
        if (svView != null) {
            // A click anywhere on the row is forwarded to the tick control, which then reports
            // through onSelectChanged.
            svView.performClick();
        }
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ItemViewHolder holder;
        // New rows are inflated once and their views cached in a holder; recycled rows take the
        // holder back from the view tag.
        if (convertView == null) {
            holder = new ItemViewHolder();
            convertView = inflater.inflate(R.layout.item_custm_selected, null, false);
            convertView.setTag(holder);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_custm);
            holder.contactsView = (TextView) convertView.findViewById(R.id.tv_contacts);
            holder.selectView = (SelectView) convertView.findViewById(R.id.sv);
            // The activity listens to every row's tick control.
            holder.selectView.setOnSelectChangeListener(this);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        CustomerItem item = getItem2(position);
        // The row item is stored on the tick control so onSelectChanged can find which customer
        // changed.
        holder.selectView.setTag(item);
        Customer custm = item.customer;
        if (custm != null) {
            holder.nameView.setText(custm.name);
            holder.nameView.setVisibility(View.VISIBLE);
            List<Customer.CusContact> contacts = custm.contacts;
            // Both strings are loaded on first use and reused for every row after that.
            if (copyContactLabel == null) {
                copyContactLabel = getString(R.string.copy_contact);
            }
            if (commaSeparator == null) {
                commaSeparator = getString(R.string.comma);
            }
            String info = ClipboardUtils.join(contacts, contactNameFormatter, commaSeparator);
            // The row text is the copy-contact label followed by the contact names joined with the
            // comma string.
            holder.contactsView.setText(new StringBuilder().append(copyContactLabel).append(info).toString());
        } else {
            holder.nameView.setVisibility(View.GONE);
            holder.contactsView.setVisibility(View.GONE);
        }
        holder.selectView.setSelected(item.selected);

        return convertView;
    }


    private boolean isMobileNumber(String number) {
        if (number == null) {
            return false;
        } else {
            // True only for 11 digits starting with 1, e.g. "13800000000"; spaces, a "+" prefix or
            // any other length fail.
            return number.matches("1\\d{10,10}");
        }
    }

    private int countMobileContacts(Customer custm) {
        if (custm == null) {
            return 0;
        } else {
            // A cached count skips the contact scan.
            Integer cacheCount = mobileCountCache.get(custm.serverId);
            if (cacheCount != null) {
                return cacheCount;
            } else {
                if (custm.contacts != null && custm.contacts.size() > 0) {
                    Integer mobileCount = 0;
                    for (Customer.CusContact contact : custm.contacts) {
                        if (contact.mobiles != null && contact.mobiles.size() > 0) {
                            // Only each contact's first mobile is checked, so a contact counts at
                            // most once. Contacts whose first mobiles are "13800000000" and
                            // "010123" give 1.
                            if (isMobileNumber(contact.mobiles.get(0))) {
                                ++mobileCount;
                            }
                        }
                    }
                    mobileCountCache.put(custm.serverId, mobileCount);
                    return mobileCount;
                } else {
                    // Customers with no contacts return 0, and nothing is cached for them.
                    return 0;
                }
            }
        }
    }

    @Override
    public void onSelectChanged(SelectView view, boolean selected, boolean changedByOwn) {
        // Only changes flagged changedByOwn update the totals.
        if (changedByOwn) {
            Object tag = view.getTag();
            if (tag instanceof CustomerItem) {
                CustomerItem customerItem = (CustomerItem) tag;
                // 对已选择的联系人进行统计
                int totalMobileContacts = countMobileContacts(customerItem.customer);
                // Ticking adds the customer's mobile contacts to the total and drops its id from
                // the unticked set; unticking does the reverse.
                if (selected) {
                    addSelectedContacts(totalMobileContacts);
                    selectedIds.remove(customerItem.customer.serverId);
                } else {
                    removeSelectedContacts(totalMobileContacts);
                    selectedIds.add(customerItem.customer.serverId);
                }
                // Keeps the row model in step, so a recycled view redraws the right state.
                customerItem.selected = selected;
            }

            // 对有移动电话客户数据进行统计
            if (selected) {
                incrementMobileCount();
            } else {
                decrementMobileCount();
            }
        }
    }

    /**
     * Row model: the customer plus whether its row is ticked.
     */
    protected class CustomerItem {
        Customer customer;
        boolean selected;

        public CustomerItem(Customer customer, boolean selected) {
            this.customer = customer;
            this.selected = selected;
        }
    }

    protected class ItemViewHolder {
        TextView nameView;
        TextView contactsView;
        SelectView selectView;
    }

    /**
     * Matches a row by customer server id; set the target before each findItem call.
     */
    private class CustomerIdFilter implements FilterUtils.Filter2<CustomerItem> {
        private long targetId;

        public void setTargetId(long tempId) {
            this.targetId = tempId;
        }

        @Override
        public boolean matches(CustomerItem source) {
            return source != null && source.customer != null && source.customer.serverId == targetId;
        }
    }
}
