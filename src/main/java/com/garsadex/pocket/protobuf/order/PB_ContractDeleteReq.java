/*
 * Names the contracts to delete as PB_Contract entries, so several are removed in one request.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ContractDeleteReq extends Message {
    @ProtoField(tag = 1, label = Label.REPEATED)
    public List<PB_Contract> contracts;
}
