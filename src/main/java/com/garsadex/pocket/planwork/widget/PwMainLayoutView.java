/*
 * A vertical container for the punch-clock page that renders one PwUseDayDataVo. bindDayData
 * chooses between the hint and the list through status, and adds one PwPunchClockItemView per
 * shift group, wired to the host's PunchClockListener. It then sizes the content area and
 * refreshes the auto-clock badge. init inflates view_pw_main_layout and sizes the hint area from
 * the screen height. setAdmin must come before bindDayData for status 1 to pick the admin text,
 * while the listener is read only when a click fires.
 */
package com.garsadex.pocket.planwork.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.planwork.utils.clock.AutoClockHelper;
import com.garsadex.pocket.planwork.vo.PwShiftGroupVo;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;
import com.garsadex.pocket.planwork.vo.PwUseDayDataVo;
import com.garsadex.procuratorate.R;

/**
 * Describe：排班打卡页面的竖向容器View
 */
public class PwMainLayoutView extends BaseLinearLayout<PwUseDayDataVo> {

    //需要设置的参数
    private PwUseDayDataVo useDayData;//数据填充
    /**
     * Read at click time, so it may be set before or after bindDayData.
     */
    private PunchClockListener punchClockListener; // 打卡监听
    private boolean isAdmin;//是否是管理员

    // 控件
    private LinearLayout contentRoot;//内容最外层
    private LinearLayout contentLayout; //列表
    // 提示控件
    private LinearLayout hintLayout;
    private TextView hintText;
    private Button createButton;

    private LinearLayout autoClockLayout;//自动打卡

    private int screenHeight; // 屏幕高度

    public PwMainLayoutView(Context context) {
        super(context);
    }

    public PwMainLayoutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PwMainLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * This runs from the BaseLinearLayout constructor, before this class's own constructor body.
     * No field here has an initializer, so the values set in init are kept; adding one, even = 0,
     * would overwrite them after init.
     */
    @Override
    protected void init() {
        super.init();
        removeAllViews();
        // Inflated with this as parent so layout params resolve, but attached by the addView call
        // below.
        View view = inflater.inflate(R.layout.view_pw_main_layout, this, false);
        addView(view);

        contentRoot = (LinearLayout) view.findViewById(R.id.ll_content_root);
        autoClockLayout = (LinearLayout) view.findViewById(R.id.ll_auto_clock_layout);
        contentLayout = (LinearLayout) view.findViewById(R.id.ll_content_layout);
        hintLayout = (LinearLayout) view.findViewById(R.id.ll_hint_layout);
        hintText = (TextView) view.findViewById(R.id.tv_hint);
        createButton = (Button) view.findViewById(R.id.btn_create_pw);

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Screen height in pixels; it is used for both the hint area and the content area.
        screenHeight = display.getHeight();

        inflater = LayoutInflater.from(getContext());


        // The hint area gets the screen height minus pw_main_empty_height, for example 1920 - 400
        // = 1520 px; if the result is not positive, the XML height stays.
        if (screenHeight != 0 && hintLayout != null) {
            ViewGroup.LayoutParams layoutParams = hintLayout.getLayoutParams();
            float height = screenHeight - getContext().getResources().getDimensionPixelSize(R.dimen.pw_main_empty_height);
            AppLogger.info("PwMainLayoutView", "screenHeight=" + screenHeight + ", height=" + height);
            if (height > 0) {
                layoutParams.height = (int) height;
                hintLayout.setLayoutParams(layoutParams);
            }
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setOnPunchClockListener(PunchClockListener listener) {
        this.punchClockListener = listener;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    //-----------------------用于UI显示-------------------------------

    /**
     * 打卡回调接口
     */
    public interface PunchClockListener {
        void onPunchClock(PwShiftItemVo shiftItemVo, PwPosition position, PwPunchClockItemView clockView);
    }

    //------------------------填充数据----------------------------------

    /**
     * 输入班次数据
     */
    public void bindDayData(final PwUseDayDataVo useDayData) {
        // Stored before rendering, because the click handlers read the position from this field
        // when they fire.
        this.useDayData = useDayData;
        // With null data nothing is rendered, but the height is still reset below and
        // updateAutoClock hides the badge.
        if (this.useDayData != null) {
            // 状态
            showHintState(this.useDayData.status);

            // Old rows are cleared only when new groups exist; otherwise the earlier rows stay,
            // and the status hint may hide them.
            if (useDayData.shiftGroups != null) {
                contentLayout.removeAllViews();
                int size = useDayData.shiftGroups.size();
                for (int i = 0; i < size; i++) {
                    final PwPunchClockItemView pwPunchClockItemView = new PwPunchClockItemView(getContext());
                    contentLayout.addView(pwPunchClockItemView);
                    // With two or more groups, each row gets a numbered label such as the bucket
                    // text followed by " 2", and the first row hides its bottom line; a single
                    // group gets no label.
                    if (size > 1) {
                        pwPunchClockItemView.setSeparatorText(getResources().getString(R.string.planwork_clock_bucket) + " " + (i + 1));
                        if (i == 0) {
                            pwPunchClockItemView.setOffBottomLine(View.GONE);
                        }
                    }
                    //数据回现
                    pwPunchClockItemView.setPwUseDayDataVo(useDayData);
                    pwPunchClockItemView.bindShiftGroup(useDayData.shiftGroups.get(i));

                    final PwShiftGroupVo groupVo = this.useDayData.shiftGroups.get(i);
                    // A null group still gets a row, but that row has no click handlers.
                    if (groupVo != null) {
                        pwPunchClockItemView.setOnPunchClockOnTimeListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (punchClockListener != null) {
                                    // groupVo is fixed when the row is bound, but the position
                                    // comes from the current data at click time; dayPlan is
                                    // non-null whenever build filled shiftGroups.
                                    punchClockListener.onPunchClock(groupVo.onWorkItem,
                                            PwMainLayoutView.this.useDayData.dayPlan.pwPosition, pwPunchClockItemView);
                                }
                            }
                        });

                        pwPunchClockItemView.setOnPunchClockOffTimeListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (punchClockListener != null) {
                                    punchClockListener.onPunchClock(groupVo.offWorkItem,
                                            PwMainLayoutView.this.useDayData.dayPlan.pwPosition, pwPunchClockItemView);
                                }
                            }
                        });
                    }
                }
            }
        }

        //适配
        if (this.useDayData != null && this.useDayData.shiftGroups != null && this.useDayData.shiftGroups.size() > 1) {
            adjustContentHeight(false);

        } else {
            adjustContentHeight(true);
        }

        updateAutoClock();
    }

    /**
     * 调整内容区域的高度
     */
    private void adjustContentHeight(boolean changeView) {
        ViewGroup.LayoutParams layoutParams;
        // When changeView is false or the screen height is unknown, the content root is set to
        // MATCH_PARENT in both directions.
        if (!changeView || screenHeight == 0 || contentRoot == null) {
            layoutParams = contentRoot.getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else {
                layoutParams.width = LayoutParams.MATCH_PARENT;
                layoutParams.height = LayoutParams.MATCH_PARENT;
            }
            contentRoot.setLayoutParams(layoutParams);
            return;
        }
        layoutParams = contentRoot.getLayoutParams();
        // For example, 1920 - 400 = 1520 px becomes the fixed height if it exceeds
        // pw_main_item_height; otherwise the root falls back to MATCH_PARENT.
        float height = screenHeight - getContext().getResources().getDimensionPixelSize(R.dimen.pw_main_empty_height);
        AppLogger.info("PwMainLayoutView", "screenHeight=" + screenHeight + ", height=" + height);

        int minimumHeight = getContext().getResources().getDimensionPixelSize(R.dimen.pw_main_item_height);
        if (height > minimumHeight) {
            layoutParams.height = (int) height;
            contentRoot.setLayoutParams(layoutParams);
        } else {
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            } else {
                layoutParams.width = LayoutParams.MATCH_PARENT;
                layoutParams.height = LayoutParams.MATCH_PARENT;
            }
            contentRoot.setLayoutParams(layoutParams);
        }
    }

    /**
     * 显示提示的状态
     */
    private void showHintState(int status) {
        // Statuses match PwUseDayDataVo.build: 1 to 4 show the hint and hide the list, and 5 shows
        // the list. Any other value leaves visibility as it was.
        switch (status) {
            case 1:
                hintLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                // Only status 1 depends on isAdmin, which decides whether the create button shows.
                if (isAdmin) {
                    hintText.setText(R.string.pw_admin_uncreate1);
                    createButton.setVisibility(View.VISIBLE);
                } else {
                    hintText.setText(R.string.pw_admin_uncreate2);
                    createButton.setVisibility(View.GONE);
                }
                break;
            case 2:
                hintLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                hintText.setText(R.string.pw_admin_not_giveyou);
                createButton.setVisibility(View.GONE);
                break;
            case 3:
                hintLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                hintText.setText(R.string.pw_today_not_pw);
                createButton.setVisibility(View.GONE);
                break;
            case 4:
                hintLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                hintText.setText(R.string.pw_today_is_restday);
                createButton.setVisibility(View.GONE);
                break;
            case 5:
                hintLayout.setVisibility(View.GONE);
                createButton.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                break;
        }
    }

    // 找到自动打卡的状态
    private void updateAutoClock() {
        // The badge is hidden when there are no groups or on status 4; in every other case it is
        // shown.
        if (useDayData == null || useDayData.shiftGroups == null || useDayData.shiftGroups.size() <= 0 || useDayData.status == 4) {
            autoClockLayout.setVisibility(View.GONE);
            return;
        } else {
            autoClockLayout.setVisibility(View.VISIBLE);
        }
        if (autoClockLayout != null) {
            // The auto-clock state is read only when bindDayData runs, so the badge does not
            // follow a change until the next bind.
            boolean autoClockStatus = AutoClockHelper.isOpen();
            TextView autoClockText = (TextView) autoClockLayout.findViewById(R.id.tv_auto_clock);
            autoClockText.setText(getResources().getString(autoClockStatus ? R.string.open_clock : R.string.close_clock));
            autoClockText.setTextColor(getResources().getColor(autoClockStatus ? R.color.color_green : R.color.text_color_gray_info));
            ImageView autoClockIcon = (ImageView) autoClockLayout.findViewById(R.id.iv_auto_clock_icon);
            autoClockIcon.setBackgroundResource(autoClockStatus ? R.drawable.open_auto_sign : R.drawable.close_auto_sign);
            LinearLayout autoClockBg = (LinearLayout) autoClockLayout.findViewById(R.id.ll_auto_clock_bg);
            autoClockBg.setBackgroundResource(autoClockStatus ? R.drawable.shape_green_radius : R.drawable.shape_radius);
            autoClockBg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    PwNavigator.openAutoClockSetting(getContext());//前往自动打卡设置
                }
            });
        }

    }
}
