/*
 * Response holding a result code and a repeated list of per-product status entries. Each entry
 * carries the name, status, end time, extra text and tryout value. Status and tryout are sent as
 * plain INT32 rather than as enum types.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

import static com.squareup.wire.Message.Datatype.INT32;
import static com.squareup.wire.Message.Datatype.INT64;
import static com.squareup.wire.Message.Datatype.STRING;
import static com.squareup.wire.Message.Label.REPEATED;

//获取产品的运营状态 应答
public final class PB_DcGetProductStatusRsp extends Message {
	/**
	 * end_time is INT64, so a Long deadline value fits without truncation.
	 */
	public static final class PB_ProductStatus extends Message {

		//产品名
		@ProtoField(tag = 1, type = STRING)
	    public String product_name;

		// 产品状态
		@ProtoField(tag = 2, type = INT32)
		public Integer status;
		
		// 产品(某企业)购买截止时间
		@ProtoField(tag = 3, type = INT64)
		public Long end_time;
		
		// 附加信息
		@ProtoField(tag = 4, type = STRING)
		public String attr;
		
		//试用版
		@ProtoField(tag = 5, type = INT32)
		public Integer tryout;
		
	}
	//错误码
	@ProtoField(tag = 1, type = INT32)
	public Integer result;

	//多个产品运营状态
	@ProtoField(tag = 2, label = REPEATED)
	public List<PB_ProductStatus> pstatus;
	
}
