package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Same fields as PB_AthAuthCaptchaRsp, but is_private_cloud is tag 12 and tag 11 is not used. Keep
 * each tag as declared, or the peer decodes the wrong field.
 */
public final class PB_AthAuthRsp extends Message {

    /**
     * <pre>
     *请求结果：
     *-1000 服务器内部错误
    -100 访问太频繁
     *
    100 用户账号不存在
    101 帐号未激活
    102 用户id错误
    103 用户名密码错误
     *
    200 获取域信息失败
    201 域信息不完整
    202 域不存在
    203 域被删除
    204 域被限制
    205 企业名和企业短名称(不区分大小写)不能成对对应，要成对对应才能够登录
     *
    206 套餐失效
    207 套餐设备不足
     *
    208 获取pids 失败
    209 读取web 信息失败
    210 web服务器不存在
    211 web服务器状态不正常
     *
    212 获取域的验证策略失败
     *
    10000 登录成功
     * </pre>
     */
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    /**
     * <pre>
     *设备id，登录后才确定下来的用户.传给客户端，用于后续操作（例如重启等）的判断
     * </pre>
     */
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long did;

    /**
     * <pre>
     *用户的pid。传给客户端，用于框架识别当前登录用户
     * </pre>
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long pid;

    /**
     * <pre>
     *安全ticket。传给客户端，用于后续事务的身份验证。格式为UUID。
     * </pre>
     */
    @ProtoField(tag = 4, type = Message.Datatype.BYTES)
    public ByteString ticket;

    /**
     * <pre>
     *网关状态
     * </pre>
     */
    @ProtoField(tag = 5, type = Message.Datatype.ENUM)
    public PB_AthWebStatus web_status;

    /**
     * <pre>
     *域的内部名称
     * </pre>
     */
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String domain_name;

    /**
     * <pre >
     *帐户类型，参见PB_PidType
     * </pre>
     */
    @ProtoField(tag = 7, type = Message.Datatype.ENUM)
    public PB_PidType ptype;

    /**
     * <pre>
     * 服务器时间
     * </pre>
     */
    @ProtoField(tag = 8, type = Message.Datatype.INT64)
    public Long server_time;

    /**
     * <pre>
     * 签到状态
     * </pre>
     */
    @ProtoField(tag = 9, type = Message.Datatype.UINT32)
    public Integer sheet_status;

    /**
     * <pre>
     *当前可用的IP列表
     * </pre>
     */
    @ProtoField(tag = 10, label = Message.Label.REPEATED, type = Message.Datatype.STRING)
    public List<String> ips;

    /**
     * 判断是否是私有云用户
     * 1:是私有云用户 0:不是私有云用户
     */
    @ProtoField(tag = 12, type = Message.Datatype.INT32)
    public Integer is_private_cloud;
}
