/*
 * Takes the same uid, did, stime and etime fields, under the same tags 2, 1, 3 and 4, as
 * PB_GetLegworksByTimeReq, but without its paging and sort fields.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_GetLegworksNumByTimeReq extends Message {

  /**
     * 搜索的用户id 
     */
  @ProtoField(tag = 2, type = Datatype.INT64)
  public Long uid;

  /**
     * 搜索的部门id 
     */
  @ProtoField(tag = 1, type = Datatype.INT64)
  public Long did;

  /**
     * 开始时间
     */
  @ProtoField(tag = 3, type = Datatype.INT64)
  public Long stime;

  /**
     * 结束时间
     */
  @ProtoField(tag = 4, type = Datatype.INT64)
  public Long etime;

}
