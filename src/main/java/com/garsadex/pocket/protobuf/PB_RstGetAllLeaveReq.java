/*
 * A Wire message with did, start_id and count, plus a PB_PersonContral under tag 4 that is encoded
 * as an embedded message.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetAllLeaveReq extends Message
{
  @ProtoField(tag=1, type=Datatype.INT64)
  public Long did;

  @ProtoField(tag=2, type=Datatype.INT64)
  public Long start_id;

  @ProtoField(tag=3, type=Datatype.INT32)
  public Integer count;

  @ProtoField(tag=4)
  public PB_PersonContral pc;
}
