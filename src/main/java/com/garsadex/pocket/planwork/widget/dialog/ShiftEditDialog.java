/*
 * A two-page bottom dialog for editing a shift's work times. Page one holds the title, the cancel
 * and finish buttons and a time layout of shift rows; page two holds a multi-column wheel.
 * Clicking a row records the row and its item, loads the wheel with hour/minute or day/hour/minute
 * columns to match the item, and advances a page. Returning to page one converts the wheel indexes
 * back to milliseconds and writes them into the row and the item. Finish only notifies the confirm
 * listener. TIME_PICKER reuses the same dialog for the wheel round trip alone and closes after the
 * write-back.
 */
package com.garsadex.pocket.planwork.widget.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.common.StringValue;
import com.garsadex.pocket.planwork.vo.PwShiftGroupVo;
import com.garsadex.pocket.planwork.vo.PwShiftItemVo;
import com.garsadex.pocket.planwork.widget.PwWorkTimeLayoutView;
import com.garsadex.pocket.planwork.widget.WorkTimeItemView;
import com.garsadex.pocket.uin.widget.MultipleWheelSelectView;
import com.garsadex.pocket.uin.widget.pager.PagerDialog;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 班次编辑窗口
 */
public class ShiftEditDialog extends PagerDialog implements
        PagerDialog.OnPageChangeListener {

    // fields of shift dialog {{

    private View modifyView;

    private MultipleWheelSelectView wheelView;

    private ScrollView shiftScroll;

    private TextView titleView;

    private TextView finishView;

    private TextView cancelView;

    private PwWorkTimeLayoutView timeLayout;

    // }}

    // fields of shift select dialog {{

    private View selectTimeView;

    private ImageButton backButton;

    private OnConfirmListener confirmListener;

    // }}

    private WorkTimeItemView selectedTimeItem;

    /**
     * This is the item whose time the wheel page is editing, paired with selectedTimeItem. Both
     * are null outside a wheel round trip.
     */
    private PwShiftItemVo selectedShift;

    private List<StringValue> dayOptions;

    /**
     * The option lists are built lazily once. The same hour and minute list instances sit in both
     * hourMinuteColumns and dayHourMinuteColumns.
     */
    private List<StringValue> hourOptions;

    private List<StringValue> minuteOptions;

    /**
     * Two columns, hour and minute, used only for an item of type 1 with index 0.
     */
    private List<List<StringValue>> hourMinuteColumns;

    /**
     * Three columns (day, hour, minute), used for every other item.
     */
    private List<List<StringValue>> dayHourMinuteColumns;

    /** Opens a time of the shift on the dialog's wheel page. */
    private WorkTimeItemView.OnTimeItemClickListener timePageListener;

    /** Shown for a time row outside the dialog: closes when the time is written back. */
    private boolean timePageOnly;

    /**
     * The wheel page alone for a time row outside this dialog (the shift form's rows, the default
     * of PwWorkTimeLayoutView): back writes the time into the row and closes the dialog.
     */
    public static final WorkTimeItemView.OnTimeItemClickListener TIME_PICKER = new WorkTimeItemView.OnTimeItemClickListener() {

        @Override
        public void onClick(WorkTimeItemView view, PwShiftItemVo item) {
            ShiftEditDialog dialog = new ShiftEditDialog(view.getContext());
            // Set before the click, so the write-back in onPageChanged also dismisses this
            // throwaway dialog.
            dialog.timePageOnly = true;
            // Runs this dialog's own row listener, which loads the wheel and moves to the wheel
            // page before the dialog is shown.
            dialog.timePageListener.onClick(view, item);
            dialog.show();
        }
    };

    public ShiftEditDialog(Context context) {
        // 初始化对话框等
        super(context);

        // Sizes the window the way ScreenSizedDialog does: bottom gravity, 60% of the display
        // width and 90.63% of its height.
        Window window = getWindow();

        DisplayMetrics d = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(d);

        int maxWidth = d.widthPixels;
        int maxHeight = d.heightPixels;

        int width = (int) (maxWidth * 0.6f);
        int height = (int) (maxHeight * 0.9063f);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = width;
        lp.height = height;

        window.setWindowAnimations(R.style.BottomInBottomOut);
        window.setAttributes(lp);

        LayoutInflater inflater = LayoutInflater.from(context);
        modifyView = inflater.inflate(R.layout.dialog_shift_modify, null);
        selectTimeView = inflater.inflate(R.layout.dialog_shift_select_time, null);

        // Views are bound inside the constructor, so titleView and timeLayout exist as soon as it
        // returns; setTitleText and setShiftGroups depend on that.
        bindViews();
        // Page 0 is the form and page 1 the wheel. onPageChanged treats position 0 as the return
        // to the form.
        setPages(new View[] { modifyView, selectTimeView });
        setOnPageChangeListener(this);
    }

    /**
     * 设置弹出框标题
     */
    public void setTitleText(String text) {
        this.titleView.setText(text);
    }

    public void setConfirmListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setShiftGroups(List<PwShiftGroupVo> shiftGroups) {
        this.timeLayout.setShiftGroups(shiftGroups);
    }

    public List<PwShiftGroupVo> getShiftGroups() {
        return this.timeLayout.getPwShiftGroupVoList();
    }

    public void refreshShiftLayout() {
        // Replaces whatever groups the layout holds with the layout's defaults.
        this.timeLayout.setShiftGroups(this.timeLayout.getDefaultShiftGroups());
    }

    /**
     * Converts wheel indexes to milliseconds: two indexes are hour and minute, three are day, hour
     * and minute, and any other length gives 0. Hour and minute indexes equal their values because
     * those option lists start at 0. Example: {8, 30} gives 8 × 3,600,000 + 30 × 60,000 =
     * 30,600,000, and {1, 2, 0} gives 86,400,000 + 7,200,000 = 93,600,000.
     */
    private long toMillis(int[] indexes) {
        if (indexes.length == 2) {
            return (indexes[0] * 60L * 60L * 1000L + indexes[1] * 60L * 1000L);
        } else if (indexes.length == 3) {
            return (indexes[0] * 24L * 60L * 60L * 1000L + indexes[1] * 60L * 60L * 1000L + indexes[2]
                    * 60L * 1000L);
        } else {
            return 0L;
        }
    }

    /**
     * This is the inverse of toMillis. It splits millis into whole days, hours within the day and
     * minutes within the hour, dropping seconds. Example: 93,600,000 gives {1, 2, 0}, or {2, 0}
     * when includeDayNo is false, which drops the day part.
     */
    private int[] toTimeIndexes(long millis, boolean includeDayNo) {
        int dayNo = (int) (millis / (24L * 60L * 60L * 1000L));

        long hourNoMillis = millis % (24L * 60L * 60L * 1000L);

        int hourNo = (int) (hourNoMillis / (60L * 60L * 1000L));

        int minuteNo = (int) ((hourNoMillis % (60L * 60L * 1000L)) / (60L * 1000L));

        if (includeDayNo) {
            return new int[] { dayNo, hourNo, minuteNo };
        } else {
            return new int[] { hourNo, minuteNo };
        }
    }

    /**
     * Built on the first call; later calls reuse the same column list.
     */
    private void ensureHourMinuteColumns() {
        if (hourMinuteColumns == null) {
            ensureHourOptions();

            ensureMinuteOptions();

            hourMinuteColumns = new ArrayList<List<StringValue>>(2);
            hourMinuteColumns.add(hourOptions);
            hourMinuteColumns.add(minuteOptions);
        }
    }

    private void ensureDayHourMinuteColumns() {
        if (dayHourMinuteColumns == null) {
            dayHourMinuteColumns = new ArrayList<List<StringValue>>(3);

            if (dayOptions == null) {
                dayOptions = new ArrayList<StringValue>(2);
                // Index 0 is labelled today (-1) and index 1 next day (-2), which matches the day
                // index that toMillis multiplies by one day.
                dayOptions.add(new ShiftWheelItem(-1));
                dayOptions.add(new ShiftWheelItem(-2));
            }

            ensureHourOptions();
            ensureMinuteOptions();

            dayHourMinuteColumns.add(dayOptions);
            dayHourMinuteColumns.add(hourOptions);
            dayHourMinuteColumns.add(minuteOptions);
        }
    }

    private void ensureHourOptions() {
        if (hourOptions == null) {
            hourOptions = new ArrayList<StringValue>(60);

            // Holds 24 entries, 0 to 23, so a wheel index equals its hour.
            for (int i = 0; i < 24; i++) {
                hourOptions.add(new ShiftWheelItem(i));
            }
        }
    }

    private void ensureMinuteOptions() {
        if (minuteOptions == null) {
            minuteOptions = new ArrayList<StringValue>(60);

            // Holds 60 entries, 0 to 59, so a wheel index equals its minute.
            for (int i = 0; i < 60; i++) {
                minuteOptions.add(new ShiftWheelItem(i));
            }
        }
    }

    /**
     * This must run after both pages are inflated. It looks up the form views in modifyView and
     * the wheel views in selectTimeView.
     */
    private void bindViews() {
        cancelView = (TextView) modifyView.findViewById(R.id.tv_cancel);
        finishView = (TextView) modifyView.findViewById(R.id.tv_finish);
        titleView = (TextView) modifyView.findViewById(R.id.tv_title);

        timeLayout = (PwWorkTimeLayoutView) modifyView.findViewById(R.id.time);
        shiftScroll = (ScrollView) modifyView.findViewById(R.id.sv_scroll_of_shifts);

        // Assigning the field in the same statement lets TIME_PICKER call this same listener.
        timeLayout.setOnTimeItemClickListener(timePageListener = new WorkTimeItemView.OnTimeItemClickListener() {

            @Override
            public void onClick(WorkTimeItemView view, PwShiftItemVo item) {
                // The row and item are remembered so that onPageChanged can write the chosen time
                // back.
                selectedTimeItem = view;
                selectedShift = item;

                // Only an item of type 1 with index 0 uses the two-column wheel; every other item
                // gets the day column as well. Example: type 1, index 0, time 30,600,000 opens the
                // wheel at hour 8, minute 30.
                if (item.type == 1) {
                    if (item.index == 0) {
                        ensureHourMinuteColumns();
                        wheelView.setDatas(hourMinuteColumns);
                        wheelView.setSelectedIndexes(toTimeIndexes(item.time, false));
                    } else {
                        ensureDayHourMinuteColumns();
                        wheelView.setDatas(dayHourMinuteColumns);
                        wheelView.setSelectedIndexes(toTimeIndexes(item.time, true));
                    }
                } else {
                    ensureDayHourMinuteColumns();
                    wheelView.setDatas(dayHourMinuteColumns);
                    wheelView.setSelectedIndexes(toTimeIndexes(item.time, true));
                }

                // Moves to the wheel page; going back later fires onPageChanged(0).
                showNextPage();
            }
        });

        cancelView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes without calling the confirm listener.
                dismiss();
            }
        });

        finishView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Finish does not dismiss the dialog here; closing after confirm is left to the
                // listener's code.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            }
        });

        backButton = (ImageButton) selectTimeView.findViewById(R.id.ib_back);
        wheelView = (MultipleWheelSelectView) selectTimeView.findViewById(R.id.mwsv);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returning to page 0 fires onPageChanged, which performs the write-back.
                showPreviousPage();
            }
        });
    }

    @Override
    public void onPageChanged(int position) {
        // 回到第一页时，将选择的时间写回当前班次项
        if (position == 0) {
            // The wheel's column count decides the conversion: two columns give hour and minute
            // only, and three add the day. The result is stored only when both a row and an item
            // were recorded.
            long newTime = toMillis(wheelView.getSelectedIndexes());
            if (selectedTimeItem != null && selectedShift != null) {
                // The row is told whether the item has index 0 along with the new value, and the
                // item's own time field is updated as well.
                selectedTimeItem.setTime(selectedShift.index == 0, newTime);
                selectedShift.time = newTime;
            }

            // Cleared so that a later return to page 0 with no new row click writes nothing.
            selectedTimeItem = null;
            selectedShift = null;
            // A dialog opened through TIME_PICKER has no form to return to, so it closes here.
            if (timePageOnly) {
                dismiss();
            }
        }
    }

    /**
     * Fired when finish is tapped. It receives no data, so the listener reads the groups from the
     * dialog itself.
     */
    public interface OnConfirmListener {

        void onConfirm();
    }
}
