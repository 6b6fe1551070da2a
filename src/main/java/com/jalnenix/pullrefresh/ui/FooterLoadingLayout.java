/*
 * Inflates the footer and maps the LoadingLayout state hooks to the spinner and the hint. Resting
 * and pulling show the normal hint. Past the threshold the ready hint shows. While loading, the
 * spinner and the loading hint show. After the last page, the no-more-data hint shows.
 */
package com.jalnenix.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jalnenix.pullrefresh.R;

/**
 * The footer for pull-up and scroll loading: a spinner while loading and a hint.
 */
public class FooterLoadingLayout extends LoadingLayout {
    private View mContainer;
    private View mProgressBar;
    private TextView mHintView;

    public FooterLoadingLayout(Context context) {
        super(context);
    }

    public FooterLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        // Runs from the LoadingLayout constructor, before this class's field initialisers. The
        // view fields have no initialisers, so these assignments are not overwritten afterwards.
        View view = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_footer, null);
        mContainer = view.findViewById(R.id.pull_to_refresh_footer_content);
        mProgressBar = view.findViewById(R.id.pull_to_load_footer_progressbar);
        mHintView = (TextView) view.findViewById(R.id.pull_to_load_footer_hint_textview);
        mHintView.setText(R.string.pull_to_refresh_footer_hint_normal);
        mProgressBar.setVisibility(View.GONE);
        return view;
    }

    @Override
    public int getContentSize() {
        // Before the first layout the container height is 0, so a 40 dp fallback is used; at
        // density 2.0 that is 80 px. PullToRefreshBase compares the pull distance with this size
        // to choose the ready state.
        if (null != mContainer && mContainer.getHeight() > 0) {
            return mContainer.getHeight();
        }
        return (int) (getResources().getDisplayMetrics().density * 40);
    }

    @Override
    protected void onReset() {
        mProgressBar.setVisibility(View.GONE);
        mHintView.setText(R.string.pull_to_refresh_footer_hint_normal);
    }

    @Override
    protected void onPullToRefresh() {
        mProgressBar.setVisibility(View.GONE);
        mHintView.setText(R.string.pull_to_refresh_footer_hint_normal);
    }

    @Override
    protected void onReleaseToRefresh() {
        mProgressBar.setVisibility(View.GONE);
        mHintView.setText(R.string.pull_to_refresh_footer_hint_ready);
    }

    @Override
    protected void onRefreshing() {
        mProgressBar.setVisibility(View.VISIBLE);
        mHintView.setText(R.string.pull_to_refresh_footer_hint_loading);
    }

    @Override
    protected void onNoMoreData() {
        mProgressBar.setVisibility(View.GONE);
        mHintView.setText(R.string.pull_to_refresh_footer_hint_no_more_data);
    }
}
