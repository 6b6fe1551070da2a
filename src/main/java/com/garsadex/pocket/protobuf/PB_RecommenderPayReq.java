/*
 * Request message sending a pid, a name, an INT64 pay amount and a note. None of its four fields
 * is marked required.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RecommenderPayReq extends Message {
  @ProtoField(tag = 1, type = Message.Datatype.INT64)
  public Long pid;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public String name;

  @ProtoField(tag = 3, type = Message.Datatype.INT64)
  public Long pay;

  /**
   * 备注
   */
  @ProtoField(tag = 4, type = Message.Datatype.STRING)
  public String note;
}
