/*
 * Wire push message carrying one created PB_Template under tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 模板创建的消息推送
 * */
public final class PB_TPTemplatePush extends Message {
	
	@ProtoField(tag = 1)
	public PB_Template tp;
}
