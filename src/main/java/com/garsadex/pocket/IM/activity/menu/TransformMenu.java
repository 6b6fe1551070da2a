/*
 * Long-press menu with forward and multi-select items. Index 0 forwards through the base
 * forwardMessage, and index 1 starts multi-select with the pressed message selected.
 */
package com.garsadex.pocket.IM.activity.menu;

import com.garsadex.pocket.IM.activity.refact.AbsChatActivity;
import com.garsadex.procuratorate.R;

/**
 * 转发菜单
 */
public class TransformMenu extends ChatMenuBase {

    public TransformMenu(AbsChatActivity activity) {
        super(activity);
    }

    @Override
    protected void buildItems() {
        // The order of these labels defines the indexes handled in onMenuSelected.
        items = new String[]{activity.getResources().getString(R.string.transform),
                activity.getResources().getString(R.string.more_longclick)};
    }

    @Override
    protected void onMenuSelected(int itemIndex, int position) {
        switch (itemIndex) {
            case 0:
                forwardMessage(position);
                break;
            case 1:
                startEdit(position);
                break;
            default:
                break;
        }
    }

}
