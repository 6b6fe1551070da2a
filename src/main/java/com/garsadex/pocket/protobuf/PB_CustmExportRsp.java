/*
 * Returns exported customers together with a result code.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

public final class PB_CustmExportRsp extends Message {
    /**
     * Integer, not int, so an absent result code reads as null.
     */
    @ProtoField(tag = 1, type = INT32)
    public Integer result; // 结果,返回码

    /**
     * Repeated field; entries keep the order they were encoded in.
     */
    @ProtoField(label = REPEATED, tag = 2)
    public List<PB_Customer> custms; // 客户集合
}
