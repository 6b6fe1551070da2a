package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Core received-payment record shared by create, modify, list and detail messages.
 */
public final class PB_ReceivedPayments extends Message {

    /**
     * Tags must stay unique and stable, since every message here embeds this type.
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long id;

    //version number
    @ProtoField(tag = 2, type = Datatype.INT64, label = Label.OPTIONAL)
    public Long version;

    // creation time
    @ProtoField(tag = 3, type = Datatype.INT64, label = Label.OPTIONAL)
    public Long create_time;

    // corresponds to the order ID
    @ProtoField(tag = 4, type = Datatype.INT64, label = Label.OPTIONAL)
    public Long order_id;

    // collection sum
    @ProtoField(tag = 5, type = Datatype.INT64, label = Label.OPTIONAL)
    public Long money;

    // Units
    @ProtoField(tag = 6, type = Datatype.INT64, label = Label.OPTIONAL)
    public Long unit;

    //  Collection time
    @ProtoField(tag = 7, type = Datatype.INT64, label = Label.OPTIONAL)
    public Long rp_time;

    //  Record owner
    @ProtoField(tag = 8, type = Datatype.INT64, label = Label.OPTIONAL)
    public Long owner_pid;

    // Remark
    @ProtoField(tag = 9, type = Datatype.STRING, label = Label.OPTIONAL)
    public String remark;


    // Status
    @ProtoField(tag = 10, type = Datatype.INT32, label = Label.OPTIONAL)
    public Integer status;

    //  Payment
    @ProtoField(tag = 11, label = Label.OPTIONAL)
    public PB_OrderCustomPayWay pay_way;

    // Collection confirmation date
    @ProtoField(tag = 12, type = Datatype.INT64)
    public Long rp_confirm_time;

    // Reason for confirmation
    @ProtoField(tag = 13, type = Datatype.INT32)
    public Integer confirm_reason;

    // relates to the customer id
    @ProtoField(tag = 14, type = Datatype.INT64)
    public Long customer_id;

    // creates the person id
    @ProtoField(tag = 15, type = Datatype.INT64)
    public Long create_pid;

    // corresponds to the process ID
    @ProtoField(tag = 16, type = Datatype.INT64)
    public Long flow_id;

    // edits the person id
    @ProtoField(tag = 17, type = Datatype.INT64)
    public Long modify_pid;

    // Refund status
    @ProtoField(tag = 18, type = Datatype.INT32)
    public Integer refunds;

    // Refund reason
    @ProtoField(tag = 19, type = Datatype.STRING)
    public String refund_reason;
}
