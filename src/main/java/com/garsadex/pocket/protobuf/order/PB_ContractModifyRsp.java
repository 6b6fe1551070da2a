/*
 * Returns a result code and the edited entries as PB_ContractInfo, plus a PB_Result entry for each
 * edit that failed.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ContractModifyRsp extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_ContractInfo> contract_info;
    @ProtoField(tag = 3, label = Label.REPEATED)
    public List<PB_Result> fail_result;
}
