package com.garsadex.pocket.crm_order.vo;

import com.garsadex.pocket.protobuf.order.PB_OrderTrendInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One month of the order trend (订单趋势): order amount and payments received, in hundredths.
 */
public class CrmOrderTrendVo {

    /** 1..12 */
    public int month;

    public long orderMoney;

    public long bpMoney;

    public static CrmOrderTrendVo fromPb(PB_OrderTrendInfo pb) {
        if (pb == null) {
            return null;
        }
        CrmOrderTrendVo vo = new CrmOrderTrendVo();
        vo.month = pb.month == null ? 0 : pb.month;
        vo.orderMoney = pb.order_money == null ? 0 : pb.order_money;
        vo.bpMoney = pb.order_rp_money == null ? 0 : pb.order_rp_money;
        return vo;
    }

    /** Null items are dropped; a null list gives an empty one. */
    public static List<CrmOrderTrendVo> fromPbList(List<PB_OrderTrendInfo> list) {
        List<CrmOrderTrendVo> result = new ArrayList<CrmOrderTrendVo>();
        if (list != null) {
            for (PB_OrderTrendInfo pb : list) {
                CrmOrderTrendVo vo = fromPb(pb);
                if (vo != null) {
                    result.add(vo);
                }
            }
        }
        return result;
    }
}
