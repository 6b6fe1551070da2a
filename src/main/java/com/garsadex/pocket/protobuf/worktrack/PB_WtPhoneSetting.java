package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 手机型号识别
 * 
 */
public final class PB_WtPhoneSetting extends Message {

	/**
	 * 品牌
	 */
	@ProtoField(tag = 1, type = Datatype.STRING)
	public String bread;

	/**
	 * 型号
	 */
	@ProtoField(tag = 2, type = Datatype.STRING)
	public String model;

}
