package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/** 修改工作圈黑名单 请求 */
public final class PB_WorkMomentChangeBlackReq extends Message {
	// 黑名单pid列表
    @ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
    public java.util.List<Long> pids;
}
