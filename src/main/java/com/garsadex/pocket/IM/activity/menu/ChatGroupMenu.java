/*
 * Long-press menu for group chats whose items depend on the group's type. buildItems picks one of
 * three label lists from activity.getGroup(). onMenuSelected reads the same type from the group
 * field to decide what index 2 means, so the two methods must be changed together.
 */
package com.garsadex.pocket.IM.activity.menu;

import com.garsadex.pocket.IM.activity.refact.AbsChatActivity;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.procuratorate.R;

/**
 * 群组菜单
 */
public class ChatGroupMenu extends ChatMenuBase {

    public ChatGroupMenu(AbsChatActivity activity) {
        super(activity);
    }

    @Override
    protected void buildItems() {
        Group group = activity.getGroup();
        // The JOB_RELATED test comes first, so those groups get the three-item list without
        // notepad. A null group falls through to the final branch.
        if (group != null && group.type == GroupType.JOB_RELATED) {
            items = new String[]{activity.getResources().getString(R.string.copy),
                    activity.getResources().getString(R.string.transform),
                    activity.getResources().getString(R.string.more_longclick)};
        } else if (group != null && group.type != GroupType.IM_GROUP) {
            items = new String[]{activity.getResources().getString(R.string.copy),
                    activity.getResources().getString(R.string.transform),
                    activity.getResources().getString(R.string.notepad),
                    activity.getResources().getString(R.string.more_longclick)};
        } else {
            items = new String[]{activity.getResources().getString(R.string.copy),
                    activity.getResources().getString(R.string.transform),
                    activity.getResources().getString(R.string.more_longclick)};
        }

    }

    @Override
    protected void onMenuSelected(int itemIndex, int position) {
        switch (itemIndex) {
            case 0:
                copyMessage(position);
                break;
            case 1:
                forwardMessage(position);
                break;
            case 2:
                // Index 2 is the last item, more, in both three-item lists, but notepad in the
                // four-item list. So it starts multi-select in the first and last branches and
                // shares to a note only in the middle one.
                if (group != null && group.type == GroupType.JOB_RELATED) {
                    startEdit(position);
                } else if (group != null && group.type != GroupType.IM_GROUP) {
                    shareMessage(position);
                } else {
                    startEdit(position);
                }
                break;
            // Only the four-item list, with more in last place, can produce index 3.
            case 3:
                startEdit(position);
                break;
            default:
                break;
        }
    }

}
