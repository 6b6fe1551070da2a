package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * <pre>
 * 请求登录
 * </pre>
 */
public final class PB_AthAuthCaptchaReq extends Message {

    /**
     * <pre>
     *完整登录账号：[企业的英文名或域名]-[帐户的登录名]
     * </pre>
     */
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String login_account;

    /**
     * <pre>
     *> 验证码
     * </pre>
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String captcha;

    /**
     * <pre>
     *客户端版本号：格式为4位：3.2.1.0  分别代表主版本号.子版本号.外部版本号.构建版本号
     * </pre>
     */
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String client_version;
}
