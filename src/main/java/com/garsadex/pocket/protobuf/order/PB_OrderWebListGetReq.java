package com.garsadex.pocket.protobuf.order;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Web list query; every filter is optional and they combine. size and skip page the result, e.g.
 * size 20, skip 40 returns the third page. sort_id only matters when type is CUSTM_PROP_DESC or
 * CUSTM_PROP_ASC. status is INT64 although the values are small codes.
 */
public final class PB_OrderWebListGetReq extends Message {

	/**
	 * 按创建时间查询
	 */
	@ProtoField(tag = 1)
	public PB_OrderTimeSlot time;

	/**
	 * 按状态 查询(合同状态 0=待审核, 1=通过, 2=未通过)
	 */
	@ProtoField(tag = 2, label = Label.REPEATED, type = Datatype.INT64)
	public List<Long> status;

	/**
	 * 按 合同金额 搜索
	 */
	@ProtoField(tag = 3, type = Datatype.INT64)
	public Long price_key;

	/**
	 * 按 客户名称 搜索
	 */
	@ProtoField(tag = 4, type = Datatype.STRING)
	public String customer_key;

	/**
	 * 按 合同编号 搜索
	 */
	@ProtoField(tag = 5, type = Datatype.STRING)
	public String snumber_key;

	/**
	 * 按 回款金额 搜索
	 */
	@ProtoField(tag = 6, type = Datatype.INT64)
	public Long rp_money_key;

	/**
	 * 按 未回款金额 搜索
	 */
	@ProtoField(tag = 7, type = Datatype.INT64)
	public Long nrp_money_key;

	/**
	 * 按 是否有回款(0不过滤,1有回款,2无回款)
	 */
	@ProtoField(tag = 8, type = Datatype.INT32)
	public Integer hasrps;

	/**
	 * 按 是否有合同(0不过滤,1有合同,2无合同)
	 */
	@ProtoField(tag = 9, type = Datatype.INT32)
	public Integer hascontracts;

	/**
	 * 查看人
	 */
	@ProtoField(tag = 10)
	public PB_LookPerson look;

	/**
	 * 自定义属性
	 */
	@ProtoField(tag = 11, label = Label.REPEATED)
	public List<PB_OrderSearchSelfProp> selfprops;

	/**
	 * 不分这些属性
	 */
	@ProtoField(tag = 12, label = Label.REPEATED, type = Datatype.INT32)
	public List<Integer> no_selfprops;

	/**
	 * 排序方式
	 */
	@ProtoField(tag = 13, type = Datatype.ENUM)
	public PB_OrderSortType type;

	/**
	 * 按自定义属性排序时, 属性id
	 */
	@ProtoField(tag = 14, type = Datatype.INT64)
	public Long sort_id;

	/**
	 * 查询数量
	 */
	@ProtoField(tag = 15, type = Datatype.INT32)
	public Integer size;

	/**
	 * 查询跳过的数量
	 */
	@ProtoField(tag = 16, type = Datatype.INT32)
	public Integer skip;

}
