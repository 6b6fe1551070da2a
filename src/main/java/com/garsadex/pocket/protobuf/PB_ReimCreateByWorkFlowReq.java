/*
 * Request wrapping one required string of JSON. The message gives that text no structure of its
 * own.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ReimCreateByWorkFlowReq extends Message {
  /**
   * 请求的json字符串
   */
  @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.STRING)
  public String req_data;
}
