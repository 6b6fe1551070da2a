/*
 * Wire request carrying one PB_Template to create or modify, under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 创建/修改模板请求
 */
public final class PB_TPSetTemplateReq extends Message {
	
	@ProtoField(tag = 1)
	public PB_Template tp;	
}
