/*
 * Request made of a PB_FollowUpType, an INT64 time window, a repeated list of group ids, an INT32
 * count and an INT64 prev_time under tag 6; every field is optional, so an unset one is null and
 * is left off the wire.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetFollowUpsReq extends Message {

  /**
     * 跟进类型
     */
  @ProtoField(tag = 1, type = Datatype.ENUM)
  public PB_FollowUpType type;

  /**
     * 查询的开始时间
     */
  @ProtoField(tag = 2, type = Datatype.INT64)
  public Long stime;

  /**
     * 查询的结束时间
     */
  @ProtoField(tag = 3, type = Datatype.INT64)
  public Long etime;

  /**
     * 分组id
     */
  @ProtoField(label = Label.REPEATED, tag = 4, type = Datatype.INT64)
  public List<Long> gids;

  /**
     * 返回的数量
     */
  @ProtoField(tag = 5, type = Datatype.INT32)
  public Integer count;

  /**
     * 上次取到的时间点，用于接着取之前的内容
     */
  @ProtoField(tag = 6, type = Datatype.INT64)
  public Long prev_time;

}
