package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;

/**
 * 客户属性表变更推
 * message PB_CustmChangePush
 * {
 * optional PB_CustmNsqOp op = 1;
 * optional int64 did = 2;
 * optional int64 cid = 3;
 * optional string name = 4;
 * }
 */
public final class PB_CustmChangePush extends Message {

    /**
     * type = ENUM makes Wire encode op as the number of its PB_CustmNsqOp constant. did, cid and
     * name stay null when the push leaves them out.
     */
    @ProtoField(tag = 1, type = ENUM)
    public PB_CustmNsqOp op;

    @ProtoField(tag = 2, type = INT64)
    public Long did;

    @ProtoField(tag = 3, type = INT64)
    public Long cid;

    @ProtoField(tag = 4, type = STRING)
    public String name;
}
