/*
 * A Wire message with three optional fields, did, start_id and count, keyed by tags 1 to 3 on the
 * wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetAllInnerLeaveReq extends Message
{
  @ProtoField(tag=1, type=Datatype.INT64)
  public Long did;

  @ProtoField(tag=2, type=Datatype.INT64)
  public Long start_id;

  @ProtoField(tag=3, type=Datatype.INT32)
  public Integer count;
}
