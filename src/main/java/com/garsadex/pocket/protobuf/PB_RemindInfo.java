package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * remind的信息
 */
public final class PB_RemindInfo extends Message {
  /**
   * remind内容
   */
  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public String content;

  /**
   * 创建时间
   */
  @ProtoField(tag = 2, type = Message.Datatype.INT64)
  public Long create_time;

  /**
   * remind提醒时间
   */
  @ProtoField(tag = 3, type = Message.Datatype.INT64)
  public Long remind_time;

  /**
   * 完成时间
   */
  @ProtoField(tag = 4, type = Message.Datatype.INT64)
  public Long finish_time;

  /**
   * remind状态
   */
  @ProtoField(tag = 5, type = Message.Datatype.ENUM)
  public PB_RemindState RemindState;

  /**
   * remind循环周期
   */
  @ProtoField(tag = 6, type = Message.Datatype.ENUM)
  public PB_CycleType cycle;

  /**
   * 版本号
   */
  @ProtoField(tag = 7, type = Message.Datatype.INT64)
  public Long syncversion;

  /**
   * 用户pid
   */
  @ProtoField(tag = 8, type = Message.Datatype.INT64)
  public Long pid;

  /**
   * 新建填空的remind_id
   */
  @ProtoField(tag = 9, type = Message.Datatype.INT64)
  public Long remind_id;
}
