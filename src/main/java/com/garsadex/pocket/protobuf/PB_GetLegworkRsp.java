/*
 * Reply with an INT32 result and one optional nested PB_Legwork, which is null when not sent.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetLegworkRsp extends Message {

  /**
     * 返回结果
     */
  @ProtoField(tag = 1, type = Datatype.INT32)
  public Integer result;

  @ProtoField(tag = 2)
  public PB_Legwork legwork;

}
