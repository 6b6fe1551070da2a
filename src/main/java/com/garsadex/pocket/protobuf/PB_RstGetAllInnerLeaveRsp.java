/*
 * A Wire message carrying an INT32 result, a repeated PB_InnerPerson list named persons, and INT64
 * total and next_id fields under tags 1 through 4.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetAllInnerLeaveRsp extends Message
{
  @ProtoField(tag=1, type=Datatype.INT32)
  public Integer result;

  @ProtoField(label=Label.REPEATED, tag=2)
  public List<PB_InnerPerson> persons;

  @ProtoField(tag=3, type=Datatype.INT64)
  public Long total;

  @ProtoField(tag=4, type=Datatype.INT64)
  public Long next_id;
}
