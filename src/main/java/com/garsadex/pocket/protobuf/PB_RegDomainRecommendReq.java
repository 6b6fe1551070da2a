/*
 * Request message with four required strings (phone, auth_code, dname, password) and one optional
 * value string. Its first three tags match PB_RegDomainReq, but tag 4 here is a password string,
 * not a Boolean.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RegDomainRecommendReq extends Message {
  @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.STRING)
  public String phone;

  @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.STRING)
  public String auth_code;

  @ProtoField(label = Message.Label.REQUIRED, tag = 3, type = Message.Datatype.STRING)
  public String dname;

  @ProtoField(label = Message.Label.REQUIRED, tag = 4, type = Message.Datatype.STRING)
  public String password;

  @ProtoField(tag = 5, type = Message.Datatype.STRING)
  public String value;
}
