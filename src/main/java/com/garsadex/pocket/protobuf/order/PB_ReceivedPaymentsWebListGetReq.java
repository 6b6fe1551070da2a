/*
 * Wire request message combining a PB_OrderTimeSlot, repeated int64 status and int32 payway
 * values, an int64 price_key, a customer_key string, a PB_LookPerson, a PB_RpSortType and int32
 * size and skip values.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsWebListGetReq extends Message {
   @ProtoField(
      tag = 1
   )
   public PB_OrderTimeSlot time;
   @ProtoField(
      tag = 2,
      type = Datatype.INT64,
      label = Label.REPEATED
   )
   public List<Long> status;
   @ProtoField(
      tag = 3,
      type = Datatype.INT64
   )
   public Long price_key;
   @ProtoField(
      tag = 4,
      type = Datatype.STRING
   )
   public String customer_key;
   @ProtoField(
      tag = 5,
      type = Datatype.INT32,
      label = Label.REPEATED
   )
   public List<Integer> payway;
   @ProtoField(
      tag = 6
   )
   public PB_LookPerson look;
   /**
    * Encoded as the enum's ProtoEnum number, 1 through 6, not its Java ordinal.
    */
   @ProtoField(
      tag = 7,
      type = Datatype.ENUM
   )
   public PB_RpSortType type;
   @ProtoField(
      tag = 8,
      type = Datatype.INT32
   )
   public Integer size;
   @ProtoField(
      tag = 9,
      type = Datatype.INT32
   )
   public Integer skip;
}
