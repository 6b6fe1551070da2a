/*
 * Wire request message pairing an int64 pid with a repeated list of int32 type values under tag 2.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WorkFlowDefineGetReq extends Message {
   @ProtoField(
      tag = 1,
      type = Datatype.INT64
   )
   public Long pid;
   @ProtoField(
      tag = 2,
      type = Datatype.INT32,
      label = Label.REPEATED
   )
   public List<Integer> type;
}
