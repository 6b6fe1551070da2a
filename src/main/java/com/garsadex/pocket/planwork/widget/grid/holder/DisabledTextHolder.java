/*
 * Holder for disabled cells in the editable grid (view type 4). It looks up its text view once
 * and, on each bind, shows the text of the DisabledItem it is given. The cast fails for any other
 * item class.
 */
package com.garsadex.pocket.planwork.widget.grid.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.planwork.widget.grid.item.CellItem;
import com.garsadex.pocket.planwork.widget.grid.item.DisabledItem;
import com.garsadex.procuratorate.R;

public class DisabledTextHolder extends BaseGridHolder {
    private TextView disabledText;

    public DisabledTextHolder(Context context, View itemView) {
        super(context, itemView);
        disabledText = (TextView) itemView.findViewById(R.id.tv_disabled_text);
    }

    @Override
    public void bindItem(CellItem item) {
        DisabledItem disabledItem = (DisabledItem) item;
        disabledText.setText(disabledItem.getText());
    }
}
