/*
 * Wire message holding a pid, a name, an INT64 pay total, an INT64 last_pay_time and a repeated
 * list of PB_RecommendPayRecord entries. pay_records uses tag 11, the same number PB_Recommender
 * gives its own pay_records list.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_RecommenderPay extends Message {
  @ProtoField(tag = 1, type = Message.Datatype.INT64)
  public Long pid;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public String name;

  @ProtoField(tag = 3, type = Message.Datatype.INT64)
  public Long pay;

  @ProtoField(tag = 4, type = Message.Datatype.INT64)
  public Long last_pay_time;

  @ProtoField(label = Message.Label.REPEATED, tag = 11)
  public List<PB_RecommendPayRecord> pay_records;
}
