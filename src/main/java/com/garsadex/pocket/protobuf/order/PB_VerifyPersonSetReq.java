/*
 * Wire message carrying one embedded PB_VerifyPerson under tag 1.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_VerifyPersonSetReq extends Message {
   @ProtoField(
      tag = 1
   )
   public PB_VerifyPerson verify_person;
}
