/*
 * Request answered by PB_WaGetGroupAndDateTimeListRsp, which returns a result code plus a list of
 * PB_WaGroupAndDateTimeInfo entries.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 获取部门日期列表 **/
public final class PB_WaGetGroupAndDateTimeListReq extends Message {

	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	// 判断是否要返回日期还是时间段
	@ProtoField(tag = 2, type = Datatype.BOOL)
	public Boolean date_time;
}
