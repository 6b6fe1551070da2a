/*
 * Customer list request: the caller sends the customers it already holds as id/version pairs, plus
 * a filter type, count, start id, type records, skip, position and a PB_CustmFilter. Every
 * top-level field is optional and is encoded by its tag.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_CustmGetListReq extends Message {

	/**
	 * Values 0 and 1 are the numbers a caller puts into the INT32 ftype field.
	 */
	public enum PB_CustmFilterType {
		/**
		 * 过滤自已关注的客户
		 */
		@ProtoEnum(0) CFT_FOLLOWED,
		/**
		 * cc 给自己的客户
		 */
		@ProtoEnum(1) CFT_CCTO;
	}

	/**
	 * custmid is REQUIRED in the schema, so every entry in custms must have it set; version is
	 * optional.
	 */
	public final static class PB_CustmIdver extends Message {

		@ProtoField(tag = 1, type = Message.Datatype.INT64, label = Message.Label.REQUIRED)
		public Long custmid;

		/**
		 * 版本号，秒
		 */
		@ProtoField(tag = 2, type = Message.Datatype.INT32)
		public Integer version;

	}

	@ProtoField(tag = 1, label = Message.Label.REPEATED)
	public List<PB_CustmIdver> custms;

	/**
	 * ftype is a plain INT32 rather than the enum, so a PB_CustmFilterType choice is stored as its
	 * number, for example CFT_CCTO as 1.
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT32)
	public Integer ftype;

	@ProtoField(tag = 3, type = Message.Datatype.INT32)
	public Integer count;

	@ProtoField(tag = 4, type = Message.Datatype.INT64)
	public Long start_custmid;

	@ProtoField(tag = 5, label = Message.Label.REPEATED)
	public List<PB_CustmTypeRecord> types;

    /**
     * 人员选择规则
     */
    @ProtoField(tag = 6, type = Message.Datatype.INT64)
    public Long stype;

    @ProtoField(tag = 7, type = Message.Datatype.INT32)
    public Integer skip;


	/**
	 * 当过客户筛选以当前位置为基础
	 */
	@ProtoField(tag = 8)
	public PB_MapPostion current_pos;

    @ProtoField(tag = 9)
    public PB_CustmFilter filter;

}
