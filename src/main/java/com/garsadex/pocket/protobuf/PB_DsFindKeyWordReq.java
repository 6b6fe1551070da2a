/*
 * Wire protobuf request whose only field is an optional content string under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 查找禁止发送的关键字
 *
 */
public final class PB_DsFindKeyWordReq extends Message {

	public PB_DsFindKeyWordReq() {
    }
	
	@ProtoField(tag = 1, type = Datatype.STRING)				// 短信内容
    public String content;
}
