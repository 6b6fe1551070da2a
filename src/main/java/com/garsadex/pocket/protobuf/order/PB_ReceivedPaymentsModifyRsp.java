/*
 * Wire protobuf message holding an int32 result code, repeated PB_ReceivedPayments records and
 * repeated PB_Result entries; fields are encoded and matched by tag, not by declaration order.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsModifyRsp extends Message {
   @ProtoField(
      tag = 1,
      type = Datatype.INT32
   )
   public Integer result;
   @ProtoField(
      tag = 2,
      label = Label.REPEATED
   )
   public List<PB_ReceivedPayments> receive_payments;
   @ProtoField(
      tag = 3,
      label = Label.REPEATED
   )
   public List<PB_Result> fail_result;
}
