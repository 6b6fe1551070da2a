/*
 * A Wire message pairing a PB_RstOpType op with a pid, a gid and an embedded PB_PersonGroupInfo.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetAssociateResult extends Message
{
  /**
   * op is the only field here labeled REQUIRED; the other three are optional.
   */
  @ProtoField(tag=1, type=Datatype.ENUM, label=Label.REQUIRED)
  public PB_RstOpType op;

  @ProtoField(tag=2, type=Datatype.INT64)
  public Long pid;

  @ProtoField(tag=3, type=Datatype.INT64)
  public Long gid;

  @ProtoField(tag=4)
  public PB_PersonGroupInfo pgi;
}
