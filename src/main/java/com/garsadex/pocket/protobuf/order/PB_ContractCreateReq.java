/*
 * Wraps a list of PB_Contract records so that several contracts are created in one request.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ContractCreateReq extends Message {
    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_Contract> contracts;
}
