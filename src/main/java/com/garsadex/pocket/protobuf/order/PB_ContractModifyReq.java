/*
 * Submits a batch of contract edits, each one a PB_ContractInfo that carries its field flags.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ContractModifyReq extends Message {
    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_ContractInfo> contract_info;
}
