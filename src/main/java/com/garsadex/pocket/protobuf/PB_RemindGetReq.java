/*
 * Request sending a repeated list of PB_RemindInfo entries, each with its own syncversion field,
 * together with an optional pid and an INT64 totalversion.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RemindGetReq extends Message {
  /**
   * remind获取队列
   */
  @ProtoField(label = Message.Label.REPEATED, tag = 1)
  public List<PB_RemindInfo> remind_infos;

  /**
   * 用户pid
   */
  @ProtoField(tag = 2, type = Message.Datatype.INT64)
  public Long pid;

  /**
   * 当前总版本号
   */
  @ProtoField(tag = 3, type = Message.Datatype.INT64)
  public Long totalversion;
}
