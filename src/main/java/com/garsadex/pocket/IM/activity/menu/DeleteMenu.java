/*
 * Long-press menu with a single delete item. Choosing it removes the message from its local table,
 * picked by the message's class, and then from the chat adapter so the list updates.
 */
package com.garsadex.pocket.IM.activity.menu;

import com.garsadex.pocket.IM.activity.refact.AbsChatActivity;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;

/**
 * 删除菜单
 */
public class DeleteMenu extends ChatMenuBase {

    public DeleteMenu(AbsChatActivity activity) {
        super(activity);
    }

    @Override
    protected void buildItems() {
        super.buildItems();
        items = new String[]{activity.getResources().getString(R.string.delete)};
    }

    @Override
    protected void onMenuSelected(int itemIndex, int position) {
        switch (itemIndex) {
            case 0:
                removeMessage(position);
                break;
            default:
                break;
        }
    }

    private void removeMessage(int position) {
        try {
            // User messages are deleted through IMUserMessageDaoImpl and group messages through
            // GroupChatMessageDaoImpl, each by id. Any other class skips the database and is only
            // removed from the adapter.
            IMBaseChatMessage message = (IMBaseChatMessage) activity.getAdapter().getItem(position);
            if (message instanceof IMUserChatMessage) {
                IMUserChatMessage userMessage = (IMUserChatMessage) message;
                IMUserMessageDaoImpl.INSTANCE.deleteById(userMessage.getId());
            } else if (message instanceof IMGroupChatMessage) {
                IMGroupChatMessage groupMessage = (IMGroupChatMessage) message;
                GroupChatMessageDaoImpl.instance.deleteMessageById(groupMessage.getId());
            }
            activity.getAdapter().removeMessage(message);
        } catch (SQLException e) {
            AppLogger.error("exception", e);
        }
    }

}
