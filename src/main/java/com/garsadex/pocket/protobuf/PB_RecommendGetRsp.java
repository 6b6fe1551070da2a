/*
 * Response message holding an INT32 result code, an INT64 balance and one nested PB_RecommendInfo
 * under tag 3, all optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RecommendGetRsp extends Message {
  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public Integer result;

  /**
   * 当前余额
   */
  @ProtoField(tag = 2, type = Message.Datatype.INT64)
  public Long pay;

  @ProtoField(tag = 3)
  public PB_RecommendInfo info;
}
