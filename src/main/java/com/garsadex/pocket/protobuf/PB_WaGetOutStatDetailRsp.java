/*
 * Response with an INT32 result code and a repeated list of PB_WaPersonSignDetail under tag 2, the
 * same element type PB_WaGetPersonReportDetailRsp uses.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetOutStatDetailRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(label = Message.Label.REPEATED, tag = 2)
    public List<PB_WaPersonSignDetail> out_sign_details;

}
