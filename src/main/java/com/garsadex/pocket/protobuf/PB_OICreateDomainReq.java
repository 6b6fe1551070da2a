/*
 * Domain creation request with the required dname, account and password, plus an optional did and
 * username.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OICreateDomainReq extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public String dname;
    // 域名
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long did;
    // 域id
    @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public String account;
    // 用户帐号

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String username; // 用户名称

    /**
     * Carried as a plain STRING field, so the value sits in the encoded message exactly as given.
     */
    @ProtoField(tag = 5, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public String password; // 用户密码
}
