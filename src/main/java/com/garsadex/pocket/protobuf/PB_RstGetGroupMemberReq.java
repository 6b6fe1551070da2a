/*
 * A Wire message with did, a PB_RstGGMOpType op, repeated PB_Person and PB_Group lists, and
 * embedded PB_PersonContral and PB_GroupContral messages.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetGroupMemberReq extends Message
{
  @ProtoField(tag=1, type=Datatype.INT64)
  public Long did;

  /**
   * gid is labeled REQUIRED, unlike the six other fields; the layout mirrors
   * PB_RstGetGroupInnerMemberReq with two control fields added.
   */
  @ProtoField(tag=2, type=Datatype.INT64, label=Label.REQUIRED)
  public Long gid;

  @ProtoField(tag=3, type=Datatype.ENUM)
  public PB_RstGGMOpType op;

  @ProtoField(label=Label.REPEATED, tag=4)
  public List<PB_Person> persons;

  @ProtoField(label=Label.REPEATED, tag=5)
  public List<PB_Group> groups;

  @ProtoField(tag=6)
  public PB_PersonContral pc;

  @ProtoField(tag=7)
  public PB_GroupContral gc;
}
