package com.garsadex.pocket.IM.activity.discuss;

import com.garsadex.pocket.IM.activity.ImListConverter;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 由讨论组消息生成讨论组列表：每个讨论组一项，取它最新的一条消息，新的在前。
 */
public class DiscussListBuilder {

    public List<ImListVO> build(List<IMGroupChatMessage> messages) {
        List<ImListVO> result = new ArrayList<ImListVO>();
        if (messages == null || messages.isEmpty()) {
            return result;
        }
        List<IMGroupChatMessage> sorted = new ArrayList<IMGroupChatMessage>(messages);
        Collections.sort(sorted, new Comparator<IMGroupChatMessage>() {
            @Override
            public int compare(IMGroupChatMessage lhs, IMGroupChatMessage rhs) {
                if (lhs.orderBy != rhs.orderBy) {
                    return lhs.orderBy > rhs.orderBy ? -1 : 1;
                }
                return 0;
            }
        });
        ImListConverter converter = new ImListConverter();
        Set<Long> seen = new HashSet<Long>();
        for (IMGroupChatMessage msg : sorted) {
            if (msg == null || msg.group == null || msg.from == null || !seen.add(msg.group.serverId)) {
                continue;
            }
            ImListVO vo = converter.toListVO(msg);
            if (vo != null) {
                vo.msgId = msg.msgServerId;
                vo.latestMessageSId = msg.msgServerId;
                result.add(vo);
            }
        }
        return result;
    }
}
