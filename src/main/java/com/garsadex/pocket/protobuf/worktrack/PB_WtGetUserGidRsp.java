package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 
 * 获取可查看轨迹的用户的gid应答
 * 
 */
public final class PB_WtGetUserGidRsp extends Message {

	/**
	 * 返回值
	 * <p>
	 * 0 代表成功
	 * <p>
	 * 1代表异常
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 可查看轨迹用户的gid链表
	 */
	@ProtoField(tag = 2, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> gids;

}
