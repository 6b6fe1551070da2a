package com.garsadex.pocket.IM.request;

import com.garsadex.pocket.IM.model.ImPostGroupMsgReq;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;

/** 要发送(或重发)的群聊消息 */
public class GroupChatRequest {

    public IMGroupChatMessage message;

    public GroupChatRequest() {
    }

    public GroupChatRequest(IMGroupChatMessage message) {
        this.message = message;
    }

    /** 发送协议用的请求 */
    public ImPostGroupMsgReq toPostRequest() {
        ImPostGroupMsgReq req = new ImPostGroupMsgReq();
        req.msg = message;
        return req;
    }
}
