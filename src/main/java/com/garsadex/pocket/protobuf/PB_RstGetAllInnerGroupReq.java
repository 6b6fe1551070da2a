/*
 * A Wire message with did, start_gid, count and a gtype enum under tags 1 to 4, and no control
 * field, unlike PB_RstGetAllGroupReq.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetAllInnerGroupReq extends Message
{
  @ProtoField(tag=1, type=Datatype.INT64)
  public Long did;

  @ProtoField(tag=2, type=Datatype.INT64)
  public Long start_gid;

  @ProtoField(tag=3, type=Datatype.INT32)
  public Integer count;

  @ProtoField(tag=4, type=Datatype.ENUM)
  public PB_GroupType gtype;
}
