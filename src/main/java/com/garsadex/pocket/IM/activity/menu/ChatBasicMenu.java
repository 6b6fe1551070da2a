/*
 * Long-press menu with copy and multi-select items. buildItems fills the two labels, and
 * onMenuSelected maps the tapped index to the matching action in the base class.
 */
package com.garsadex.pocket.IM.activity.menu;

import com.garsadex.pocket.IM.activity.refact.AbsChatActivity;
import com.garsadex.procuratorate.R;

/**
 * 基本菜单
 */
public class ChatBasicMenu extends ChatMenuBase {

    public ChatBasicMenu(AbsChatActivity activity) {
        super(activity);
    }

    @Override
    protected void buildItems() {
        items = new String[]{activity.getResources().getString(R.string.copy),
                activity.getResources().getString(R.string.more_longclick)};
    }

    @Override
    protected void onMenuSelected(int itemIndex, int position) {
        // Indexes follow the order of items: 0 copies the message, and 1 enters multi-select edit
        // mode with the pressed message selected.
        switch (itemIndex) {
            case 0:
                copyMessage(position);
                break;
            case 1:
                startEdit(position);
                break;
            default:
                break;
        }
    }

}
