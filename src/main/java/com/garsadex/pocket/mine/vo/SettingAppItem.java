/*
 * Builds and drives one attendance reminder row: a switch that toggles the reminder and, while it
 * is enabled, a row showing the reminder time. createView inflates the layout and must run first,
 * because it stores the AttendanceRemind and sets beginWorkFlag, and its bindViews call fills the
 * view fields that updateView and onClick use. Both clickable areas are tagged with the item's
 * position, which onClick hands back to the listeners so a host with several rows can tell them
 * apart. Toggling the switch changes the enabled field of the same AttendanceRemind object the
 * caller passed in.
 */
package com.garsadex.pocket.mine.vo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.protobuf.PB_WaType;
import com.garsadex.pocket.workattendance.net.AttendanceRemind;
import com.garsadex.procuratorate.R;

public class SettingAppItem implements View.OnClickListener {

    public View remindLayout;

    //打开考勤提醒开关
    public View remindImgLayout;

    public TextView remindImgText;
    public ImageView remindImg;

    //点击设置上班提醒时间
    private View remindTxtLayout;
    public TextView remindTimeText;

    /**
     * True when attendanceMode is 0; it selects the single on/off label instead of the four-entry
     * label array.
     */
    public boolean beginWorkFlag;
    private AttendanceRemind attendanceItem;
    private SwitchOnOffListener switchOnOffListener;
    private TimeClickListener timeClickListener;

    public interface SwitchOnOffListener {
        void switchOnOffCallback(int position);
    }

    public interface TimeClickListener {
        void clickCallback(int position);
    }

    public SettingAppItem() {

    }

    /**
     * Returns null without inflating anything if either argument is null.
     */
    public View createView(Context context, AttendanceRemind attendanceItem) {
        View view = null;
        if (context != null && attendanceItem != null) {
            this.attendanceItem = attendanceItem;
            this.beginWorkFlag = attendanceItem.attendanceMode == 0;
            view = LayoutInflater.from(context).inflate(R.layout.setting_app_item, null);
            bindViews(view, attendanceItem.position);
            updateView(context, attendanceItem);
        }
        return view;
    }

    public void bindViews(View view, int position) {
        remindLayout = (View) view.findViewById(R.id.remind_layout);
        remindImgLayout = (View) view.findViewById(R.id.linear_remind_img);
        remindImgText = (TextView) view.findViewById(R.id.txt_remind_img);
        remindImg = (ImageView) view.findViewById(R.id.img_remind);

        remindTxtLayout = (View) view.findViewById(R.id.linear_remind_txt);
        remindTimeText = (TextView) view.findViewById(R.id.txt_remind_time);

        // The tag carries the row's position through to onClick.
        remindImgLayout.setTag(position);
        remindTxtLayout.setTag(position);

        remindTxtLayout.setOnClickListener(this);
        remindImgLayout.setOnClickListener(this);
    }

    public void updateView(Context context, AttendanceRemind attendanceItem) {
        if (attendanceItem != null) {
            if (beginWorkFlag) {
                remindImgText.setText(attendanceItem.waType == PB_WaType.WA_BEGIN_WORK ? R.string.on_work_remind : R.string.off_work_remind);
            } else {
                // The label index combines session and direction: session 0 begin gives 0, session
                // 0 end gives 1, any other session begin gives 2 and end gives 3, so
                // two_attendance_remind needs at least four entries.
                int index = -1;
                if (attendanceItem.session == 0) {
                    index = attendanceItem.waType == PB_WaType.WA_BEGIN_WORK ? 0 : 1;
                } else {
                    index = attendanceItem.waType == PB_WaType.WA_BEGIN_WORK ? 2 : 3;
                }
                remindImgText.setText(context.getResources().getStringArray(R.array.two_attendance_remind)[index]);
            }

            remindImg.setImageResource(attendanceItem.enabled ? R.drawable.switch_open : R.drawable.switch_shut);
            // The time row is hidden while the reminder is off, so time clicks can only come from
            // an enabled reminder.
            remindTxtLayout.setVisibility(attendanceItem.enabled ? View.VISIBLE : View.GONE);

            // The begin-work type shows onWorkTime and every other type shows offWorkTime. The
            // value is concatenated into a string and passed as the format argument.
            remindTimeText.setText(context.getString(attendanceItem.waType == PB_WaType.WA_BEGIN_WORK ? R.string.on_work_remind_time : R.string.off_work_remind_time, "" + (attendanceItem.waType == PB_WaType.WA_BEGIN_WORK ? attendanceItem.onWorkTime : attendanceItem.offWorkTime)));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_remind_img:
                // Flips the flag and redraws first, so the switch image and the time row match the
                // new state before the listener is told.
                attendanceItem.enabled = !attendanceItem.enabled;
                updateView(v.getContext(), attendanceItem);
                Object tag = v.getTag();
                if (tag != null || tag instanceof Integer) {
                    if (switchOnOffListener != null) {
                        switchOnOffListener.switchOnOffCallback((Integer) tag);
                    }
                }
                break;

            case R.id.linear_remind_txt:
                // Time clicks are forwarded only when a listener is set; the view state is not
                // changed here.
                if (timeClickListener != null) {
                    Object tags = v.getTag();
                    if (tags != null || tags instanceof Integer) {
                        if (timeClickListener != null) {
                            timeClickListener.clickCallback((Integer) tags);
                        }
                    }
                }
                break;
        }
    }

    public void setSwitchOnOffListener(SwitchOnOffListener switchOnOffListener) {
        this.switchOnOffListener = switchOnOffListener;
    }

    public void setTimeClickListener(TimeClickListener timeClickListener) {
        this.timeClickListener = timeClickListener;
    }
}
