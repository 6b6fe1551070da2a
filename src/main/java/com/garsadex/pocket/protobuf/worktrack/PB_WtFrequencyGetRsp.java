package com.garsadex.pocket.protobuf.worktrack;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 
 * 获取轨迹数据频率应答
 * 
 */
public final class PB_WtFrequencyGetRsp extends Message {

	/**
	 * 返回结果
	 * <p>
	 * 0 代表成功
	 * <p>
	 * 1 代表失败，需提示重试
	 */
	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer result;

	/**
	 * 公司频率
	 */
	@ProtoField(tag = 2, type = Datatype.INT32, label = Label.REPEATED)
	public List<Integer> frequencys;
}
