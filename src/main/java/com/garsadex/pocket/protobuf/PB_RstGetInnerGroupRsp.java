/*
 * A Wire message carrying an INT32 result, an INT64 gid and an embedded PB_InnerGroup, none of
 * them labeled REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetInnerGroupRsp extends Message
{
  @ProtoField(tag=1, type=Datatype.INT32)
  public Integer result;

  @ProtoField(tag=2, type=Datatype.INT64)
  public Long gid;

  @ProtoField(tag=3)
  public PB_InnerGroup group;
}
