/*
 * A Wire message with did and pid, a repeated PB_Person list and an embedded PB_PersonContral
 * under tags 1 to 4; null scalars are omitted when the message is encoded.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RstGetFavoritesReq extends Message
{
  @ProtoField(tag=1, type=Datatype.INT64)
  public Long did;

  @ProtoField(tag=2, type=Datatype.INT64)
  public Long pid;

  @ProtoField(label=Label.REPEATED, tag=3)
  public List<PB_Person> persons;

  @ProtoField(tag=4)
  public PB_PersonContral pc;
}
