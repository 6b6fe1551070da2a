/*
 * A Wire message with a did, pid and gid, a repeated PB_PersonGroupInfo list and an embedded
 * PB_PersonGroupInfoContral; none of these fields is labeled REQUIRED, so each scalar or nested
 * field may be null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetAssociateReq extends Message
{
  @ProtoField(tag=1, type=Datatype.INT64)
  public Long did;

  @ProtoField(tag=2, type=Datatype.INT64)
  public Long pid;

  @ProtoField(tag=3, type=Datatype.INT64)
  public Long gid;

  @ProtoField(label=Label.REPEATED, tag=4)
  public List<PB_PersonGroupInfo> pgis;

  @ProtoField(tag=5)
  public PB_PersonGroupInfoContral pgic;
}
