/*
 * A Wire message carrying a did and a repeated PB_Person list under tags 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetLeavesReq extends Message
{
  @ProtoField(tag=1, type=Datatype.INT64)
  public Long did;

  @ProtoField(label=Label.REPEATED, tag=2)
  public List<PB_Person> persons;
}
