/*
 * A Wire message holding an INT32 result, an INT64 pid and an embedded PB_Person; none of the
 * three is labeled REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetLeaveResult extends Message
{
  @ProtoField(tag=1, type=Datatype.INT32)
  public Integer result;

  @ProtoField(tag=2, type=Datatype.INT64)
  public Long pid;

  @ProtoField(tag=3)
  public PB_Person person;
}
