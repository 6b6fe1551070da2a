/*
 * Wire protobuf request that uses the same tags and types as PB_CDGetListReq, except tag 6, which
 * here is an int32 order_by_type instead of flag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CDGetListOrderByReq extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long                 id;

    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer              cloud_disk_type;

    @ProtoField(tag = 3)
    public PB_CloudDisk         last_cd;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long                 count;

    /**
     * Repeated list of PB_CloudDisk messages, sent alongside the single last_cd at tag 3.
     */
    @ProtoField(label = Label.REPEATED, tag = 5)
    public List<PB_CloudDisk>   locals;

    @ProtoField(tag = 6, type = Datatype.INT32)
    public Integer              order_by_type;

}
