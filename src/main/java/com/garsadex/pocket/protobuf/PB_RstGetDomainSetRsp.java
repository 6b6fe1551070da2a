/*
 * A Wire message carrying an INT32 result and one embedded PB_DomainSet, the same type that
 * PB_RstGetDomainSetReq holds.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetDomainSetRsp extends Message
{
  @ProtoField(tag=1, type=Datatype.INT32)
  public Integer result;

  @ProtoField(tag=2)
  public PB_DomainSet set;
}
