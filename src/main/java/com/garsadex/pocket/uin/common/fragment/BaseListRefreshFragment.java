/*
 * Builds its whole view in code: a FrameLayout stacking the pull-to-refresh list, a centred
 * ProgressBar and a full-size TextView hint, with later children drawn over earlier ones. Pull
 * gestures reach the final onPullDownToRefresh / onPullUpToRefresh and go on to the onPullRefresh
 * / onPullLoadMore hooks. The subclass answers by filling items through setItems or addItems and
 * closing the gesture with onPullRefreshComplete or onPullLoadMoreComplete. ItemAdapter reads the
 * items list directly and renders each row through getItemView. The views exist before
 * onViewCreated, which calls initViews(view) and then initData.
 */
package com.garsadex.pocket.uin.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnenix.pullrefresh.ui.PullToRefreshBase;
import com.jalnenix.pullrefresh.ui.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment holding a pull-to-refresh list, a loading indicator and an error/empty hint.
 * The list templates (BaseListTemplateNetFragment, BaseListTemplateLocalAndNetFragment) drive it
 * through the protected hooks: the is*Enabled flags configure the pull view, onPullRefresh /
 * onPullLoadMore are called by the pull gestures, and setItems / addItems fill the list.
 */
public abstract class BaseListRefreshFragment<T> extends Fragment
        implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<ListView> {

    /**
     * The fragment owns this list and ItemAdapter reads it directly; getItems and getDataList hand
     * out this same list, so changes made through them show only after notifyDataChanged.
     */
    private final List<T> items = new ArrayList<T>();

    /**
     * All views stay null until onCreateView; each helper below checks for null, so calling it
     * earlier does nothing.
     */
    private FrameLayout rootView;
    private PullToRefreshListView pullListView;
    private ListView listView;
    private ProgressBar loadingView;
    private TextView errorView;
    private ItemAdapter adapter;

    // ------------------------------------------------------------------ hooks

    protected abstract View getItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);

    protected boolean isPullRefreshEnabled() {
        return true;
    }

    protected boolean isPullLoadMoreEnabled() {
        return false;
    }

    protected boolean isAutoLoadMoreEnabled() {
        return false;
    }

    protected void onPullRefresh() {
    }

    protected void onPullLoadMore() {
    }

    protected String getTitle() {
        return null;
    }

    protected void initViews() {
    }

    protected void initViews(View view) {
        initViews();
    }

    protected void initData() {
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
    }

    // ------------------------------------------------------------------ lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = new FrameLayout(inflater.getContext());
        pullListView = new PullToRefreshListView(inflater.getContext());
        // The three flags are read once here; overriding them later changes nothing except through
        // setPullLoadMoreEnabled.
        pullListView.setPullRefreshEnabled(isPullRefreshEnabled());
        pullListView.setPullLoadEnabled(isPullLoadMoreEnabled());
        pullListView.setScrollLoadEnabled(isAutoLoadMoreEnabled());
        pullListView.setOnRefreshListener(this);
        // The adapter and click listener go on the inner ListView, not on the pull wrapper.
        listView = pullListView.getRefreshableView();
        adapter = new ItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        rootView.addView(pullListView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        loadingView = new ProgressBar(inflater.getContext());
        loadingView.setVisibility(View.GONE);
        // Added after the list so it is drawn above it, centred; it stays hidden until
        // showLoading.
        rootView.addView(loadingView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        errorView = new TextView(inflater.getContext());
        errorView.setGravity(Gravity.CENTER);
        errorView.setVisibility(View.GONE);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showErrorView(false);
                onPullRefresh();
            }
        });
        // Added last and sized to the whole frame, so when visible it covers the list and its
        // click listener takes the taps, whatever text it shows.
        rootView.addView(errorView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews(view) runs before initData, so data loading can rely on views the subclass set
        // up.
        initViews(view);
        initData();
    }

    @Override
    public final void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Final so subclasses override onPullRefresh instead; the error-view tap calls the same
        // hook.
        onPullRefresh();
    }

    @Override
    public final void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        onPullLoadMore();
    }

    // ------------------------------------------------------------------ state helpers

    protected void showLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    protected void onPullRefreshComplete() {
        if (pullListView != null) {
            pullListView.onPullDownRefreshComplete();
        }
    }

    protected void onPullLoadMoreComplete() {
        if (pullListView != null) {
            pullListView.onPullUpRefreshComplete();
        }
    }

    protected void setPullLoadMoreEnabled(boolean enabled) {
        if (pullListView != null) {
            // Can only narrow the configured flag: with isPullLoadMoreEnabled false, pull-up stays
            // off even for true, while setHasMoreData still gets the raw value.
            pullListView.setPullLoadEnabled(enabled && isPullLoadMoreEnabled());
            pullListView.setHasMoreData(enabled);
        }
    }

    /**
     * Shows or hides the retry view covering the list; a tap on it starts a refresh.
     */
    protected void showErrorView(boolean show) {
        if (errorView == null) {
            return;
        }
        if (show) {
            // The text is set again each time because setItems may have left the title in this
            // view.
            errorView.setText(com.garsadex.procuratorate.R.string.uin_touch_to_retry);
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    // ------------------------------------------------------------------ data

    /**
     * Replaces the list. With showTitle set and an empty result the title text is shown as the
     * empty hint.
     */
    protected void setItems(List<T> newItems, boolean showTitle) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        // Hides any retry hint first; the next step may reuse the same view to show the title as
        // the empty hint.
        showErrorView(false);
        // Example: an empty result, showTitle true and a title of "No data" leave "No data"
        // visible over the list; a tap on it still hides it and calls onPullRefresh.
        if (errorView != null && items.isEmpty() && showTitle && !TextUtils.isEmpty(getTitle())) {
            errorView.setText(getTitle());
            errorView.setVisibility(View.VISIBLE);
        }
        notifyDataChanged();
    }

    protected void addItems(List<T> more) {
        // A null or empty page is ignored, so no redraw is triggered.
        if (more != null && !more.isEmpty()) {
            items.addAll(more);
            notifyDataChanged();
        }
    }

    protected List<T> getItems() {
        return items;
    }

    protected List<T> getDataList() {
        return items;
    }

    @SuppressWarnings("unchecked")
    protected <E> E getItem(int index) {
        // Out-of-range indexes give null instead of an exception, e.g. index 3 of a 3-item list.
        if (index < 0 || index >= items.size()) {
            return null;
        }
        // The cast is unchecked: E is chosen by the caller, and a mismatched type fails only where
        // the result is used.
        return (E) items.get(index);
    }

    protected T getLastItem() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    protected int getHeaderViewsCount() {
        // 0 before onCreateView; header rows shift ListView positions relative to items.
        return listView == null ? 0 : listView.getHeaderViewsCount();
    }

    protected ListView getListView() {
        return listView;
    }

    protected PullToRefreshListView getPullListView() {
        return pullListView;
    }

    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private class ItemAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when items are inserted or removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // An inflater is obtained from the parent's context on every call; convertView is
            // passed on so getItemView can reuse the row.
            return getItemView(position, convertView, parent, LayoutInflater.from(parent.getContext()));
        }
    }
}
