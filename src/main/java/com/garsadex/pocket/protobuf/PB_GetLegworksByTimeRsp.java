/*
 * Reply with an INT32 result and a repeated list of PB_Legwork records, the same record type that
 * PB_GetLegworksRsp returns.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetLegworksByTimeRsp extends Message {

  /**
     * 请求结果
     */
  @ProtoField(tag = 1, type = Datatype.INT32)
  public Integer result;

  /**
     * 记录列表
     */
  @ProtoField(label = Label.REPEATED, tag = 2)
  public List<PB_Legwork> legworks;

}
