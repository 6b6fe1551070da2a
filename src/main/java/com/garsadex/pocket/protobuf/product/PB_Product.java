/*
 * Wire message for one catalogue record. It holds a scalar id, version, name, price, status and
 * desc, and ids for a class and a unit alongside their names. It also carries repeated PB_PdProp
 * and PB_Attachment lists, and int64 create, modify and on_sale time fields with create and modify
 * pids.
 */
package com.garsadex.pocket.protobuf.product;

import com.garsadex.pocket.protobuf.PB_Attachment;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 商品，包含商品属性和分类 <br>
 */
public final class PB_Product extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long pdid;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer version;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public String pdname;

    /**
     * price is int64 rather than double, so a fractional amount cannot be carried directly.
     */
    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long price;

    @ProtoField(tag = 5, type = Datatype.INT32)
    public Integer status;

    @ProtoField(tag = 6, type = Datatype.STRING)
    public String desc;

    @ProtoField(tag = 7, type = Datatype.INT64)
    public Long class_id;

    @ProtoField(tag = 8, type = Datatype.INT64)
    public Long unit_id;

    @ProtoField(label = Label.REPEATED, tag = 9)
    public List<PB_PdProp> props;

    @ProtoField(label = Label.REPEATED, tag = 10)
    public List<PB_Attachment> atts;

    @ProtoField(tag = 11, type = Datatype.INT64)
    public Long create_time;

    @ProtoField(tag = 12, type = Datatype.INT64)
    public Long create_pid;

    @ProtoField(tag = 13, type = Datatype.INT64)
    public Long modify_time;

    @ProtoField(tag = 14, type = Datatype.INT64)
    public Long modify_pid;

    @ProtoField(tag = 15, type = Datatype.INT64)
    public Long on_sale_time;

    /**
     * class_name and unit_name sit beside class_id and unit_id; nothing in this message keeps each
     * pair in step.
     */
    @ProtoField(tag = 16, type = Datatype.STRING)
    public String class_name;

    @ProtoField(tag = 17, type = Datatype.STRING)
    public String unit_name;

}
