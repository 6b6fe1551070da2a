/*
 * Wire message holding two int64 values, old_cid and new_cid, and a custm_name string, under tags
 * 1 to 3.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RpCustomerMergeReq extends Message {
   @ProtoField(
      tag = 1,
      type = Datatype.INT64
   )
   public Long old_cid;
   @ProtoField(
      tag = 2,
      type = Datatype.INT64
   )
   public Long new_cid;
   @ProtoField(
      tag = 3,
      type = Datatype.STRING
   )
   public String custm_name;
}
