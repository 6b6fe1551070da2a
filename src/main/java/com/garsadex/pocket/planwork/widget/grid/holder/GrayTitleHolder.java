/*
 * Holder for gray title cells (view type 5 in PlanGridAdapter). The title text view is found once
 * and set from the GrayTitleItem on each bind; any other item class fails the cast.
 */
package com.garsadex.pocket.planwork.widget.grid.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.planwork.widget.grid.item.CellItem;
import com.garsadex.pocket.planwork.widget.grid.item.GrayTitleItem;
import com.garsadex.procuratorate.R;

public class GrayTitleHolder extends BaseGridHolder {

    private TextView titleText;

    public GrayTitleHolder(Context context, View itemView) {
        super(context, itemView);
        titleText = (TextView) itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void bindItem(CellItem item) {
        GrayTitleItem grayTitleItem = (GrayTitleItem) item;
        titleText.setText(grayTitleItem.getText());
    }
}
