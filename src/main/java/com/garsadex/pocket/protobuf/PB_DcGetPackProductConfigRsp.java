/*
 * Response for pack-product config lookups: a result code at tag 1, then a repeated list at tag 2
 * whose entries pair a product name with its PB_DcPackConfig.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

//获取组产品的配置信息 应答
public final class PB_DcGetPackProductConfigRsp extends Message {
	/**
	 * Each list entry is its own message, so its tags 1 and 2 do not clash with the outer
	 * message's tags.
	 */
	public static final class PB_List extends Message {

		//组产品名
		@ProtoField(tag = 1, type = STRING)
		public String product_name;

		//配置信息
		@ProtoField(tag = 2)
		public PB_DcPackConfig config;
		
	}
	//错误码
	@ProtoField(tag = 1, type = INT32)
	public Integer result;

	//组产品-配置信息-列表
	@ProtoField(tag = 2, label = REPEATED)
	public List<PB_List> list;
	
}
