/*
 * A Wire message with did, a PB_RstGGMOpType op and repeated PB_InnerPerson and PB_InnerGroup
 * lists, none of them labeled REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetGroupInnerMemberReq extends Message
{
  @ProtoField(tag=1, type=Datatype.INT64)
  public Long did;

  /**
   * gid is the one field labeled REQUIRED, so the schema expects it in every encoded message.
   */
  @ProtoField(tag=2, type=Datatype.INT64, label=Label.REQUIRED)
  public Long gid;

  @ProtoField(tag=3, type=Datatype.ENUM)
  public PB_RstGGMOpType op;

  @ProtoField(label=Label.REPEATED, tag=4)
  public List<PB_InnerPerson> persons;

  @ProtoField(label=Label.REPEATED, tag=5)
  public List<PB_InnerGroup> groups;
}
