package com.garsadex.pocket.IM.activity.refact;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.vo.GroupMemberStatusVo;
import com.garsadex.pocket.roster.pojo.Group;

import java.util.List;

/**
 * 由群成员的已读位置计算自己发出的消息还有多少人未读
 */
public class GroupChatHelper {

    /**
     * 对列表中自己发出且已发送成功的群消息，统计消息发出时在群里、还没读到它的其他成员人数
     *
     * @return 是否有消息的未读人数变化
     */
    public boolean updateUnreadCounts(List<IMBaseChatMessage> messages, Group group, MoaChatActivity activity) {
        if (messages == null || group == null || activity == null) {
            return false;
        }
        List<GroupMemberStatusVo> statuses = activity.chatVoSender.getStatuses();
        if (statuses.isEmpty()) {
            return false;
        }
        long me = ApplicationUtils.getServerId();
        boolean changed = false;
        for (IMBaseChatMessage m : messages) {
            if (!(m instanceof IMGroupChatMessage) || !m.fromSelf || m.msgServerId <= 0) {
                continue;
            }
            long mid = m.msgServerId;
            int unread = 0;
            for (GroupMemberStatusVo vo : statuses) {
                if (vo.pid == me) {
                    continue;
                }
                boolean member = vo.joinMid <= mid && (vo.exitMid <= 0 || vo.exitMid > mid);
                if (member && vo.readMid < mid) {
                    unread++;
                }
            }
            IMGroupChatMessage mine = (IMGroupChatMessage) m;
            if (mine.unReadMineMsgMemberCount != unread) {
                mine.unReadMineMsgMemberCount = unread;
                changed = true;
            }
        }
        return changed;
    }
}
