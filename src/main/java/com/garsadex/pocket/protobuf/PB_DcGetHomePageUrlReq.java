/*
 * Request that carries a page type enum at tag 1 and an embedded message at tag 2.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import static com.squareup.wire.Message.Datatype.ENUM;

//获取免费试用url 请求
public final class PB_DcGetHomePageUrlReq extends Message {

	//类型 暂时只有外勤
	@ProtoField(tag = 1, type = ENUM)
	public PB_DcHomPageType type;
	
	/**
	 * Encoded as a nested message, unlike tag 1, which is an enum value.
	 */
	@ProtoField(tag = 2)
	public PB_DcUrlLwParam lw_param;

}
