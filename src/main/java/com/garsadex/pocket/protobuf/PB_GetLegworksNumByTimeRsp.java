/*
 * Reply with an INT32 result and an INT32 num under tag 2; both are optional and may decode as
 * null.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetLegworksNumByTimeRsp extends Message {

  /**
     * 请求结果
     */
  @ProtoField(tag = 1, type = Datatype.INT32)
  public Integer result;

  /**
     * 符合条件的数量
     */
  @ProtoField(tag = 2, type = Datatype.INT32)
  public Integer num;

}
