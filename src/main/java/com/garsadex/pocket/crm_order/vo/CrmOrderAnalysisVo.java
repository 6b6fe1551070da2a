/*
 * Turns the order analysis response into flat totals for display, replacing each absent protobuf
 * field with 0 so no null is unboxed; the unpaid order count is computed here rather than read
 * from the response.
 */
package com.garsadex.pocket.crm_order.vo;

import com.garsadex.pocket.protobuf.order.PB_OrderAnalysisRsp;

/**
 * Totals of the order analysis (订单分析). Amounts are in hundredths.
 */
public class CrmOrderAnalysisVo {

    public int orderCount;
    /** 订单总额 */
    public long orderPriceTotal;
    /** orders with payments received */
    public int bpCount;
    /** orders without payments received */
    public int unbpCount;
    public long bpMoneyTotal;
    public long unbpMoneyTotal;
    /** orders at risk */
    public long riskCount;

    public static CrmOrderAnalysisVo fromPb(PB_OrderAnalysisRsp pb) {
        CrmOrderAnalysisVo vo = new CrmOrderAnalysisVo();
        // A null response gives an all-zero object, never null.
        if (pb == null) {
            return vo;
        }
        vo.orderCount = pb.order_count == null ? 0 : pb.order_count;
        vo.orderPriceTotal = pb.total_money == null ? 0 : pb.total_money;
        vo.bpCount = pb.received_count == null ? 0 : pb.received_count;
        // 10 orders with 7 received gives 3; if received ever exceeds orders, e.g. 7 of 5, max
        // clamps the result to 0 instead of -2.
        vo.unbpCount = Math.max(0, vo.orderCount - vo.bpCount);
        vo.bpMoneyTotal = pb.rp_money == null ? 0 : pb.rp_money;
        vo.unbpMoneyTotal = pb.nrp_money == null ? 0 : pb.nrp_money;
        vo.riskCount = pb.risk_count == null ? 0 : pb.risk_count;
        return vo;
    }
}
