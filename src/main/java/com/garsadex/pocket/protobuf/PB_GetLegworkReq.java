/*
 * Request with one required INT64 lwid under tag 1, so a message without it is invalid.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetLegworkReq extends Message {

  /**
     * 走访id
     */
  @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT64)
  public Long lwid;

}
