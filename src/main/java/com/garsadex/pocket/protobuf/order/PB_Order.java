package com.garsadex.pocket.protobuf.order;

import com.garsadex.pocket.protobuf.PB_Customer;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * 订单信息
 */
public final class PB_Order extends Message {

	// 订单id
	@ProtoField(tag = 1, type = Datatype.INT64)
	public Long order_id;

	// 版本号
	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long version;

	// 订单编号
	@ProtoField(tag = 3, type = Datatype.STRING)
	public String snumber;

	// 成交金额
	@ProtoField(tag = 4, type = Datatype.INT64)
	public Long price;

	// 金额单位
	@ProtoField(tag = 5, type = Datatype.INT64)
	public Long unit;

	// 创建时间(CRM系统订单录入时间)
	@ProtoField(tag = 6, type = Datatype.INT64)
	public Long create_time;

	// 订单时间(签单时间)
	@ProtoField(tag = 7, type = Datatype.INT64)
	public Long ordered_time;

	// 创建人pid
	@ProtoField(tag = 8, type = Datatype.INT64)
	public Long create_pid;

	// 订单归属人pid
	@ProtoField(tag = 9, type = Datatype.INT64)
	public Long owner_pid;

	// 订单状态 -2:订单未转正 -1，订单已删除 0，订单全部状态 1，待审批 2，审批通过 3，审批驳回 4，订单取消 5,无需审批人
	@ProtoField(tag = 10, type = Datatype.INT32)
	public Integer status;

	// 客户
	@ProtoField(tag = 11)
	public PB_Customer customer;

	// 订单对应的回款信息
	@ProtoField(label = Label.REPEATED, tag = 12)
	public List<PB_ReceivedPayments> receive_payments;

	// 最近一次回款时间
	@ProtoField(tag = 13, type = Datatype.INT64)
	public Long recent_rp_time;

	// 已回款金额
	@ProtoField(tag = 14, type = Datatype.INT64)
	public Long received_money;

	// 订单对应的合同信息
	@ProtoField(label = Label.REPEATED, tag = 15)
	public List<PB_Contract> contract;

	// 订单对应产品信息
	@ProtoField(label = Label.REPEATED, tag = 16)
	public List<PB_ProductInOrder> product;

	// 订单自定义属性
	@ProtoField(label = Label.REPEATED, tag = 17)
	public List<PB_OrderMyProp> myprops;

	// 工作流id
	@ProtoField(tag = 19, type = Datatype.INT64)
	public Long workflow_id;

	// 审批通过时间
	@ProtoField(tag = 18, type = Datatype.INT64)
	public Long confirmed_time;

	// 流程负责人id
	@ProtoField(tag = 20, type = Datatype.INT64)
	public Long wf_pid;

	// 退回的回款
	@ProtoField(label = Label.REPEATED, tag = 21)
	public List<PB_ReceivedPayments> refunds;

}
