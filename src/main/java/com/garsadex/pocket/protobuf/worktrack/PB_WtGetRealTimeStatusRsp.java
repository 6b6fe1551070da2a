package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 
 * 获取实时状态应答
 * 
 */
public final class PB_WtGetRealTimeStatusRsp extends Message {

	/**
	 * 结果 -1表示超出权限 0表示成功 1表示异常
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 返回用户实时状态信息
	 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_WtUserRealTime> users;
}
