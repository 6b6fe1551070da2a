/*
 * Renders one coupon mission row whose share target and mission state are each chosen by an
 * integer code. setShareTo sets the platform icon, the "share to" text and the coupon badge.
 * setState sets the description, the right-side colour, the state icon, the icon's vertical
 * placement, and which of the acquire image, state text and share container is visible. Each
 * setter returns early when the code is unchanged and otherwise re-applies the views for the new
 * code. initLayout attaches the click listeners that initMembers builds, so initMembers has to run
 * first or null listeners are attached. Both listeners pass the current shareTo to whichever
 * callback is registered.
 */
package com.garsadex.pocket.store.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.uin.widget.DiyWidget;
import com.garsadex.pocket.uin.widget.shape.ShapeView;
import com.garsadex.procuratorate.R;

public class CouponMissionView extends DiyWidget {

    /**
     * Called when the share container is tapped. The argument is the share-target code current at
     * the time of the tap.
     */
    public interface OnShareListener {
        void onShare(int shareTo);
    }

    /**
     * Called when the acquire image is tapped. It also receives the share-target code, so one
     * listener can tell the rows apart.
     */
    public interface OnAcquireListener {
        void onAcquire(int shareTo);
    }

    private ImageView iconView;
    private TextView shareActionView;
    private TextView shareDescriptionView;
    private ViewGroup buttonContainer;
    private ShapeView rightShapeView;
    private ImageView stateIconView;// 状态图标
    private ImageView couponIconView;// 优惠券图标
    private ImageView acquireView;// “领取”按钮，为图片
    private TextView stateTextView;// 右边显示状态的控件

    private int undoneColor;// 未完成的颜色
    private int doneColor;// 已完成未领取的颜色
    private int gotColor;// 已领取的颜色

    private View.OnClickListener acquireClickListener;
    private View.OnClickListener shareClickListener;
    private OnShareListener shareListener;
    private OnAcquireListener acquireListener;

    /**
     * Starts at 0, so setState(0) right after construction returns early and the views keep their
     * inflated defaults until a state from 1 to 3 is set.
     */
    private int state = 0;// 0-未定义，1-未完成，2-已完成，3-已领取
    /**
     * Starts at 0, and updateShareTo has no branch for 0 or any code outside 1 to 3. Such codes
     * leave the previous icon, text and badge in place.
     */
    private int shareTo = 0; // 1-朋友圈，2-新浪微博，3-qq空间

    public CouponMissionView(Context context) {
        super(context);
    }

    public CouponMissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CouponMissionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CouponMissionView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void assignDefaultXml() {
        super.assignDefaultXml();

        Resources res = getResources();
        undoneColor = res.getColor(R.color.coupon_mission_right_shape_undone);
        doneColor = res.getColor(R.color.coupon_mission_right_shape_done);
        gotColor = res.getColor(R.color.coupon_mission_right_shape_got);
    }

    @Override
    protected int getLayout() {
        return R.layout.widget_coupon_mission_view;
    }

    @Override
    protected void initMembers() {
        super.initMembers();

        // acquireListener and shareTo are read when the tap happens, not when the listener is
        // built. Later calls to setOnAcquireListener or setShareTo therefore take effect without
        // reattaching anything.
        acquireClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (acquireListener != null) {
                    acquireListener.onAcquire(shareTo);
                }
            }
        };

        shareClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (shareListener != null) {
                    shareListener.onShare(shareTo);
                }
            }
        };
    }

    @Override
    protected void initLayout(View view) {
        super.initLayout(view);

        iconView = (ImageView) view.findViewById(R.id.iv_icon);
        shareActionView = (TextView) view.findViewById(R.id.tv_share_action);
        shareDescriptionView = (TextView) view.findViewById(R.id.tv_share_description);
        buttonContainer = (ViewGroup) view.findViewById(R.id.fl_btn_container);
        rightShapeView = (ShapeView) view.findViewById(R.id.sv_right);
        stateIconView = (ImageView) view.findViewById(R.id.iv_state);
        couponIconView = (ImageView) view.findViewById(R.id.iv_coupon);
        acquireView = (ImageView) view.findViewById(R.id.afiv_get);
        stateTextView = (TextView) view.findViewById(R.id.tv_state);

        // The share container is visible only in state 1 and the acquire image only in state 2. As
        // a result, share taps can only happen while the mission is undone, and acquire taps only
        // once it is done.
        buttonContainer.setOnClickListener(shareClickListener);
        acquireView.setOnClickListener(acquireClickListener);
    }

    public void setState(int state) {
        // Because of this early return, setting the same value again never refreshes the views.
        if (this.state == state) {
            return;
        }

        this.state = state;
        updateState();
    }

    public void setShareTo(int shareTo) {
        if (this.shareTo == shareTo) {
            return;
        }

        this.shareTo = shareTo;
        updateShareTo();
    }

    private void updateState() {
        // The cast requires iv_icon's parent in the layout to be a RelativeLayout; with any other
        // parent it throws ClassCastException.
        RelativeLayout.LayoutParams iconViewLP = (RelativeLayout.LayoutParams) iconView.getLayoutParams();

        switch (state) {
            case 1: {
                shareDescriptionView.setText(R.string.coupon_mission_desc_undone);
                rightShapeView.setColor(undoneColor);
                stateIconView.setImageResource(R.drawable.v2__store__mission_undone);
                acquireView.setVisibility(GONE);
                stateTextView.setVisibility(VISIBLE);
                stateTextView.setText(R.string.coupon_mission_right_state_txt_undone);
                buttonContainer.setVisibility(VISIBLE);
                // addRule with 0 removes a rule. Each branch first clears the rule the other
                // branches set, so switching states never leaves ALIGN_PARENT_TOP and
                // CENTER_VERTICAL active together.
                iconViewLP.addRule(RelativeLayout.CENTER_VERTICAL, 0);
                iconViewLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                iconViewLP.topMargin = getResources().getDimensionPixelSize(R.dimen.coupon_mission_icon_margin_top_when_undone);
                break;
            }
            case 2: {
                shareDescriptionView.setText(R.string.coupon_mission_desc_done);
                rightShapeView.setColor(doneColor);
                stateIconView.setImageResource(R.drawable.v2__store__mission_done);
                acquireView.setVisibility(VISIBLE);
                stateTextView.setVisibility(GONE);
                buttonContainer.setVisibility(GONE);
                iconViewLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                iconViewLP.topMargin = 0;
                iconViewLP.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            }
            case 3: {
                shareDescriptionView.setText(R.string.coupon_mission_desc_got);
                rightShapeView.setColor(gotColor);
                stateIconView.setImageResource(R.drawable.v2__store__mission_got);
                acquireView.setVisibility(GONE);
                stateTextView.setVisibility(VISIBLE);
                stateTextView.setText(R.string.coupon_mission_right_state_txt_got);
                buttonContainer.setVisibility(GONE);
                iconViewLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                iconViewLP.topMargin = 0;
                iconViewLP.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            }
            default: {
                shareDescriptionView.setText("");
                // 0xffffff has an alpha of 0, so this is a fully transparent colour, not opaque
                // white.
                rightShapeView.setColor(0xffffff);
                stateIconView.setImageResource(com.jalnenix.pullrefresh.R.drawable.null_drawable);
                acquireView.setVisibility(GONE);
                stateTextView.setVisibility(GONE);
                buttonContainer.setVisibility(GONE);
                iconViewLP.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                iconViewLP.topMargin = 0;
                iconViewLP.addRule(RelativeLayout.CENTER_VERTICAL);
                break;
            }
        }

        // Reassigning the params is what makes the changed rules and margin apply on the next
        // layout pass.
        iconView.setLayoutParams(iconViewLP);
    }

    /**
     * Code 1 gets its own badge drawable, while codes 2 and 3 share a second badge and differ only
     * in icon and platform name.
     */
    private void updateShareTo() {
        switch (shareTo) {
            case 1: {
                iconView.setImageResource(R.drawable.v2__store__mission_moments);
                // share_to_s is a format string, and the platform name string is inserted as its
                // argument.
                shareActionView.setText(getResources().getString(R.string.share_to_s, getResources().getString(R.string.share_wechat_moments)));
                couponIconView.setImageResource(R.drawable.v2__store__mission_20_off);
                break;
            }
            case 2: {
                iconView.setImageResource(R.drawable.v2__store__mission_weibo);
                shareActionView.setText(getResources().getString(R.string.share_to_s, getResources().getString(R.string.share_sina_weibo)));
                couponIconView.setImageResource(R.drawable.v2__store__mission_10_off);
                break;
            }
            case 3: {
                iconView.setImageResource(R.drawable.v2__store__mission_qzone);
                shareActionView.setText(getResources().getString(R.string.share_to_s, getResources().getString(R.string.share_qzone)));
                couponIconView.setImageResource(R.drawable.v2__store__mission_10_off);
                break;
            }
        }
    }

    /**
     * Passing null clears the callback, after which share taps do nothing.
     */
    public void setOnShareListener(OnShareListener listener) {
        this.shareListener = listener;
    }

    public void setOnAcquireListener(OnAcquireListener listener) {
        this.acquireListener = listener;
    }
}
