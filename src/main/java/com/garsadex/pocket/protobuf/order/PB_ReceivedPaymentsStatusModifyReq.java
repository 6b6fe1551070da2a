/*
 * Wire message carrying only a repeated list of PB_ReceivedPayments records; an empty list encodes
 * to no bytes.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsStatusModifyReq extends Message {
   @ProtoField(
      tag = 1,
      label = Label.REPEATED
   )
   public List<PB_ReceivedPayments> receive_payments;
}
