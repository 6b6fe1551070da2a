/*
 * Response message for a list query, carrying an INT32 result code, a repeated list of PB_WaInfo
 * entries and an INT32 total count.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_WaGetListRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(label = Message.Label.REPEATED, tag = 2)
    public List<PB_WaInfo> wa_infos;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer total_cnt;

}
