/*
 * Wire message combining a PB_ChangeType value with one PB_ReceivedPayments record in rp.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

public final class PB_RpChangeReq extends Message {
   @ProtoField(
      tag = 1,
      type = Datatype.ENUM
   )
   public PB_RpChangeReq.PB_ChangeType type;
   @ProtoField(
      tag = 2
   )
   public PB_ReceivedPayments rp;

   /**
    * Sent as ProtoEnum numbers 1, 2 and 3; no constant has number 0.
    */
   public static enum PB_ChangeType {
      @ProtoEnum(1)
      ADD,
      @ProtoEnum(2)
      DELETE,
      @ProtoEnum(3)
      MODIFY;
   }
}
