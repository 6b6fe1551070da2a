/*
 * Holds the customer counts for one time bucket of a trend chart, from startTime to endTime.
 * TrendConverter.convert turns a list of protobuf trend points into a list of these objects, one
 * per non-null point. Each count is copied from the matching wrapper field of the point:
 * new_custm_cnt, follow_cnt, visit_cnt, order_cnt and money_back_cnt.
 */
package com.garsadex.pocket.customer.vo;

import com.garsadex.pocket.protobuf.PB_CustmAnalysisGetTrendRsp;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 趋势统计结果
 *
 */
public class CustomerAnalysisTrendVo {
    public long startTime;
    public long endTime;
    // 新增客户个数
    public int countNewCus;
    // 跟进客户个数
    public int countFollowedCus;
    // 拜访客户个数
    public int countVisitCus;
    // 成交客户个数
    public int countClosingCus;
    public int countBpCus;// 回款

    @Override
    public String toString() {
        return "CustomerAnalysisTrendVo{" +
                "countBpCus=" + countBpCus +
                ", stime=" + startTime +
                ", etime=" + endTime +
                ", countNewCus=" + countNewCus +
                ", countFollowedCus=" + countFollowedCus +
                ", countVisitCus=" + countVisitCus +
                ", countClosingCus=" + countClosingCus +
                '}';
    }

    public static class TrendConverter {

        /**
         * Always returns a new list, never null; a null or empty input gives an empty list.
         */
        public static List<CustomerAnalysisTrendVo> convert(List<PB_CustmAnalysisGetTrendRsp.PB_Point> points) {
            List<CustomerAnalysisTrendVo> ret = new ArrayList<CustomerAnalysisTrendVo>();
            if (CollectionUtils.isNotEmpty(points)) {
                CustomerAnalysisTrendVo item = null;
                for (PB_CustmAnalysisGetTrendRsp.PB_Point pointItem : points) {
                    // Null points are skipped rather than turned into empty rows, so the result
                    // can be shorter than the input.
                    if (pointItem == null) {
                        continue;
                    }
                    item = new CustomerAnalysisTrendVo();
                    // A null wrapper field leaves the primitive default of 0, so a missing value
                    // and a real zero count look the same here.
                    if(pointItem.stime != null){
                        item.startTime = pointItem.stime;
                    }
                    if(pointItem.etime != null){
                        item.endTime = pointItem.etime;
                    }
                    if(pointItem.new_custm_cnt != null){
                        item.countNewCus = pointItem.new_custm_cnt;
                    }
                    if(pointItem.follow_cnt != null){
                        item.countFollowedCus = pointItem.follow_cnt;
                    }
                    if(pointItem.visit_cnt != null){
                        item.countVisitCus = pointItem.visit_cnt;
                    }
                    if(pointItem.order_cnt != null){
                        item.countClosingCus = pointItem.order_cnt;
                    }
                    if(pointItem.money_back_cnt != null){
                        item.countBpCus = pointItem.money_back_cnt;
                    }
                    ret.add(item);
                }
            }
            return ret;
        }
    }
}
