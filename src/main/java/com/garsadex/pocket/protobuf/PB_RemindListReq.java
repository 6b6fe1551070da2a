package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 同步某用户remind列表
 */
public final class PB_RemindListReq extends Message {
  /**
   * 类型
   */
  @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.ENUM)
  public PB_FetchType type;
}
