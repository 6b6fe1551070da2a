/*
 * Batch download request that holds a repeated list of PB_FileDownloadInfo entries plus ssl, an
 * android_multi double, cdt and client_version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_FileDownloadReq extends Message {

    @ProtoField(tag = 1, label = Message.Label.REPEATED)
    public List<PB_FileDownloadInfo> infos;

    /**
     * Unsigned on the wire but held in an Integer, so the same negative-read rule applies as for
     * the other UINT32 fields.
     */
    @ProtoField(tag = 2, type = Message.Datatype.UINT32)
    public Integer ssl;

    @ProtoField(tag = 3, type = Message.Datatype.DOUBLE)
    public Double android_multi;

    @ProtoField(tag = 4, type = Message.Datatype.UINT32)
    public Integer cdt;

    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String client_version;

}
