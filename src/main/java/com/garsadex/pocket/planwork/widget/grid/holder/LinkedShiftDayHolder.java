/*
 * Day cell holder that draws a shift as a bar running across consecutive days. It rounds the bar's
 * ends and labels the bar only where a run or a week begins. Flags on LinkedDayItem decide the
 * corners, the left margin and whether the shift name is shown, and cells with no shift hide the
 * bar.
 */
package com.garsadex.pocket.planwork.widget.grid.holder;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garsadex.pocket.planwork.widget.grid.item.CellItem;
import com.garsadex.pocket.planwork.widget.grid.item.LinkedDayItem;
import com.garsadex.pocket.uin.widget.shape.ShapeView;
import com.garsadex.procuratorate.R;

public class LinkedShiftDayHolder extends BaseGridHolder {
    private TextView dayText;
    private ShapeView shiftView;
    private TextView shiftText;

    public LinkedShiftDayHolder(Context context, View itemView) {
        super(context, itemView);
        dayText = (TextView) itemView.findViewById(R.id.tv_day);
        shiftView = (ShapeView) itemView.findViewById(R.id.sv_shift);
        shiftText = (TextView) itemView.findViewById(R.id.tv_shift);
    }

    @Override
    public void bindItem(CellItem item) {
        LinkedDayItem linkedDayItem = (LinkedDayItem) item;
        dayText.setText(linkedDayItem.getText());

        String shiftName = linkedDayItem.getShiftName();
        if (!TextUtils.isEmpty(shiftName)) {
            // showText and isFirst are set when the run starts or the week starts. isEnd is set
            // when the next day is empty or the week ends.
            boolean showText = false;
            boolean isFirst = false, isEnd = false;
            if (linkedDayItem.isStart()) {
                showText = true;
                isFirst = true;
            }
            if (linkedDayItem.isNextEmpty()) {
                isEnd = true;
            }
            // A left margin is added only where a week starts in the middle of a run, that is,
            // isStartOfWeek is true and isStart is false. A run that begins on a week start keeps
            // margin 0.
            int margin = 0;
            if (linkedDayItem.isStartOfWeek()) {
                if (!linkedDayItem.isStart()) {
                    Resources resources = context.getResources();
                    margin = resources.getDimensionPixelSize(R.dimen.plan_table_linked_shift_margin);
                }
                showText = true;
            }

            if (!isFirst && linkedDayItem.isStartOfWeek()) {
                isFirst = true;
            }

            if (!isEnd && linkedDayItem.isEndOfWeek()) {
                isEnd = true;
            }

            // Both margins are reset on each bind, because a recycled holder may still carry the
            // previous cell's margin.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) shiftView.getLayoutParams();
            layoutParams.leftMargin = margin;
            layoutParams.rightMargin = 0;
            shiftView.setLayoutParams(layoutParams);

            // The start and end corner sets are OR-ed, so a one-day run that is both first and end
            // gets both. A mid-run, mid-week cell gets 0 and draws square.
            int rounds = 0;
            if (isFirst) {
                // 起始端圆角
                rounds |= 9;
            }
            if (isEnd) {
                // 末尾端圆角
                rounds |= 6;
            }
            shiftView.setRoundCornors(rounds);
            shiftView.setColor(Color.parseColor(linkedDayItem.getColor()));
            shiftView.setVisibility(View.VISIBLE);
            shiftText.setVisibility(View.VISIBLE);
            // Cells in the middle of a run get empty text, so the name appears once per run
            // segment.
            shiftText.setText(showText ? shiftName : "");
        } else {
            shiftView.setColor(Color.TRANSPARENT);
            shiftText.setText("");
            shiftView.setVisibility(View.GONE);
            shiftText.setVisibility(View.GONE);
        }
    }
}
