/*
 * Wire message pairing one question string with its answer string; PB_RecommendInfo carries a
 * repeated list of these under tag 4.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RecommendExplainInfo extends Message {
  @ProtoField(tag = 1, type = Message.Datatype.STRING)
  public String ask;

  @ProtoField(tag = 2, type = Message.Datatype.STRING)
  public String answer;
}
