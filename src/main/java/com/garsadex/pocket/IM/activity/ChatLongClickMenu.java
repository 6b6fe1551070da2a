/*
 * Builds the long-press menu for a chat message and runs the entry the user picks. buildItems
 * chooses the labels from the group type before the base class takes over. onMenuSelected maps a
 * position back to an action with the same group checks, so the two methods must change together.
 */
package com.garsadex.pocket.IM.activity;

import com.garsadex.pocket.IM.activity.menu.ChatMenuBase;
import com.garsadex.pocket.IM.activity.refact.AbsChatActivity;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.procuratorate.R;

public class ChatLongClickMenu extends ChatMenuBase{

    public ChatLongClickMenu(AbsChatActivity activity) {
        super(activity);
    }


    @Override
    protected void buildItems() {
        // Job-related groups, plain IM groups and chats without a group get two entries: forward
        // and more. Every other group type gets a notepad entry in the middle.
        if (group != null && group.type == GroupType.JOB_RELATED) {
            items = new String[] {
                    activity.getResources().getString(R.string.transform),
                    activity.getResources().getString(R.string.more_longclick)
            };
        } else if (group != null && group.type != GroupType.IM_GROUP) {
            items = new String[] {
                    activity.getResources().getString(R.string.transform),
                    activity.getResources().getString(R.string.notepad),
                    activity.getResources().getString(R.string.more_longclick)
            };
        } else {
            items = new String[] {
                    activity.getResources().getString(R.string.transform),
                    activity.getResources().getString(R.string.more_longclick)
            };
        }
        super.buildItems();
    }

    @Override
    protected void onMenuSelected(int pos, int menupos) {
        switch (pos) {
            case 0:
                forwardMessage(menupos);
                break;
            case 1:
                // Position 1 is notepad only in the three-entry menu. In the two-entry menus it is
                // "more", which starts editing. Position 2 exists only in the three-entry menu.
                if (group != null && group.type == GroupType.JOB_RELATED) {
                    startEdit(menupos);
                } else if (group != null && group.type != GroupType.IM_GROUP) {
                    shareMessage(menupos);
                } else {
                    startEdit(menupos);
                }
                break;
            case 2:
                startEdit(menupos);
                break;
            default:
                break;
        }
    }
}
