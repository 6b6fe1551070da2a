/*
 * Request message whose only field is an optional INT32 version under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RecommendGetReq extends Message {
  /**
   * 版本号
   */
  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public Integer version;
}
