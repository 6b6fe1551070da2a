/*
 * Collects the parameters of an order list query and turns them into a PB_OrderGetReq with toPb.
 * The request carries the ids and versions of locally stored orders, the anchor order for the next
 * page, the time range, status list, sort type, query scope and count. toPb writes a default scope
 * into req itself when none is set.
 */
package com.garsadex.pocket.crm_order.req;

import com.garsadex.pocket.crm_order.pojo.CrmOrder;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.order.PB_LookPerson;
import com.garsadex.pocket.protobuf.order.PB_Order;
import com.garsadex.pocket.protobuf.order.PB_OrderGetReq;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单服务列表请求类
 *
 */
public class OrderLineReq {
	/**
	 * 本地
	 * 客户订单表
	 * 列表
	 */
	public List<CrmOrderLineVo> localLines;

	/**
	 * 往下拉
	 * 上一次最后一个订单
	 */
	public CrmOrderLineVo lastCrmOrderVo;

	/**
	 * 查询条数
	 */
	public int count;

	/**
	 * 我所负责的（true）  or 我的下属负责人的 单子  (false)
	 */
	public boolean isMyOwner;

	/**
	 * 支持按时间查询
	 */
	public TimeParam orderedTime;

	/**
	 * 订单状态
	 */
	public int status = 0;
	public List<Integer> statusList = new ArrayList<Integer>();

	/**
	 * 排序的方式
	 */
	public int sortType = 0;
	/**
	 * 查询范围
	 */
	public LookPerson lookPerson;

	/**
	 * req must not be null; its fields are read directly.
	 */
	public static PB_OrderGetReq toPb(OrderLineReq req) {
		PB_OrderGetReq pbReq = new PB_OrderGetReq();
		//本地数据库中数据
		if (CollectionUtils.isNotEmpty(req.localLines)) {
			List<PB_Order> pbOrders = new ArrayList<PB_Order>();
			List<CrmOrderLineVo> orderVos = req.localLines;
			// An exception inside the loop is logged, and the orders collected before it are still
			// sent.
			try {
				for (int i = 0; i < orderVos.size(); i++) {
					CrmOrderLineVo vo = orderVos.get(i);
					// Lines without an order are skipped, so local_orders may be shorter than
					// localLines.
					if (vo == null || vo.order == null) continue;
					PB_Order pbOrder = new PB_Order();
					pbOrder.order_id = vo.order.serverId;
					pbOrder.version = vo.order.longVersion;

					pbOrders.add(pbOrder);
				}
			} catch (Exception e) {
				String tips = "CrmOrderLineReq createReqPb";
				AppLogger.error(tips, e);
			}
			pbReq.local_orders = pbOrders;
		}

		if (req.lastCrmOrderVo != null) {
			/*上一次最后一个订单*/
			pbReq.last_order = CrmOrder.toPb(req.lastCrmOrderVo.order);
		}

		/*时间查询参数*/
		if (req.orderedTime != null) {
			// Either bound may be null and is passed through unchanged.
			pbReq.begin_time = req.orderedTime.beginTime;
			pbReq.end_time = req.orderedTime.endTime;
		}

		/*请求单状态*/
		pbReq.status = req.statusList;

		/*排序方式*/
		pbReq.sort_type = req.sortType;

		/*未指定查询范围时,按是否本人负责取默认范围*/
		if (req.lookPerson == null) {
			// This writes the default back into req, so later calls and toString see the chosen
			// scope.
			if (req.isMyOwner) {
				req.lookPerson = LookPerson.currentUserPerson();
			} else {
				req.lookPerson = LookPerson.defaultGroupPerson();
			}
		}

		/*查询范围参数*/
		PB_LookPerson lookPerson = LookPerson.toPb(req.lookPerson);
		pbReq.look_person = lookPerson;

		/* 查询多少条*/
		pbReq.count = req.count;


		return pbReq;
	}

	@Override
	public String toString() {
		return "OrderLineReq{" +
				"isMyOwner=" + isMyOwner +
				", lastCrmOrderVo=" + lastCrmOrderVo +
				", count=" + count +
				", orderedTime=" + orderedTime +
				", status=" + status +
				", sortType=" + sortType +
				", lookPerson=" + lookPerson +
				'}';
	}
}
