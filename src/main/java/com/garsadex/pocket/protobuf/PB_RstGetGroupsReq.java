/*
 * A Wire message with a did, a repeated PB_Group list and an embedded PB_GroupContral under tags 1
 * through 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetGroupsReq extends Message
{
  @ProtoField(tag=1, type=Datatype.INT64)
  public Long did;

  @ProtoField(label=Label.REPEATED, tag=2)
  public List<PB_Group> groups;

  @ProtoField(tag=3)
  public PB_GroupContral gc;
}
