/*
 * Response with a required INT32 result and optional INT64 remind_id, syncversion and totalversion
 * fields. Its tags and types match PB_RemindModifyRsp exactly, so bytes of either message decode
 * as the other.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RemindCreateRsp extends Message {
  @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
  public Integer result;

  /**
   * 生成的remind_id，新的同步版本号
   */
  @ProtoField(tag = 2, type = Message.Datatype.INT64)
  public Long remind_id;

  @ProtoField(tag = 3, type = Message.Datatype.INT64)
  public Long syncversion;

  @ProtoField(tag = 4, type = Message.Datatype.INT64)
  public Long totalversion;
}
