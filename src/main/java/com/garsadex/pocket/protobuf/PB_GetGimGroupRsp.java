/*
 * Message with a required PB_RstOpType op, an optional INT64 gid and an optional nested
 * PB_InnerGroup; under protobuf's required-field rule it is invalid without op.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetGimGroupRsp extends Message {

  /**
     * 操作类型
     */
  @ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.ENUM)
  public PB_RstOpType op;

  /**
     * 组id
     */
  @ProtoField(tag = 2, type = Datatype.INT64)
  public Long gid;

  /**
     * 组数据
     */
  @ProtoField(tag = 3)
  public PB_InnerGroup group;

}
