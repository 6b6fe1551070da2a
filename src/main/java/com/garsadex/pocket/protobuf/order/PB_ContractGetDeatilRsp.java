/*
 * Returns a result code and the detailed contracts that were found, plus a PB_Result entry for
 * each contract that could not be fetched.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ContractGetDeatilRsp extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Contract> contracts;
    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_Result> fail_result;
}
