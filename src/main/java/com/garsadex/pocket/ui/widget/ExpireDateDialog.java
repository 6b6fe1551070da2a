/*
 * Builds a date-and-time picker dialog in code, with an optional title and message, a row of wheel
 * columns, and cancel and confirm buttons. setup fills the wheels and stores the start of each
 * listed day in days, whose order matches the day wheel's items. On confirm, the day wheel's index
 * picks the day's start, the hour and minute offset is added, and the result and its text go to
 * the listener. Subclasses reuse wheels, addWheel and listener, and override onConfirm.
 */
package com.garsadex.pocket.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.sangforwidget.datetime.wheel.WheelView;
import com.garsadex.pocket.sangforwidget.datetime.wheel.adapter.WheelAdapter;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A dialog to pick a moment with wheels: a day column and, with two columns, hour and minute.
 * Confirm hands the moment (milliseconds) and its "yyyy-MM-dd HH:mm" text to the listener.
 */
public class ExpireDateDialog extends Dialog {

    public interface OnExpireDialogClickListener {
        void onClick(long timeInMillis, String text);
    }

    /**
     * The day column gets 31 entries per month whatever the real month lengths are, so months 3
     * gives 93 days.
     */
    private static final int DAYS_PER_MONTH = 31;

    /**
     * Protected so that subclasses can clear the row and add their own wheels.
     */
    protected final LinearLayout wheels;
    private final TextView titleView;
    private final TextView messageView;
    protected OnExpireDialogClickListener listener;

    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    /**
     * Start-of-day milliseconds, one for each day wheel item, in the same order, so a wheel index
     * maps straight to a day.
     */
    private final List<Long> days = new ArrayList<Long>();

    public ExpireDateDialog(Context context) {
        super(context, R.style.theme_moa_base_dialog);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        int pad = dp(16);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setTextColor(0xff333333);
        titleView.setPadding(pad, pad, pad, 0);
        // Title and message stay hidden until setTitle or setMessage gives them non-empty text.
        titleView.setVisibility(View.GONE);
        messageView = new TextView(context);
        messageView.setTextColor(0xff666666);
        messageView.setPadding(pad, pad / 2, pad, 0);
        messageView.setVisibility(View.GONE);
        wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        wheels.setPadding(pad, pad, pad, pad);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        TextView cancel = button(context.getString(R.string.cancel));
        TextView ok = button(context.getString(R.string.confirm));
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, dp(48), 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, dp(48), 1));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only dismisses; the listener is not called.
                dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        root.addView(titleView);
        root.addView(messageView);
        // The wheel row spans the full width at a fixed 180dp height.
        root.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(180)));
        root.addView(buttons);
        setContentView(root, new ViewGroup.LayoutParams(dp(300), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    protected int dp(int v) {
        // Rounds to the nearest pixel: 3dp at density 1.5 is 4.5, plus 0.5 gives 5.
        return (int) (v * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    private TextView button(String text) {
        TextView b = new TextView(getContext());
        b.setText(text);
        b.setGravity(Gravity.CENTER);
        b.setTextColor(0xff3f8fe6);
        return b;
    }

    protected WheelView addWheel(String[] items, float weight) {
        WheelView w = new WheelView(getContext());
        w.setViewAdapter(new WheelAdapter<String>(getContext(), items));
        // A width of 0 plus a weight makes columns share the row. The day column (2f) with hour
        // and minute (1f each) takes half the width.
        wheels.addView(w, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight));
        return w;
    }

    /**
     * Fills the wheels: the day column covers months months from the first day (today with
     * fromNow, else the day of minTime); with columns 2 there are hour and minute columns too.
     */
    public void setup(int columns, int months, boolean fromNow, long minTime) {
        // Clearing both the views and days lets setup be called again without columns or days
        // piling up.
        wheels.removeAllViews();
        days.clear();
        Calendar c = Calendar.getInstance();
        // minTime counts only when fromNow is false and it is positive; otherwise the list starts
        // today.
        if (!fromNow && minTime > 0) {
            c.setTimeInMillis(minTime);
        }
        // Cut to midnight so each days entry is a day's start and the hour and minute offset can
        // be added on top.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // Months below 1 count as 1, so there are always at least 31 days.
        int count = Math.max(1, months) * DAYS_PER_MONTH;
        String[] dayTexts = new String[count];
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        for (int i = 0; i < count; i++) {
            days.add(c.getTimeInMillis());
            dayTexts[i] = f.format(c.getTime());
            // Calendar.add rolls over month and year ends, so the dates stay continuous.
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        dayWheel = addWheel(dayTexts, 2f);
        // Cleared so that a one-column setup confirms midnight of the chosen day.
        hourWheel = null;
        minuteWheel = null;
        if (columns >= 2) {
            String[] hours = new String[24];
            for (int i = 0; i < 24; i++) {
                hours[i] = String.format(Locale.US, "%02d", i);
            }
            String[] minutes = new String[60];
            for (int i = 0; i < 60; i++) {
                minutes[i] = String.format(Locale.US, "%02d", i);
            }
            hourWheel = addWheel(hours, 1f);
            minuteWheel = addWheel(minutes, 1f);
            // The hour and minute wheels start at the current time, or at minTime's time under the
            // same rule as the day list; the day wheel is not positioned here.
            Calendar now = Calendar.getInstance();
            if (!fromNow && minTime > 0) {
                now.setTimeInMillis(minTime);
            }
            hourWheel.setCurrentItem(now.get(Calendar.HOUR_OF_DAY));
            minuteWheel.setCurrentItem(now.get(Calendar.MINUTE));
        }
    }

    public void setup(int columns, int months, boolean fromNow, int minTime) {
        // Widens the int to long and delegates.
        setup(columns, months, fromNow, (long) minTime);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(title == null || title.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    public void setOnExpireDialogClickListener(OnExpireDialogClickListener listener) {
        this.listener = listener;
    }

    /** Reports the picked moment; the listener decides whether to dismiss. */
    protected void onConfirm() {
        if (dayWheel == null) {
            // If setup was never called, falls back to two columns and one month from today, so
            // there are wheels to read.
            setup(2, 1, true, 0L);
        }
        // Clamps the wheel index into the range of days.
        long time = days.get(Math.max(0, Math.min(days.size() - 1, dayWheel.getCurrentItem())));
        if (hourWheel != null && minuteWheel != null) {
            // For example, hour 9 and minute 30 add (540 + 30) × 60000 = 34,200,000 ms to the
            // day's start.
            time += (hourWheel.getCurrentItem() * 60L + minuteWheel.getCurrentItem()) * 60000L;
        }
        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
        // With a listener the dialog stays open unless the listener dismisses it; without one,
        // confirm just closes it.
        if (listener != null) {
            listener.onClick(time, text);
        } else {
            dismiss();
        }
    }
}
