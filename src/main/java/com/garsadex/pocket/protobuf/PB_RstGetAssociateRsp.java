/*
 * A Wire message holding an INT32 result and a repeated list of PB_RstGetAssociateResult entries,
 * each of which carries its own op.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetAssociateRsp extends Message
{
  @ProtoField(tag=1, type=Datatype.INT32)
  public Integer result;

  @ProtoField(label=Label.REPEATED, tag=2)
  public List<PB_RstGetAssociateResult> results;
}
