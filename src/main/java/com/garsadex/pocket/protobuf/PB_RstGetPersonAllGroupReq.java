/*
 * A Wire message with did and pid, a PB_GroupType gtype enum, a repeated PB_Group list and an
 * embedded PB_GroupContral under tags 1 through 5.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetPersonAllGroupReq extends Message
{
  @ProtoField(tag=1, type=Datatype.INT64)
  public Long did;

  @ProtoField(tag=2, type=Datatype.INT64)
  public Long pid;

  @ProtoField(tag=3, type=Datatype.ENUM)
  public PB_GroupType gtype;

  @ProtoField(label=Label.REPEATED, tag=4)
  public List<PB_Group> groups;

  @ProtoField(tag=5)
  public PB_GroupContral gc;
}
