/*
 * Inflates the pull-down header and drives its arrow, spinner and hint from the LoadingLayout
 * state hooks. Two 150 ms rotations turn the arrow over when the pull passes the release
 * threshold, and back when it drops below it again. The time row shows only when the label has
 * text.
 */
package com.jalnenix.pullrefresh.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnenix.pullrefresh.R;

/**
 * The usual pull-down header: an arrow that turns over once the pull is far enough, a spinner
 * while refreshing, a hint and the time of the last update.
 */
public class HeaderLoadingLayout extends LoadingLayout {
    private static final int ROTATE_ANIM_DURATION = 150;
    private View mHeaderContainer;
    private ImageView mArrowImageView;
    private View mProgressBar;
    private TextView mHintTextView;
    private TextView mHeaderTimeView;
    private Animation mRotateUpAnim;
    private Animation mRotateDownAnim;

    public HeaderLoadingLayout(Context context) {
        super(context);
        init();
    }

    public HeaderLoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The animations are built after super returns. createLoadingView has already run inside the
     * LoadingLayout constructor, so the views exist there but the animations do not yet.
     */
    private void init() {
        mRotateUpAnim = new RotateAnimation(0.0f, -180.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        // setFillAfter keeps the arrow at its end angle after the animation, since the view's own
        // rotation is never changed. clearAnimation puts it upright again.
        mRotateUpAnim.setFillAfter(true);
        mRotateDownAnim = new RotateAnimation(-180.0f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        mRotateDownAnim.setFillAfter(true);
    }

    @Override
    protected View createLoadingView(Context context, AttributeSet attrs) {
        // Like the footer, this runs from the superclass constructor. The view fields have no
        // initialisers, so these assignments survive.
        View view = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
        mHeaderContainer = view.findViewById(R.id.pull_to_refresh_header_content);
        mArrowImageView = (ImageView) view.findViewById(R.id.pull_to_refresh_header_arrow);
        mProgressBar = view.findViewById(R.id.pull_to_refresh_header_progressbar);
        mHintTextView = (TextView) view.findViewById(R.id.pull_to_refresh_header_hint_textview);
        mHeaderTimeView = (TextView) view.findViewById(R.id.pull_to_refresh_header_time);
        return view;
    }

    @Override
    public int getContentSize() {
        if (null != mHeaderContainer && mHeaderContainer.getHeight() > 0) {
            return mHeaderContainer.getHeight();
        }
        // Falls back to 60 dp before layout; density 3.0 gives 180 px. Past this pull distance, a
        // release starts a refresh.
        return (int) (getResources().getDisplayMetrics().density * 60);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        // Null or empty text hides the time row, so it takes no space instead of showing a blank
        // line.
        mHeaderTimeView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
        mHeaderTimeView.setText(label);
    }

    @Override
    protected void onReset() {
        // Drops any fill-after rotation so the arrow starts upright for the next pull.
        mArrowImageView.clearAnimation();
        mArrowImageView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mHintTextView.setText(R.string.pull_to_refresh_header_hint_normal);
    }

    @Override
    protected void onPullToRefresh() {
        // Turns the arrow back only when it was turned over by a pull past the threshold.
        if (State.RELEASE_TO_REFRESH == getPreState()) {
            mArrowImageView.clearAnimation();
            mArrowImageView.startAnimation(mRotateDownAnim);
        }
        mArrowImageView.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mHintTextView.setText(R.string.pull_to_refresh_header_hint_normal);
    }

    @Override
    protected void onReleaseToRefresh() {
        // clearAnimation first, so the turn starts from upright even if a turn-back was still
        // running.
        mArrowImageView.clearAnimation();
        mArrowImageView.startAnimation(mRotateUpAnim);
        mHintTextView.setText(R.string.pull_to_refresh_header_hint_ready);
    }

    @Override
    protected void onRefreshing() {
        mArrowImageView.clearAnimation();
        // INVISIBLE rather than GONE: the arrow and spinner keep their space in the layout.
        mArrowImageView.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mHintTextView.setText(R.string.pull_to_refresh_header_hint_loading);
    }
}
