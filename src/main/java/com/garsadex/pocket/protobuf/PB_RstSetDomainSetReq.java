/*
 * Request wrapping two embedded messages: a PB_DomainSet and a PB_DomainSetContral named dsc.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstSetDomainSetReq extends Message {
    @ProtoField(tag = 1)
    public PB_DomainSet set;
    @ProtoField(tag = 2)
    public PB_DomainSetContral dsc;
}
