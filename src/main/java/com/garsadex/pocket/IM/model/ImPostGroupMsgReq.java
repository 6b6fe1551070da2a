/*
 * Request to send a group message: the inherited sequence plus the message. toString shows only
 * the message.
 */
package com.garsadex.pocket.IM.model;

import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;

public class ImPostGroupMsgReq extends ImPostMsgReq {
    /**
     * 消息
     */
    public IMGroupChatMessage msg;
    
    @Override
    public String toString() {
        return "IMPostGroupMsgReq [msg=" + msg + "]";
    }
}
