package com.garsadex.pocket.IM.model;

import com.garsadex.pocket.IM.pojo.IMUserChatMessage;

/**
 * 请求发送user消息
 *
 */
public class ImPostUserMsgReq extends ImPostMsgReq {
    /**
     * 用户消息
     */
    public IMUserChatMessage msg;
    
}
