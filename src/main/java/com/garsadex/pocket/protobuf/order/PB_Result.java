/*
 * Wire message pairing an int32 result with an int64 fail value; other replies list it in
 * fail_result.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_Result extends Message {
   @ProtoField(
      tag = 1,
      type = Datatype.INT32
   )
   public Integer result;
   @ProtoField(
      tag = 2,
      type = Datatype.INT64
   )
   public Long fail;
}
