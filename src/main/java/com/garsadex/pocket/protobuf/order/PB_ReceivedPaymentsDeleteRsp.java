/*
 * Wire protobuf reply holding a result code and a repeated list of PB_Result entries under tag 2.
 */
package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_ReceivedPaymentsDeleteRsp extends Message {

    // error code
    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;

    //Failure to Delete
    @ProtoField(tag = 2, label = Label.REPEATED)
    public List<PB_Result> fail_result;

}
