/*
 * Response with an INT32 result code and a repeated details list of PB_WaPersonSignDetail, the
 * element type PB_WaGetOutStatDetailRsp also uses.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetPersonReportDetailRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(label = Message.Label.REPEATED, tag = 2)
    public List<PB_WaPersonSignDetail> details;

}
