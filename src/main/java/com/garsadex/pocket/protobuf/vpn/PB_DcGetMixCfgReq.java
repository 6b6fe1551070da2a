package com.garsadex.pocket.protobuf.vpn;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * 获取混排配置
 * 
 */
public final class PB_DcGetMixCfgReq extends Message {

	/**
	 * 模板id
	 */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long did;

	/**
	 * product id
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long pid;

	/**
	 * 配置
	 */
	@ProtoField(tag = 3)
	public PB_DcMixCfg cfg;

}
