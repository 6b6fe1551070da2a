package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 返回结果
 */
public final class PB_SdGetListRsp extends Message {
	/**
	 * result==0时，该字段才可用 proxy: pb_meta.rstinfo
	 */
	@ProtoField(tag = 1, type = Message.Datatype.INT32)
	public Integer result;
	/**
	 * 有效群组视讯排程信息
	 */
	@ProtoField(tag = 3, label = Message.Label.REPEATED)
	public List<PB_SdInfo> valid_sd_infos;
	/**
	 * 删除视讯集合
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> delete_sids;
	/**
	 * 失效群组视讯排程信息，某种原因从有效变为无效的时间点在[invalid_last_schedule_time-下次排程时间]
		区间，且sid＞invalid_last_sid，客户端追加
	 */
	@ProtoField(tag = 4, label = Message.Label.REPEATED)
	public List<PB_SdInfo> invalid_sd_infos;
}
