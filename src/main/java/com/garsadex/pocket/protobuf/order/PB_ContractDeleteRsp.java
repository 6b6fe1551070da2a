/*
 * Reports an overall result code plus a PB_Result for each contract whose deletion failed.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ContractDeleteRsp extends Message {
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Result> fail_result;
}
