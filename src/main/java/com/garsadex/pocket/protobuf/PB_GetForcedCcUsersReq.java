/*
 * Request carrying a single optional INT64 uid under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetForcedCcUsersReq extends Message {

  /**
     * 当前用户id
     */
  @ProtoField(tag = 1, type = Datatype.INT64)
  public Long uid;

}
