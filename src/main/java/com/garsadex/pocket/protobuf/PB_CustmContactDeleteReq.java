package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Label.REPEATED;

/**
 * PB_CustmContactDeleteReq
 * message PB_CustmContactDeleteReq
 * {
 * repeated PB_CustmRemoveConcatInfo contacts = 1;//contact数据结构
 * }
 */
public final class PB_CustmContactDeleteReq extends Message {

    //contact数据结构
    @ProtoField(label = REPEATED, tag = 1)
    public List<PB_CustmRemoveConcatInfo> contacts;
}
