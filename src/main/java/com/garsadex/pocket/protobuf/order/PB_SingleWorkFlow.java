/*
 * Wire message holding two repeated int64 lists, gids and vpids, plus three single int64 values:
 * define_id, item_id and form_id.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_SingleWorkFlow extends Message {
   @ProtoField(
      tag = 1,
      type = Datatype.INT64,
      label = Label.REPEATED
   )
   public List<Long> gids;
   @ProtoField(
      tag = 2,
      type = Datatype.INT64,
      label = Label.REPEATED
   )
   public List<Long> vpids;
   /**
    * Tags 3 to 5 are each a single optional int64; null means the field was absent from the
    * decoded bytes.
    */
   @ProtoField(
      tag = 3,
      type = Datatype.INT64
   )
   public Long define_id;
   @ProtoField(
      tag = 4,
      type = Datatype.INT64
   )
   public Long item_id;
   @ProtoField(
      tag = 5,
      type = Datatype.INT64
   )
   public Long form_id;
}
