/*
 * A compound row for one reminder setting: it inflates view_pw_auto_setting into itself, then
 * binds a header, an on/off switch row and a reminder-time row. showAwokeSet renders a
 * PwAwokeSetVo into these views. Clicks on the switch are forwarded through SwitchOnOffListener
 * and clicks on the time row through TimeClickListener, each passing this item. The host can then
 * read the setting back with getUserSettingResponse and change the child views through the
 * getters. Nothing here changes the setting or the switch state on click; the item only calls
 * back.
 */
package com.garsadex.pocket.planwork.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.garsadex.pocket.planwork.vo.PwUseSetVo;
import com.garsadex.pocket.uin.widget.ListSeparator;
import com.garsadex.pocket.uin.widget.TextCheckNormalForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.procuratorate.R;

/**
 * 自动上下午item
 */
public class PwAutoSettingItem extends LinearLayout implements View.OnClickListener {

    /**上、下午设置 开关 状态变化监听回调*/
    public interface SwitchOnOffListener {
        /**
         * Receives the item whose switch was clicked.
         */
        void  switchOnOffCallback(PwAutoSettingItem pwAutoSettingItem);
    }

    /**上、下午设置 提醒时间点击 状态变化监听回调*/
    public interface TimeClickListener {
        void  clickCallback(PwAutoSettingItem pwAutoSettingItem);
    }

    /**
     * Kept from initView; showAwokeSet skips all rendering while this is null and uses it for
     * getString.
     */
    private Context context;
    private SwitchOnOffListener switchOnOffListener;
    private TimeClickListener timeClickListener;

    protected LayoutInflater inflater;
    protected View contentView;
    //view start
    private ListSeparator header;  // 标题栏
    private TextCheckNormalForm call_open_item; //  开关
    private TextImageNormalForm call_time_item; // 提醒栏
    //view end

    private PwUseSetVo.PwAwokeSetVo awokeSet;

    public PwAutoSettingItem(Context context) {
        super(context);
        initView(context, null);
    }

    public PwAutoSettingItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public PwAutoSettingItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        inflater = LayoutInflater.from(getContext());
        // The layout is inflated without a root, so its root layout params are ignored; the
        // explicit MATCH_PARENT and WRAP_CONTENT params below apply instead.
        contentView = inflater.inflate(R.layout.view_pw_auto_setting, null);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        addView(contentView, layoutParams);
        // The child fields are null until this runs, and showAwokeSet dereferences them.
        bindViews(contentView);
    }

    public void bindViews(View parentView) {
        header = (ListSeparator) parentView.findViewById(R.id.header_layout);
        call_open_item = (TextCheckNormalForm) parentView.findViewById(R.id.call_open_item);
        call_time_item = (TextImageNormalForm) parentView.findViewById(R.id.call_time_item);

        // Field initializers run after super() returns and before initView, so checkClickListener
        // is already set when it is registered here.
        call_open_item.setOnCheckClickListener(checkClickListener);
        call_time_item.setOnClickListener(this);
    }

    /**
     * 装配需要展示的数据
     * @param setVo 提醒设置
     */
    public void showAwokeSet(PwUseSetVo.PwAwokeSetVo setVo) {
        // The setting is stored even when null, so getUserSettingResponse returns whatever was
        // shown last.
        awokeSet = setVo;
        if (awokeSet != null && context != null) {

            // Header text is set only for type 2 with on-work shift index 1 or 2, and the header
            // becomes visible; other indexes keep whatever text was there before.
            if (awokeSet.pwAwokeSetType == 2) {

                if (awokeSet.shiftType == 0) { //上班
                    if (awokeSet.shiftIndex == 1) {//一班次
                        header.setText(R.string.planwork_staff_use_auto_index_first);
                    } else if (awokeSet.shiftIndex == 2) { //二班次
                        header.setText(R.string.planwork_staff_use_auto_index_second);
                    }
                }
                header.setVisibility(View.VISIBLE);
            } else if (awokeSet.pwAwokeSetType == 2) {
                header.setVisibility(View.GONE);
            }

            // vaild is used as it stands and drives both the switch state and the visibility of
            // the time row below.
            call_open_item.setChecked(awokeSet.vaild);

            // shiftType 0 uses the on-work texts and 1 the off-work texts; any other value leaves
            // both rows' texts unchanged. offsetMinute is formatted in as a string, so 10 fills
            // the format argument with "10".
            if (awokeSet.shiftType == 0) {
                call_open_item.setName(R.string.planwork_staff_use_auto_notify_on_work);
                call_time_item.setValue(context.getString(R.string.planwork_staff_use_auto_on_work_remind_time, "" +awokeSet.offsetMinute));
            } else if (awokeSet.shiftType ==1) {
                call_open_item.setName(R.string.planwork_staff_use_auto_notify_off_work);
                call_time_item.setValue(context.getString(R.string.planwork_staff_use_auto_off_work_remind_time, "" +awokeSet.offsetMinute));
            }

            // When enabled, the time row shows and the switch hides its bottom divider so the two
            // rows join; when disabled, the time row is hidden and the divider is shown.
            if(awokeSet.vaild){
                call_open_item.showBottomDivider(false);
                call_time_item.setVisibility(View.VISIBLE);
            } else {
                call_open_item.showBottomDivider(true);
                call_time_item.setVisibility(View.GONE);
            }
        }
    }

    public void setSwitchOnOffListener(SwitchOnOffListener listener) {
        this.switchOnOffListener = listener;
    }

    public void setTimeClickListener(TimeClickListener listener) {
        this.timeClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Only the time row is registered with this listener, so all other ids fall through.
        switch (view.getId()) {
            case R.id.call_time_item:

                if (timeClickListener != null) {
                    timeClickListener.clickCallback(PwAutoSettingItem.this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Switch clicks use this separate listener, so they never reach the onClick switch above.
     */
    View.OnClickListener checkClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (switchOnOffListener != null) {
                switchOnOffListener.switchOnOffCallback(PwAutoSettingItem.this);
            }
        }
    };

    public Context getmContext() {
        return context;
    }

    public PwUseSetVo.PwAwokeSetVo getUserSettingResponse() {
        return awokeSet;
    }

    public TextCheckNormalForm getCall_open_item() {
        return call_open_item;
    }

    public TextImageNormalForm getCall_time_item() {
        return call_time_item;
    }

}
