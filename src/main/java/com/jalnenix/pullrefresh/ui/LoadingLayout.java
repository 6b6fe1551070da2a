package com.jalnenix.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the header and footer shown while pulling: it holds the view made by createLoadingView
 * and turns each state change into one of the onXxx hooks.
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {
    private View mContainer;
    private State mCurState = State.NONE;
    private State mPreState = State.NONE;

    public LoadingLayout(Context context) {
        this(context, null);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContainer = createLoadingView(context, attrs);
        if (null == mContainer) {
            throw new NullPointerException("Loading view can not be null.");
        }
        addView(mContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Shows or hides the content; hidden, a wrap_content layout takes no height.
     */
    public void show(boolean show) {
        if (show == (mContainer.getVisibility() == View.VISIBLE)) {
            return;
        }
        mContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Layouts without a time label ignore it.
     */
    public void setLastUpdatedLabel(CharSequence label) {
    }

    @Override
    public void setState(State state) {
        if (mCurState != state) {
            mPreState = mCurState;
            mCurState = state;
            onStateChanged(state, mPreState);
        }
    }

    @Override
    public State getState() {
        return mCurState;
    }

    protected State getPreState() {
        return mPreState;
    }

    /**
     * The offset is the pull view's scroll value: negative while the header is pulled down,
     * positive while the footer is pulled up.
     */
    @Override
    public void onPull(float offset) {
        onPull(Math.round(offset));
    }

    public void onPull(int scrollY) {
    }

    protected void onStateChanged(State curState, State oldState) {
        switch (curState) {
        case RESET:
            onReset();
            break;
        case PULL_TO_REFRESH:
            onPullToRefresh();
            break;
        case RELEASE_TO_REFRESH:
            onReleaseToRefresh();
            break;
        case REFRESHING:
        case LOADING:
            onRefreshing();
            break;
        case NO_MORE_DATA:
            onNoMoreData();
            break;
        default:
            break;
        }
    }

    protected void onReset() {
    }

    protected void onPullToRefresh() {
    }

    protected void onReleaseToRefresh() {
    }

    protected void onRefreshing() {
    }

    protected void onNoMoreData() {
    }

    protected abstract View createLoadingView(Context context, AttributeSet attrs);
}
