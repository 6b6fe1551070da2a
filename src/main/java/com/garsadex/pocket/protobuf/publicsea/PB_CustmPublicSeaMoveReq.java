/*
 * Wire request with an int64 cid, an int32 type, an int64 psid and a repeated int64 pids list;
 * whether pids is read depends on type.
 */
package com.garsadex.pocket.protobuf.publicsea;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmPublicSeaMoveReq extends Message {

    /**
     * cid is a single int64, so each request names exactly one cid.
     */
    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long cid;

    /**
     * type=0，pids不用填<br>
     * type=1，pids填入目标员工的pid<br>
     */
    @ProtoField(tag = 2, type = Datatype.INT32)
    public Integer type;

    @ProtoField(tag = 3, type = Datatype.INT64)
    public Long psid;

    /**
     * type=0时该字段无意义<br>
     */
    @ProtoField(label = Label.REPEATED, tag = 4, type = Datatype.INT64)
    public List<Long> pids;

}
