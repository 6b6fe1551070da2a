/*
 * Customer filter criteria used inside list and label requests: a label tree, employee id lists to
 * include or exclude, group ids, a map position and several scalar switches. Wire encodes each
 * field by its tag number, so tags, not names or declaration order, fix compatibility with the
 * peer.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 客户属性过滤条件
 */
public final class PB_CustmFilter extends Message {

	@ProtoField(tag = 1)
	public PB_CustmLabelDoc lbl_doc;

	/**
	 * 员工id列表
	 */
	@ProtoField(tag = 2, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> pids;

	/**
	 * 人员选择规则
	 */
	@ProtoField(tag = 3, type = Message.Datatype.INT64)
	public Long stype;

	/**
	 * 当过客户筛选以当前位置为基础
	 */
	@ProtoField(tag = 4)
	public PB_MapPostion current_pos;

	@ProtoField(tag = 5, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> except_pids;


	@ProtoField(tag = 7, type = Message.Datatype.INT64, label = Message.Label.REPEATED)
	public List<Long> gids;

    /**
     * INT32 and INT64 fields are boxed types, so an unset value reads as null and must be checked
     * before unboxing.
     */
    @ProtoField(tag = 8, type = Message.Datatype.INT32)
    public Integer need_all;
    @ProtoField(tag = 9, type = Message.Datatype.INT64)
    public Long interval;
    @ProtoField(tag = 10, type = Message.Datatype.INT32)
    public Integer isalloc;
}
