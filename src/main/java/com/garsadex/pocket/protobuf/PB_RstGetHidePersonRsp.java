/*
 * A Wire message carrying an INT32 result and pids, a repeated INT64 list held as boxed Long
 * values.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetHidePersonRsp extends Message
{
  @ProtoField(tag=1, type=Datatype.INT32)
  public Integer result;

  @ProtoField(tag=2, type=Datatype.INT64, label=Label.REPEATED)
  public List<Long> pids;
}
