/*
 * Response message returning an INT32 result, an INT32 reg_ticket, an INT64 did, two strings and
 * an INT32 sex code. Every field is optional, so any of them may be missing from a decoded
 * response.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RegDomainRsp extends Message {
  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public Integer result;

  @ProtoField(tag = 2, type = Message.Datatype.INT32)
  public Integer reg_ticket;

  @ProtoField(tag = 3, type = Message.Datatype.INT64)
  public Long did;

  @ProtoField(tag = 4, type = Message.Datatype.STRING)
  public String admin_name;

  @ProtoField(tag = 5, type = Message.Datatype.STRING)
  public String dname;

  @ProtoField(tag = 6, type = Message.Datatype.INT32)
  public Integer sex;
}
