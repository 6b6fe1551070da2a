/*
 * Builds one selectable row of an attendance-type list: a title from a string array chosen by
 * oneAttendance, a time field and a checkbox. The checkbox controls whether the time field is
 * visible and notifies a CheckChangeListener with the row position. Taps on the time field go to a
 * ClickListener. Positions travel as Integer tags on the views, and createView must run before
 * bindItem, reset or the getters.
 */
package com.garsadex.pocket.workattendance.wedgit.commonUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 自定义考勤组-选择考勤类型-时间条目
 *
 */
public class NewCommonItem implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View itemView;
    private TextView titleView;
    private TextView timeView;
    private CheckBox chooseBox;

    private ClickListener clickListener;
    private CheckChangeListener checkListener;

    private boolean oneAttendance;
    private String[] names;

    public NewCommonItem(boolean oneAttendance) {
        this.oneAttendance = oneAttendance;
    }

    public View createView(Context context, RepeatTimeItem item) {
        if (context == null) {
            return null;
        }
        String[] array = context.getResources().getStringArray(
                oneAttendance ? R.array.one_attendance_name : R.array.attendance_name);
        this.names = array;
        View view = LayoutInflater.from(context).inflate(R.layout.item_new_attendance, null);
        bindViews(view, item.position);
        bindItem(item, item.position);
        return view;
    }

    private void bindViews(View view, int position) {
        itemView = view.findViewById(R.id.work_item_view);
        titleView = (TextView) view.findViewById(R.id.work_item_title);
        timeView = (TextView) view.findViewById(R.id.work_item_time);
        chooseBox = (CheckBox) view.findViewById(R.id.work_item_choose);
        // The row at position 0 hides the whole item view.
        if (position == 0) {
            itemView.setVisibility(View.GONE);
        }

        titleView.setTag(position);
        timeView.setTag(position);
        chooseBox.setTag(position);

        timeView.setOnClickListener(this);
        // The listener is attached before bindItem runs, so setChecked there fires
        // onCheckedChanged whenever the state changes. No CheckChangeListener is set yet during
        // createView, so at that point only the time field's visibility follows.
        chooseBox.setOnCheckedChangeListener(this);

    }

    public void bindItem(RepeatTimeItem item, int position) {
        if (names != null && names.length > position && position > -1) {
            titleView.setText(names[position]);
        }
        if (item != null) {
            timeView.setText(item.value);
            // INVISIBLE, unlike GONE, keeps the time field's space in the layout.
            timeView.setVisibility(item.selected == 0 ? View.INVISIBLE : View.VISIBLE);

            chooseBox.setChecked(item.selected != 0);
        }
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCheckChangeListener(CheckChangeListener checkListener) {
        this.checkListener = checkListener;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Runs for user taps and for setChecked calls from bindItem and reset alike, and updates
        // visibility before notifying the listener.
        timeView.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);

        if (checkListener != null) {
            int id = button.getId();
            switch (id) {
                case R.id.work_item_choose: {
                    checkListener.checkChangeCallback(button, isChecked, (Integer) button.getTag());
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (clickListener != null) {
            int id = view.getId();
            switch (id) {
                case R.id.work_item_time: {
                    clickListener.clickCallback(view, (Integer) view.getTag());
                }
            }
        }
    }

    public CheckBox getChooseBox() {
        return chooseBox;
    }

    public TextView getTimeView() {
        return timeView;
    }

    public interface ClickListener {
        public void clickCallback(View v, int position);
    }

    public interface CheckChangeListener {
        public void checkChangeCallback(CompoundButton button, boolean isChecked, int position);
    }

    /**
     * Acts only when the given view is the checkbox. Unchecking it triggers onCheckedChanged, so a
     * registered CheckChangeListener receives false for this position.
     */
    public void reset(View view) {
        if (view != null) {
            int id = view.getId();
            switch (id) {
                case R.id.work_item_choose: {
                    chooseBox.setChecked(false);
                    timeView.setVisibility(View.INVISIBLE);
                    break;
                }
            }
        }
    }
}
