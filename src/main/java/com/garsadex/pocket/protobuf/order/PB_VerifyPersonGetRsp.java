/*
 * Wire message returning an int32 result and one embedded PB_VerifyPerson under tag 2.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_VerifyPersonGetRsp extends Message {
   @ProtoField(
      tag = 1,
      type = Datatype.INT32
   )
   public Integer result;
   @ProtoField(
      tag = 2
   )
   public PB_VerifyPerson verify_person;
}
