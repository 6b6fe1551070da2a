/*
 * Response returning an int32 result and a PB_PdClassDoc, which bundles the classes with a
 * version.
 */
package com.garsadex.pocket.protobuf.product;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_PdGetClassRsp extends Message {

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	// 同InitClassRsp
	@ProtoField(tag = 2)
	public PB_PdClassDoc class_doc;

}
