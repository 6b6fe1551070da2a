/*
 * Response holding a result code and, for each requested product, an entry pairing its name with
 * its PB_DcProductConfig.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

//获取产品的配置信息 应答
public final class PB_DcGetProductConfigRsp extends Message {
	/**
	 * Nested entry type; its tags 1 and 2 belong to this message alone, so they do not clash with
	 * the outer result and configs tags.
	 */
	public static final class PB_ProductConfig extends Message {

		//产品名
		@ProtoField(tag = 1, type = STRING)
	    public String product_name;

		//配置信息
		@ProtoField(tag = 2)
	    public PB_DcProductConfig config;
		
	}
	//错误码
	@ProtoField(tag = 1, type = INT32)
	public Integer result;

	//多个产品配置信息
	@ProtoField(tag = 2, label = REPEATED)
	public List<PB_ProductConfig> configs;
	
}
