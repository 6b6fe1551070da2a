/*
 * Wire protobuf response whose only field, the result code, is marked REQUIRED.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_UnRegDeviceInfoRsp extends Message {
	
	/**
	 * 结果
	 */
	@ProtoField(label = Label.REQUIRED, tag = 1, type = Datatype.INT32)
	public Integer result;
}
