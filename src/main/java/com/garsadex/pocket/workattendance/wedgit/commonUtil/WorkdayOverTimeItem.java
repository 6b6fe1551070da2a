/*
 * Builds a centered, padded text row showing the overtime-entry string in the main color, and
 * forwards its clicks to the given ClickCall; callers place the result of getView in their own
 * layout.
 */
package com.garsadex.pocket.workattendance.wedgit.commonUtil;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garsadex.procuratorate.R;

/**
 * 工作日考勤页上 "进入加班考勤" 的一行, 点击交给 ClickCall.
 */
public class WorkdayOverTimeItem {

    public interface ClickCall {
        void onClickCall(View v);
    }

    private final TextView view;

    public WorkdayOverTimeItem(Context context, final ClickCall call) {
        view = new TextView(context);
        view.setText(R.string.enter_overtime);
        view.setTextColor(context.getResources().getColor(R.color.public_color_main));
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        view.setGravity(Gravity.CENTER);
        // Converts 12dp to pixels for the current screen density, for example 36 px at density
        // 3.0. The same value is used on all four sides.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, context.getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null call leaves the row clickable, but tapping it does nothing.
                if (call != null) {
                    call.onClickCall(v);
                }
            }
        });
    }

    public View getView() {
        return view;
    }
}
