/*
 * Runs an abstract list screen on top of a pull-to-refresh activity. onResume2 finds the root
 * frame and wraps it in a ListViewBinder. It then takes the adapter from createAdapter, or falls
 * back to ListAdapter2, which sends view creation to createItemView and the *2 hooks. Next it
 * builds a ListController around binder and adapter, registers the activity as its listener, and
 * calls initListViews, initDetailBlock and onListReady in that order. The data helpers change the
 * adapter and then choose between setPullUpEnabled and postLoadingState through isEmptyHintShown
 * and isDataEmpty. Most header, footer, pull and loading helpers dereference listManager, so they
 * need onResume2 to have run first.
 */
package com.garsadex.pocket.uin.common;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.Lifecycle;
import com.garsadex.pocket.logics.listui.view.holder.ListViewBinder;
import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.ListStateListener;
import com.garsadex.pocket.store.activity.StorePrivilegeActivity;
import com.garsadex.pocket.store.activity.profession.StoreProfessionPrivilegeActivity;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.uin.common.visibility.ItemVisibilityListener;
import com.garsadex.pocket.utils.FilterUtils.Filter2;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 列表模板界面。
 * 包含标题，头部，列表区，底部四个区部分。
 * 
 * @param <T> 指定具体的数据项类型
 */
public abstract class BaseListActivity<T> extends RefreshActivity<ListView> implements View.OnClickListener,
        AdapterView.OnItemClickListener, Lifecycle, ListStateListener<T> {
    /**
     * Found in onResume2; addToRoot adds views straight into it, so that method needs the first
     * onResume2 to have run.
     */
    FrameLayout rootLayout;
    /**
     * Rebuilt on every onResume2. getListView and getPullListView return null until it exists,
     * while getRefreshView and setStatusText dereference it directly.
     */
    private ListViewBinder listHelper;
    /**
     * Either the subclass's createAdapter result or a ListAdapter2; the data helpers check it for
     * null before use, apart from replaceItem.
     */
    protected BaseListAdapter<T> adapter;
    /**
     * Null until the first onResume2; setDecoration is the only delegating method that checks for
     * that.
     */
    private ListController<T> listManager;
    /**
     * Created lazily by the ListAdapter2 constructor or by inflateView, then shared by both.
     */
    private LayoutInflater inflater;

    public BaseListActivity() {
    }

    @Override
    protected PullToRefreshBase getRefreshView() {
        // Dereferences listHelper, so this returns a value only once onResume2 has built the
        // binder.
        return listHelper.pullListView;
    }

    @Override
    public boolean isListEmpty() {
        // Reports empty whatever the adapter holds; getCount2 gives the real row count.
        return true;
    }

    @Override
    public final int getLayoutRes() {
        // Final so the ids looked up in onResume2 (root frame, list, empty and retry views) always
        // come from this one layout.
        return R.layout.view_floating_free_pull_listview_with_empty_hint;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        rootLayout = (FrameLayout) findViewById(R.id.fl_root_of_float_free_pull_listview_with_empty_hint);
        // 视图类型到视图id的映射
        Map<Integer, Integer> defaultViewIds = new HashMap<Integer, Integer>();
        // View-type keys 1, 2 and 3 go to the list, the empty hint and the retry hint; the
        // binder's emptyView and retryView used below come from this mapping.
        defaultViewIds.put(1, R.id.list_view);
        defaultViewIds.put(2, R.id.tv_empty_view_for_list);
        defaultViewIds.put(3, R.id.tv_touch_to_retry_for_list);
        listHelper = new ListViewBinder(this, this, rootLayout, defaultViewIds).init();
        // Row clicks go to onItemClick, which does nothing unless a subclass overrides it.
        listHelper.listView.setOnItemClickListener(this);
        // The empty hint and the retry hint share one text color.
        int color = getResources().getColor(R.color.no_data_text_for_list);
        listHelper.emptyView.setTextColor(color);
        listHelper.retryView.setTextColor(color);

        // 创建适配器
        adapter = createAdapter();
        // A subclass that returns null from createAdapter gets an adapter over an empty ArrayList
        // whose rows come from createItemView.
        if (adapter == null) {
            adapter = new ListAdapter2(this, new ArrayList<T>());
        }
        // No item-visibility decoration is set here: the pull list view is not an
        // ItemVisibilityListener, and listManager is still null on the first onResume2. Subclasses
        // set one through setItemVisibilityListener.
        // Built on every onResume2 together with the binder and adapter, so adapter data set
        // before a later resume is replaced by the new adapter.
        listManager = new ListController<T>(this, this, adapter, listHelper).init();
        // Registers the activity as the controller's state listener; its onPullDown and onPullUp
        // forward to the refresh base.
        listManager.addRefreshListener((ListStateListener<T>) this);
        // The two hooks are read only here; to change pull modes later, call setPullDownEnabled or
        // setPullUpEnabled.
        listManager.setPullRefreshEnabled(isPullDownEnabled());
        listManager.setPullLoadEnabled(isPullUpEnabled());
        // All three hooks run after listManager exists, so header, footer and pull helpers can be
        // called inside them.
        initListViews();
        initDetailBlock();
        onListReady();
    }

    /** Builds the block the screen shows above its list; the list fields are ready here. */
    public void initDetailBlock() {
    }

    /** Sets up the screen's own list views; the list fields are ready here. */
    public void initListViews() {
    }

    /** Text shown in the list's empty/status view. */
    protected void setStatusText(String text) {
        // Needs onResume2 to have built listHelper.
        listHelper.emptyView.setText(text);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // The controller gets this activity as its Lifecycle, so onStart2, onStop2 and isRunning
        // below show, dismiss and report the progress dialog for it. The page name is passed again
        // on every load.
        listManager.setLoadingIndicator((Lifecycle) this);
        listManager.setPageName(getPageName());
        adapter.notifyDataSetChanged();
    }

    /**
     * 允许由调用者为列表视图设置更多属性
     */
    protected void onListReady() {

    }

    @Override
    public void onPullDown(ListController<T> list) {
        // Goes through onPullDownToRefresh, which turns pull-down back on before the base class
        // refreshes.
        onPullDownToRefresh(listHelper.pullListView);
    }

    @Override
    public void onPullUp(ListController<T> list) {
        onPullUpToRefresh(listHelper.pullListView);
    }

    /**
     * An inner, non-static class, so it uses the activity's inflater field and its *2 and
     * createItemView hooks.
     */
    public class ListAdapter2 extends BaseListAdapter<T> {

        public ListAdapter2(Context context, List<T> items) {
            super(context, items);
            // Only the first instance creates the inflater; later adapters reuse it.
            if (inflater == null) {
                inflater = LayoutInflater.from(BaseListActivity.this);
            }
        }

        @Override
        public T getItem(int position) {
            return super.getItem(position);
        }

        @Override
        public int getCount() {
            return super.getCount();
        }

        @Override
        public long getItemId(int position) {
            // Item ids come from getItemId2, which by default is the position itself.
            return BaseListActivity.this.getItemId2(position);
        }

        @Override
        public int getViewTypeCount() {
            // Android's adapter contract requires every getItemViewType2 result to fall in 0 ..
            // getViewTypeCount2 - 1; the defaults 1 and 0 meet it.
            return BaseListActivity.this.getViewTypeCount2();
        }

        @Override
        public int getItemViewType(int position) {
            return BaseListActivity.this.getItemViewType2(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Passes the shared inflater so subclasses need not create their own.
            return BaseListActivity.this.createItemView(position, convertView, parent, inflater);
        }
    }

    /**
     * 由调用者创建基础列表适配器
     *
     * @return 列表适配器
     */
    protected BaseListAdapter<T> createAdapter() {
        // Returning null selects the ListAdapter2 fallback in onResume2.
        return null;
    }

    public int getCount2() {
        // Without an adapter the list counts as 0 rows, which also ends the loops in findItem and
        // findItemIndex at once.
        return adapter != null ? adapter.getCount() : 0;
    }

    public T getItem2(int position) {
        return adapter != null ? adapter.getItem(position) : null;
    }

    public T getCurrentItem3() {
        // Returns the adapter's last item, or null without an adapter.
        return adapter != null ? adapter.getLastItem() : null;
    }

    public long getItemId2(int position) {
        return position;
    }

    /**
     * 如果需要支持多类型视图，这个方法需要由调用者实现
     *
     * @return 支持的视图类型数量
     */
    public int getViewTypeCount2() {
        return 1;
    }

    public int getItemViewType2(int position) {
        return 0;
    }

    public T findItem(Filter2<T> filter) {
        // Linear scan from position 0 that returns the first match. Null means no match, but it
        // also means a matched item that is itself null.
        for (int i = 0; i < getCount2(); i++) {
            T item = getItem2(i);
            if (filter.matches(item)) {
                return item;
            }
        }
        return null;
    }

    /**
     * For items [a, b, c] with a filter matching b and c, returns 1; returns -1 when nothing
     * matches.
     */
    public int findItemIndex(Filter2<T> filter) {
        for (int i = 0; i < getCount2(); i++) {
            if (filter.matches(getItem2(i))) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfItem(T item) {
        return adapter != null ? adapter.indexOfItem(item) : -1;
    }

    /**
     * 当列表中的数据发生变化时调用，参数为新的列表中数据数量。
     *
     * @param newSize
     *            新的列表数量
     */
    protected void onItemChanged(int newSize) {
    }

    /**
     * 当数据加载完成时调用
     */
    protected void onDataLoaded() {

    }

    /**
     * 指定列表埋点信息的页面
     *
     * @return 要埋点的页面名称
     */
    @Override
    protected String getPageName() {
        // By default a subclass named FooListActivity reports "FooListActivity".
        return getClass().getSimpleName();
    }

    public final ViewGroup getHeaderView() {
        // Delegates to listManager, like the header, footer, pull and loading helpers below; all
        // of them need onResume2 first.
        return listManager.getHeaderContainer();
    }

    protected final ViewGroup getFooterView() {
        return listManager.getFooterContainer();
    }

    protected void addHeaderViewAt(View headerView, int index) {
        listManager.addHeaderView(headerView, index);

    }

    public void removeHeaderView(View headerView) {
        listManager.removeHeaderView(headerView);

    }

    protected void addHeaderView(View headerView) {
        listManager.addHeaderView(headerView);
    }

    protected void addFooterViewAt(View footerView, int index) {
        listManager.addFooterViewAt(footerView, index);
    }

    protected void setDecoration(ItemVisibilityListener decoration) {
        // Returns quietly before onResume2, so a decoration set that early is dropped.
        if (listManager == null) {
            return;
        }
        listManager.setVisibilityListener(decoration);
    }

    public void setLoading(boolean showOrNot) {
        listManager.setLoading(showOrNot);
    }

    protected void setHeaderFixed(View headerView) {
        // setFooterFixed and addFloatingFooter below make the same attachFooterView call.
        listManager.attachHeaderView(headerView);
    }

    public void addFloatingFooter(View footerView) {
        listManager.attachFooterView(footerView);
    }

    public void removeFloatingFooter(View footerView) {
        listManager.detachFooterView(footerView);

    }

    protected void setFooterFixed(View footerView) {
        listManager.attachFooterView(footerView);
    }

    protected void setPullDownEnabled(boolean enable) {
        listManager.setPullRefreshEnabled(enable);
    }

    protected void setPullUpEnabled(boolean enable) {
        listManager.setPullLoadEnabled(enable);
    }

    /**
     * 带标题提示的刷新
     *
     * @param clearOld
     *            true表示清除老数据
     */
    protected void refreshWithTitle(boolean clearOld) {
        // Sets the page name before the refresh so the controller has it during the reload.
        listManager.setPageName(getPageName());
        listManager.refresh(clearOld);
    }

    protected boolean isEmptyHintShown() {
        // The base returns false, so the data helpers take the postLoadingState branch unless a
        // subclass overrides this.
        return false;
    }

    /**
     * 设置空状态提示
     *
     * @param enable
     *            true表示显示，false表示隐藏
     */
    protected void setEmptyHintEnabled(boolean enable) {
        listManager.setEmptyHintEnabled(enable);
    }

    /**
     * 设置重试状态提示
     *
     * @param enable
     *            true表示显示，false表示隐藏
     */
    protected void setRetryEnabled(boolean enable) {
        listManager.setRetryEnabled(enable);
    }

    /**
     * 重置列表状态，比如空状态、重试状态等
     */
    protected final void resetList() {
        listManager.reset();
    }

    protected void setData(List<T> data) {
        // With useFilter false, isDataEmpty is false, so by default this ends in
        // postLoadingState(false) even for an empty list.
        setDataAndRefresh(data, false);
    }

    protected void setDataAndRefresh(List<T> data, boolean useFilter) {
        if (adapter != null) {
            // The adapter's items are replaced and the view notified before the empty check, so
            // the check sees the new contents.
            adapter.replaceItems(data);
            adapter.notifyDataSetChanged();
        }
        // Example: useFilter true and an empty list gives postLoadingState(true), or pull-up
        // enabled when the empty hint is shown.
        if (isDataEmpty(useFilter)) {
            if (isEmptyHintShown()) {
                setPullUpEnabled(true);
            } else {
                postLoadingState(true);
            }
        } else {
            if (isEmptyHintShown()) {
                setPullUpEnabled(false);
            } else {
                postLoadingState(false);
            }
        }
        // Subclasses get the row count after the replacement.
        onItemChanged(getCount2());
    }

    public boolean containsItem(T item) {
        return adapter != null ? adapter.containsItem(item) : false;
    }

    public T getItemAt(int position) {
        return adapter != null ? adapter.getItem(position) : null;
    }

    protected void appendData(List<T> data, boolean useFilter) {
        // A null list changes nothing, and onDataLoaded is not called.
        if (data != null) {
            if (adapter != null) {
                adapter.addItems(data);
                adapter.notifyDataSetChanged();
            }
            if (isDataEmpty(useFilter)) {
                if (isEmptyHintShown()) {
                    setPullUpEnabled(true);
                } else {
                    postLoadingState(true);
                }
            } else {
                if (isEmptyHintShown()) {
                    setPullUpEnabled(false);
                } else {
                    postLoadingState(false);
                }
            }
            onDataLoaded();
        }
    }

    protected void insertItem(int position, T item, boolean useFilter) {
        if (adapter != null) {
            // Hands position and item to the adapter's moveItem, then redraws.
            adapter.moveItem(position, item);
            adapter.notifyDataSetChanged();
        }
        // The load state is updated only when useFilter is true; for example, 0 rows gives
        // postLoadingState(true).
        if (useFilter) {
            if (isEmptyHintShown()) {
                setPullUpEnabled(getCount2() > 0 ? false : true);
            } else {
                postLoadingState(getCount2() > 0 ? false : true);
            }
        }
    }

    protected boolean isDataEmpty(boolean useFilter) {
        // False whenever useFilter is false, whatever the count; with useFilter true it is true
        // for a missing or empty adapter.
        return useFilter && (adapter == null || adapter.isEmpty());
    }

    protected void showTitleHint() {
        TextView hintView = getFrameController().getHintView();
        FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) hintView.getLayoutParams();
        titleParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        // Centers the hint in the area below the header. Example: header 200, pull list 1000, hint
        // 40 gives 200 + 400 - 20 = 580.
        titleParams.topMargin =
                getHeaderView().getHeight()
                        + (listHelper.pullListView.getHeight() - getHeaderView().getHeight()) / 2
                        - hintView.getHeight() / 2;
        hintView.setBackgroundColor(getResources().getColor(R.color.transparent));
        // Detached from its current parent first, then added as the first child of the content
        // container.
        removeViewOnContent(hintView);
        getContentContainer().addView(hintView, 0);
    }

    protected List<T> getDataList() {
        return adapter != null ? adapter.getItems() : null;
    }

    protected final boolean hasItem(T item) {
        return adapter != null ? adapter.containsItem(item) : false;
    }

    /**
     * Called when the item at position changed (fromLocal: the change came from local data);
     * replaces it and refreshes the list. Out-of-range positions are ignored.
     */
    protected void onItemUpdated(int position, T data, boolean fromLocal) {
        // Out-of-range positions are ignored, and fromLocal does not change what happens here.
        if (position >= 0 && position < getCount2()) {
            setItem(position, data);
        }
    }

    public void setItem(int index, T item) {
        if (adapter != null) {
            // Unlike updateItem, this does not notify the adapter; call notifyDataChanged
            // afterwards.
            adapter.setItem(index, item);
        }
    }

    public void addItem(int index, T item) {
        if (adapter != null) {
            // Also does not notify.
            adapter.addItemAt(index, item);
        }
    }

    /**
     * @param filter
     *            检查条件，符合条件将用newItem替换
     * @param newItem
     *            新数据项
     * @deprecated
     */
    @Deprecated
    protected final void replaceItem(Filter2<T> filter, T newItem) {
        int index = findItemIndex(filter);
        if (index >= 0) {
            // A match goes to adapter.insertItem at that index; otherwise the item is appended
            // with addItem.
            adapter.insertItem(index, newItem);
        } else {
            adapter.addItem(newItem);
        }
        notifyDataChanged();
        // After this call the list is always treated as non-empty.
        if (isEmptyHintShown()) {
            setPullUpEnabled(false);
        } else {
            postLoadingState(false);
        }
    }

    /** Inserts newItem before the first item the filter matches, or appends it when none does. */
    protected final void insertItem(Filter2<T> filter, T newItem) {
        if (adapter != null) {
            int index = findItemIndex(filter);
            // Example: 5 rows and no match gives index 5, so the item is appended.
            adapter.addItemAt(index >= 0 ? index : getCount2(), newItem);
        }
        notifyDataChanged();
    }

    protected final void addAllItems(List<T> itemList) {
        if (itemList != null && adapter != null) {
            // Adds without notifying; addAllAndRefresh is the variant that redraws.
            adapter.addItems(itemList);
        }
    }

    protected final void addAllAndRefresh(List<T> itemList) {
        if (itemList != null && adapter != null) {
            adapter.addItems(itemList);
            adapter.notifyDataSetChanged();
        }
    }

    protected final void clearData() {
        // useFilter false means isDataEmpty is false, so only the adapter is cleared and no empty
        // state is posted.
        clearAndRefresh(false);
    }

    protected final void clearAndRefresh(boolean useFilter) {
        if (adapter != null) {
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }
        if (isDataEmpty(useFilter)) {
            if (isEmptyHintShown()) {
                setPullUpEnabled(true);
            } else {
                postLoadingState(true);
            }
        }
    }

    /**
     * 替换匹配对象的值
     * 
     * @param filter
     * @param newItem
     */
    protected final void updateItem(Filter2<T> filter, T newItem) {
        if (adapter != null) {
            int foundIndex = findItemIndex(filter);
            if (foundIndex >= 0) {
                adapter.setItem(foundIndex, newItem);// 替换匹配对象
                adapter.notifyDataSetChanged(); // 刷新
            }
        }
    }

    protected final T removeItem(Filter2<T> filter) {
        // Removes only the first match, with no empty-state update because useFilter is false.
        return removeItemAndRefresh(filter, false);
    }

    protected final T removeItemAndRefresh(Filter2<T> filter, boolean usefilter) {
        T result = null;
        int foundIndex = findItemIndex(filter);
        if (foundIndex != -1) {
            result = adapter != null ? adapter.removeItemAt(foundIndex) : null;
            // A null result, from a missing adapter or a null stored item, skips the notify and
            // the empty check.
            if (result != null) {
                notifyDataChanged();
                if (isDataEmpty(usefilter)) {
                    if (isEmptyHintShown()) {
                        setPullUpEnabled(true);
                    } else {
                        postLoadingState(true);
                    }
                }
            }
        }
        return result;
    }

    /** Removes every item the filter matches. */
    protected final void removeItems(Filter2<T> filter, boolean usefilter) {
        // Each pass rescans from index 0 and removes one match. Three matches take three removals
        // plus one final miss; the loop also stops at a matched item that is null.
        while (removeItemAndRefresh(filter, usefilter) != null) {
        }
    }

    /** Shows the empty state while the list has no rows, the list otherwise. */
    public void updateEmptyView() {
        // 0 rows gives postLoadingState(true); any row gives false.
        postLoadingState(getCount2() == 0);
    }

    /** Whether the list can be pulled down to refresh; read when the list is built in onResume2. */
    protected boolean isPullDownEnabled() {
        return true;
    }

    /** Whether the list can be pulled up to load more; read when the list is built in onResume2. */
    protected boolean isPullUpEnabled() {
        return true;
    }

    /** Lets the list be pulled down to refresh and up to load more. */
    protected void initPullRefreshMode() {
        // Changes the live controller, unlike isPullDownEnabled and isPullUpEnabled, which are
        // read only when the list is built.
        setPullDownEnabled(true);
        setPullUpEnabled(true);
    }

    protected final T removeItemAt(int position) {
        // No empty-state update, because useFilter is false.
        return removeItemAtAndRefresh(position, false);
    }

    protected final T removeItemAtAndRefresh(int position, boolean usefilter) {
        T result = null;
        // Only the upper bound is checked; a negative position reaches the adapter as is. The
        // adapter is notified after the removal.
        if (position < getCount2()) {
            result = adapter != null ? adapter.removeItemAt(position) : null;
            // Notifies even when the adapter returned null; without an adapter the call does
            // nothing.
            notifyDataChanged();
            if (isDataEmpty(usefilter)) {
                if (isEmptyHintShown()) {
                    setPullUpEnabled(true);
                } else {
                    postLoadingState(true);
                }
            }
        }
        return result;
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected int getHeaderHeight() {
        return listManager.getHeaderHeight();
    }

    protected final int getListHeaderCount() {
        return listManager.getHeaderCount();
    }

    public final View inflateView(int resource, ViewGroup root, boolean attachToRoot) {
        // Shares its lazily created inflater with ListAdapter2.
        if (inflater == null) {
            inflater = LayoutInflater.from(this);
        }
        return inflater.inflate(resource, root, attachToRoot);
    }

    protected final void setSelection2(int position) {
        listManager.setSelection(position);
    }

    protected final void scrollToPosition(int position, long delayMillis) {
        listManager.scrollToPositionDelayed(position, delayMillis);
    }

    protected final void scrollToTop(int position) {
        // Despite its name, this scrolls to the given position after a fixed 200 ms delay.
        scrollToPosition(position, 200l);
    }

    /**
     * 设置头部数量
     *
     * @param headerViewsCount
     *            头部数量
     */
    protected final void setHeaderCount(int headerViewsCount) {
        listManager.setHeaderCount(headerViewsCount);
    }

    /**
     * 不建议使用这个，这个方法只提供从外部获取列表适配器的方法
     *
     * @return 列表适配器
     */
    public BaseAdapter getAdapter() {
        // Exposes the same adapter instance as a plain BaseAdapter.
        return adapter;
    }

    /**
     * 列表控制方法，比如添加头部，底部，清空数据等方法
     *
     * @return 在内部创建的列表管理器
     */
    public ListController<T> getListManager() {
        return listManager;
    }

    /**
     * 获取内部使用的列表管理器
     *
     * @return 在内部创建的列表管理器
     */
    public ListController<T> getListManagerCopy() {
        // Returns the same reference as getListManager, not a separate copy.
        return listManager;
    }

    public FloatingFreeListView getListView() {
        return listHelper != null ? listHelper.listView : null;
    }

    public FloatingFreePullListView getPullListView() {
        return listHelper != null ? listHelper.pullListView : null;
    }

    @Override
    public void completePullDown() {
        // Does nothing before onResume2 has built the binder.
        if(listHelper != null && listHelper.pullListView != null){
            listHelper.pullListView.onPullDownRefreshComplete();
        }
    }

    @Override
    public void completePullUp() {
        if(listHelper != null && listHelper.pullListView != null){
            listHelper.pullListView.onPullUpRefreshComplete();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_right2:
                // The title's second right button opens the profession privilege screen when
                // StorePermissionHelper allows it, otherwise the plain privilege screen; other ids
                // go to the base class.
                if (StorePermissionHelper.isProfessionEnabled()) {
                    startActivity(new Intent(this, StoreProfessionPrivilegeActivity.class));
                } else {
                    startActivity(new Intent(this, StorePrivilegeActivity.class));
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {

    }

    /**
     * 当列表下拉刷新的时候调用，调用前会开启下拉
     *
     * @param refreshView
     */
    @Override
    public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down is turned back on before the base refresh, in case a subclass had turned it
        // off.
        setPullDownEnabled(true);
        super.onPullDownToRefresh(refreshView);
    }

    @Override
    public void onStart2() {
        // Lifecycle callbacks used by the controller (see onLoadFinished2): start shows progress
        // with an empty message.
        showProgressMessage("");
    }

    @Override
    public void onStop2() {
        // Stop dismisses the dialog, and isRunning below reports whether it is still showing.
        dismissLoadingSafely();
    }

    @Override
    public boolean isRunning() {
        return isLoadingShowing();
    }

    /**
     * 如果要在此列表界面的不可拉动的地方（例如底部）添加ui控件，直接使用此函数即可
     *
     * @param v      要添加到的view
     * @param params FrameLayout.LayoutParams
     */
    protected final void addToRoot(View v, FrameLayout.LayoutParams params) {
        if (params == null) {
            // Without params, the view's own FrameLayout params are kept; otherwise it gets full
            // width and wrap-content height.
            params = v.getLayoutParams() instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) v.getLayoutParams()
                    : new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        rootLayout.addView(v, params);
    }

    /**
     * 创建列表项视图
     *
     * @param position
     * @param convertView
     * @param parent
     * @param inflater
     * @return
     */
    protected abstract View createItemView(int position, View convertView, ViewGroup parent,
            LayoutInflater inflater);
}
