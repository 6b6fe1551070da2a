/*
 * Per-file upload outcome that pairs an INT32 result with the file hash, kept as raw ByteString
 * bytes rather than text.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.ByteString;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_OprtManDocResult extends Message {
    @ProtoField(tag = 1, type = Message.Datatype.INT32)
    public Integer result;	// 上传结果

    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public ByteString file_hash;	// 文件哈希

}
