package com.garsadex.pocket.roster.net;

/**
 * 公众号消息请求，以 JSON 发送：type 为消息种类（NetPublicAccountMsgType 的序号），msg_type 为内容类型。
 */
public class PublicAccountSendMsgReq {
    public int type;
    public int msg_type;
}
