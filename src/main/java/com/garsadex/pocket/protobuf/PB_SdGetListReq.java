/*
 * Incremental list request for schedules. list_type picks entries by role, count limits how many
 * come back, and gids and pids narrow the scope. The invalid_last_ fields mark how far the caller
 * has synced entries that turned invalid, so PB_SdGetListRsp returns only newer ones to append.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Tags do not follow declaration order (count 4, valid_vs_infos 5, invalid_vs_infos 6, pids 7,
 * gids 8). Encoding uses these numbers, so they must stay fixed even if the fields are moved
 * around.
 */
public final class PB_SdGetListReq extends Message {
	/**
	 * 获取列表属性，0：与type无关全部返回； 1：获取type＝创建者 2：type＝创建组 3：type＝创建人 4：type=负责人（如果type＝0，或是填，则此项有效）
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer list_type;
	/**
	 * 已无效视讯中恢复有效视, 触发时间区间最大值
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64)
	public Long invalid_last_schedule_time;
	/**
	 * 已无效视讯中恢复有效视本次同步后，已经有最大的sid是多少
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT64)
	public Long invalid_last_sid;
	/**
	 * 失效视讯群组标识
	 */
	@ProtoField(tag = 6, label = Message.Label.REPEATED)
	public List<PB_SdVsInfo> invalid_vs_infos;
	/**
	 * 有效视讯群组标识
	 */
	@ProtoField(tag = 5, label = Message.Label.REPEATED)
	public List<PB_SdVsInfo> valid_vs_infos;
	/**
	 * 与URL接口拉取协议相关，表示需要拉取的条数
	 */
	@ProtoField(tag = 4, type = Message.Datatype.INT32)
	public Integer count;
	/**
	 * 想要查的群组信息
	 */
	@ProtoField(tag = 8, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> gids;
	/**
	 * 想要查的个人信息
	 */
	@ProtoField(tag = 7, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> pids;
}
