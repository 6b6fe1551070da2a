/*
 * Request message with three required strings plus two optional fields, the Boolean check_did and
 * the integer reg_type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RegDomainReq extends Message {
  @ProtoField(label = Message.Label.REQUIRED, tag = 1, type = Message.Datatype.STRING)
  public String phone;

  @ProtoField(label = Message.Label.REQUIRED, tag = 2, type = Message.Datatype.STRING)
  public String auth_code;

  @ProtoField(label = Message.Label.REQUIRED, tag = 3, type = Message.Datatype.STRING)
  public String dname;

  /**
   * reg_type is declared UINT32 rather than ENUM, so it decodes to a plain Integer, and a number
   * outside PB_RegDomainType's 0 and 1 is kept as is.
   */
  @ProtoField(tag = 4, type = Message.Datatype.BOOL)
  public Boolean check_did;

  /**
   * 注册类型，取值见 PB_RegDomainType
   */
  @ProtoField(tag = 5, type = Message.Datatype.UINT32)
  public Integer reg_type;
}
