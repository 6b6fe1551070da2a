/*
 * Reply carrying an INT32 result code, the task id tid and an INT64 create_time.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CreateTaskRsp extends Message
{
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long tid;
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long create_time;
}
