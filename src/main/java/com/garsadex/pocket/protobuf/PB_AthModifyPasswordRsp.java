package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * On success the result is 0 and a new ticket replaces the old one. Any nonzero code means no
 * ticket is expected.
 */
public final class PB_AthModifyPasswordRsp extends Message {

    /**
     * <pre>
     *错误码
     *0 修改成功
     *-1000 服务器内部错误
     *-102 protobuf 反序列化失败
     *100002 同原密码
     *100004 查询用户信息失败
     *100005 原密码错误
     *2000 没找到
     *2001 密码长度字节数<0>
     *2002 密码长度>6
     *2003 密码保存成功，清理cache 缓存失败
     * </pre>
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * <pre>
     *修改成功后，服务器在返回登录成功和修改密码成功的同时返回新的ticket
     * </pre>
     */
    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public ByteString ticket;
}
