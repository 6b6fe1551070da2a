package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 
 * 获取轨迹列表应答
 * 
 */
public final class PB_WtGetTrackListRsp extends Message {

	/**
	 * 返回结果
	 * <p>
	 * 0表示成功
	 * <p>
	 * 1表示失败
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 新增点
	 */
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_UserOneDayTrack> tracks;

	/**
	 * 删除点
	 */
	@ProtoField(tag = 3, label = Label.REPEATED)
	public List<PB_UserOneDayTrack> dels;

	/**
	 * 下次起始时间
	 */
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long next_time;

	/**
	 * 下次起始pid
	 */
	@ProtoField(tag = 5, type = Datatype.INT64)
	public Long next_pid;

}
