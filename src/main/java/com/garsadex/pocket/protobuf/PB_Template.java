package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 
 * 模板结构
 * 
 *
 */
public final class PB_Template extends Message {
	
	/**
	 * 模板ID
	 */
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long id;
	
	/**
	 * 企业ID
	 */
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long did;
	
	/**
	 * 模块类型
	 */
	@ProtoField(tag = 3, type = Datatype.INT32)
	public Integer module;
	
	/**
	 * 日报-周报-月报
	 */
	@ProtoField(tag = 4, type = Datatype.INT32)
	public Integer type;
	
	/**
	 * 模板版本
	 */
	@ProtoField(tag = 5, type = Datatype.INT32)
	public Integer version;
	
	/**
	 * 授权部门
	 */
	@ProtoField(tag = 6, label = Label.REPEATED, type = Datatype.INT64)
	public List<Long> gids;
	
	/**
	 * 授权人员
	 */
	@ProtoField(tag = 7, label = Label.REPEATED, type = Datatype.INT64)
	public List<Long> pids;
	
	/**
	 * 模板属性
	 */
	@ProtoField(tag = 8)
	public PB_Attachment attr;
	
	/**
	 * 创建者
	 */
	@ProtoField(tag = 9, type = Datatype.INT64)
	public Long create_pid;
	
	/**
	 * 创建时间
	 */
	@ProtoField(tag = 10, type = Datatype.INT64)
	public Long create_time;
	
	/**
	 * 修改者
	 */
	@ProtoField(tag = 11, type = Datatype.INT64)
	public Long modify_pid;
	
	/**
	 * 修改时间
	 */
	@ProtoField(tag = 12, type = Datatype.INT64)
	public Long modify_time;
	
}
