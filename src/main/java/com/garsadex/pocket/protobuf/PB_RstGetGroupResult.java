/*
 * A Wire message holding one INT32 result, an INT64 gid and an embedded PB_Group; none is labeled
 * REQUIRED, so each may be null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetGroupResult extends Message
{
  @ProtoField(tag=1, type=Datatype.INT32)
  public Integer result;

  @ProtoField(tag=2, type=Datatype.INT64)
  public Long gid;

  @ProtoField(tag=3)
  public PB_Group group;
}
