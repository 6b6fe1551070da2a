/*
 * Wire message with an int32 result, PB_Result entries under tag 2 and PB_ReceivedPayments records
 * under tag 3, the reverse of the tags in PB_ReceivedPaymentsModifyRsp.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsUndoRsp extends Message {
   @ProtoField(
      tag = 1,
      type = Datatype.INT32
   )
   public Integer result;
   @ProtoField(
      tag = 2,
      label = Label.REPEATED
   )
   public List<PB_Result> fail_result;
   @ProtoField(
      tag = 3,
      label = Label.REPEATED
   )
   public List<PB_ReceivedPayments> receive_payments;
}
