/*
 * Holder for disabled cells in the read-only grid (view type 4 of PlanGridAdapter), using the
 * linked-disabled layout. It shows the DisabledItem's text and throws on any other item class.
 */
package com.garsadex.pocket.planwork.widget.grid.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.planwork.widget.grid.item.CellItem;
import com.garsadex.pocket.planwork.widget.grid.item.DisabledItem;
import com.garsadex.procuratorate.R;

public class LinkedDisabledHolder extends BaseGridHolder {
    private TextView disabledText;

    public LinkedDisabledHolder(Context context, View itemView) {
        super(context, itemView);
        disabledText = (TextView) itemView.findViewById(R.id.tv_disabled_text);
    }

    @Override
    public void bindItem(CellItem item) {
        DisabledItem disabledItem = (DisabledItem) item;
        disabledText.setText(disabledItem.getText());
    }
}
