/*
 * Wire protobuf request carrying two optional INT64 ids: did under tag 1 and pid under tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 发送短信权限检查请求
 *
 */
public final class PB_DsSendCheckReq extends Message {

	public PB_DsSendCheckReq() {
    }
	
	@ProtoField(tag = 1, type = Datatype.INT64)					// 域id
    public Long did;
	
	@ProtoField(tag = 2, type = Datatype.INT64)					// 用户id
    public Long pid;
}
