/*
 * A Wire message carrying an INT32 result and two repeated lists: PB_GetGimPersonRsp under tag 2
 * and PB_GetGimGroupRsp under tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetGroupInnerMemberRsp extends Message
{
  @ProtoField(tag=1, type=Datatype.INT32)
  public Integer result;

  @ProtoField(label=Label.REPEATED, tag=2)
  public List<PB_GetGimPersonRsp> gmprsps;

  @ProtoField(label=Label.REPEATED, tag=3)
  public List<PB_GetGimGroupRsp> gmgrsps;
}
