package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Zero means success. Other codes come straight from the web reply.
 */
public final class PB_AthLogoutRsp extends Message {

    /**
     * <pre>
     *结果：
     *0 成功
     *根据向 web 发送消息的返回直接判断
     *-1000 服务器内部错误
     *-102 protobuf 反序列化失败
     *
     *100 用户不存在
     *103 用户密码错误
     *
     *200 获取域信息失败
     *201 域信息不完整
     *202 域不存在
     *
     *
     *-104 发送处理消息失败
     *-105 发送超时
     *-106 接收消息失败
     * </pre>
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;
}
