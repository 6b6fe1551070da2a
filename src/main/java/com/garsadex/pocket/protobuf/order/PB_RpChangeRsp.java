/*
 * Wire message whose single field, result, is an int64 rather than an int32.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RpChangeRsp extends Message {
   @ProtoField(
      tag = 1,
      type = Datatype.INT64
   )
   public Long result;
}
