/*
 * Wire protobuf request with an INT64 custmid, two INT64 fields update_time and update_type, and
 * an INT32 module at tag 4; all are boxed, so null leaves a field unset.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class PB_CustmUpdateTimeReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long custmid;

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long update_time;

	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long update_type;

	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer module;

}
