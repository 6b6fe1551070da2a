/*
 * Wire request describing a device. It holds a required INT32 type, raw token bytes, a nested
 * channel message, the bound ids, a PB_AppType enum and a nested PB_AndroidRegInfo message.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 注册设备信息
 */
public final class PB_RegDeviceInfoReq extends Message {
  /**
   * 设备类型
   */
  @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
  public Integer device_type;

  /**
   * 设备Token
   */
  @ProtoField(tag = 2, type = Message.Datatype.BYTES)
  public ByteString device_token;

  /**
   * 推送通道信息
   */
  @ProtoField(tag = 3)
  public PB_ChannelInfo device_channel;

  /**
   * 当前手机绑定的Did和Pid
   */
  @ProtoField(tag = 4, type = Message.Datatype.INT64)
  public Long did;

  /**
   * pid is paired with did at tag 4. Both are optional INT64 values, so either may be absent from
   * a decoded request.
   */
  @ProtoField(tag = 5, type = Message.Datatype.INT64)
  public Long pid;

  /**
   * 应用类型
   */
  @ProtoField(tag = 6, type = Message.Datatype.ENUM)
  public PB_AppType app_type;

  /**
   * android_reg_info
   */
  @ProtoField(tag = 7)
  public PB_AndroidRegInfo android_reg_info;
}
