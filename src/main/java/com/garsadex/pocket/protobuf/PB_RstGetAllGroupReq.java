/*
 * A Wire protobuf message with five optional fields, each encoded under its tag number: did,
 * start_gid, count, a gtype enum and an embedded gc message.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetAllGroupReq extends Message
{
  @ProtoField(tag=1, type=Datatype.INT64)
  public Long did;

  @ProtoField(tag=2, type=Datatype.INT64)
  public Long start_gid;

  @ProtoField(tag=3, type=Datatype.INT32)
  public Integer count;

  @ProtoField(tag=4, type=Datatype.ENUM)
  public PB_GroupType gtype;

  @ProtoField(tag=5)
  public PB_GroupContral gc;
}
