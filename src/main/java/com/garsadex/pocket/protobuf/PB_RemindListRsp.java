/*
 * Response with a required INT32 result and two repeated lists, PB_RemindInfo entries under tag 2
 * and PB_PersonVersion entries under tag 3; either list may be empty.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RemindListRsp extends Message {
  @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
  public Integer result;

  /**
   * 请求上一次更新到现在改变的remind信息
   */
  @ProtoField(label = Message.Label.REPEATED, tag = 2)
  public List<PB_RemindInfo> info_list;

  /**
   * 版本列表
   */
  @ProtoField(label = Message.Label.REPEATED, tag = 3)
  public List<PB_PersonVersion> version_list;
}
