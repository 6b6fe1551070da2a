/*
 * Request carrying a required JSON string and a required INT32 v giving the operation type, so one
 * message shape serves several operations.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ReimburseReq extends Message {
  /**
   * 请求的json字符串
   */
  @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.STRING)
  public String req_data;

  /**
   * 请求操作类型
   */
  @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.INT32)
  public Integer v;
}
