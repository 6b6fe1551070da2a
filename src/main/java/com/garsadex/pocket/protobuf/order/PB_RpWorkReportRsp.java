/*
 * Wire message with an int32 result and addcount, a repeated list of int64 values under tag 2.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RpWorkReportRsp extends Message {
   @ProtoField(
      tag = 1,
      type = Datatype.INT32
   )
   public Integer result;
   @ProtoField(
      tag = 2,
      type = Datatype.INT64,
      label = Label.REPEATED
   )
   public List<Long> addcount;
}
