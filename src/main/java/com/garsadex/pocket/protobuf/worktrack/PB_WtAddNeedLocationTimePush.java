package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 定位时间被添加的时候的push
 * 
 */
public final class PB_WtAddNeedLocationTimePush extends Message {

	/**
	 * 被添加用户的id
	 */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long oppid;

}
