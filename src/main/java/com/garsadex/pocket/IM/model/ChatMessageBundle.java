/*
 * Holds one batch of chat messages, split into one-to-one user messages and group messages.
 */
package com.garsadex.pocket.IM.model;

import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;

import java.util.List;

public class ChatMessageBundle {
    /**
     * 用户通信消息
     */
    public List<IMUserChatMessage> userMessages;
    
    /**
     * 群组通信消息
     */
    public List<IMGroupChatMessage> groupMessages;
}
