/*
 * Wire message for one app advertisement, returned inside PB_AppGetAdRsp: ids, name, URL, a
 * PB_Attachment picture, a version and two INT64 times.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_AppAd extends Message {

    @ProtoField(tag = 1, type = Datatype.INT64)
    public Long adid;

    @ProtoField(tag = 2, type = Datatype.INT64)
    public Long appid;

    @ProtoField(tag = 3, type = Datatype.STRING)
    public String ad_name;

    @ProtoField(tag = 4, type = Datatype.INT64)
    public Long v_time;

    @ProtoField(tag = 5, type = Datatype.STRING)
    public String url;

    @ProtoField(tag = 6)
    public PB_Attachment pic;

    /**
     * Declared UINT32 but held in a Java Integer, so values above 2^31-1 read back negative.
     */
    @ProtoField(tag = 7, type = Datatype.UINT32)
    public Integer version;

    @ProtoField(tag = 8, type = Datatype.INT64)
    public Long s_time;
}
