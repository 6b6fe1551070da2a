package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * <pre>
 * 响应请求
 * </pre>
 */
public final class PB_AthLoginRsp extends Message {

    /**
     * <pre >
     *客户端请求的结果（错误主要用于调试开发和日志）：
     *由于客户端不能下载到服务器的 wrdbus_error.ini 文件，所以客户端不能显示错误信息字串。主要让客户端知道请求是不是成功，而不显示给用户。
     *
     *公有、高级私有同时有：
    -1000 服务器内部错误
    -102 protobuf 反序列化失败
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
     *服务器端版本号：格式为4位：3.2.1.0  分别代表 主版本号.子版本号.外部版本号.构建版本号
     * </pre>
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String server_version;

    /**
     * <pre>
     *验证码加密种子。
     * </pre>
     */
    @ProtoField(tag = 3, type = Message.Datatype.BYTES)
    public ByteString auth_seed;

    /**
     * <pre>
     *验证码加密算法，参见PB_AthAlgorithm
     * </pre>
     */
    @ProtoField(tag = 4, type = Message.Datatype.ENUM)
    public PB_AthAlgorithm auth_algo;

    /**
     * <pre>
     *最新客户版本号
     * </pre>
     */
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String latest_client_ver;

    /**
     * <pre >
     *版本升级地址
     * </pre>
     */
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String update_url;

    /**
     * <pre>
     *版本升级信息
     * </pre>
     */
    @ProtoField(tag = 7, label = Message.Label.REPEATED, type = Message.Datatype.STRING)
    public List<String> update_info;

    /**
     * <pre>
     *当前可用的ip 列表
     * </pre>
     */
    @ProtoField(tag = 8, label = Message.Label.REPEATED, type = Message.Datatype.STRING)
    public List<String> ips;

    /**
     * <pre>
     * 服务器给出的升级策略，参见PB_UpdateInfo
     * </pre>
     */
    @ProtoField(tag = 9, type = Message.Datatype.INT32)
    public Integer update_type;

    /**
     * <pre>
     * 如果地址库有更新，服务器返回给客户端，供客户端更新
     * </pre>
     */
    @ProtoField(tag = 10)
    public PB_EntryIpPool ip_pool;

    /**
     * <pre>
     * 是否需要验证码 ,1:需要  0:不需要
     * </pre>
     */
    @ProtoField(tag = 11, type = Message.Datatype.INT32)
    public Integer need_captcha;
}
