/*
 * Wire message with a single int64 field, rp_id, under tag 1.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ReceivedPaymentsRecoverReq extends Message {
   @ProtoField(
      tag = 1,
      type = Datatype.INT64
   )
   public Long rp_id;
}
