/*
 * Reply to a photo upload, laid out with the same tags and types as the document sync reply.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Label.REPEATED;

/**
上传图片返回
*/
public final class PB_OprtManUploadPhotoRsp extends Message {
	
    /**
     * Overall code only; per-entry outcomes are carried in docs_result.
     */
    @ProtoField(tag = 1, type = INT32)
	public Integer result; // 返回码 \./protoc-gen-java/Errno
    
    /**文档处理结果列表*/
    @ProtoField(label = REPEATED, tag = 2)
    public List<PB_OprtManDocResult> docs_result;
}
