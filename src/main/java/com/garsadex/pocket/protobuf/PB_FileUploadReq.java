/*
 * Batch upload request that holds repeated PB_FileUploadInfo entries plus report_type, cdt and
 * client_version.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_FileUploadReq extends Message {

    @ProtoField(tag = 1, label = Message.Label.REPEATED)
    public List<PB_FileUploadInfo> infos;

    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer report_type;

    /**
     * Here cdt is INT32, while PB_FileDownloadReq declares cdt as UINT32.
     */
    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer cdt;

    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String client_version;

}
