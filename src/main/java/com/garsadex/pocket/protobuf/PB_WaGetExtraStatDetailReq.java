package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 请求签到详情 **/
public final class PB_WaGetExtraStatDetailReq extends Message {

	// 人的id
	@ProtoField(tag = 1, label = Label.REQUIRED, type = Datatype.INT64)
	public Long id;

	// 当前日期
	@ProtoField(tag = 2, label = Label.REQUIRED, type = Datatype.INT64)
	public Long date;

	// 主要用来查看主人第几次补签详情的+
	@ProtoField(tag = 4)
	public PB_WaExtraStatSignKey extra_sign_key;

	// 未签到情况
	@ProtoField(tag = 5)
	public PB_WaExtraStatNotSignKey extra_not_sign_key;

	// 能进入查询者管辖范围的部分gids,用来查询第一次加班补签没有补签的情况
	@ProtoField(tag = 6, type = Datatype.INT64, label = Label.REPEATED)
	public List<Long> gids;

	// 判断是否能判断该日期从始至今是否被添加进删除缓存,能的话为true
	@ProtoField(tag = 7, type = Datatype.BOOL)
	public Boolean deleted;
}
