/*
 * Upload reply with an overall INT32 result and a repeated list of PB_OprtManDocResult entries,
 * each holding its own result and file hash.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OprtManFileUploadRsp extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;	// 上传结果

    @ProtoField(tag = 2, label = Message.Label.REPEATED)
    public java.util.List<PB_OprtManDocResult> docs_result;	// 各文件上传结果

}
