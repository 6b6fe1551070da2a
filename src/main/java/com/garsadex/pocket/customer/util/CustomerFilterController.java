/*
 * Drives the customer list's filter bars and turns the user's picks into a sort type plus a time
 * window. createTopFilterBar builds the main bar with a search face (block 4), a multi-select
 * label block (block 1) backed by filterData, and a sort block (block 2) whose options come from
 * filterSource. createBottomFilterBar builds a hidden floating copy, which the listener from
 * createItemVisibilityListener shows and hides. Picks in block 2 reach onItemSelected, which sets
 * the title, maps the index to a CustomerSortType through getGroupAt, derives timeOffset and
 * notifies the FilterChangeListener. createTopFilterBar must run before initFilterItems,
 * resetFilter or any block-2 selection, because each of them calls topFilterBar.
 */
package com.garsadex.pocket.customer.util;

import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.pojo.MapPosition;
import com.garsadex.pocket.customer.CustomerLabelFilterLoader;
import com.garsadex.pocket.customer.activity.CustomerSearchActivity;
import com.garsadex.pocket.customer.dao.CustomerListType;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.uin.common.visibility.ItemVisibilityListener;
import com.garsadex.procuratorate.R;

/**
 * 客户列表过滤条件选择控制器
 */
public class CustomerFilterController implements
        FilterBar.OnFilterItemListener,
        FilterBar.ItemBinder {
    protected BaseFragmentActivity activity;

    private LayoutInflater inflater;

    /**
     * Sent as the "key_search_type" extra when the default search click opens
     * CustomerSearchActivity; a null value sends a null extra.
     */
    protected CustomerListType searchType = CustomerListType.FOLLOW;

    /**
     * 查询文本大小
     */
    protected Float searchTextSize;

    /**
     * 标签
     */
    protected CustomerLabelFilterLoader filterData = new CustomerLabelFilterLoader();

    /**
     * 当前选中的排序
     */
    protected CustomerSortType selectedGroup = null;

    /**
     * 上次保存的排序
     */
    protected CustomerSortType lastGroup = null;

    /**
     * 按最近跟进时间排序的时间区间
     */
    protected final long[] timeRanges = {1000L * 60 * 60 * 24 * 7, 1000L * 60 * 60 * 24 * 14, 1000 * 60 * 60 * 24 * 30L};

    /**
     * 时间区间偏移
     */
    protected Long timeOffset;

    /**
     * 记住当前选中的选项
     */
    int selectedIndex;

    /**
     * 排序选项数据
     */
    protected CustomerDetailsProvider filterSource;

    /**
     * 位置获取
     */
    private CustomerLocator locationTracker;

    /**
     * 搜索控件点击事件
     */
    private View.OnClickListener searchClickListener;

    /**
     * 顶部过滤器
     */
    private FilterBar topFilterBar;

    /**
     * 顶部过滤器容器
     */
    private ViewGroup topContainer;

    /**
     * 底部过滤器
     */
    private FilterBar bottomFilterBar;

    /**
     * 底部过滤器容器
     */
    private ViewGroup bottomContainer;

    /**
     * 排序提供
     */
    private GroupProvider groupProvider;

    /**
     * Told of every block-2 selection, whether or not the order changed; it may stay null.
     */
    private FilterChangeListener filterChangeListener;

    /**
     * When set, replaces getDefaultGroup, so a caller can map block-2 option positions to other
     * sort types.
     */
    public static interface GroupProvider {
        public CustomerSortType getFilterGroup(int position);
    }

    public static interface FilterChangeListener {
        /**
         * orderChanged is false when the same index is picked again and its group equals the one
         * stored by saveSelectedGroup (or is null); newOffset is null unless the group is
         * LAST_FOLLOW_TIME.
         */
        public void onFilterChanged(CustomerSortType newGroup, Long newOffset, boolean orderChanged);
    }

    public CustomerFilterController(BaseFragmentActivity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);

        filterData.setActivity(activity);
        filterSource = new CustomerFollowDetails(activity);
        locationTracker = new CustomerLocator(activity);

        // Default search action; it reads searchType at click time, so later changes to that field
        // are picked up without rebuilding the bar.
        searchClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CustomerFilterController.this.activity, CustomerSearchActivity.class);
                intent.putExtra("key_search_type", searchType != null ? searchType.toString() : null);
                CustomerFilterController.this.activity.startActivity(intent);
            }
        };
    }

    /**
     * Used only as the layout parent when inflating the top bar, so set it before
     * createTopFilterBar.
     */
    public void setTopContainer(ViewGroup topContainer) {
        this.topContainer = topContainer;
    }

    public void setBottomContainer(ViewGroup bottomContainer) {
        this.bottomContainer = bottomContainer;
    }

    /**
     * Sets the titles of the label block (1) and the sort block (2); it calls topFilterBar, so
     * createTopFilterBar must have run first.
     */
    public void initFilterItems() {
        topFilterBar.setSectionTitle(R.string.filter, 1);
        topFilterBar.setSectionTitle(getDefaultTitle(), 2);
    }

    public void setSortListener(CustomerLabelFilterLoader.LabelsLoadedListener loadedListener) {
        filterData.setLabelsLoadedListener(loadedListener);
    }

    public void setGroupProvider(GroupProvider groupProvider) {
        this.groupProvider = groupProvider;
    }

    public void setFilterListener(CustomerLabelFilterLoader.VersionResetListener resetListener) {
        filterData.setVersionListener(resetListener);
    }

    /**
     * A bar keeps the listener it was given in addCustomFace, so this only affects bars created
     * after the call.
     */
    public void setSearchClickListener(View.OnClickListener clickListener) {
        searchClickListener = clickListener;
    }

    /**
     * True when the label loader's version differs from typeId.
     */
    public boolean hasTypeChanged(int typeId) {
        return filterData.getVersion() != typeId;
    }

    public void setLabelSelectedListener(CustomerLabelFilterLoader.LabelSelectedListener labelSelectedListener) {
        filterData.setLabelSelectedListener(labelSelectedListener);
    }

    public void setFilterChangeListener(CustomerFilterController.FilterChangeListener changeListener) {
        this.filterChangeListener = changeListener;
    }

    /**
     * The first read before any selection falls back to the group at position 0 and keeps it.
     */
    public CustomerSortType getSelectedGroup() {
        if (selectedGroup == null) {
            selectedGroup = getGroupAt(0);
        }
        return selectedGroup;
    }

    /**
     * 重置过滤条件
     */
    public void resetFilter() {
        // Returns the sort block to position 0 (title, group, remembered index and bar state) and
        // clears all label selections; timeOffset and lastGroup are left as they are.
        updateFilterTitle(0, 2);
        selectedGroup = getGroupAt(0);
        selectedIndex = 0;
        topFilterBar.setSelectedIndex(0, 2);
        topFilterBar.clearSelections(1);
        filterData.clearSelection();
    }

    public boolean hasFilter() {
        // && binds tighter than ||: true when a non-null sort other than position 0's group is
        // chosen (compared by reference), or when any label is selected.
        return selectedGroup != null && selectedGroup != getGroupAt(0) || filterData.hasSelection();
    }

    /** The bar made by createTopFilterBar; null before it ran. */
    public FilterBar getTopFilterBar() {
        return topFilterBar;
    }

    /** The bar made by createBottomFilterBar; null before it ran. */
    public FilterBar getBottomFilterBar() {
        return bottomFilterBar;
    }

    public CustomerLabelDoc getLabelDoc() {
        return filterData.getCurrentLabels();
    }

    /**
     * Stores the current group so that a later onItemSelected at the same index can report
     * orderChanged false.
     */
    public void saveSelectedGroup() {
        lastGroup = selectedGroup;
    }

    public Long getTimeOffset() {
        return timeOffset;
    }

    /**
     * 设置数据来源可用
     *
     * @param enabled 是否可用
     */
    public void setSourceEnabled(boolean enabled) {
        filterSource.setDetailsEnabled(enabled);
    }

    public void resetLocation() {
        locationTracker.startLocating();
    }

    /**
     * 设置位置追踪回调
     */
    public void setLocationCallback(CustomerLocator.LocationResultCallback callback) {
        locationTracker.setCallback(callback);
    }

    public MapPosition getCurrentPosition() {
        return locationTracker.getPosition();
    }

    /**
     * 顶部过滤栏
     */
    public FilterBar createTopFilterBar() {

        // searchTextSize must be set before this call; it is applied in pixels, and only when the
        // face is built here.
        View topSearch = inflater.inflate(R.layout.view_custm_search, null);
        if (searchTextSize != null) {
            TextView searchText = (TextView) topSearch.findViewById(R.id.tv_search);
            searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchTextSize);
        }

        // Inflated with the container as parent but not attached; the caller adds the returned
        // bar.
        FilterBar topBar = (FilterBar) inflater.inflate(R.layout.widget_filterbar, topContainer, false);
        topBar.setBackgroundColor(0xFFFAFAFA);
        topBar.setLeftBtnShow(true);
        topBar.clearFaces();
        // The hook runs after clearFaces and before the search face and binders are set, so a
        // subclass can add its own faces first.
        onFilterBarCreated(topBar, false);
        topBar.addCustomFace(topSearch, searchClickListener, 4);
        topBar.setMultipleBinder(filterData, filterData, 1);
        topBar.setFilterEventListener(this, 2);
        topBar.setCheckController(new FilterBar.DefaultCheckController());
        topBar.setOnSingleItemSelectListener(this);
        topBar.setOnMultipleItemsSelectListener(filterData);
        topBar.setEllipsize(TextUtils.TruncateAt.END, 1);
        // Only the top bar is linked to the label loader; the bottom bar is not.
        filterData.setFilterBar(topBar);

        topFilterBar = topBar;

        return topBar;
    }

    /**
     * 底部浮动过滤器，作为顶部过滤器移除屏幕的替代
     */
    public FilterBar createBottomFilterBar() {
        View topSearch = inflater.inflate(R.layout.view_custm_search, null);
        if (searchTextSize != null) {
            TextView searchText = (TextView) topSearch.findViewById(R.id.tv_search);
            searchText.setTextSize(TypedValue.COMPLEX_UNIT_PX, searchTextSize);
        }

        FilterBar bottomBar = (FilterBar) inflater.inflate(R.layout.widget_filterbar, bottomContainer, false);
        bottomBar.setBackgroundColor(0xFFFAFAFA);
        // Starts hidden; the listener from createItemVisibilityListener toggles it.
        bottomBar.setVisibility(View.GONE);
        bottomBar.clearFaces();
        onFilterBarCreated(bottomBar, true);
        bottomBar.addCustomFace(topSearch, searchClickListener, 4);
        // Blocks 1 and 2 get no binders here, so the floating bar loads no label or sort options
        // of its own.
        bottomBar.setMultipleBinder((FilterBar.ItemBinder) null, (FilterBar.MultipleItemsBinder) null, 1);
        bottomBar.setFilterEventListener((FilterBar.ItemBinder) null, 2);
        bottomBar.initFloatingMode();

        bottomFilterBar = bottomBar;

        return bottomBar;
    }

    /**
     * 清除选中的标签
     */
    public void clearFilter() {
        // Calls commitSelection on the label loader.
        filterData.commitSelection();
    }

    protected void onFilterBarCreated(FilterBar filterBar, boolean isBottom) {

    }

    /**
     * Shows the bottom bar when the watched item shows and sets it to GONE when the item hides.
     * Each branch checks the current state, so setVisibility runs only on a change, and nothing
     * happens before createBottomFilterBar.
     */
    public ItemVisibilityListener createItemVisibilityListener() {
        return new ItemVisibilityListener() {
            @Override
            public void onItemShow(View item) {
                if (bottomFilterBar != null && bottomFilterBar.getVisibility() != View.VISIBLE) {
                    bottomFilterBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onItemHide(View item) {
                if (bottomFilterBar != null && bottomFilterBar.getVisibility() != View.GONE) {
                    bottomFilterBar.setVisibility(View.GONE);
                }
            }
        };
    }

    @Override
    public void onLoad(FilterBar.LoadContainer container, int blockIndex) {
        // Only the sort block is filled here; the label block is loaded through filterData.
        if (blockIndex == 2 && filterSource != null) {
            container.setOptions(filterSource.getItems(), -1, blockIndex);
        }
    }

    @Override
    public void retry(FilterBar.LoadContainer loadContainer, int bIndex) {

    }

    @Override
    public void onReload(FilterBar.LoadContainer loadContainer, int bIndex) {

    }

    /**
     * 过滤条件选择
     */
    @Override
    public int onItemSelected(int index, int blockIndex) {
        // Other blocks are ignored, and the method returns 0 in every case.
        if (blockIndex == 2) {
            updateFilterTitle(index, blockIndex);

            boolean orderChanged = false;

            selectedGroup = getGroupAt(index);
            // Example: after saveSelectedGroup with FOLLOW_TIME at index 0, picking index 0 again
            // gives orderChanged false and keeps timeOffset; picking index 3 sets selectedIndex to
            // 3 and reports true.
            if ((selectedGroup == null || selectedGroup.equals(lastGroup)) && index == selectedIndex) {
                orderChanged = false;
            } else {
                orderChanged = true;
                selectedIndex = index;

                // A null group, meaning an index with no mapping, still records the index but
                // leaves timeOffset unchanged.
                if (selectedGroup != null) {
                    if (!selectedGroup.equals(CustomerSortType.LAST_FOLLOW_TIME)) {
                        // 如果不是按最近跟进排序，清空时间偏移量
                        timeOffset = null;
                    } else {
                        // Indexes 0 and 1 mean no window, so the offset is 0.
                        if (index == 1 || index == 0) {
                            timeOffset = 0L;
                        } else {
                            // Indexes 3, 4 and 5 map to timeRanges[0..2], the 7, 14 and 30 day
                            // windows in milliseconds; index 4 gives 1000*60*60*24*14 =
                            // 1,209,600,000. The L suffix keeps the 30-day product, 2,592,000,000,
                            // in long, since it is above int's maximum.
                            timeOffset = timeRanges[index - 3];
                        }
                    }
                }
            }

            // Called even when orderChanged is false, so listeners must check the flag.
            if (filterChangeListener != null) {
                filterChangeListener.onFilterChanged(selectedGroup, timeOffset, orderChanged);
            }
        }

        return 0;
    }

    protected void updateFilterTitle(int index, int blockIndex) {
        if (blockIndex != 2) {
            return;
        }

        // Indexes 3 to 5 share one title; any other index leaves the title unchanged.
        switch (index) {
            case 0:
                topFilterBar.setSectionTitle(R.string.newly_follow, blockIndex);
                break;
            case 1:
                topFilterBar.setSectionTitle(R.string.newly_update, blockIndex);
                break;
            case 2:
                topFilterBar.setSectionTitle(R.string.closest_to_me, blockIndex);
                break;
            case 3:
            case 4:
            case 5:
                topFilterBar.setSectionTitle(R.string.not_followed, blockIndex);
                break;
            default:
                break;
        }
    }

    /**
     * When set, the provider fully replaces the default mapping.
     */
    protected CustomerSortType getGroupAt(int index) {
        return groupProvider != null ? groupProvider.getFilterGroup(index) : getDefaultGroup(index);
    }

    /**
     * Positions 1 and 3 to 5 all map to LAST_FOLLOW_TIME and differ only in the offset chosen by
     * onItemSelected; any index outside 0 to 5 gives null.
     */
    protected CustomerSortType getDefaultGroup(int index) {
        CustomerSortType group = null;
        switch (index) {
            case 0:
                group = CustomerSortType.FOLLOW_TIME;
                break;
            case 1:
                group = CustomerSortType.LAST_FOLLOW_TIME;
                break;
            case 2:
                group = CustomerSortType.NEAR_BY;
                break;
            case 3:
            case 4:
            case 5:
                group = CustomerSortType.LAST_FOLLOW_TIME;
                break;
            default:
                break;
        }
        return group;
    }

    /**
     * Matches the title that updateFilterTitle sets for position 0.
     */
    protected String getDefaultTitle() {
        return activity.getString(R.string.newly_follow);
    }

}
