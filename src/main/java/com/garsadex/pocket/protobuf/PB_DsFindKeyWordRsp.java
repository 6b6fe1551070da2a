/*
 * Wire protobuf response with an INT32 result under tag 1 and a repeated list of key_words strings
 * under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 查找禁止发送的关键字
 *
 */
public final class PB_DsFindKeyWordRsp extends Message {

	public PB_DsFindKeyWordRsp() {
    }

    @ProtoField(tag = 1, type = Datatype.INT32)
    public Integer result;
    
    @ProtoField(tag = 2, type = Datatype.STRING, label = Label.REPEATED)// 找到的关键字
    public List<String> key_words;
}
