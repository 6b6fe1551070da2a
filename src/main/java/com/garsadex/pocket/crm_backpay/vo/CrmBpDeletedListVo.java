/*
 * Builds one page of deleted-payment rows from the server response, converting each record with
 * CrmBpDeletedLineVo.fromPb.
 */
package com.garsadex.pocket.crm_backpay.vo;

import com.garsadex.pocket.protobuf.order.PB_DelReceivedPayments;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentsGetDeleteRsp;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of deleted payments received, with the server's total count of deleted records.
 */
public class CrmBpDeletedListVo {

    public List<CrmBpDeletedLineVo> lines;

    public int total;

    public CrmBpDeletedListVo() {
    }

    public static CrmBpDeletedListVo fromPb(PB_ReceivedPaymentsGetDeleteRsp rsp) {
        // lines is never null: a null response or a null record list leaves it empty, and total
        // then stays 0.
        CrmBpDeletedListVo vo = new CrmBpDeletedListVo();
        vo.lines = new ArrayList<CrmBpDeletedLineVo>();
        if (rsp != null) {
            if (rsp.del_receive_payments != null) {
                for (PB_DelReceivedPayments pb : rsp.del_receive_payments) {
                    CrmBpDeletedLineVo line = CrmBpDeletedLineVo.fromPb(pb);
                    if (line != null) {
                        vo.lines.add(line);
                    }
                }
            }
            // total is the server's count, not lines.size(), so it can be larger than the rows on
            // this page.
            vo.total = rsp.cnt == null ? 0 : rsp.cnt;
        }
        return vo;
    }
}
