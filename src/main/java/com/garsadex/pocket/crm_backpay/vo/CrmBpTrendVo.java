/*
 * Turns the trend-analysis response into a list of per-month payment counts and amounts, kept in
 * the server's order.
 */
package com.garsadex.pocket.crm_backpay.vo;

import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentTrendAnalysisRsp;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentTrendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Payments received per month (回款趋势), in the order the server sends the months.
 */
public class CrmBpTrendVo {

    public List<MonthData> monthList = new ArrayList<MonthData>();

    public static class MonthData {
        /** number of payments */
        public long count;
        /** amount in hundredths */
        public long amount;
    }

    public static class Builder {

        /**
         * Never returns null: a null response or a null month list gives an empty monthList.
         */
        public static CrmBpTrendVo fromProto(PB_ReceivedPaymentTrendAnalysisRsp rsp) {
            CrmBpTrendVo vo = new CrmBpTrendVo();
            if (rsp != null && rsp.infos != null) {
                for (PB_ReceivedPaymentTrendInfo info : rsp.infos) {
                    // A month entry is added even for a null info, with zero count and amount, so
                    // each position still matches the server's month. Infos [a, null, c] give
                    // three entries, the middle one zero.
                    MonthData m = new MonthData();
                    if (info != null) {
                        m.count = info.receive_payments_times == null ? 0 : info.receive_payments_times;
                        m.amount = info.receive_payments_money == null ? 0 : info.receive_payments_money;
                    }
                    vo.monthList.add(m);
                }
            }
            return vo;
        }
    }
}
