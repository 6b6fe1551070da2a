/*
 * Wire message for one entry of PB_RecommendInfo.urls, made of an INT32 way code plus info and
 * title strings.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RecommendUrlInfo extends Message {
  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public Integer way;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public String info;

  @ProtoField(tag = 3, type = Message.Datatype.STRING)
  public String title;
}
