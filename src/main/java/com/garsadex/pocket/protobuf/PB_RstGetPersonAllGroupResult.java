/*
 * A Wire message holding an op, a gid and an embedded PB_Group.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetPersonAllGroupResult extends Message
{
  /**
   * op is labeled REQUIRED, while gid and group are optional and may be null.
   */
  @ProtoField(tag=1, type=Datatype.ENUM, label=Label.REQUIRED)
  public PB_RstOpType op;

  @ProtoField(tag=2, type=Datatype.INT64)
  public Long gid;
  
  @ProtoField(tag=3)
  public PB_Group group;
}
