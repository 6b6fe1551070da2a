/*
 * Long-press menu with a single forward item. Choosing it forwards the pressed message through the
 * base forwardMessage, and any other index is ignored.
 */
package com.garsadex.pocket.IM.activity.menu;

import com.garsadex.pocket.IM.activity.refact.AbsChatActivity;
import com.garsadex.procuratorate.R;

/**
 * 仅转发菜单
 */
public class TransformOnlyMenu extends ChatMenuBase {

    public TransformOnlyMenu(AbsChatActivity activity) {
        super(activity);
    }

    @Override
    protected void buildItems() {
        super.buildItems();
        // super.buildItems does nothing, so items holds only the forward label.
        items = new String[]{activity.getResources().getString(R.string.transform)};
    }

    @Override
    protected void onMenuSelected(int itemIndex, int position) {
        switch (itemIndex) {
            case 0:
                forwardMessage(position);
                break;
            default:
                break;
        }
    }

}
