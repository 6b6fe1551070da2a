/*
 * Wire entry holding an INT32 result, a 64-bit custmid, and similar_cids, a repeated field of
 * 64-bit ids under tag 3.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

// 导入错误信息
public final class PB_ImportErrorInfo extends Message
{

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long custmid;

	@ProtoField(tag = 3, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> similar_cids;

}
