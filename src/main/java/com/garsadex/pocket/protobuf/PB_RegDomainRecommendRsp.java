/*
 * Response message returning an INT32 result code and two INT64 ids, did and uid, all optional.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RegDomainRecommendRsp extends Message {
  @ProtoField(tag = 1, type = Message.Datatype.INT32)
  public Integer result;

  @ProtoField(tag = 2, type = Message.Datatype.INT64)
  public Long did;

  @ProtoField(tag = 3, type = Message.Datatype.INT64)
  public Long uid;
}
