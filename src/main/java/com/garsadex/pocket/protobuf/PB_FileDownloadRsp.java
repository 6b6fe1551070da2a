/*
 * Download response with an overall int32 result, a repeated list of PB_FileDownloadResult
 * entries, and sys_type and ssl values.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_FileDownloadRsp extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public List<PB_FileDownloadResult> results;

    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer sys_type;

    /**
     * Declared INT32 here, while the request's ssl field is UINT32; both decode into an Integer.
     */
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer ssl;

}
