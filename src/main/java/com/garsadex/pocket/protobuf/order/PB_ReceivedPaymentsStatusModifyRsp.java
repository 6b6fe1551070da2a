/*
 * Wire message with an int32 result and repeated PB_Result entries, each holding its own result
 * and an int64 fail value.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsStatusModifyRsp extends Message {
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
}
