/*
 * A Wire message with a single optional INT64 field, did, under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetHidePersonReq extends Message
{
  @ProtoField(tag=1, type=Datatype.INT64)
  public Long did;
}
