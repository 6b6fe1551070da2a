/*
 * A Wire message carrying an INT32 result and a repeated list of PB_RstGetGroupResult entries,
 * each with its own result field.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetGroupsRsp extends Message
{
  @ProtoField(tag=1, type=Datatype.INT32)
  public Integer result;

  @ProtoField(label=Label.REPEATED, tag=2)
  public List<PB_RstGetGroupResult> results;
}
