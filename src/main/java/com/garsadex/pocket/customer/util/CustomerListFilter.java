/*
 * Controls the customer list's filter bars and adds a member filter to the behaviour inherited
 * from CustomerFilterController. Filter 3 events go to a CustomerMemberFilterLoader that runs on a
 * single-thread executor owned here, and other filters go to the superclass. Picking a contact
 * updates selectedContactIds and the bar face, then forwards the event to the listener set by
 * setFilterChangeListener. createTopFilterBar stores the bar that all face text updates use, so it
 * must run before initFilterItems, updateFilterTitle or any contact selection.
 */
package com.garsadex.pocket.customer.util;

import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.customer.CustomerMemberFilterLoader;
import com.garsadex.pocket.customer.CustomerMemberFilterLoader.ContactSelectedListener;
import com.garsadex.pocket.customer.dao.CustomerListType;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// filter index 3 is the member filter, 2 the sort filter
public class CustomerListFilter extends CustomerFilterController {

    /**
     * After shutdown the executor accepts no new tasks, so the member loader cannot load again.
     * Call it only when this controller is discarded.
     */
    public void shutdownExecutor(){
        executor.shutdown();
    }

    private CustomerMemberFilterLoader detailsProvider;
    private ExecutorService executor;
    /**
     * The listener keeps at most one id here: a chosen contact replaces any earlier one, and the
     * all-members choice empties the list.
     */
    private List<Long> selectedContactIds = new ArrayList<Long>();
    private ContactSelectedListener callback;
    private FilterBar filterBar;
    private ContactSelectedListener contactSelectListener = new ContactSelectedListener() {
        @Override
        public void onContactSelected(boolean selected, Contact contact) {
            // A deselection leaves the ids and the face text untouched, but it is still forwarded
            // to the callback.
            if (selected) {
                if (contact != null) {
                    selectedContactIds.clear();
                    selectedContactIds.add(contact.serverId);
                    filterBar.setFaceText(contact.name, 3);
                } else {
                    // only have "all members" item presented
                    if (selectedContactIds.size() > 0) {
                        selectedContactIds.clear();
                    }
                    filterBar.setFaceText(R.string.all_member, 3);
                }
            }

            if (callback != null) {
                callback.onContactSelected(selected, contact);
            }
        }
    };

    public CustomerListFilter(BaseFragmentActivity activity) {
        super(activity);

        // The loader is given the listener, activity, filter index 3 and executor before any bar
        // binds to it.
        detailsProvider = new CustomerMemberFilterLoader();
        detailsProvider.setListener(contactSelectListener);
        detailsProvider.setActivity(activity);
        detailsProvider.setFilterIndex(3);
        executor = Executors.newSingleThreadExecutor();
        detailsProvider.setExecutor(executor);

        searchTextSize = activity.getResources().getDimension(R.dimen.filter_bar_face_text_size_when_4);

        searchType = CustomerListType.CC_TO_ME;
        // The CustomerFilterDetails item order (update, create, nearest, then the 7, 14 and 30 day
        // entries) is the order that getDefaultGroup and updateFilterTitle assume for indices 0 to
        // 5.
        filterSource = new CustomerFilterDetails(activity);
    }

    public void applyIntent(Intent intent) {
        if (detailsProvider != null) {
            initialLoad = false;
            detailsProvider.handleIntent(intent);
        }
    }

    public void setFilterChangeListener(ContactSelectedListener listener) {
        callback = listener;
    }

    /**
     * Returns the live list, so later selections are visible through the returned reference.
     */
    public List<Long> getSelectedContactIds() {
        return selectedContactIds;
    }

    @Override
    public FilterBar createTopFilterBar() {
        FilterBar bar = super.createTopFilterBar();
        // Registers this controller for filter 3 events so that onLoad and onItemSelected can
        // route them to the member loader.
        bar.setFilterEventListener(this, 3);
        bar.setEllipsize(TextUtils.TruncateAt.END, 3);
        detailsProvider.bindFilterBar(bar);

        // This is the only assignment of filterBar. The bottom bar is not stored, so face text
        // updates reach only the top bar.
        filterBar = bar;
        return bar;
    }

    @Override
    public FilterBar createBottomFilterBar() {
        FilterBar bar = super.createBottomFilterBar();
        bar.setFilterEventListener(this, 3);

        return bar;
    }

    private boolean initialLoad = true;

    @Override
    protected void onFilterBarCreated(FilterBar bar, boolean isTopBar) {
        super.onFilterBarCreated(bar, isTopBar);
        bar.setFaceInnerMargin(activity.getResources().getDimensionPixelSize(R.dimen.filter_bar_inner_margin_when_has_4_items));
        bar.setFaceSidePadding(activity.getResources().getDimensionPixelSize(R.dimen.filter_bar_item_side_padding_when_has_4_items));
        bar.setFaceTextSize(activity.getResources().getDimensionPixelSize(R.dimen.filter_bar_face_text_size_when_4));
    }

    @Override
    public void initFilterItems() {
        super.initFilterItems();
        filterBar.setFaceText(R.string.all_member, 3);
    }

    @Override
    protected String getDefaultTitle() {
        return activity.getString(R.string.newly_update);
    }

    @Override
    public void onLoad(FilterBar.FilterOptionsHolder option, int filter) {
        // Options for filter 3 come only from the member loader. If the loader were null, nothing
        // would load for that filter.
        if (filter == 3) {
            if (detailsProvider != null) {
                detailsProvider.onLoad(option, filter);
            }
        } else {
            super.onLoad(option, filter);
        }
    }

    @Override
    public int onItemSelected(int index, int filter) {
        int status;
        if (filter == 3) {
            if (detailsProvider != null) {
                detailsProvider.onItemSelected(index, filter);
            }
            // The member filter returns 0 here without consulting the superclass, whatever the
            // loader did.
            status = 0;
        } else {
            status = super.onItemSelected(index, filter);
        }
        return status;
    }

    @Override
    protected CustomerSortType getDefaultGroup(int selectedIndex) {
        // Indices 3 to 5, the not-followed entries, sort by last follow time like index 0. Any
        // other index returns null.
        CustomerSortType type = null;
        switch (selectedIndex) {
            case 0:
                type = CustomerSortType.LAST_FOLLOW_TIME;
                break;
            case 1:
                type = CustomerSortType.CREATE_TIME;
                break;
            case 2:
                type = CustomerSortType.NEAR_BY;
                break;
            case 3:
            case 4:
            case 5:
                type = CustomerSortType.LAST_FOLLOW_TIME;
                break;
        }

        return type;
    }

    @Override
    protected void updateFilterTitle(int selectedIndex, int which) {
        // Only the sort filter (2) gets a title here. The three not-followed indices share one
        // label, and indices outside 0 to 5 leave the face unchanged.
        if (which == 2) {
            switch (selectedIndex) {
                case 0:
                    filterBar.setFaceText(R.string.newly_update, which);
                    break;
                case 1:
                    filterBar.setFaceText(R.string.newly_create, which);
                    break;
                case 2:
                    filterBar.setFaceText(R.string.closest_to_me, which);
                    break;
                case 3:
                case 4:
                case 5:
                    filterBar.setFaceText(R.string.not_followed, which);
                    break;
            }
        }
    }
}
