/*
 * A Wire message carrying an INT32 result, a repeated PB_Group list, and INT64 total and next_gid
 * fields, with the tag numbers fixing the wire layout.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetAllGroupRsp extends Message
{
  @ProtoField(tag=1, type=Datatype.INT32)
  public Integer result;

  @ProtoField(label=Label.REPEATED, tag=2)
  public List<PB_Group> groups;

  @ProtoField(tag=3, type=Datatype.INT64)
  public Long total;

  @ProtoField(tag=4, type=Datatype.INT64)
  public Long next_gid;
}
