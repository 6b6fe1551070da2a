/*
 * Describes one file to download: a required hash plus optional e_time, method, attname, an
 * embedded PB_FileImageOffset, a watermark, url_type and ext_type.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_FileDownloadInfo extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING, label = Message.Label.REQUIRED)
    public String hash;

    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long e_time;

    /**
     * This field is UINT32 but held in a Java Integer, so values above 2147483647 read back as
     * negative numbers; for example, 4294967295 becomes -1.
     */
    @ProtoField(tag = 3, type = Message.Datatype.UINT32)
    public Integer method;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String attname;

    @ProtoField(tag = 5)
    public PB_FileImageOffset offset;

    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String watermark;

    @ProtoField(tag = 7, type = Message.Datatype.UINT32)
    public Integer url_type;

    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public String ext_type;

}
