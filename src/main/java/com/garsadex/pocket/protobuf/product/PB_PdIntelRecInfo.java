/*
 * Wire message for one row of PB_PdSalesRiskAnaRsp, combining pdid, pd_name, price, unit_id,
 * unit_name, sales figures, custm_num and a text risk_reason.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdIntelRecInfo extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT64)
    public Long pdid;

    @ProtoField(tag = 2 , type = Datatype.STRING)
    public String pd_name;

    @ProtoField(tag = 3 , type = Datatype.INT64)
    public Long price;

    @ProtoField(tag = 4 , type = Datatype.INT64)
    public Long unit_id;

    @ProtoField(tag = 5 , type = Datatype.INT64)
    public Long pd_sales;

    @ProtoField(tag = 6 , type = Datatype.INT64)
    public Long custm_num;

    @ProtoField(tag = 7 , type = Datatype.STRING)
    public String risk_reason;

    @ProtoField(tag = 8 , type = Datatype.STRING)
    public String unit_name;

    /**
     * Double counterpart to the int64 pd_sales at tag 5. Both are sent separately, and nothing
     * here keeps them consistent.
     */
    @ProtoField(tag = 9 , type = Datatype.DOUBLE)
    public Double new_sales;
}
