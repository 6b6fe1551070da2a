/*
 * Holder for header cells (view type 1 in both adapters). The title text view is found once and
 * filled from the HeaderCellItem on each bind; any other item class fails the cast.
 */
package com.garsadex.pocket.planwork.widget.grid.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.planwork.widget.grid.item.CellItem;
import com.garsadex.pocket.planwork.widget.grid.item.HeaderCellItem;
import com.garsadex.procuratorate.R;

public class TitleHolder extends BaseGridHolder {
    private TextView titleText;

    public TitleHolder(Context context, View itemView) {
        super(context, itemView);
        titleText = (TextView) itemView.findViewById(R.id.tv_title);
    }

    @Override
    public void bindItem(CellItem item) {
        HeaderCellItem headerCellItem = (HeaderCellItem) item;
        titleText.setText(headerCellItem.getText());
    }
}
