/*
 * Wire protobuf request with six optional fields: an int64 id, an int32 cloud_disk_type, a single
 * PB_CloudDisk last_cd, an int64 count, a repeated PB_CloudDisk list locals and an int32 flag. Tag
 * 6 holds a different field in PB_CDGetListOrderByReq.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CDGetListReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long                 id;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer              cloud_disk_type;

    @ProtoField(tag = 3)
    public PB_CloudDisk         last_cd;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long                 count;

    @ProtoField(label = Label.REPEATED, tag = 5)
    public List<PB_CloudDisk>   locals;

    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer              flag;

}
