/*
 * Wire message with one int64 result field under tag 1.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RpCustomerMergeRsp extends Message {
   @ProtoField(
      tag = 1,
      type = Datatype.INT64
   )
   public Long result;
}
