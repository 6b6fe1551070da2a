/*
 * Pushed message wrapping one PB_CustmLabelDoc at tag 1.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 客户标签属性推送
 */
public final class PB_CustmLabelPush extends Message {

	@ProtoField(tag = 1)
	public PB_CustmLabelDoc lbl_doc;

}
