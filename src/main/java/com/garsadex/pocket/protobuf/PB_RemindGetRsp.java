/*
 * Response listing changed or added PB_RemindInfo entries, the INT64 ids of deleted ones, the
 * latest totalversion and a required INT32 result.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RemindGetRsp extends Message {
  /**
   * 被修改和被新增的队列
   */
  @ProtoField(label = Message.Label.REPEATED, tag = 2)
  public List<PB_RemindInfo> changed_infos;

  /**
   * 被删除的Remind的Id列表
   */
  @ProtoField(label = Message.Label.REPEATED, tag = 3, type = Message.Datatype.INT64)
  public List<Long> delete_infos;

  /**
   * result keeps tag 1 even though it is declared after tags 2 and 3, because tags, not field
   * order, decide the encoding.
   */
  @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.INT32)
  public Integer result;

  /**
   * 当前最新的totalversion
   */
  @ProtoField(tag = 4, type = Message.Datatype.INT64)
  public Long totalversion;
}
