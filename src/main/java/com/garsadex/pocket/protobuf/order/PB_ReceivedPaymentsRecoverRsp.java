/*
 * Wire message returning an int32 result alongside one embedded PB_ReceivedPayments record under
 * tag 2.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ReceivedPaymentsRecoverRsp extends Message {
   @ProtoField(
      tag = 1,
      type = Datatype.INT32
   )
   public Integer result;
   @ProtoField(
      tag = 2
   )
   public PB_ReceivedPayments receive_payments;
}
