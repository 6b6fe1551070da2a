/*
 * Wire message pairing an int64 id with an int32 status; a null field is left out when encoded.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_ReceivedPaymentsPushChangeInfo extends Message {
   @ProtoField(
      tag = 1,
      type = Datatype.INT64
   )
   public Long id;
   @ProtoField(
      tag = 2,
      type = Datatype.INT32
   )
   public Integer status;
}
