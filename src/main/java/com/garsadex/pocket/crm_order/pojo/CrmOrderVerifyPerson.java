/*
 * Holds the approver lists and per-flow workflow settings of an order and converts them to and
 * from PB_VerifyPerson. fromPb fills the nested workflows through CrmOrderSingleWorkFlow's list
 * converters. It ends by forcing useRp to true whenever refundPids is null or empty, which also
 * covers a null message. toPb maps the fields back, turning useRp into useRpOn or useRpOff.
 */
package com.garsadex.pocket.crm_order.pojo;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.protobuf.order.PB_VerifyPerson;
import com.garsadex.pocket.utils.CollectionUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/***
 * 审批流程人员
 */
public class CrmOrderVerifyPerson implements Serializable {

	private static final long serialVersionUID = -3237103723466111846L;

	/**
	 * These are the integer codes for useRp in the protobuf: 1 for on, 0 for off.
	 */
	public static int useRpOn = 1;
	public static int useRpOff = 0;

	/** 定单审批人列表 */
	@SerializedName("overifyPids")
	public List<Long> orderVerifyPids;

	/** 产品验证人列表 */
	@SerializedName("pverifyPids")
	public List<Long> productVerifyPids;

	/** 退货验证人 */
	@SerializedName("refundPids")
	public List<Long> refundPids;

	/***
	 * 是否使用回款审批
	 */
	@SerializedName("useRp")
	public boolean useRp;

	/**
	 * 流程类型
	 */
	@SerializedName("multiType")
	public int multiType;

	@SerializedName("orderList")
	public List<CrmOrderSingleWorkFlow> orderList;

	@SerializedName("bpList")
	public List<CrmOrderSingleWorkFlow> bpList;

	@SerializedName("refundList")
	public List<CrmOrderSingleWorkFlow> refundList;

	public CrmOrderVerifyPerson() {}

	public static CrmOrderVerifyPerson fromPb(PB_VerifyPerson pb) {
		CrmOrderVerifyPerson p = new CrmOrderVerifyPerson();
		if (pb == null) {
			// A null message gives empty lists rather than nulls, and useRp is then forced to true
			// below.
			p.orderVerifyPids = new ArrayList<Long>();
			p.productVerifyPids = new ArrayList<Long>();
			p.refundPids = new ArrayList<Long>();
			p.bpList = new ArrayList<CrmOrderSingleWorkFlow>();
			p.orderList = new ArrayList<CrmOrderSingleWorkFlow>();
			p.refundList = new ArrayList<CrmOrderSingleWorkFlow>();
		} else {
			// The pid lists are the message's own references and may be null.
			p.orderVerifyPids = pb.overify_pids;
			p.productVerifyPids = pb.pverify_pids;
			p.refundPids = pb.refund_pids;
			// Only a use_rp equal to useRpOn gives true; null or any other value gives false, so 2
			// reads as off.
			p.useRp = (pb.use_rp != null && pb.use_rp == useRpOn);
			// A missing multi_wf becomes 0.
			if (pb.multi_wf != null) {
				p.multiType = pb.multi_wf;
			} else {
				p.multiType = 0;
			}
			p.orderList = CrmOrderSingleWorkFlow.fromPbList(pb.single_order_wf);
			p.bpList = CrmOrderSingleWorkFlow.fromPbList(pb.single_rp_wf);
			p.refundList = CrmOrderSingleWorkFlow.fromPbList(pb.single_refund_wf);
		}

		// refundPids为空时把useRp强制设为true
		if (!CollectionUtils.isNotEmpty(p.refundPids)) {
			p.useRp = true;
		}

		return p;

	}

	/**
	 * Returns null for null input. Null workflow lists become empty lists through toPbList, while
	 * null pid lists pass through as null.
	 */
	public static PB_VerifyPerson toPb(CrmOrderVerifyPerson order) {
		PB_VerifyPerson p = null;
		if (order == null) {
			return p;
		}
		p = new PB_VerifyPerson();
		p.overify_pids = order.orderVerifyPids;
		p.pverify_pids = order.productVerifyPids;
		p.refund_pids = order.refundPids;
		p.use_rp = order.useRp ? useRpOn : useRpOff;
		p.multi_wf = order.multiType;
		p.single_order_wf = CrmOrderSingleWorkFlow.toPbList(order.orderList);
		p.single_refund_wf = CrmOrderSingleWorkFlow.toPbList(order.refundList);
		p.single_rp_wf = CrmOrderSingleWorkFlow.toPbList(order.bpList);

		return p;

	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("CrmOrderVerifyPerson{");
		sb.append("overifyPids=").append(orderVerifyPids);
		sb.append(", pverifyPids=").append(productVerifyPids);
		sb.append(", refundPids=").append(refundPids);
		sb.append(", useRp=").append(useRp);
		sb.append(", multiType=").append(multiType);
		sb.append(", orderList=").append(orderList);
		sb.append(", bpList=").append(bpList);
		sb.append(", refundList=").append(refundList);
		sb.append('}');
		return sb.toString();
	}
}
