/*
 * Answers PB_ContractByCustReq with a result code and one batch of contracts, and end tells
 * whether more batches remain.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ContractByCustRsp extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Contract> contracts;
    @ProtoField(tag = 3, type = Datatype.BOOL)
    public Boolean end;
}
