/*
 * Wire message for one product sales record: pdid, version, order_id, times, int64 pd_sales and
 * money, custm_id, snumber, owner_pid and a double new_sales.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdSales extends Message {

    @ProtoField(tag = 1 , type = Datatype.INT64)
    public Long pdid;

    @ProtoField(tag = 2 , type = Datatype.INT32)
    public Integer version;

    @ProtoField(tag = 3 , type = Datatype.INT64)
    public Long order_id;

    /**
     * ordered_time and create_time are both plain int64 values, and this class sets no unit or
     * epoch for them.
     */
    @ProtoField(tag = 4 , type = Datatype.INT64)
    public Long ordered_time;

    @ProtoField(tag = 5 , type = Datatype.INT64)
    public Long pd_sales;

    @ProtoField(tag = 6 , type = Datatype.INT64)
    public Long money;

    @ProtoField(tag = 7 , type = Datatype.INT64)
    public Long custm_id;

    @ProtoField(tag = 8 , type = Datatype.STRING)
    public String snumber;

    @ProtoField(tag = 9 , type = Datatype.INT64)
    public Long create_time;

    @ProtoField(tag = 10 , type = Datatype.INT64)
    public Long owner_pid;

    @ProtoField(tag = 11 , type = Datatype.DOUBLE)
    public Double new_sales;
}
