/*
 * Holds the paging and filter options for listing the received payments of one order, and turns
 * them into a PB_ReceivedPaymentGetByOrderReq.
 */
package com.garsadex.pocket.crm_backpay.service;

import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentGetByOrderReq;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPayments;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class CrmBpLineByOrderReq {
    /** 订单服务端 id. */
    public long orderSid;
    /** 每页最大个数. */
    public int count;
    /** 加载更多时候最后一项. */
    public CrmBpLineVo last;
    /** 本地数据查询结果. */
    public List<CrmBpLineVo> local;
    /**
     * When false, toPbRequest limits the server query to the status values 2 and 4; when true, no
     * status filter is sent.
     */
    public boolean fromMineOrder;
    /** read from the server (true) or from the local store */
    public boolean fromServer;
    /**
     * Copied as-is into the request's refunds field.
     */
    public int mode;

    @Override
    public String toString() {
        return "CrmBpLineByOrderReq{" +
                "orderSid=" + orderSid +
                ", count=" + count +
                ", last=" + last +
                ", local=" + local +
                ", isFromMineOrder=" + fromMineOrder +
                ", mode=" + mode +
                '}';
    }

    /**
     * Zero or negative ids fail this check; for example, orderSid 0 returns false.
     */
    public boolean isValidOrder() {
        return orderSid > 0;
    }

    public PB_ReceivedPaymentGetByOrderReq toPbRequest() {
        PB_ReceivedPaymentGetByOrderReq req = new PB_ReceivedPaymentGetByOrderReq();
        req.order_id = orderSid;
        req.count = (long) count;
        // Each local line sends its server id and version, so every entry in local must have a
        // non-null backpay; a null or empty local leaves local_rps unset.
        if (CollectionUtils.isNotEmpty(local)) {
            req.local_rps = new ArrayList<PB_ReceivedPayments>();
            for (CrmBpLineVo vo : local) {
                PB_ReceivedPayments pb = new PB_ReceivedPayments();
                pb.id = vo.backpay.serverId;
                pb.version = (long) vo.backpay.version;
                req.local_rps.add(pb);
            }
        }
        // When loading more, the last loaded line's creation time is sent as create_time; on the
        // first page last is null and the field stays unset.
        if (last != null) {
            req.create_time = last.backpay.createdTime;
        }
        if (!fromMineOrder) {
            req.status = new ArrayList<Integer>();
            req.status.add(Integer.valueOf(2));
            req.status.add(Integer.valueOf(4));
        }
        req.refunds = mode;
        return req;
    }
}
