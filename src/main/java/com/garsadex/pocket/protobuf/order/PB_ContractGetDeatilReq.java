/*
 * Asks for the full details of the listed contracts, each identified by a PB_Contract entry.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ContractGetDeatilReq extends Message {
    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_Contract> contracts;
}
