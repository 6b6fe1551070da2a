/*
 * Holds a screen's two status texts (the retry or status text and the no-data text) and the
 * activity that owns them. The constructor stores the activity as list host and recycler host for
 * each interface it implements, then calls bindViews, which subclasses override to find their own
 * views too. setupRetry must run before showRetry, since it creates the click listener that
 * showRetry reattaches.
 */
package com.garsadex.pocket.subscribe.controller;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

public class StateView {
    public Activity activity;
    public PullListStateView.ListHost listHost;
    protected RecyclerStateView.RecyclerHost recyclerHost;
    public TextView noDataView;
    public TextView nullFreshView;
    protected LayoutInflater inflater;

    /**
     * Null until setupRetry; calling showRetry before that leaves the retry text with no click
     * action.
     */
    private View.OnClickListener retryListener;

    public StateView(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
        if(activity instanceof PullListStateView.ListHost) {
            listHost = (PullListStateView.ListHost)activity;
        }
        if(activity instanceof RecyclerStateView.RecyclerHost) {
            recyclerHost = (RecyclerStateView.RecyclerHost)activity;
        }
        bindViews(activity);
    }

    public void bindViews(Activity activity) {
        nullFreshView = (TextView) activity.findViewById(R.id.txt_null_fresh);
        noDataView = (TextView) activity.findViewById(R.id.txt_no_data);
    }

    public void setupRetry() {
        retryListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An activity that implements both host interfaces gets onRetry from both.
                if(listHost!=null) {
                    nullFreshView.setVisibility(View.VISIBLE);
                    listHost.onRetry();
                }
                if(recyclerHost!=null) {
                    nullFreshView.setVisibility(View.VISIBLE);
                    recyclerHost.onRetry();
                }
            }
        };
        nullFreshView.setOnClickListener(retryListener);
    }

    public void showRetry() {
        nullFreshView.setText(R.string.touch_the_screen_to_retry);
        nullFreshView.setVisibility(View.VISIBLE);
        nullFreshView.setOnClickListener(retryListener);
    }

    public void showNullFreshText(String text) {
        nullFreshView.setText(text);
    }

    public void hideNullFresh() {
        nullFreshView.setVisibility(View.GONE);
    }

    public TextView getNullFreshView() {
        return nullFreshView;
    }

    public void showNoDataRes(int tipsResId) {
        showNoDataMessage(activity.getString(tipsResId));
    }

    /**
     * Only the text changes; showNoData is still needed to make it visible.
     */
    public void showNoDataMessage(String tipsStr) {
        setNoDataText(tipsStr);
    }

    public void setNoDataText(String tipsStr) {
        noDataView.setText(tipsStr);
    }

    public void showNoData() {
        noDataView.setVisibility(View.VISIBLE);
    }

    public void hideNoData() {
        noDataView.setVisibility(View.GONE);
    }

    /**
     * Empty hook; subclasses override it to refresh their adapter after the data changes.
     */
    public void onContentReady() {

    }

}
