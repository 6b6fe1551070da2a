/*
 * Single-person modify outcome holding a result code, a version and the PB_InnerPerson.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_RstModifyInnerPersonRsp extends Message {

	/** 返回结果码 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	/** 版本 */
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer udversion;
	/** 修改后的用户。只返回真正被修改且更新的字段 */
	@ProtoField(tag = 3)
	public PB_InnerPerson person;

}
