/*
 * Day cell holder for the read-only grid. It shows the day text and, when the day has a shift, a
 * badge in the shift's colour with its name. Views are looked up once, and each bind resets
 * colour, visibility and text so a recycled holder carries nothing over. Unlike the editable day
 * holder, it does not reflect any selection state.
 */
package com.garsadex.pocket.planwork.widget.grid.holder;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsadex.pocket.planwork.widget.ShapeTextSizeAdjuster;
import com.garsadex.pocket.planwork.widget.grid.item.CellItem;
import com.garsadex.pocket.planwork.widget.grid.item.DayItem;
import com.garsadex.pocket.uin.widget.shape.ShapeView;
import com.garsadex.procuratorate.R;

public class ShiftDayHolder extends BaseGridHolder {
    private TextView dayText;
    private ShapeView shiftView;
    private TextView shiftText;
    private ViewGroup shiftContainer;
    private ShapeTextSizeAdjuster shiftHelper;

    public ShiftDayHolder(Context context, View itemView) {
        super(context, itemView);
        dayText = (TextView) itemView.findViewById(R.id.tv_day);
        shiftView = (ShapeView) itemView.findViewById(R.id.sv_shift);
        shiftText = (TextView) itemView.findViewById(R.id.tv_shift);
        shiftContainer = (ViewGroup) itemView.findViewById(R.id.fl_shift);
        shiftHelper = new ShapeTextSizeAdjuster(shiftView, shiftText);
    }

    @Override
    public void bindItem(CellItem item) {
        DayItem dayItem = (DayItem) item;
        dayText.setText(dayItem.getText());
        String shiftName = dayItem.getShiftName();
        // A null or empty shift name hides the badge container and makes its shape transparent. A
        // named shift needs a colour string that Color.parseColor can read, otherwise it throws
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(shiftName)) {
            shiftView.setColor(Color.parseColor(dayItem.getColor()));
            shiftContainer.setVisibility(View.VISIBLE);
        } else {
            shiftView.setColor(Color.TRANSPARENT);
            shiftContainer.setVisibility(View.GONE);
        }
        shiftText.setText(shiftName);
    }
}
