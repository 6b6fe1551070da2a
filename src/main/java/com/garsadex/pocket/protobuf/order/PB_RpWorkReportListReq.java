/*
 * Wire request message combining a PB_OrderWorkReportCond, one PB_ReceivedPayments record in
 * last_rp, and an int64 count under tag 3.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RpWorkReportListReq extends Message {
   @ProtoField(
      tag = 1
   )
   public PB_OrderWorkReportCond cond;
   @ProtoField(
      tag = 2
   )
   public PB_ReceivedPayments last_rp;
   @ProtoField(
      tag = 3,
      type = Datatype.INT64
   )
   public Long count;
}
