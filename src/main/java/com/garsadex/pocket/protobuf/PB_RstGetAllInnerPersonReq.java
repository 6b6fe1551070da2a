/*
 * A Wire message with did, start_pid, count and a PB_PidType ptype enum; changing a tag number
 * stops peers that use the old tag from decoding that field.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetAllInnerPersonReq extends Message
{
  @ProtoField(tag=1, type=Datatype.INT64)
  public Long did;

  @ProtoField(tag=2, type=Datatype.INT64)
  public Long start_pid;

  @ProtoField(tag=3, type=Datatype.INT32)
  public Integer count;

  @ProtoField(tag=4, type=Datatype.ENUM)
  public PB_PidType ptype;
}
