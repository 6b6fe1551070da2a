/*
 * Wire message returning a repeated list of nested PB_WfData entries under tag 1 and an int32
 * result under tag 2; tags, not declaration order, fix the encoding.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WorkFlowDefineGetRsp extends Message {
   @ProtoField(
      tag = 1,
      label = Label.REPEATED
   )
   public List<PB_WorkFlowDefineGetRsp.PB_WfData> datas;
   @ProtoField(
      tag = 2,
      type = Datatype.INT32
   )
   public Integer result;

   /**
    * Nested message with an int32 type, a repeated int64 vpids list and an int64 define_id.
    */
   public static final class PB_WfData extends Message {
      @ProtoField(
         tag = 1,
         type = Datatype.INT32
      )
      public Integer type;
      @ProtoField(
         tag = 2,
         type = Datatype.INT64,
         label = Label.REPEATED
      )
      public List<Long> vpids;
      @ProtoField(
         tag = 3,
         type = Datatype.INT64
      )
      public Long define_id;
   }
}
