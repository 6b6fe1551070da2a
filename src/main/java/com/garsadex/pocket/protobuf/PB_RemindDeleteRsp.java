/*
 * Response with a required INT32 result, the remind_id and an optional totalversion. Unlike the
 * create and modify responses, it has no syncversion field.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RemindDeleteRsp extends Message {
  /**
   * 删除操作结果
   */
  @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
  public Integer result;

  /**
   * 参数删除项
   */
  @ProtoField(tag = 2, type = Message.Datatype.INT64)
  public Long remind_id;

  /**
   * 删除后当前最新版本号
   */
  @ProtoField(tag = 3, type = Message.Datatype.INT64)
  public Long totalversion;
}
