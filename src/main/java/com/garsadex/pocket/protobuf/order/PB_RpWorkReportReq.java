/*
 * Wire message whose only field, cond, is a repeated list of PB_OrderWorkReportCond values.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RpWorkReportReq extends Message {
   @ProtoField(
      tag = 1,
      label = Label.REPEATED
   )
   public List<PB_OrderWorkReportCond> cond;
}
