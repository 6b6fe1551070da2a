/*
 * Wire message returning an int32 result, an int64 total, an int32 ended value and a repeated list
 * of PB_ReceivedPayments records under the short name rps.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsWebListGetRsp extends Message {
   @ProtoField(
      tag = 1,
      type = Datatype.INT32
   )
   public Integer result;
   @ProtoField(
      tag = 2,
      type = Datatype.INT64
   )
   public Long total;
   @ProtoField(
      tag = 3,
      type = Datatype.INT32
   )
   public Integer ended;
   @ProtoField(
      tag = 4,
      label = Label.REPEATED
   )
   public List<PB_ReceivedPayments> rps;
}
