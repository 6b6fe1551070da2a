/*
 * Request naming the remind to change by a required INT64 id and sending the new content as an
 * optional nested PB_RemindInfo.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RemindModifyReq extends Message {
  /**
   * 修改对应remind_id
   */
  @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT64)
  public Long remind_id;

  /**
   * 修改的remind内容
   */
  @ProtoField(tag = 2)
  public PB_RemindInfo modify_info;
}
