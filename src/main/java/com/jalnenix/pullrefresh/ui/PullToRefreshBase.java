/*
 * Stacks header, content wrapper and footer in a vertical LinearLayout and turns vertical drags
 * into scrolls of the whole container. A negative scrollY reveals the header above; a positive
 * scrollY reveals the footer below. onInterceptTouchEvent decides when a drag belongs to the
 * container. onTouchEvent moves it through pullHeaderLayout or pullFooterLayout and, on release,
 * calls startRefreshing or startLoading. smoothScrollTo then animates back to 0 or to the held
 * refresh position. mPullDownState and mPullUpState track each side until the listener calls the
 * matching complete method.
 */
package com.jalnenix.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.jalnenix.pullrefresh.ui.ILoadingLayout.State;

/**
 * A vertical container of header, refreshable view and footer. Negative top and bottom padding
 * hide the header and footer; a pull scrolls the container to show them, and letting go past the
 * header's (footer's) content size starts a refresh (load), reported to the OnRefreshListener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Both callbacks are posted with postDelayed, SCROLL_DURATION ms after the refresh or load
     * starts, and run on the view's UI thread.
     */
    public interface OnRefreshListener<V extends View> {
        /** The header was pulled and let go: reload the data, then call onPullDownRefreshComplete. */
        void onPullDownToRefresh(final PullToRefreshBase<V> refreshView);

        /** The footer was pulled or the end reached: load more, then call onPullUpRefreshComplete. */
        void onPullUpToRefresh(final PullToRefreshBase<V> refreshView);
    }

    /** setHeadMode: the arrow header on a light background. */
    public static final int HEAD_MODE_NORMAL = 1;
    /** setHeadMode: the spinning icon header for dark backgrounds. */
    public static final int HEAD_MODE_DARK = 2;

    /**
     * Milliseconds for each smooth scroll. It is also the delay before the listener is told and
     * before a completed side's layout state is reset.
     */
    private static final int SCROLL_DURATION = 150;
    /** The finger moves this many times farther than the header. */
    private static final float OFFSET_RADIO = 2.5f;

    /**
     * Y of the last handled touch event. Each move measures its delta from here; both intercept
     * and touch handling update it.
     */
    private float mLastMotionY = -1;
    private OnRefreshListener<T> mRefreshListener;
    private LoadingLayout mHeaderLayout;
    private LoadingLayout mFooterLayout;
    /**
     * Measured header and footer heights, set after layout. They give the negative padding that
     * hides each view and the scroll position held while refreshing or loading.
     */
    private int mHeaderHeight;
    private int mFooterHeight;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = true;
    private boolean mScrollLoadEnabled = false;
    /**
     * Turned off while a completion scroll runs and on again SCROLL_DURATION ms later, so a new
     * drag is not intercepted during the scroll-back.
     */
    private boolean mInterceptEventEnable = true;
    /**
     * True once the container owns the current gesture. Later moves are then intercepted without
     * rechecking, until up or cancel.
     */
    private boolean mIsHandledTouchEvent = false;
    private boolean mHasMoreData = true;
    private int mTouchSlop;
    /**
     * isPullRefreshing and isPullLoading read these fields, not the layouts' own states.
     */
    private State mPullDownState = State.NONE;
    private State mPullUpState = State.NONE;
    private int mHeadMode = HEAD_MODE_NORMAL;
    /**
     * Boxed so that null means no colour was set. A header made by setHeadMode then keeps its
     * default background.
     */
    private Integer mHeaderColor;
    private CharSequence mLastUpdatedLabel;
    T mRefreshableView;
    private SmoothScrollRunnable mSmoothScrollRunnable;
    private FrameLayout mRefreshableViewWrapper;

    public PullToRefreshBase(Context context) {
        super(context);
        init(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // mHeadMode is already HEAD_MODE_NORMAL here, since field initialisers run before this
        // part of the constructor. setHeadMode replaces the header later.
        mHeaderLayout = createHeaderLoadingLayout(context, mHeadMode);
        mFooterLayout = new FooterLoadingLayout(context);
        // Called from the constructor, before any subclass field initialisers have run, so an
        // implementation must not depend on them.
        mRefreshableView = createRefreshableView(context, attrs);
        if (null == mRefreshableView) {
            throw new NullPointerException("Refreshable view can not be null.");
        }

        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The order matters: header at index 0, wrapper in the middle, footer last. Scrolling one
        // way or the other then reveals the matching view.
        addView(mHeaderLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mRefreshableViewWrapper, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(mFooterLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Heights are unknown until layout, so hiding is deferred to the first global layout.
        refreshLoadingViewsSizeOnLayout();
    }

    private LoadingLayout createHeaderLoadingLayout(Context context, int headMode) {
        if (HEAD_MODE_DARK == headMode) {
            return new DarkRotateLoadingLayout(context);
        }
        return new HeaderLoadingLayout(context);
    }

    /** Measures header and footer after the next layout and hides them behind the padding. */
    private void refreshLoadingViewsSizeOnLayout() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                refreshLoadingViewsSize();
                // Removed after one call so later layouts do not redo it. onSizeChanged and
                // setHeadMode refresh the sizes afterwards.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void refreshLoadingViewsSize() {
        int headerHeight = (null != mHeaderLayout) ? mHeaderLayout.getMeasuredHeight() : 0;
        int footerHeight = (null != mFooterLayout) ? mFooterLayout.getMeasuredHeight() : 0;
        mHeaderHeight = Math.max(headerHeight, 0);
        mFooterHeight = Math.max(footerHeight, 0);

        // Minus each height puts the header just above the top edge and the footer just below the
        // bottom. A 120 px header gives paddingTop -120, and scrollY -120 shows it fully.
        int pTop = -mHeaderHeight;
        int pBottom = -mFooterHeight;
        // Padding is set only when it changed, since setPadding requests another layout.
        if (getPaddingTop() != pTop || getPaddingBottom() != pBottom) {
            setPadding(getPaddingLeft(), pTop, getPaddingRight(), pBottom);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refreshLoadingViewsSize();
        refreshRefreshableViewSize(w, h);
        // The wrapper's new height is applied by a later layout pass, not the one running now.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /** The refreshable view fills the container: header and footer lie outside, in the padding. */
    private void refreshRefreshableViewSize(int width, int height) {
        if (null != mRefreshableViewWrapper) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mRefreshableViewWrapper.getLayoutParams();
            // Makes the wrapper exactly as tall as the container: a 1000 px container gets a 1000
            // px wrapper. The content then fills the visible area while header and footer sit in
            // the negative padding.
            if (lp.height != height) {
                lp.height = height;
                mRefreshableViewWrapper.requestLayout();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // False while a completion scroll-back runs.
        if (!mInterceptEventEnable) {
            return false;
        }
        if (!isPullLoadEnabled() && !isPullRefreshEnabled()) {
            return false;
        }

        final int action = event.getAction();
        // Up and cancel end the gesture and clear ownership without intercepting, so the child
        // still receives them.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
            mIsHandledTouchEvent = false;
            return false;
        }
        // Once the container owns the gesture, every later event except a new down is intercepted
        // without rechecking.
        if (action != MotionEvent.ACTION_DOWN && mIsHandledTouchEvent) {
            return true;
        }

        switch (action) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionY = event.getY();
            mIsHandledTouchEvent = false;
            break;

        case MotionEvent.ACTION_MOVE:
            final float deltaY = event.getY() - mLastMotionY;
            final float absDiff = Math.abs(deltaY);
            // Only a move past the touch slop is a pull; a shown header or footer takes every move.
            if (absDiff > mTouchSlop || isPullRefreshing() || isPullLoading()) {
                // mLastMotionY moves only once the slop is passed, so slow drags add up until they
                // exceed it. With a 16 px slop, moves of 5 px each are taken on the fourth (20
                // px).
                mLastMotionY = event.getY();
                if (isPullRefreshEnabled() && isReadyForPullDown()) {
                    // At the top, the container takes a downward move (deltaY > 0.5), or any move
                    // while it is already scrolled, so an upward drag can push a shown header
                    // back.
                    mIsHandledTouchEvent = (Math.abs(getScrollY()) > 0 || deltaY > 0.5f);
                } else if (isPullLoadEnabled() && isReadyForPullUp()) {
                    // At the end, it takes an upward move (deltaY < -0.5), or any move while it is
                    // already scrolled.
                    mIsHandledTouchEvent = (Math.abs(getScrollY()) > 0 || deltaY < -0.5f);
                }
            }
            break;

        default:
            break;
        }
        return mIsHandledTouchEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastMotionY = ev.getY();
            mIsHandledTouchEvent = false;
            break;

        case MotionEvent.ACTION_MOVE:
            final float deltaY = ev.getY() - mLastMotionY;
            mLastMotionY = ev.getY();
            // The top is checked before the end. Content that is at both, for example content
            // shorter than the view, sends the drag to the header.
            if (isPullRefreshEnabled() && isReadyForPullDown()) {
                // Divided by OFFSET_RADIO, so a 50 px finger move scrolls the container 20 px.
                pullHeaderLayout(deltaY / OFFSET_RADIO);
                handled = true;
            } else if (isPullLoadEnabled() && isReadyForPullUp()) {
                pullFooterLayout(deltaY / OFFSET_RADIO);
                handled = true;
            } else {
                // Neither edge is ready, so ownership is dropped and intercept checks again from
                // the next event.
                mIsHandledTouchEvent = false;
            }
            break;

        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mIsHandledTouchEvent) {
                mIsHandledTouchEvent = false;
                // startRefreshing runs before resetHeaderLayout and sets the state it reads. The
                // header is then held at -mHeaderHeight instead of snapping back to 0.
                if (isReadyForPullDown()) {
                    if (mPullRefreshEnabled && (mPullDownState == State.RELEASE_TO_REFRESH)) {
                        startRefreshing();
                        handled = true;
                    }
                    resetHeaderLayout();
                } else if (isReadyForPullUp()) {
                    if (isPullLoadEnabled() && (mPullUpState == State.RELEASE_TO_REFRESH)) {
                        startLoading();
                        handled = true;
                    }
                    resetFooterLayout();
                }
            }
            break;

        default:
            break;
        }
        return handled;
    }

    public void setPullRefreshEnabled(boolean pullRefreshEnabled) {
        mPullRefreshEnabled = pullRefreshEnabled;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        mPullLoadEnabled = pullLoadEnabled;
    }

    /** Loads more by itself when the end of the content is reached, with no pull needed. */
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isPullRefreshEnabled() {
        return mPullRefreshEnabled && (null != mHeaderLayout);
    }

    public boolean isPullLoadEnabled() {
        return mPullLoadEnabled && (null != mFooterLayout);
    }

    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    /** Ends a pull-down refresh: the header scrolls away and goes back to its first state. */
    public void onPullDownRefreshComplete() {
        // Ignored unless a pull-down refresh is running, so a second call changes nothing.
        if (isPullRefreshing()) {
            // Set before resetHeaderLayout so the scroll goes to 0. The header view's own state
            // changes only SCROLL_DURATION ms later, so its spinner stays shown while it slides
            // away.
            mPullDownState = State.RESET;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInterceptEventEnable = true;
                    mHeaderLayout.setState(State.RESET);
                }
            }, SCROLL_DURATION);
            resetHeaderLayout();
            // Interception stays off until the delayed runnable runs, so a touch during the
            // scroll-back does not start a new pull.
            mInterceptEventEnable = false;
        }
    }

    /** Ends a pull-up load; without more data the footer says so. */
    public void onPullUpRefreshComplete() {
        if (isPullLoading()) {
            mPullUpState = State.RESET;
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mInterceptEventEnable = true;
                    // The footer switches to no-more-data only after its scroll-back has had time
                    // to finish.
                    mFooterLayout.setState(mHasMoreData ? State.RESET : State.NO_MORE_DATA);
                }
            }, SCROLL_DURATION);
            resetFooterLayout();
            mInterceptEventEnable = false;
        }
    }

    /** With no more data a pull-up shows so and loads nothing. */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        // While loading, the footer is left alone; onPullUpRefreshComplete applies mHasMoreData
        // when the load ends.
        if (!isPullLoading()) {
            mFooterLayout.setState(hasMoreData ? State.RESET : State.NO_MORE_DATA);
        }
    }

    protected boolean hasMoreData() {
        return mHasMoreData;
    }

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setLastUpdatedLabel(CharSequence label) {
        mLastUpdatedLabel = label;
        if (null != mHeaderLayout) {
            mHeaderLayout.setLastUpdatedLabel(label);
        }
    }

    /** The background colour shown above the content while it is pulled down. */
    public void setHeaderColor(int color) {
        // Stored so setHeadMode can apply it to a replacement header.
        mHeaderColor = color;
        mHeaderLayout.setBackgroundColor(color);
    }

    /** The background colour shown below the content while it is pulled up. */
    public void setFooterColor(int color) {
        mFooterLayout.setBackgroundColor(color);
    }

    /**
     * Chooses the header: HEAD_MODE_NORMAL (arrow, hint and time) or HEAD_MODE_DARK (a spinning
     * icon for dark screens).
     */
    public void setHeadMode(int mode) {
        // The same mode again keeps the current header and its state.
        if (mode == mHeadMode) {
            return;
        }
        mHeadMode = mode;
        LoadingLayout header = createHeaderLoadingLayout(getContext(), mode);
        if (null != mHeaderColor) {
            header.setBackgroundColor(mHeaderColor);
        }
        header.setLastUpdatedLabel(mLastUpdatedLabel);
        // A swap during a refresh starts the new header in REFRESHING, so its spinner shows at
        // once; otherwise it starts in RESET.
        header.setState(isPullRefreshing() ? State.REFRESHING : State.RESET);
        removeView(mHeaderLayout);
        mHeaderLayout = header;
        addView(mHeaderLayout, 0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Remeasured after layout because the new header may differ in height. That changes the
        // hiding padding and the held refresh position.
        refreshLoadingViewsSizeOnLayout();
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** The content is at its top, so a pull down shows the header. */
    protected abstract boolean isReadyForPullDown();

    /** The content is at its end, so a pull up shows the footer. */
    protected abstract boolean isReadyForPullUp();

    protected boolean isPullRefreshing() {
        // True from startRefreshing until onPullDownRefreshComplete; PULL_TO_REFRESH and
        // RELEASE_TO_REFRESH do not count.
        return (mPullDownState == State.REFRESHING);
    }

    protected boolean isPullLoading() {
        return (mPullUpState == State.REFRESHING);
    }

    protected LoadingLayout getFooterLoadingLayout() {
        return mFooterLayout;
    }

    protected long getSmoothScrollDuration() {
        return SCROLL_DURATION;
    }

    protected void pullHeaderLayout(float delta) {
        int oldScrollY = getScrollY();
        // An upward drag that would cross 0 is clamped at 0, so the header side never scrolls into
        // the footer side. scrollY -10 with delta -15 would give +5, so it stops at 0.
        if (delta < 0 && (oldScrollY - delta) >= 0) {
            scrollTo(0, 0);
            return;
        }
        // The cast truncates toward zero, so delta 8.9 moves 8 px: -40 becomes -48.
        scrollBy(0, -(int) delta);
        mHeaderLayout.onPull(getScrollY());

        int scrollY = Math.abs(getScrollY());
        // While refreshing, the state stays REFRESHING, though the header still follows the
        // finger.
        if (isPullRefreshEnabled() && !isPullRefreshing()) {
            // Past the header content height, a release refreshes. With a 150 px header, scrollY
            // -160 gives RELEASE_TO_REFRESH and -140 gives PULL_TO_REFRESH. setState runs a hook
            // only when the state changes.
            if (scrollY > mHeaderLayout.getContentSize()) {
                mPullDownState = State.RELEASE_TO_REFRESH;
            } else {
                mPullDownState = State.PULL_TO_REFRESH;
            }
            mHeaderLayout.setState(mPullDownState);
        }
    }

    protected void pullFooterLayout(float delta) {
        int oldScrollY = getScrollY();
        // The footer side is clamped the same way: a downward drag that would cross 0 stops at 0.
        if (delta > 0 && (oldScrollY - delta) <= 0) {
            scrollTo(0, 0);
            return;
        }
        scrollBy(0, -(int) delta);
        mFooterLayout.onPull(getScrollY());

        int scrollY = Math.abs(getScrollY());
        // Without more data the footer keeps saying so and a release loads nothing.
        if (isPullLoadEnabled() && !isPullLoading() && mHasMoreData) {
            if (scrollY > mFooterLayout.getContentSize()) {
                mPullUpState = State.RELEASE_TO_REFRESH;
            } else {
                mPullUpState = State.PULL_TO_REFRESH;
            }
            mFooterLayout.setState(mPullUpState);
        }
    }

    /** Back to hidden, or to fully shown while a refresh runs. */
    protected void resetHeaderLayout() {
        if (isPullRefreshing()) {
            // While refreshing, the header is held fully shown at minus its measured height;
            // otherwise it is hidden at 0.
            smoothScrollTo(-mHeaderHeight);
        } else {
            smoothScrollTo(0);
        }
    }

    protected void resetFooterLayout() {
        if (isPullLoading()) {
            // While loading, the footer is held fully shown at plus its measured height.
            smoothScrollTo(mFooterHeight);
        } else {
            smoothScrollTo(0);
        }
    }

    protected void startRefreshing() {
        // Guards against starting twice: a release during a running refresh only moves the header
        // back to the held position.
        if (isPullRefreshing()) {
            return;
        }
        mPullDownState = State.REFRESHING;
        mHeaderLayout.setState(State.REFRESHING);
        if (null != mRefreshListener) {
            // Told after the header has settled, so the listener's work does not stall the scroll.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != mRefreshListener) {
                        mRefreshListener.onPullDownToRefresh(PullToRefreshBase.this);
                    }
                }
            }, getSmoothScrollDuration());
        }
    }

    protected void startLoading() {
        // Returns without change while a load runs or after setHasMoreData(false).
        if (isPullLoading() || !mHasMoreData) {
            return;
        }
        mPullUpState = State.REFRESHING;
        mFooterLayout.setState(State.REFRESHING);
        if (null != mRefreshListener) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != mRefreshListener) {
                        mRefreshListener.onPullUpToRefresh(PullToRefreshBase.this);
                    }
                }
            }, getSmoothScrollDuration());
        }
    }

    private void smoothScrollTo(int newScrollValue) {
        // A new scroll stops the one in progress, so two runnables never change scrollY against
        // each other.
        if (null != mSmoothScrollRunnable) {
            mSmoothScrollRunnable.stop();
        }
        int oldScrollValue = getScrollY();
        // Already at the target, so nothing new is posted.
        if (oldScrollValue != newScrollValue) {
            mSmoothScrollRunnable = new SmoothScrollRunnable(oldScrollValue, newScrollValue, SCROLL_DURATION);
            post(mSmoothScrollRunnable);
        }
    }

    /** Scrolls the container from one value to another over a duration, a frame at a time. */
    final class SmoothScrollRunnable implements Runnable {
        private final Interpolator mInterpolator;
        private final int mScrollToY;
        private final int mScrollFromY;
        private final long mDuration;
        private boolean mContinueRunning = true;
        /**
         * -1 means no frame has run yet. The first frame only records the start time and does not
         * scroll.
         */
        private long mStartTime = -1;
        private int mCurrentY = -1;

        SmoothScrollRunnable(int fromY, int toY, long duration) {
            mScrollFromY = fromY;
            mScrollToY = toY;
            mDuration = duration;
            mInterpolator = new DecelerateInterpolator();
        }

        @Override
        public void run() {
            // A zero or negative duration jumps straight to the target.
            if (mDuration <= 0) {
                scrollTo(0, mScrollToY);
                return;
            }
            if (mStartTime == -1) {
                mStartTime = System.currentTimeMillis();
            } else {
                // Elapsed time in thousandths of the duration, clamped to 0..1000. 75 ms into 150
                // ms gives 500, which is 0.5 for the interpolator.
                long normalizedTime = (1000 * (System.currentTimeMillis() - mStartTime)) / mDuration;
                normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
                // DecelerateInterpolator maps 0.5 to 0.75, so a scroll from -200 to 0 has moved
                // 150 px and sits at -50.
                final int deltaY = Math.round((mScrollFromY - mScrollToY)
                        * mInterpolator.getInterpolation(normalizedTime / 1000f));
                mCurrentY = mScrollFromY - deltaY;
                scrollTo(0, mCurrentY);
            }
            if (mContinueRunning && mScrollToY != mCurrentY) {
                // Reposts about every 16 ms until the target is reached or stop is called. At the
                // end of the duration the interpolation is exactly 1, so mCurrentY equals the
                // target.
                postDelayed(this, 16);
            }
        }

        void stop() {
            mContinueRunning = false;
            // Also removes a pending repost, so a stopped scroll does not move again.
            removeCallbacks(this);
        }
    }
}
