package com.garsadex.pocket.IM.request;

import com.garsadex.pocket.IM.model.ImPostUserMsgReq;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;

/** 要发送(或重发)的单聊消息 */
public class UserChatRequest {

    public IMUserChatMessage message;

    public UserChatRequest() {
    }

    public UserChatRequest(IMUserChatMessage message) {
        this.message = message;
    }

    /** 发送协议用的请求 */
    public ImPostUserMsgReq toPostRequest() {
        ImPostUserMsgReq req = new ImPostUserMsgReq();
        req.msg = message;
        req.sequence = 0L;
        return req;
    }
}
