/*
 * Holds the payment and refund totals of the analysis response. Builder.fromProto copies each
 * response field and uses 0 for any field the response leaves null. A null response gives a
 * summary with every field 0, so callers never receive null.
 */
package com.garsadex.pocket.crm_backpay.vo;

import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentAnalysisRsp;

/**
 * Totals of the payments received analysis (回款分析): payments and refunds, with the numbers of
 * customers and orders concerned. Amounts are in hundredths.
 */
public class BackpaySummary {

    public int backpayCount;
    /**
     * The amount is in hundredths, so 12345 stands for 123.45.
     */
    public long backpayAmount;
    public int customerCount;
    public int orderCount;

    /**
     * The refund fields mirror the payment fields above, and refundAmount is also in hundredths.
     */
    public int refundCount;
    public long refundAmount;
    public int refundCustomerCount;
    public int refundOrderCount;

    public static class Builder {

        public static BackpaySummary fromProto(PB_ReceivedPaymentAnalysisRsp rsp) {
            BackpaySummary s = new BackpaySummary();
            // A null response returns the new, all-zero summary.
            if (rsp == null) {
                return s;
            }
            s.backpayCount = rsp.received_count == null ? 0 : rsp.received_count;
            // The boxed response value is checked for null before unboxing, which would otherwise
            // throw.
            s.backpayAmount = rsp.total_money == null ? 0 : rsp.total_money;
            s.customerCount = rsp.customer_count == null ? 0 : rsp.customer_count;
            s.orderCount = rsp.order_count == null ? 0 : rsp.order_count;
            s.refundCount = rsp.refund_count == null ? 0 : rsp.refund_count;
            s.refundAmount = rsp.refund_money == null ? 0 : rsp.refund_money;
            s.refundCustomerCount = rsp.refund_customers == null ? 0 : rsp.refund_customers;
            s.refundOrderCount = rsp.refund_orders == null ? 0 : rsp.refund_orders;
            return s;
        }
    }
}
