/*
 * Builds the customer analysis for one period plus a trend of TREND_SIZE periods. For each period
 * shift computes the time range, queryStat fetches the server counts, and queryMore adds local
 * sales-opportunity counts and the backpay amount. Each period appends one value to every trend
 * list, and the current period also fills the summary fields. If the current period's server
 * request fails, the whole result is an error; a failure in an older period only adds zeros.
 */
package com.garsadex.pocket.subscribe.loader;

import android.content.Context;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.crm_backpay.service.CrmBpAnalysisService;
import com.garsadex.pocket.crm_backpay.service.CrmBpLineReq;
import com.garsadex.pocket.crm_backpay.vo.BackpaySummary;
import com.garsadex.pocket.customer.net.CustomerAnalysisApi;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.legwork.pojo.ComRecord;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisCond;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisStatReq;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisStatRsp;
import com.garsadex.pocket.protobuf.PB_CustmOaList;
import com.garsadex.pocket.salesopp.pojo.SalesOpp;
import com.garsadex.pocket.subscribe.func.cda.CdaIntentData;
import com.garsadex.pocket.subscribe.vo.AnalysisInfo;
import com.garsadex.pocket.utils.TimeUtils;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 客户分析详情: 请求参数 data 为 CdaIntentData(时间段和周期: 1 日, 2 周, 3 月). 取本期的统计, 以及包括本期在内
 * 最近 7 期每期的统计作为趋势.
 */
public class CusAnalysisInfoLoader extends BaseLoader<LoaderResult<AnalysisInfo>, Object> {

    private static final int TREND_SIZE = 7;

    /**
     * Period code: 3 is monthly, 2 weekly, and any other value is treated as daily by shift.
     */
    private final int period;

    public CusAnalysisInfoLoader(Context context, LoaderRequest request, int period) {
        super(context, request);
        this.period = period;
    }

    @Override
    public LoaderResult<AnalysisInfo> loadInBackground() {
        LoaderResult<AnalysisInfo> result = new LoaderResult<AnalysisInfo>();
        // Without a CdaIntentData request, the range comes from createForRange(0, period, now).
        CdaIntentData range = request != null && request.data instanceof CdaIntentData
                ? (CdaIntentData) request.data : CdaIntentData.createForRange(0, period, System.currentTimeMillis());
        AnalysisInfo info = new AnalysisInfo();
        // Counting back from 6 down to 0 puts the oldest period first in every trend list and the
        // current period last, so fill runs at the end.
        for (int back = TREND_SIZE - 1; back >= 0; back--) {
            long[] times = shift(range.startTime, range.endTime, back);
            Callback.CallbackInfo<PB_CustmAnalysisStatRsp> got = queryStat(times[0], times[1]);
            if (got.error || got.data == null) {
                if (back == 0) {
                    result.error = true;
                    result.errorCode = got.errorCode;
                    return result;
                }
                // Zeros take the place of a failed older period, so all trend lists keep the same
                // length.
                addTrend(info, null, new long[3]);
                continue;
            }
            long[] more = queryMore(times[0], times[1]);
            addTrend(info, got.data, more);
            if (back == 0) {
                fill(info, got.data, more);
            }
        }
        result.results = info;
        return result;
    }

    /** 往前移 back 个周期的时间段 */
    private long[] shift(long start, long end, int back) {
        // back 0 returns the given range unchanged.
        if (back == 0) {
            return new long[]{start, end};
        }
        Calendar c = TimeUtils.getCalendar();
        c.setTimeInMillis(start);
        // Monthly periods move start back by whole months and end one month later, whatever the
        // original length; a start of 1 March with back 2 gives 1 January to 1 February.
        if (period == 3) {
            c.add(Calendar.MONTH, -back);
            long s = c.getTimeInMillis();
            c.add(Calendar.MONTH, 1);
            return new long[]{s, c.getTimeInMillis()};
        }
        // Other periods move start back by back days, or by back × 7 days for weekly, and keep the
        // original length; weekly with back 1 moves the range 7 days earlier.
        c.add(Calendar.DAY_OF_YEAR, -back * (period == 2 ? 7 : 1));
        long s = c.getTimeInMillis();
        return new long[]{s, s + (end - start)};
    }

    private Callback.CallbackInfo<PB_CustmAnalysisStatRsp> queryStat(long start, long end) {
        final Callback.CallbackInfo<PB_CustmAnalysisStatRsp> out = new Callback.CallbackInfo<PB_CustmAnalysisStatRsp>();
        PB_CustmAnalysisStatReq req = new PB_CustmAnalysisStatReq();
        PB_CustmAnalysisCond cond = new PB_CustmAnalysisCond();
        cond.stime = start;
        cond.etime = end;
        cond.pids = new ArrayList<Long>();
        cond.gids = new ArrayList<Long>();
        req.cond = cond;
        // out is read right after this call, so it holds data only if the callback ran before
        // getAnalysisStat returned; otherwise data stays null and the caller treats the period as
        // failed.
        CustomerAnalysisApi.getAnalysisStat(req, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                out.error = info.error;
                out.errorCode = info.errorCode;
                if (info.data instanceof PB_CustmAnalysisStatRsp) {
                    PB_CustmAnalysisStatRsp rsp = (PB_CustmAnalysisStatRsp) info.data;
                    // A non-zero result code becomes an error carrying that code; a null or 0 code
                    // counts as success.
                    if (rsp.result != null && rsp.result != 0) {
                        out.error = true;
                        out.errorCode = rsp.result;
                    } else {
                        out.data = rsp;
                    }
                }
            }
        });
        return out;
    }

    /**
     * 时间段 [start, end) 内: 新增商机数与商机的跟进记录数(本地库, 同点开后的按人统计), 回款金额(分, 回款分析)
     */
    private static long[] queryMore(long start, long end) {
        // Slot 0 is new sales opportunities, slot 1 their follow-up records and slot 2 the backpay
        // amount.
        long[] more = new long[3];
        try {
            for (Class<?> clazz : new Class<?>[]{SalesOpp.class, ComRecord.class}) {
                QueryBuilder<?, Integer> qb = DaoResolver.daoFor(clazz).queryBuilder();
                Where<?, Integer> where = qb.where();
                where.eq("is_delete", IsDelete.NO).and().ge("created_time", start).and().lt("created_time", end);
                DaoUtils.addOwnerClientFilter(where);
                // Only follow-up records linked to a sales opportunity, with a server id above 0,
                // are counted.
                if (clazz == ComRecord.class) {
                    where.and().gt("f_sales_opp_server_id", 0L);
                }
                more[clazz == SalesOpp.class ? 0 : 1] = qb.countOf();
            }
        } catch (SQLException e) {
            // A database error leaves both counts at 0; the backpay amount is still fetched.
            AppLogger.error("CusAnalysisInfoLoader", e);
        }
        CrmBpLineReq req = new CrmBpLineReq();
        req.isAll = true;
        req.startTime = start;
        // end - 1 is the last millisecond inside [start, end).
        req.endTime = end - 1;
        BackpaySummary bp = CrmBpAnalysisService.getAnalysisReport(req).data;
        // A missing summary gives an amount of 0.
        more[2] = bp == null ? 0 : bp.backpayAmount;
        return more;
    }

    private static void fill(AnalysisInfo info, PB_CustmAnalysisStatRsp rsp, long[] more) {
        info.newlyCus = value(rsp.new_custm_cnt);
        info.newlyCusComrecord = value(rsp.follow_cnt);
        // Sales-opportunity fields come from the local counts; the customer, order and backpay
        // counts come from the server response.
        info.newlySales = more[0];
        info.newlySalesComrecord = more[1];
        info.newlyOrder = value(rsp.order_cnt);
        info.newlyOrderPrice = orderMoney(rsp.order_analysis);
        info.newlyBp = value(rsp.money_back_cnt);
        info.newlyBpPrice = more[2];
    }

    private static void addTrend(AnalysisInfo info, PB_CustmAnalysisStatRsp rsp, long[] more) {
        info.newlyCusTrend.add(rsp == null ? 0L : value(rsp.new_custm_cnt));
        info.newlyCusComrecordTrend.add(rsp == null ? 0L : value(rsp.follow_cnt));
        info.newlySalesTrend.add(more[0]);
        info.newlySalesComrecordTrend.add(more[1]);
        info.newlyOrderTrend.add(rsp == null ? 0L : value(rsp.order_cnt));
        info.newlyOrderPriceTrend.add(rsp == null ? 0L : orderMoney(rsp.order_analysis));
        info.newlyBpTrend.add(rsp == null ? 0L : value(rsp.money_back_cnt));
        info.newlyBpPriceTrend.add(more[2]);
    }

    private static long value(Integer v) {
        // A missing count from the server becomes 0.
        return v == null ? 0 : v;
    }

    /** 订单分析中各项金额之和(分) */
    private static long orderMoney(PB_CustmOaList list) {
        long sum = 0;
        if (list != null && list.substats != null) {
            for (PB_CustmOaList.PB_SubStat s : list.substats) {
                // Entries without an amount add 0.
                sum += s.money == null ? 0 : s.money;
            }
        }
        return sum;
    }
}
