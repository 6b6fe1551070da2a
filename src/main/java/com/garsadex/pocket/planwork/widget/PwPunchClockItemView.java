/*
 * Renders one shift group of a day's punch-clock list as a separator plus an on-duty row and an
 * off-duty row, each wrapped in a SignItemHolder. Callers must call setPwUseDayDataVo before
 * bindShiftGroup, because the binding code reads useDayData.date and useDayData.shiftGroups.
 * bindShiftGroup picks each row's icon and description, then its sign state from the item's clock
 * info and the server time, and finally tints each icon background by the current server time of
 * day. Click listeners for the two sign buttons come from callers through the listener setters.
 */
package com.garsadex.pocket.planwork.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.activity.entity.PuchClockExceptionEntity;
import com.garsadex.pocket.planwork.service.PlanWorkTime;
import com.garsadex.pocket.planwork.utils.PwDateUtils;
import com.garsadex.pocket.planwork.utils.PwPlanUtils;
import com.garsadex.pocket.planwork.vo.PwShiftGroupVo;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;
import com.garsadex.pocket.planwork.vo.PwUseDayDataVo;
import com.garsadex.pocket.uin.widget.ListSeparator;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.util.Calendar;

/**
 * 签到列表 项目
 *
 */
public class PwPunchClockItemView extends BaseLinearLayout<PwShiftGroupVo> {

    protected ListSeparator separator;
    protected SignItemHolder onTimeHolder;
    protected SignItemHolder offTimeHolder;

    protected PwUseDayDataVo useDayData;
    protected PwShiftGroupVo shiftGroup;
    /**
     * Group count for the current day. It starts at 1 and is reset by setPwUseDayDataVo;
     * bindSignStatus only looks at other groups when it is above 1.
     */
    protected int shiftGroupCount=1;

    public PwPunchClockItemView(Context context) {
        super(context);
    }

    public PwPunchClockItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PwPunchClockItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        super.init();
        // Clears any existing children so the view holds exactly one inflated layout.
        removeAllViews();

        // Inflated with attachToRoot false and then added explicitly, so the root returned is the
        // item layout itself and its rows can be looked up from it.
        View v = inflater.inflate(R.layout.view_pw_punchclock_item, this, false);
        addView(v);

        separator = (ListSeparator) v.findViewById(R.id.listSeparator);
        onTimeHolder = bindHolder(v.findViewById(R.id.sigin_item_on));
        offTimeHolder = bindHolder(v.findViewById(R.id.sigin_item_off));
    }

    /**
     * Caches the child views of one sign row. The enable and icon helpers skip a null view, but
     * other code in this class dereferences the fields directly.
     */
    static class SignItemHolder {
        public View root;
        public ImageView icon;
        public TextView workDesc;
        public TextView workTime;
        public Button signButton;
        public LinearLayout signedLayout;
        public ImageView exceptionIcon;
        public TextView signedDesc;
        public TextView signedTime;
        public ImageView bottomLine;

        public void setButtonEnabled(boolean en) {
            if (signButton != null) {
                signButton.setEnabled(en);
            }
        }

        public void setIconEnabled(boolean en) {
            if (icon != null) {
                icon.setEnabled(en);
            }
        }

        public void setSunriseIcon() {
            if (icon != null) {
                icon.setImageResource(R.drawable.sunrise);
            }
        }

        public void setSunshineIcon() {
            if (icon != null) {
                icon.setImageResource(R.drawable.sunshine);
            }
        }

        public void setMoonIcon() {
            if (icon != null) {
                icon.setImageResource(R.drawable.moon);
            }
        }
    }

    /**
     * Both rows use the same child ids, so each lookup runs under the given row root to keep the
     * on-duty and off-duty views apart.
     */
    private SignItemHolder bindHolder(View root) {
        SignItemHolder holder = new SignItemHolder();
        holder.root = root;
        holder.icon = (ImageView) root.findViewById(R.id.iv_icon);
        holder.workDesc = (TextView) root.findViewById(R.id.tv_work_desc);
        holder.workTime = (TextView) root.findViewById(R.id.tv_work_time);
        holder.signButton = (Button) root.findViewById(R.id.btn_signin);
        holder.signedLayout = (LinearLayout) root.findViewById(R.id.ll_signed_layout);
        holder.exceptionIcon = (ImageView) root.findViewById(R.id.iv_exception_icon);
        holder.signedDesc = (TextView) root.findViewById(R.id.tv_signed_desc);
        holder.signedTime = (TextView) root.findViewById(R.id.tv_signed_time);
        holder.bottomLine = (ImageView) root.findViewById(R.id.iv_bottom_line);

        return holder;
    }

    /**
     * The separator is made visible only here, so items that never get text keep the visibility
     * set by the layout.
     */
    public void setSeparatorText(String text) {
        if (separator != null) {
            separator.setVisibility(VISIBLE);
            separator.setText(text);
        }
    }

    /**
     * Falls back to a count of 0 when either the day data or its group list is null, so
     * bindSignStatus skips the first-group check in those cases.
     */
    public void setPwUseDayDataVo(PwUseDayDataVo item) {
        this.useDayData = item;
        if (useDayData != null) {
            if (useDayData.shiftGroups == null) {
                shiftGroupCount = 0;
            } else {
                shiftGroupCount = useDayData.shiftGroups.size();
            }
        } else {
            shiftGroupCount = 0;
        }
    }

    /**
     * signButton is used without a null check, so this must be called after init has bound the
     * holders.
     */
    public void setOnPunchClockOnTimeListener(OnClickListener listener) {
        if (onTimeHolder != null) {
            onTimeHolder.signButton.setOnClickListener(listener);
        }
    }

    public void setOnPunchClockOffTimeListener(OnClickListener listener) {
        if (offTimeHolder != null) {
            offTimeHolder.signButton.setOnClickListener(listener);
        }
    }

    /**
     * A null item leaves the views as they were. The order matters: icons and descriptions first,
     * then sign state, then icon backgrounds.
     */
    public void bindShiftGroup(PwShiftGroupVo item) {
        shiftGroup = item;
        if (shiftGroup != null) {

            // 设置上下班项状态
            if (shiftGroup.onWorkItem != null) {
                updateTimeIcon(shiftGroup.onWorkItem, onTimeHolder);
                bindWorkDesc(shiftGroup.onWorkItem, onTimeHolder);
            } else {
                onTimeHolder.root.setVisibility(View.GONE);
            }
            if (shiftGroup.offWorkItem != null) {
                updateTimeIcon(shiftGroup.offWorkItem, offTimeHolder);
                bindWorkDesc(shiftGroup.offWorkItem, offTimeHolder);
            } else {
                offTimeHolder.root.setVisibility(View.GONE);
            }

            // With both items present, bindSignStatus applies the time-window rules to both rows.
            // With only one item, only bindSignedState runs, and it changes nothing when that item
            // has no clock info.
            if (shiftGroup.onWorkItem != null && shiftGroup.offWorkItem != null) {
                bindSignStatus();
            } else if (shiftGroup.onWorkItem != null) {
                bindSignedState(shiftGroup.onWorkItem, onTimeHolder);
            } else if (shiftGroup.offWorkItem != null) {
                bindSignedState(shiftGroup.offWorkItem, offTimeHolder);
            }

            setIconBackground(onTimeHolder);
            setIconBackground(offTimeHolder);
        }
    }

    /**
     * Sets the row icon from the item's own time, with thresholds built on that item's calendar
     * day in the default time zone: before 06:00 it shows the moon, before 10:30 the sunrise,
     * before 17:30 the sunshine, and otherwise the moon. For example, 08:15 gives the sunrise icon
     * and 20:00 gives the moon. When the time is 0, the type decides instead: type 0 shows the
     * sunshine icon and any other type shows the moon.
     */
    protected void updateTimeIcon(PwShiftItemVo item, SignItemHolder holder) {

        long morningStartTime = 0;
        long noonStartTime = 0;
        long noonEndTime = 0;
        if(item.time>0){
            Calendar calendar=Calendar.getInstance();
            calendar.setTimeInMillis(item.time);

            calendar.set(Calendar.HOUR_OF_DAY, 6);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            morningStartTime = calendar.getTimeInMillis();

            // Seconds stay at 0 from the previous set, so this threshold is exactly 10:30:00 plus
            // whatever milliseconds the item time had.
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            calendar.set(Calendar.MINUTE, 30);
            noonStartTime = calendar.getTimeInMillis();

            calendar.set(Calendar.HOUR_OF_DAY, 17);
            calendar.set(Calendar.MINUTE, 30);
            noonEndTime = calendar.getTimeInMillis();
        }

        if (item.time == 0) {
            // 没有实际时间，看上下班
            if (item.type == 0) {
                holder.setSunshineIcon();
            } else {
                holder.setMoonIcon();
            }
        } else if (item.time < morningStartTime) {
            holder.setMoonIcon();
        } else if (item.time < noonStartTime) {
            holder.setSunriseIcon();
        } else if (item.time < noonEndTime) {
            holder.setSunshineIcon();
        } else {
            holder.setMoonIcon();
        }
    }

    /**
     * Type 0 is labelled as on-duty and every other type as off-duty. The displayed time is the
     * item's offset from the day date, formatted by PwPlanUtils.
     */
    protected void bindWorkDesc(PwShiftItemVo item, SignItemHolder holder) {
        String desc ="";
        if (item.type == 0) {
            desc += getResources().getString(R.string.planwork_push_key_on_work);
        } else {
            desc += getResources().getString(R.string.planwork_push_key_off_work);
        }
        holder.workDesc.setText(desc);

        long delta = PwUseDayDataVo.shiftItemDelta(useDayData.date,item);
        holder.workTime.setText(PwPlanUtils.formatClockTime(delta));
    }

    /**
     * Acts only when the item has clock info. The time text is a day prefix relative to the day
     * date plus the clock time of day. Status values not handled by the switch leave the button
     * and signed layout as they were.
     */
    protected void bindSignedState(final PwShiftItemVo shiftItem, SignItemHolder holder) {
        if (shiftItem.clockInfo != null) {
            holder.setIconEnabled(false);
            holder.signedTime.setText(PwDateUtils.getDayPrefix(useDayData.date,shiftItem.clockInfo.clockTime) + TimeUtils.formatTimeOfDay(shiftItem.clockInfo.clockTime));
            switch (shiftItem.clockInfo.status) {
                case 0:  // 没到打卡时间
                    holder.setButtonEnabled(false);
                    holder.signButton.setText(R.string.sign_not_start);
                    break;
                case 1:  // 正常签到
                    holder.signedLayout.setVisibility(View.VISIBLE);
                    holder.signButton.setVisibility(View.GONE);
                    holder.signedDesc.setText(R.string.punch_clocked);
                    break;
                case 2:  // 异常签到
                case 3:
                case 4:
                    holder.signedLayout.setVisibility(View.VISIBLE);
                    holder.exceptionIcon.setVisibility(View.VISIBLE);
                    holder.exceptionIcon.setImageResource(R.drawable.later_icon);
                    holder.signButton.setVisibility(View.GONE);
                    // 特殊处理下 签到时间 和 位置距离icon的距离
                    holder.signedDesc.setPadding(getResources().getDimensionPixelOffset(R.dimen.workflow_padding_5dp), 0, 0, 0);
                    holder.signedDesc.setText(R.string.punch_clocked);

                    // The listener captures the final shiftItem, so each tap opens the exception
                    // screen for the clock info this row was bound with. The position is passed as
                    // null when the day has no plan.
                    holder.exceptionIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PwNavigator.toPunchClockException(getContext(),useDayData.date, shiftItem.clockInfo,
                                    useDayData.dayPlan == null ? null : useDayData.dayPlan.pwPosition);
                        }
                    });
                    break;
                case 5:  // 签到过期
                    holder.signButton.setVisibility(View.VISIBLE);
                    holder.setButtonEnabled(false);
                    holder.signButton.setText(R.string.sign_expired);
                    break;
                case 20:
                    holder.signedLayout.setVisibility(View.VISIBLE);
                    holder.signButton.setVisibility(View.GONE);
                    holder.exceptionIcon.setVisibility(View.VISIBLE);
                    holder.exceptionIcon.setImageResource(R.drawable.add_result);
                    holder.signedDesc.setText(R.string.punch_clocked);
                    holder.signedDesc.setPadding(0, 0, 0, 0);

                    holder.exceptionIcon.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Status 20 shows the add_result icon, and tapping it opens the
                            // addition screen with an entity built from the clock info.
                            PuchClockExceptionEntity addition = new PuchClockExceptionEntity(shiftItem.clockInfo);
                            PwNavigator.toPunchClockAddition(getContext(), addition);
                        }
                    });
                    break;
            }
        }
    }

    protected void bindSignStatus() {
        // Both branches read onWorkItem and offWorkItem directly, so this method must only run
        // when both are non-null. bindShiftGroup hides a missing item's row and only calls this
        // when both items are present.
        if (shiftGroup.onWorkItem.clockInfo != null) {
            bindSignedState(shiftGroup.onWorkItem, onTimeHolder);
            if(shiftGroup.offWorkItem.clockInfo != null){
                bindSignedState(shiftGroup.offWorkItem, offTimeHolder);
            }else{
                offTimeHolder.signedLayout.setVisibility(View.GONE);
                offTimeHolder.signButton.setVisibility(View.VISIBLE);

                // Time checks use PlanWorkTime's server time rather than the device clock.
                long serverMill = PlanWorkTime.getServerTime();
                if(shiftGroup.onWorkItem.clockInfo != null){     // 已签到
                    // The off-duty window counts as expired only once its endTime is strictly
                    // before the server time.
                    if (shiftGroup.offWorkItem.endTime < serverMill) {      // 签退已有过期
                        offTimeHolder.setButtonEnabled(false);
                        offTimeHolder.setIconEnabled(false);
                        offTimeHolder.signButton.setText(R.string.sign_expired);
                    } else {            // 用于签退
                        offTimeHolder.setButtonEnabled(true);
                        offTimeHolder.setIconEnabled(true);
                        offTimeHolder.signButton.setText(R.string.punch_unclocked);
                    }
                }else{  // 未签到
                    if(shiftGroup.offWorkItem.startTime > serverMill){
                        offTimeHolder.setButtonEnabled(false);
                        offTimeHolder.setIconEnabled(false);
                        offTimeHolder.signButton.setText(R.string.sign_not_start);
                    }else if (shiftGroup.offWorkItem.endTime < serverMill) {      // 签退已有过期
                        offTimeHolder.signButton.setText(R.string.sign_expired);
                    } else {            // 未开始
                        offTimeHolder.setButtonEnabled(false);
                        offTimeHolder.setIconEnabled(false);
                        offTimeHolder.signButton.setText(R.string.sign_not_start);
                    }
                }
            }
        } else {
            // The on-duty item has no clock info here, so both rows are first reset to show their
            // sign buttons and hide the signed layout.
            onTimeHolder.signedLayout.setVisibility(View.GONE);
            onTimeHolder.signButton.setVisibility(View.VISIBLE);
            offTimeHolder.signedLayout.setVisibility(View.GONE);
            offTimeHolder.signButton.setVisibility(View.VISIBLE);

            boolean canSignOn = false;
            long serverMill = PlanWorkTime.getServerTime();

            // The sign-on window is half-open, from startTime up to but not including endTime. For
            // example, with a 08:00–09:00 window and server time exactly 09:00, neither the
            // in-window test nor the endTime < serverMill test holds, so the button shows the
            // not-started text.
            if(shiftGroup.onWorkItem.startTime<=serverMill&&serverMill<shiftGroup.onWorkItem.endTime){ //  可以签到
                // For the second group of a day, sign-on stays disabled while the first group's
                // on-duty window is open and still unclocked. The count check guarantees that
                // index 1 exists only if the count was taken from this same list.
                if(shiftGroupCount>1&&shiftGroup.equals(useDayData.shiftGroups.get(1))) {
                    PwShiftGroupVo firstShiftGroup=useDayData.shiftGroups.get(0);
                    if(firstShiftGroup.onWorkItem!=null&&firstShiftGroup.onWorkItem.clockInfo==null&&firstShiftGroup.onWorkItem.startTime<=serverMill&&serverMill<firstShiftGroup.onWorkItem.endTime){
                        onTimeHolder.setButtonEnabled(false);
                        onTimeHolder.setIconEnabled(false);
                        onTimeHolder.signButton.setText(R.string.sign_not_start);
                    }else{
                        onTimeHolder.setButtonEnabled(true);
                        onTimeHolder.setIconEnabled(true);
                        onTimeHolder.signButton.setText(R.string.punch_unclocked);
                        canSignOn=true;
                    }
                }else{
                    onTimeHolder.setButtonEnabled(true);
                    onTimeHolder.setIconEnabled(true);
                    onTimeHolder.signButton.setText(R.string.punch_unclocked);
                    canSignOn=true;
                }
            }else{
               onTimeHolder.setButtonEnabled(false);
               onTimeHolder.setIconEnabled(false);
               if(shiftGroup.onWorkItem.startTime>serverMill){
                   onTimeHolder.signButton.setText(R.string.sign_not_start);
               }else if(shiftGroup.onWorkItem.endTime<serverMill){
                   onTimeHolder.signButton.setText(R.string.sign_expired);
               }else{
                   onTimeHolder.signButton.setText(R.string.sign_not_start);
               }
            }

            if(shiftGroup.onWorkItem.clockInfo == null){
                // An off-duty item that already has clock info is shown as signed, even though the
                // on-duty item has not been clocked.
                if(shiftGroup.offWorkItem.clockInfo!=null){
                    bindSignedState(shiftGroup.offWorkItem, offTimeHolder);
                }else if(shiftGroup.offWorkItem.startTime<=serverMill&&serverMill<shiftGroup.offWorkItem.endTime){ //  可以签退
                    // Sign-off is enabled only when sign-on is not currently possible, so when
                    // both windows are open the user is offered sign-on first.
                    if(canSignOn == false){
                        offTimeHolder.setButtonEnabled(true);
                        offTimeHolder.setIconEnabled(true);
                        offTimeHolder.signButton.setText(R.string.punch_unclocked);
                    }else{
                        offTimeHolder.setButtonEnabled(false);
                        offTimeHolder.setIconEnabled(false);
                        offTimeHolder.signButton.setText(R.string.sign_not_start);
                    }
                }else{
                    offTimeHolder.setButtonEnabled(false);
                    offTimeHolder.setIconEnabled(false);
                    if(shiftGroup.offWorkItem.startTime>serverMill){
                        offTimeHolder.signButton.setText(R.string.sign_not_start);
                    }else if(shiftGroup.offWorkItem.endTime<serverMill){
                        offTimeHolder.signButton.setText(R.string.sign_expired);
                    }else{
                        offTimeHolder.signButton.setText(R.string.sign_not_start);
                    }
                }
            }
        }
    }

    /**
     * Unlike updateTimeIcon, this uses the current server date and time, not the item's time, so
     * both rows get the same tint, including any row hidden earlier. calendar.clear() zeroes the
     * milliseconds, so the thresholds fall on exact times.
     */
    private void setIconBackground(SignItemHolder h) {
        Calendar calendar = Calendar.getInstance();
        long serverMill = PlanWorkTime.getServerTime();
        calendar.setTimeInMillis(serverMill);

        int year=calendar.get(Calendar.YEAR);
        int month=calendar.get(Calendar.MONTH);
        int day=calendar.get(Calendar.DATE);

        calendar.clear();
        calendar.set(year,month,day,6,0,0);
        long morningStartTime  = calendar.getTimeInMillis();

        calendar.set(Calendar.HOUR_OF_DAY,10);
        calendar.set(Calendar.MINUTE,30);
        long noonStartTime = calendar.getTimeInMillis();

        // The minute field still holds 30 from the previous set, so this threshold is 17:30. For
        // example, a server time of 17:10 gets the blue background and 18:00 gets purple.
        calendar.set(Calendar.HOUR_OF_DAY,17);
        long noonEndTime = calendar.getTimeInMillis();

        if (serverMill < morningStartTime) {
            h.icon.setBackgroundResource(R.drawable.selector_wa_purple);
        } else if (serverMill < noonStartTime) {
            h.icon.setBackgroundResource(R.drawable.selector_wa_green);
        } else if (serverMill < noonEndTime) {
            h.icon.setBackgroundResource(R.drawable.selector_wa_blue);
        } else {
            h.icon.setBackgroundResource(R.drawable.selector_wa_purple);
        }
    }

    /**
     * Expects one of the View visibility constants such as VISIBLE or GONE, and affects only the
     * off-duty row's bottom line.
     */
    public void setOffBottomLine(int visible) {
        if (offTimeHolder != null) {
            offTimeHolder.bottomLine.setVisibility(visible);
        }
    }

}
