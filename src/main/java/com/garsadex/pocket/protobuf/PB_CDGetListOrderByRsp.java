/*
 * Wire protobuf response with the same tag layout as PB_CDGetListRsp: an int32 result, then cds,
 * int64 dels and remove_cds, the last three repeated and each possibly empty.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CDGetListOrderByRsp extends Message {

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer          result;

    @ProtoField(label = Label.REPEATED, tag = 2)
    public List<PB_CloudDisk> cds;

    @ProtoField(label = Label.REPEATED, tag = 3, type = Datatype.INT64)
    public List<Long>       dels;

    @ProtoField(label = Label.REPEATED, tag = 4)
    public List<PB_CloudDisk> remove_cds;

}
