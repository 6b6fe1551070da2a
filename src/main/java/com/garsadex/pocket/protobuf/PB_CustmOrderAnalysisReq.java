/*
 * Order analysis request: a PB_CustmAnalysisCond filter, a lable_id and a token.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmOrderAnalysisReq extends Message {

    @ProtoField(tag = 1)
    public PB_CustmAnalysisCond cond;

    /**
     * This field uses tag 3, though it is declared before tag 2.
     */
    @ProtoField(tag = 3,type = Datatype.INT64)
    public Long lable_id;

    @ProtoField(tag = 2,type = Datatype.INT64)
    public Long token;
}
