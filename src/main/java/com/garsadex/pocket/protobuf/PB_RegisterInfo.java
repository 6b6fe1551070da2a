/*
 * Wire message with two required strings, a name under tag 1 and an account under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RegisterInfo extends Message {
  /**
   * 企业名字
   */
  @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.STRING)
  public String name;

  /**
   * 账号
   */
  @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.STRING)
  public String account;
}
