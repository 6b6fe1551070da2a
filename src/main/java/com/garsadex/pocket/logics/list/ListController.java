/*
 * Wraps a pull-to-refresh list held in a ListViewBinder, together with its BaseListAdapter, so a
 * screen can use one object for items, headers and footers, the empty and retry hints, loading
 * state and pull events. Item changes go to the adapter, which is then notified. When autoRefresh
 * is on, replacing or adding items also re-sorts them through the adapter. Pull gestures,
 * refresh() and loadMore() fan out to the registered ListStateListeners, and completePullDown or
 * completePullUp end the refresh view's pull states. Empty-view changes are posted to a Handler
 * made in the constructor, so they run after the current message.
 */
package com.garsadex.pocket.logics.list;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.Lifecycle;
import com.garsadex.pocket.logics.BaseLogic;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.logics.list.padding.PaddingAdjuster;
import com.garsadex.pocket.logics.listui.view.holder.ListViewBinder;
import com.garsadex.pocket.uin.common.visibility.ItemVisibilityListener;
import com.garsadex.pocket.utils.CollectionUtils2;
import com.garsadex.pocket.utils.FilterUtils.Filter2;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * 简单列表
 */
public class ListController<T> extends BaseLogic {
    /**
     * The constructor uses listView, refreshView and emptyView without null checks; bottomView is
     * checked there, and retryView is checked by every method that uses it.
     */
    protected ListViewBinder holder;
    /**
     * Can become null through setAdapter(null). Most item methods check for that, but sort and
     * refreshAdapter require a non-null adapter.
     */
    protected BaseListAdapter<T> adapter;
    /**
     * Bound to the constructing thread's looper; it defers empty-view updates and delayed scrolls.
     */
    private Handler handler;
    // 空界面提示
    private String emptyText;
    /**
     * Called in registration order on each pull; a listener added twice is called twice.
     */
    private List<ListStateListener<T>> refreshListeners = new ArrayList<ListStateListener<T>>();
    /**
     * Run on each click of bottomView, in the order they were added.
     */
    private List<View.OnClickListener> headerClickListeners = new ArrayList<View.OnClickListener>();
    /**
     * Once set, it replaces loadingView in showLoading, hideLoading and isLoading.
     */
    private Lifecycle loadingIndicator;
    /**
     * When true, setItems, addItem, insertItems and addOrUpdate re-sort through refreshIfNeeded.
     */
    private boolean autoRefresh;
    // 副本
    private boolean previousAutoRefresh;
    /**
     * Read only by applyPadding.
     */
    private PaddingAdjuster paddingAdjuster;

    public ListController(Context context, LogicListener listener, BaseListAdapter<T> adapter, ListViewBinder holder) {
        super(context, listener);
        this.adapter = adapter;
        this.holder = holder;
        // bottomView is optional. When present it gets a white background, and each click walks
        // the listener list as it stands then, so listeners added later still run.
        if(holder.bottomView != null) {
            holder.bottomView.setBackgroundColor(Color.WHITE);
            holder.bottomView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(View.OnClickListener listener : headerClickListeners) {
                        listener.onClick(v);
                    }
                }
            });
        }
        holder.listView.setAdapter(adapter);
        holder.refreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Each listener receives this controller so it can fill the items and finish the
                // pull.
                for(ListStateListener<T> listener : refreshListeners) {
                    listener.onPullDown(ListController.this);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                for(ListStateListener<T> listener : refreshListeners) {
                    listener.onPullUp(ListController.this);
                }
            }
        });
        // event filter
        holder.emptyView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consuming every touch stops the empty hint from passing touches to the views
                // beneath it; setOnHintClickListener with a listener removes this filter.
                return true;
            }
        });
        // The no-argument Handler needs a Looper on the current thread, so the controller must be
        // built on such a thread.
        handler = new Handler();
    }

    /**
     * Delegates to init, so both entry points run BaseLogic.configure and return this controller.
     */
    @Override
    public BaseLogic configure() {
        return init();
    }

    public ListController<T> init() {
        super.configure();
        return this;
    }

    public void setAdapter(BaseListAdapter<T> adapter) {
        this.adapter = adapter;
        holder.listView.setAdapter(adapter);
    }

    public void setLoadingIndicator(Lifecycle loadingIndicator) {
        this.loadingIndicator = loadingIndicator;
    }

    /**
     * A zero or negative id clears the text to null and does no resource lookup.
     */
    public void setEmptyTextRes(int res) {
        emptyText = res > 0 ? context.getString(res) : null;
    }

    public void setEmptyText(String text) {
        emptyText = text;
    }

    public void addRefreshListener(ListStateListener<T> listener) {
        if(listener != null) {
            refreshListeners.add(listener);
        }
    }

    public int getCount() {
        if(adapter != null) {
            return adapter.getCount();
        }
        return 0;
    }

    public T getItem(int position) {
        if(adapter != null) {
            return adapter.getItem(position);
        }
        return null;
    }

    public T getSelectedItem() {
        if(adapter != null) {
            return adapter.getLastItem();
        }
        return null;
    }

    public Long getSelectedId() {
        if(adapter != null) {
            return adapter.getLastKey();
        }
        return null;
    }

    /**
     * A linear scan from the top that returns the first matching index, or -1 when nothing matches
     * or there is no adapter.
     */
    public int indexOf(Filter2<T> filter) {
        for(int i = 0; i < getCount(); i++) {
            if(filter.matches(getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With no adapter, getItems gives null, and that null is handed to CollectionUtils2.filter.
     */
    public List<T> filter(Filter2<T> filter) {
        return CollectionUtils2.filter(getItems(), filter);
    }

    public final ViewGroup getHeaderContainer() {
        return holder.listView.getHeaderContainer();
    }

    public final ViewGroup getFooterContainer() {
        return holder.listView.getFooterContainer();
    }

    public void addHeaderView(View view, int index) {
        holder.listView.insertHeader(view, index);
    }

    public void addFooterView(View view) {
        holder.listView.appendFooter(view);
    }

    public ViewGroup.LayoutParams createLayoutParams(int width, int height) {
        return holder.listView.createLayoutParams(width, height);
    }

    public void removeHeaderView(View view) {
        holder.listView.removeHeader(view);
    }

    /** Puts the view among the headers at index; the same as addHeaderView(view, index). */
    public void insertView(View view, int index) {
        holder.listView.insertHeader(view, index);
    }

    public void setVisibilityListener(ItemVisibilityListener visibilityListener) {
        holder.listView.setFloatingItemWatcher(visibilityListener);
    }

    public void setAggressive(boolean aggressive) {
        holder.listView.setAggressive(aggressive);
    }

    /** Makes the view the list's floating header, the one that stays on top while scrolling. */
    public void attachHeaderView(View view) {
        holder.listView.addFloatingHeader(view);
    }

    /** Makes the view the list's floating footer. */
    public void attachFooterView(View view) {
        holder.listView.addFloatingFooter(view);
    }

    public void detachFooterView(View view) {
        holder.listView.removeFloatingFooter(view);
    }

    public void detachHeaderView(View view) {
        holder.listView.removeHeader(view);
    }

    public void setHasMoreData(boolean hasMoreData) {
        if(holder.refreshView != null) {
            holder.refreshView.setHasMoreData(hasMoreData);
        }
    }

    /**
     * The change runs after the current message, so it follows any adapter notify made in the same
     * call. Several posts apply in order, and the last one wins.
     */
    public void postEmptyVisible(final boolean visible) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                setEmptyVisible(visible);
            }
        });
    }

    /**
     * The text is set again on every call, so a changed emptyText shows the next time; a null text
     * leaves the view blank.
     */
    public void setEmptyVisible(boolean visible) {
        holder.emptyView.setText(emptyText);
        holder.emptyView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Requires a non-null bottomView; this method and setBottomVisible do not check it as the
     * constructor does.
     */
    public final boolean isBottomVisible() {
        return holder.bottomView.getVisibility() == View.VISIBLE;
    }

    public final void setBottomVisible(boolean visible) {
        holder.bottomView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setPullLoadEnabled(boolean enabled) {
        if(holder.refreshView != null) {
            holder.refreshView.setPullLoadEnabled(enabled);
        }
    }

    public void setScrollLoadEnabled(boolean enabled) {
        if(holder.refreshView != null) {
            holder.refreshView.setScrollLoadEnabled(enabled);
        }
    }

    /**
     * Requires a non-null refreshView, unlike the pull-load and scroll-load setters.
     */
    public void setPullRefreshEnabled(boolean enabled) {
        holder.refreshView.setPullRefreshEnabled(enabled);
    }

    public final void hideSelector() {
        holder.listView.setSelector(R.drawable.empty_drawable);
    }

    public void setItems(List<T> items) {
        setItems(items, false);
    }

    /**
     * True only when the caller asks for it and there is no adapter or it holds no items. For
     * example, showEmpty true with 0 items gives true, and with 2 items gives false.
     */
    protected boolean shouldShowEmpty(boolean showEmpty) {
        return showEmpty && (adapter == null || adapter.isEmpty());
    }

    /**
     * The order is replace, optional re-sort, notify, then post the empty state. With autoRefresh
     * on, the adapter is notified twice. reset and refresh(true) pass null items here.
     */
    public void setItems(List<T> items, boolean showEmpty) {
        if(adapter != null) {
            adapter.replaceItems(items);
            refreshIfNeeded();
            adapter.notifyDataSetChanged();
        }
        // A post is made in both branches, so a later setItems hides a hint that is showing.
        if(shouldShowEmpty(showEmpty)) {
            postEmptyVisible(true);
        } else {
            postEmptyVisible(false);
        }
    }

    public boolean isEmpty() {
        return getCount() <= 0;
    }

    public void appendItems(List<T> items) {
        appendItems(items, false);
    }

    /**
     * A null list changes nothing, not even the empty view. Appended items are not re-sorted even
     * when autoRefresh is on.
     */
    public void appendItems(List<T> items, boolean showEmpty) {
        if(items != null) {
            if(adapter != null) {
                adapter.addItems(items);
                adapter.notifyDataSetChanged();
            }
            if(shouldShowEmpty(showEmpty)) {
                postEmptyVisible(true);
            } else {
                postEmptyVisible(false);
            }
        }
    }

    public List<T> getItems() {
        if(adapter != null) {
            return adapter.getItems();
        }
        return null;
    }

    /**
     * Apart from the re-sort done when autoRefresh is on, no notifyDataSetChanged call is made
     * here, unlike insertItems.
     */
    public void addItem(T item) {
        if(adapter != null) {
            adapter.addItem(item);
            refreshIfNeeded();
        }
    }

    /**
     * Adds to the adapter like appendItems, but re-sorts when autoRefresh is on and never touches
     * the empty view.
     */
    public final void insertItems(List<T> items) {
        if(items != null && adapter != null) {
            adapter.addItems(items);
            refreshIfNeeded();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only the first match is replaced; with no match the list is unchanged.
     */
    public final void updateItem(Filter2<T> filter, T newItem) {
        if(adapter != null) {
            int index = indexOf(filter);
            if(index >= 0) {
                adapter.setItem(index, newItem);
                adapter.notifyDataSetChanged();
            }
        }
    }

    public final T removeItem(Filter2<T> filter) {
        return removeItem(filter, false);
    }

    /**
     * Removes only the first match and returns it, or null. The empty view can only be shown here,
     * never hidden, and only after a non-null item was removed.
     */
    public final T removeItem(Filter2<T> filter, boolean showEmpty) {
        int index = indexOf(filter);
        T item = null;
        if(index != -1) {
            if(adapter != null) {
                item = adapter.removeItemAt(index);
            }
            if(item != null) {
                notifyDataChanged();
                if(shouldShowEmpty(showEmpty)) {
                    postEmptyVisible(true);
                }
            }
        }
        return item;
    }

    public void notifyDataChanged() {
        if(adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public int getFreeHeaderCount() {
        return holder.listView.getHeaderViewsCountForFree();
    }

    public final int getHeaderCount() {
        return holder.listView.getHeaderViewsCount();
    }

    public final void setBackgroundColor(int color) {
        holder.listView.setBackgroundColor(color);
    }

    /**
     * The position is captured now and applied after delay milliseconds on the handler's thread;
     * scrollToPositionDelayed(0, 300) jumps to the top about 300 ms later.
     */
    public final void scrollToPositionDelayed(final int position, long delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                holder.listView.setSelection(position);
            }
        }, delay);
    }

    public final void setSelection(int position) {
        holder.listView.setSelection(position);
    }

    /**
     * Once an indicator is set, it is started and stopped instead, and loadingView is left as it
     * is.
     */
    public void showLoading() {
        if(loadingIndicator != null) {
            loadingIndicator.onStart2();
        } else {
            holder.loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoading() {
        if(loadingIndicator != null) {
            loadingIndicator.onStop2();
        } else {
            holder.loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the same source that showLoading and hideLoading drive: the indicator's running state
     * when set, otherwise loadingView's visibility.
     */
    public boolean isLoading() {
        return loadingIndicator != null ? loadingIndicator.isRunning() : holder.loadingView.getVisibility() == View.VISIBLE;
    }

    public void completePullDown() {
        holder.refreshView.onPullDownRefreshComplete();
    }

    public void completePullUp() {
        holder.refreshView.onPullUpRefreshComplete();
    }

    public void addHeaderClickListener(View.OnClickListener listener) {
        if(listener != null) {
            headerClickListeners.add(listener);
        }
    }

    /**
     * Shows the hint when the count is 0, which includes having no adapter, and hides it
     * otherwise; emptyHintEnabled is not consulted.
     */
    public void refreshEmptyState() {
        postEmptyVisible(getCount() > 0 ? false : true);
    }

    public void hideList() {
        holder.refreshView.setVisibility(View.GONE);
    }

    public void showList() {
        holder.refreshView.setVisibility(View.VISIBLE);
    }

    /**
     * True for both INVISIBLE and GONE.
     */
    public boolean isListHidden() {
        return holder.refreshView.getVisibility() != View.VISIBLE;
    }

    public void setHeaderColor(int color) {
        holder.refreshView.setHeaderColor(color);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        holder.listView.setOnItemClickListener(listener);
    }

    /**
     * Requires a non-null adapter.
     */
    public void sort(Comparator<T> comparator) {
        adapter.setComparator(comparator);
    }

    public void setAutoRefresh(boolean autoRefresh) {
        previousAutoRefresh = this.autoRefresh;
        this.autoRefresh = autoRefresh;
    }

    /**
     * Shared by setItems, addItem, insertItems and addOrUpdate so that all of them honour
     * autoRefresh.
     */
    private void refreshIfNeeded() {
        if(autoRefresh) {
            refreshAdapter();
        }
    }

    /**
     * Requires a non-null adapter; it sorts and notifies without changing the items.
     */
    public void refreshAdapter() {
        adapter.sortItems();
        adapter.notifyDataSetChanged();
    }

    public void setHeadMode(final int mode) {
        holder.refreshView.setHeadMode(mode);
    }

    public void setPaddingAdjuster(PaddingAdjuster paddingAdjuster) {
        this.paddingAdjuster = paddingAdjuster;
    }

    /**
     * The adjustment waits for the next pre-draw, when layout positions are known. The listener
     * removes itself first so it runs once per applyPadding call, and returning true lets that
     * frame draw. The inner null check covers setPaddingAdjuster(null) being called before the
     * draw.
     */
    public void applyPadding() {
        if(paddingAdjuster != null) {
            holder.refreshView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    holder.refreshView.getViewTreeObserver().removeOnPreDrawListener(this);
                    if(paddingAdjuster != null) {
                        paddingAdjuster.adjust(holder);
                    }
                    return true;
                }
            });
        }
    }

    // ---- the names other screens use for the same operations ----

    private String pageName;
    /**
     * Defaults to true; setEmptyHintEnabled(false) also hides the view at once.
     */
    private boolean emptyHintEnabled = true;

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getPageName() {
        return pageName;
    }

    public void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    /** Ends every loading state: the indicator and both pull directions. */
    public void stopLoading() {
        hideLoading();
        completePullDown();
        completePullUp();
    }

    public void setOnRetryClickListener(View.OnClickListener listener) {
        // retryView is optional, and all three retry methods do nothing without it.
        if (holder.retryView != null) {
            holder.retryView.setOnClickListener(listener);
        }
    }

    /** Shows or hides the retry hint (the list failed to load). */
    public void setErrorVisible(boolean visible) {
        if (holder.retryView != null) {
            holder.retryView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setRetryEnabled(boolean enabled) {
        if (holder.retryView != null) {
            holder.retryView.setEnabled(enabled);
        }
    }

    /** With the hint disabled the empty view never shows. */
    public void setEmptyHintEnabled(boolean enabled) {
        emptyHintEnabled = enabled;
        // The hide is applied at once rather than posted, so a postEmptyVisible(true) already
        // queued can still show the view afterwards.
        if (!enabled) {
            setEmptyVisible(false);
        }
    }

    public boolean isEmptyHintEnabled() {
        return emptyHintEnabled;
    }

    /**
     * Null for an empty list or with no adapter; getLastIndex then gives -1.
     */
    public T getLastItem() {
        int count = getCount();
        return count > 0 ? getItem(count - 1) : null;
    }

    public int getLastIndex() {
        return getCount() - 1;
    }

    /** Puts the items before the present ones, keeping their order. */
    public void addItemsAtFront(List<T> items) {
        if (items != null && adapter != null) {
            // Inserting at 0 from the last item backwards keeps the order: [a, b] into [x] gives
            // [b, x], then [a, b, x].
            for (int i = items.size() - 1; i >= 0; i--) {
                adapter.insertItem(0, items.get(i));
            }
            adapter.notifyDataSetChanged();
        }
    }

    /** Replaces an equal item in place, or adds the item. */
    public void addOrUpdate(T item) {
        if (adapter == null) {
            return;
        }
        // Matching is up to the adapter's indexOfItem. Apart from the autoRefresh re-sort, no
        // notify is made here.
        int index = adapter.indexOfItem(item);
        if (index >= 0) {
            adapter.setItem(index, item);
        } else {
            adapter.addItem(item);
        }
        refreshIfNeeded();
    }

    /** Removes every match. */
    public void removeMatching(Filter2<T> filter) {
        if (adapter == null) {
            return;
        }
        boolean removed = false;
        // Walking from the end means a removal never shifts an index still to be checked; matches
        // at 1 and 2 in [a, b, c] are removed as 2 and then 1. The adapter is notified once, at
        // the end.
        for (int i = getCount() - 1; i >= 0; i--) {
            if (filter.matches(getItem(i))) {
                adapter.removeItemAt(i);
                removed = true;
            }
        }
        if (removed) {
            notifyDataChanged();
        }
    }

    /** Empties the list and clears the loading and error states. */
    public void reset() {
        // setItems(null) clears the list without showing the empty hint; then loading ends and the
        // retry hint is hidden.
        setItems(null);
        stopLoading();
        setErrorVisible(false);
    }

    /** Pulls down again (as the user would) after emptying the list when clearOld. */
    public void refresh(boolean clearOld) {
        if (clearOld) {
            setItems(null);
        }
        // Iterates over a copy so a listener can register listeners during the callback. Only the
        // listeners are called, not refreshView.
        for (ListStateListener<T> l : new ArrayList<ListStateListener<T>>(refreshListeners)) {
            l.onPullDown(this);
        }
    }

    public void addHeaderView(View view) {
        // Using the current child count as the index appends after the existing headers.
        addHeaderView(view, getHeaderContainer().getChildCount());
    }

    public void addFooterViewAt(View view, int index) {
        // The index is clamped into 0..childCount, so 9 with 3 footers becomes 3 (the end), and -1
        // becomes 0.
        getFooterContainer().addView(view, Math.max(0, Math.min(index, getFooterContainer().getChildCount())));
    }

    public int getHeaderHeight() {
        return getHeaderContainer().getHeight();
    }

    public void setLoadMoreEnabled(boolean enabled) {
        setPullLoadEnabled(enabled);
        setScrollLoadEnabled(enabled);
    }

    /** Rows separated by the decoration's spacing (a transparent divider). */
    public void addItemDecoration(ListDecoration decoration) {
        // ListView.setDivider replaces the divider height with the drawable's own, so the spacing
        // is set afterwards.
        holder.listView.setDivider(new android.graphics.drawable.ColorDrawable(Color.TRANSPARENT));
        holder.listView.setDividerHeight(decoration.getSpacing());
    }

    /** The number of header rows the list takes into account. */
    private int headerCount;

    public void setHeaderCount(int count) {
        headerCount = count;
    }

    /**
     * Returns the number stored by setHeaderCount, not the list's actual header views, which
     * getHeaderCount reports.
     */
    public int getExtraHeaderCount() {
        return headerCount;
    }

    /**
     * A non-null listener removes the touch-consuming filter so clicks reach the hint. A later
     * null listener does not put the filter back.
     */
    public void setOnHintClickListener(View.OnClickListener listener) {
        if (listener != null) {
            holder.emptyView.setOnTouchListener(null);
        }
        holder.emptyView.setOnClickListener(listener);
    }

    /** Pulling down and up both on or both off. */
    public void setPullEnabled(boolean enabled) {
        setPullRefreshEnabled(enabled);
        setPullLoadEnabled(enabled);
    }

    /**
     * 0 until setPageSize; it is only stored and returned here.
     */
    private int pageSize;

    /** Items asked for per page by the list's loaders. */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    /** Asks the list's listeners for the next page, as a pull up does. */
    public void loadMore() {
        // Iterates over a copy, like refresh, and calls only the listeners.
        for (ListStateListener<T> l : new ArrayList<ListStateListener<T>>(refreshListeners)) {
            l.onPullUp(this);
        }
    }
}
