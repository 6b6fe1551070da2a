/*
 * Request that sends a list of INT64 task ids as repeated tag 1; an empty list writes nothing for
 * that field on the wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetFinishedSubTaskCountReq extends Message {

  /**
     * 任务id
     */
  @ProtoField(label = Label.REPEATED, tag = 1, type = Datatype.INT64)
  public List<Long> tids;
  
}
