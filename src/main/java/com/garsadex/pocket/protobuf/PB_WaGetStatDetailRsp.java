/*
 * Response with an INT32 result code, repeated PB_WaPersonSignDetail and PB_WaPersonNotSignDetail
 * lists, and an INT32 not_sign_total_cnt.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetStatDetailRsp extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(label = Message.Label.REPEATED, tag = 2)
    public List<PB_WaPersonSignDetail> sign_details;

    @ProtoField(label = Message.Label.REPEATED, tag = 3)
    public List<PB_WaPersonNotSignDetail> not_sign_details;

    /**
     * not_sign_total_cnt is its own field; nothing in this message ties it to the size of
     * not_sign_details.
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer not_sign_total_cnt;

}
