/*
 * Reply with an INT32 result and an INT32 num under tag 2; either may be null when not sent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetLegworksNumRsp extends Message {

  /**
     * 返回结果
     */
  @ProtoField(tag = 1, type = Datatype.INT32)
  public Integer result;

  /**
     * 拜访记录数量
     */
  @ProtoField(tag = 2, type = Datatype.INT32)
  public Integer num;

}
