/*
 * Request wrapping a single optional PB_RemindInfo under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RemindCreateReq extends Message {
  /**
   * 提交Remind信息
   */
  @ProtoField(tag = 1)
  public PB_RemindInfo remind_info;
}
