/*
 * Response with the same two fields, tags and types as PB_ReimCreateByWorkFlowRsp: an INT32 result
 * and a JSON string.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ReimburseRsp extends Message {
  /**
   * 结果
   */
  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public Integer result;

  /**
   * 返回的json字符串
   */
  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public String resp_data;
}
