/*
 * A Wire message with did, start_pid, count, a PB_PidType ptype enum and an embedded
 * PB_PersonContral under tags 1 to 5; fields left null are not written.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetAllPersonReq extends Message
{
  @ProtoField(tag=1, type=Datatype.INT64)
  public Long did;

  @ProtoField(tag=2, type=Datatype.INT64)
  public Long start_pid;

  @ProtoField(tag=3, type=Datatype.INT32)
  public Integer count;

  @ProtoField(tag=4, type=Datatype.ENUM)
  public PB_PidType ptype;

  @ProtoField(tag=5)
  public PB_PersonContral pc;
}
