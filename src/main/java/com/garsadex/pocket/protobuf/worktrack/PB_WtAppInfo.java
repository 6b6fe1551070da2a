package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 应用
 * 
 */
public final class PB_WtAppInfo extends Message {

	/**
	 * 应用信息
	 */
	@ProtoField(tag = 1, type = Datatype.STRING, label = Label.REPEATED)
	public List<String> infos;

}
