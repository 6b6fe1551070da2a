package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * <pre>
 * 请求登录
 * </pre>
 */
public final class PB_AthLoginReq extends Message {

    /**
     * <pre>
     *域名：域名是公有云使用，私有云不使用。一定要是完整域名
     * </pre>
     */
    @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public String domain_name;

    /**
     * <pre>
     *用户登录名
     * </pre>
     */
    @ProtoField(tag = 2, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public String login_account;

    /**
     * <pre>
     *客户端版本号：格式为4位：3.2.1.0  分别代表 主版本号.子版本号.外部版本号.构建版本号.
     * </pre>
     */
    @ProtoField(tag = 3, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public String client_version;

    /**
     * <pre >
     *客户端类型：1 表示Windows电脑、2 表示 安卓手机\Pad \A8 表示iPhone \603 表示iPad \A86 表示 android android基于这种预留
     * </pre>
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer cdt;

    /**
     * <pre>
     *设备did。用于判断是不是属于同一个设备
     * </pre>
     */
    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public Long did;

    /**
     * <pre>输入的验证码,内容是以#分割的三部分:
     *1.服务器的guid
     *2.登录用户的的pid
     *3.用户输入的验证码
     * </pre>
     */
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String unique_code;

    /**
     * <pre>
     *手机名称etc.
     *"iPhone 6 Plus" : iPhone 6 iPhone" : iPhone 5c iPhone" : iPhone 4S iPad" : iPad Air "4s" : iPhone 4s "mini2" : iPad mini "3gs" : iPhone 3gs Samsung" : android
     * </pre>
     */
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String device_info;

    /**
     * <pre>
     * 客户端当前持有的地址库版本号
     * </pre>
     */
    @ProtoField(tag = 8, type = Message.Datatype.INT32)
    public Integer ip_pool_ver;

    /**
     * <pre >
     * android唯一标识，aid或IMEI等，AthLogin接口中如果有此字段，服务器则使用此字段识别设备
     * </pre>
     */
    @ProtoField(tag = 9, type = Message.Datatype.STRING)
    public String android_unique_flag;

    /**
     * <pre>
     *客户端系统类型：
     *android
     *iphone
     *ipad
     *windows
     * </pre>
     */
    @ProtoField(tag = 10, type = Message.Datatype.STRING)
    public String client_system;
}
