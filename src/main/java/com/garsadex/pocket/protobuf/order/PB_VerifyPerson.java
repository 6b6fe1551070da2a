/*
 * Wire message grouping three repeated int64 lists, two int32 values, use_rp and multi_wf, and
 * three repeated lists of PB_SingleWorkFlow entries.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_VerifyPerson extends Message {
   /**
    * Tags 1 to 3 are three separate int64 lists; nothing in this class ties their lengths
    * together.
    */
   @ProtoField(
      tag = 1,
      type = Datatype.INT64,
      label = Label.REPEATED
   )
   public List<Long> overify_pids;
   @ProtoField(
      tag = 2,
      type = Datatype.INT64,
      label = Label.REPEATED
   )
   public List<Long> pverify_pids;
   @ProtoField(
      tag = 3,
      type = Datatype.INT64,
      label = Label.REPEATED
   )
   public List<Long> refund_pids;
   @ProtoField(
      tag = 4,
      type = Datatype.INT32
   )
   public Integer use_rp;
   @ProtoField(
      tag = 5,
      type = Datatype.INT32
   )
   public Integer multi_wf;
   /**
    * single_order_wf, single_rp_wf and single_refund_wf share the PB_SingleWorkFlow type and
    * differ only by tag, 6 to 8.
    */
   @ProtoField(
      tag = 6,
      label = Label.REPEATED
   )
   public List<PB_SingleWorkFlow> single_order_wf;
   @ProtoField(
      tag = 7,
      label = Label.REPEATED
   )
   public List<PB_SingleWorkFlow> single_rp_wf;
   @ProtoField(
      tag = 8,
      label = Label.REPEATED
   )
   public List<PB_SingleWorkFlow> single_refund_wf;
}
