package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 返回结果   */

public final class PB_GetJoinApplyNumRsp extends Message {

  /**
     * 返回结果
     */
  @ProtoField(tag = 1, type = Datatype.INT32)
  public Integer result;

  /**
     * 申请条数
     */
  @ProtoField(tag = 2, type = Datatype.INT32)
  public Integer num;

}
