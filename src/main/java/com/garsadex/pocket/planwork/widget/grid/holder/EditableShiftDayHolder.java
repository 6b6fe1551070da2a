/*
 * Day cell holder for the editable grid that shows the day text, a coloured shift badge and the
 * cell's selection state. Views are found once in the constructor. bindItem rewrites every shown
 * property on each call because RecyclerView reuses holders across days.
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

public class EditableShiftDayHolder extends BaseGridHolder {
    private TextView dayText;
    private ShapeView shiftView;
    private TextView shiftText;
    private ViewGroup shiftContainer;
    private ShapeTextSizeAdjuster shiftHelper;

    public EditableShiftDayHolder(Context context, View itemView) {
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
        // An empty or null shift name hides the whole badge container and clears its colour.
        // Otherwise getColor must return a string that Color.parseColor accepts, or it throws
        // IllegalArgumentException.
        if (!TextUtils.isEmpty(shiftName)) {
            shiftView.setColor(Color.parseColor(dayItem.getColor()));
            shiftContainer.setVisibility(View.VISIBLE);
        } else {
            shiftView.setColor(Color.TRANSPARENT);
            shiftContainer.setVisibility(View.GONE);
        }
        shiftText.setText(shiftName);
        // Selection is set on every bind, so a reused holder never keeps the previous day's
        // highlight.
        itemView.setSelected(dayItem.isSelected());
    }
}
