/*
 * Reply with an INT32 result and a repeated INT64 uids list, where zero entries put nothing for
 * tag 2 on the wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetForcedCcUsersRsp extends Message {

  /**
     * 结果
     */
  @ProtoField(tag = 1, type = Datatype.INT32)
  public Integer result;

  /**
     * 人员id 空表示没有强制抄送人
     */
  @ProtoField(label = Label.REPEATED, tag = 2, type = Datatype.INT64)
  public List<Long> uids;

}
