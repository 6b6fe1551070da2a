/*
 * Request naming one remind by a required INT64 id, so only one id fits in each request.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RemindDeleteReq extends Message {
  /**
   * 希望删除的remind_id
   */
  @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT64)
  public Long remind_id;
}
