/*
 * Wire message with an int32 result and a repeated list of PB_ReceivedPayments records under the
 * name rps.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RpWorkReportListRsp extends Message {
   @ProtoField(
      tag = 1,
      type = Datatype.INT32
   )
   public Integer result;
   @ProtoField(
      tag = 2,
      label = Label.REPEATED
   )
   public List<PB_ReceivedPayments> rps;
}
