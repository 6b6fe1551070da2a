/*
 * Adds a pull-to-refresh ListView to the status-text handling of StateView. The base constructor
 * calls the overridden bindViews, which finds the pull view and its inner ListView. This
 * constructor then runs setupRetry, which asks a ListHost activity for an adapter and an optional
 * header and attaches them. The show and hide methods switch the no-data text and the status text
 * between the loading, empty, failed and plain-content states.
 */
package com.garsadex.pocket.subscribe.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

public class PullListStateView extends StateView {
    /**
     * Set by bindViews while the StateView constructor runs; these fields have no initializers, so
     * the values set there are not overwritten when this class's own initialization runs
     * afterwards.
     */
    public PullListView pullListView;
    public ListView listView;
    public BaseAdapter listAdapter;

    public View headerView;

    public PullListStateView(Activity activity) {
        super(activity);
        setupRetry();
    }

    public void setListBackground(int color) {
        pullListView.setBackgroundColor(color);
        listView.setBackgroundColor(color);
    }

    public int getHeaderViewsCount() {
        return listView.getHeaderViewsCount();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    public void setOnRefreshListener(PullToRefreshBase.OnRefreshListener listener) {
        pullListView.setOnRefreshListener(listener);
    }

    /**
     * Runs from the base constructor, before this constructor's body, so it can use only what the
     * base class has already set.
     */
    @Override
    public void bindViews(Activity activity) {
        super.bindViews(activity);
        pullListView = (PullListView) activity.findViewById(R.id.pull);
        listView = pullListView.getRefreshableView();
    }

    public void setPullLoadEnabled(boolean enabled) {
        pullListView.setPullLoadEnabled(enabled);
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullListView.setPullRefreshEnabled(enabled);
    }

    /**
     * The header is added before setAdapter because ListView on older platform versions accepts
     * headers only before an adapter is set. Each call makes a new adapter and adds one more
     * header; without a ListHost activity the list gets no adapter.
     */
    @Override
    public void setupRetry() {
        super.setupRetry();
        if(listHost!=null) {
            listAdapter = listHost.createAdapter();
            headerView = listHost.createHeaderView(inflater, listView);
            if (headerView != null) {
                listView.addHeaderView(headerView);
            }
            listView.setAdapter(listAdapter);
            onContentReady();
        }
    }

    public View getHeaderView() {
        return headerView;
    }

    public void completePullRefresh() {
        pullListView.onPullDownRefreshComplete();
        pullListView.onPullUpRefreshComplete();
    }

    @Override
    public void onContentReady() {
        if(listAdapter!=null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    // ---- the forms the list screens use ----

    public void setEmptyText(int resId) {
        setNoDataText(activity.getString(resId));
    }

    public TextView getEmptyView() {
        return noDataView;
    }

    public void showEmptyView() {
        hideNullFresh();
        showNoData();
    }

    public void showEmptyMessage(String text) {
        setNoDataText(text);
        showEmptyView();
    }

    /**
     * The no-data text is hidden first so the empty and failed states never show together;
     * showRetry also puts back the retry click that showLoading removes.
     */
    public void showLoadFailed() {
        hideNoData();
        showRetry();
    }

    /** Shows the list alone: no empty text, no retry text. */
    public void showContent() {
        hideNoData();
        hideNullFresh();
    }

    /** Back to the plain list state before a new first load. */
    public void reset() {
        completePullRefresh();
        showContent();
    }

    /** Shows the loading text in place of the empty and retry states. */
    public void showLoading() {
        hideNoData();
        // The click is removed so tapping the loading text cannot start a retry while a load runs.
        nullFreshView.setOnClickListener(null);
        nullFreshView.setText(R.string.loading);
        nullFreshView.setVisibility(View.VISIBLE);
    }

    public void setLoading(boolean loading) {
        if (loading) {
            showLoading();
        } else {
            hideNullFresh();
        }
    }

    /** Pull-down refresh and pull-up loading together. */
    public void setPullEnabled(boolean enabled) {
        setPullRefreshEnabled(enabled);
        setPullLoadEnabled(enabled);
    }

    /** The status view is the retry text that also carries loading and error messages. */
    public TextView getStatusView() {
        return nullFreshView;
    }

    public void showStatusView() {
        nullFreshView.setVisibility(View.VISIBLE);
    }

    public void setStatusText(String text) {
        nullFreshView.setText(text);
    }

    /** The view that shows the data: the pull list. */
    public View getDataView() {
        return pullListView;
    }

    public interface ListHost {
        BaseAdapter createAdapter();

        View createHeaderView(LayoutInflater inflater, ViewGroup headerRoot);

        void onRetry();
    }
}
