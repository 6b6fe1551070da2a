/*
 * Wire protobuf request carrying one optional content string under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 短信计费请求
 *
 */
public final class PB_DsBillReq extends Message {

	public PB_DsBillReq() {
    }
	
	@ProtoField(tag = 1, type = Datatype.STRING)				// 短信内容
    public String content;
}
