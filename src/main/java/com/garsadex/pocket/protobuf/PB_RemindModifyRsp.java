/*
 * Response with a required INT32 result and optional INT64 remind_id, syncversion and totalversion
 * fields. It matches PB_RemindCreateRsp tag for tag and type for type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RemindModifyRsp extends Message {
  @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
  public Integer result;

  /**
   * 修改对应的remind_id
   */
  @ProtoField(tag = 2, type = Message.Datatype.INT64)
  public Long remind_id;

  /**
   * 返回生成的新的syncversion
   */
  @ProtoField(tag = 3, type = Message.Datatype.INT64)
  public Long syncversion;

  /**
   * 当前totalversion
   */
  @ProtoField(tag = 4, type = Message.Datatype.INT64)
  public Long totalversion;
}
