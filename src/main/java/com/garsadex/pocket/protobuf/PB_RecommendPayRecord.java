package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 充值记录
 */
public final class PB_RecommendPayRecord extends Message {
  /**
   * 充值数
   */
  @ProtoField(tag = 1, type = Message.Datatype.INT64)
  public Long record_num;

  /**
   * 充值时间
   */
  @ProtoField(tag = 2, type = Message.Datatype.INT64)
  public Long record_time;

  /**
   * 备注
   */
  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public String note;
}
