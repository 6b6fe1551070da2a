/*
 * Wire protobuf message for one entry of PB_Recommender.rd_domains: an INT64 did, a dname string,
 * an INT64 create_time, an INT32 way code and an INT64 active_person_num count.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RecommendDomain extends Message {
  @ProtoField(tag = 1, type = Message.Datatype.INT64)
  public Long did;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public String dname;

  @ProtoField(tag = 3, type = Message.Datatype.INT64)
  public Long create_time;

  @ProtoField(tag = 4, type = Message.Datatype.INT32)
  public Integer way;

  @ProtoField(tag = 5, type = Message.Datatype.INT64)
  public Long active_person_num;
}
