package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

//获取本次定位时间的列表请求
public final class PB_WtLocationTimeGetUserReq extends Message{

	/**
	 * 上次定位时间的id。
	 */
	@ProtoField(tag = 1, type = Datatype.INT64)
    public Long id;
}
