/*
 * Wire protobuf request for fetching templates, filtered by type, module and module type and paged
 * by skip and limit; each field is encoded under its tag number, so tags must stay fixed.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 获取模板请求
 */
public final class PB_TPGetTemplatesReq extends Message {

	public enum PB_Type
	{
		/**
		 * The ProtoEnum numbers, not declaration order, are what go on the wire.
		 */
		@ProtoEnum(0) ALL,			// 全部
		@ProtoEnum(1) PERSON;		// 个人的
	}
	
	/**
	 * 模板记录
	 */
	@ProtoField(tag = 1, label = Message.Label.REPEATED)
	public List<PB_Template> templates;
	
	/**
	 * 普通个人还是所有人
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer type;
	
	@ProtoField(tag = 3,type = Message.Datatype.INT32)
	public Integer module; //模块
	
	@ProtoField(tag = 4,type = Message.Datatype.INT32)
	public Integer module_type; //模块下的类型
	
	@ProtoField(tag = 5,type = Message.Datatype.INT64)
	public Long skip; //起始
	
	@ProtoField(tag = 6,type = Message.Datatype.INT64)
	public Long limit; //取多少条

}
