package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 
 * 获取查看轨迹权限应答
 * 
 * 
 */
public final class PB_WtGetPermitRsp extends Message {

	/**
	 * int -返回值
	 * <p>
	 * 0 代表成功进入容器
	 * <p>
	 * 1 代表获取数据失败 2 代表数据传输异常
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 查看权限状态
	 * <p>
	 * -1代表无权限
	 * <p>
	 * 1代表有权限
	 */
	@ProtoField(tag = 2, type = Datatype.INT32)
	public Integer permit;

	/**
	 * 已授权但还未开启的状态
	 * <p>
	 * 0代表可以开启
	 * <p>
	 * 1代表已经开启了
	 */
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer lookup;

	/**
	 * 自己是否需要定位
	 * <p>
	 * 0代表不需要，定位点不会弹出来
	 * <p>
	 * 1代表需要
	 */
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer need_location;
}
