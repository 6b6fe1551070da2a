/*
 * A Wire message wrapping an embedded PB_DomainSet and a PB_DomainSetContral under tags 1 and 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstGetDomainSetReq extends Message
{
  @ProtoField(tag=1)
  public PB_DomainSet set;

  @ProtoField(tag=2)
  public PB_DomainSetContral dsc;
}
