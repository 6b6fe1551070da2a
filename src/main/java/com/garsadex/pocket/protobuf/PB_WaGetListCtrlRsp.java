package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/** 获取考勤信息列表回复 **/
public final class PB_WaGetListCtrlRsp extends Message {

	// 返回的错误码
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	// 获取的打卡列表
	@ProtoField(tag = 2, label = Label.REPEATED)
	public List<PB_WaInfo> wa_infos;

	// 总个数(外层返回，方便客户端展示)
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer total_cnt;
}
