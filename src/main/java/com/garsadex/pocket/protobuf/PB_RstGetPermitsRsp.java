/*
 * A Wire message carrying an INT32 result, a repeated PB_RstPermit list and an INT32 version,
 * typed like the version in PB_RstGetPermitsReq.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetPermitsRsp extends Message
{
  @ProtoField(tag=1, type=Datatype.INT32)
  public Integer result;

  @ProtoField(label=Label.REPEATED, tag=2)
  public List<PB_RstPermit> permits;

  @ProtoField(tag=3, type=Datatype.INT32)
  public Integer version;
}
