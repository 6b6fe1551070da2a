/*
 * Carries the filter and paging settings of a customer analysis query, can be passed between
 * Android components as a Parcelable, and turns those settings into protobuf request objects. Most
 * build methods start from the shared condition made by buildCondition, which holds the time
 * range, the optional person id filter and the time type. Each then adds only the label or paging
 * fields its own request uses. buildTrendReq instead sets the person ids directly and cuts the
 * time range into month-long slices. writeToParcel and the Parcel constructor must keep the same
 * field order.
 */
package com.garsadex.pocket.customer.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisCond;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisGetListReq;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisGetTrendReq;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisIrListReq;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisIrReq;
import com.garsadex.pocket.protobuf.PB_CustmAnalysisStatReq;
import com.garsadex.pocket.protobuf.PB_CustmOrderAnalysisReq;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CustomerAnalysisFilterReq implements Parcelable {

    public static int STAT_MODE_0 = 0;
    public static int STAT_MODE_1 = 1;
    public static int STAT_MODE_2 = 2;

    public static int LIST_KIND_0 = 0;
    public static int LIST_KIND_1 = 1;
    public static int LIST_KIND_2 = 2;
    public static int LIST_KIND_3 = 3;
    public static int LIST_KIND_5 = 5;
    public static int LIST_KIND_6 = 6;

    public static int TREND_MODE_0 = 0;
    public static int TREND_MODE_1 = 1;

    // 时间类型
    public int timeType;

    // ---------------- 统计 请求req ---------------------------------------------
    /**************** 公用字段 ****************/
    public long startTime;
    /**
     * Like startTime, a value of zero or less is left out of the condition; in buildTrendReq this
     * is the bound that stops the month slicing.
     */
    public long endTime;
    /**
     * Sent as lable_id only by the stat and order requests.
     */
    public long labelId;
    /**
     * When true, lookPids is ignored by both setPids and buildTrendReq, so no person ids are sent
     * at all.
     */
    public boolean isAll;
    // 过滤的人员id
    public List<Long> lookPids;
    public int trendType;

    /**************** 分页 ****************/
    public int count;
    /**
     * Paging token for the order and list requests; it is sent only when greater than zero, so
     * zero leaves the request field unset.
     */
    public long token;

    /**************** 分页 ****************/
    public long irToken;
    /**
     * Last row of the previous page: its serverId becomes last_cid, and its lastFollowedTime, when
     * present, becomes last_lftime in both list requests.
     */
    public CustomerLineVo last;

    /**************** 列表请求 ****************/
    public int listType;

    @Override
    public String toString() {
        return "CustomerAnalysisFilterReq{" +
                "count=" + count +
                ", token=" + token +
                ", irToken=" + irToken +
                ", isAll=" + isAll +
                ", lookPids=" + lookPids +
                ", startTime=" + startTime +
                ", endTime=" + endTime +
                ", timeType=" + timeType +
                ", labelId=" + labelId +
                ", last=" + last +
                ", listType=" + listType +
                ", trendType=" + trendType +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the reads in the Parcel constructor exactly; a field added
        // or moved on one side only shifts every later read.
        dest.writeLong(this.token);
        dest.writeLong(this.irToken);
        dest.writeByte(isAll ? (byte) 1 : (byte) 0);
        dest.writeList(this.lookPids);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeInt(this.timeType);
        dest.writeLong(this.labelId);
        dest.writeInt(this.count);
        dest.writeParcelable(this.last, flags);
        dest.writeInt(this.listType);
        dest.writeInt(this.trendType);
    }

    public CustomerAnalysisFilterReq() {
    }

    /**
     * lookPids gets a fresh ArrayList before readList fills it, so after unparcelling it is never
     * null, even when no ids were written.
     */
    protected CustomerAnalysisFilterReq(Parcel in) {
        this.token = in.readLong();
        this.irToken = in.readLong();
        this.isAll = in.readByte() != 0;
        this.lookPids = new ArrayList<Long>();
        in.readList(this.lookPids, Long.class.getClassLoader());
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.timeType = in.readInt();
        this.labelId = in.readLong();
        this.count = in.readInt();
        this.last = in.readParcelable(CustomerLineVo.class.getClassLoader());
        this.listType = in.readInt();
        this.trendType = in.readInt();
    }

    /**
     * Copies the ids one by one into a new list on the condition, so later changes to lookPids
     * don't reach a request already built; with isAll set or an empty list, cond.pids is not
     * touched.
     */
    private void setPids(PB_CustmAnalysisCond cond) {
        if (!isAll && CollectionUtils.isNotEmpty(lookPids)) {
            cond.pids = new ArrayList<Long>();
            for (Long pid : lookPids) {
                cond.pids.add(pid);
            }
        }
    }

    private PB_CustmAnalysisCond buildCondition() {
        PB_CustmAnalysisCond cond = new PB_CustmAnalysisCond();
        // Times of zero or less leave stime and etime at the condition's defaults instead of being
        // sent.
        if (this.startTime > 0) {
            cond.stime = startTime;
        }
        if (this.endTime > 0) {
            cond.etime = endTime;
        }
        setPids(cond);
        cond.time_type = timeType;
        return cond;
    }

    PB_CustmAnalysisStatReq buildStatReq() {
        PB_CustmAnalysisStatReq res = new PB_CustmAnalysisStatReq();
        res.cond = buildCondition();
        res.lable_id = this.labelId;
        return res;
    }

    PB_CustmAnalysisIrReq buildIrReq() {
        PB_CustmAnalysisIrReq res = new PB_CustmAnalysisIrReq();
        res.cond = buildCondition();
        return res;
    }

    /**
     * Besides the shared condition, this request carries the paging token and the label id.
     */
    PB_CustmOrderAnalysisReq buildOrderReq() {
        PB_CustmOrderAnalysisReq res = new PB_CustmOrderAnalysisReq();
        res.cond = buildCondition();
        if (token > 0) {
            res.token = token;
        }
        res.lable_id = labelId;
        return res;
    }

    PB_CustmAnalysisGetListReq buildListReq() {

        PB_CustmAnalysisGetListReq res = new PB_CustmAnalysisGetListReq();

        res.cond = buildCondition();

        res.type = listType;

        // Cursor fields come from the last row: last_lftime only when that row has a follow time,
        // last_cid whenever a row exists. A count of 0 is still sent as size 0; only a negative
        // count leaves size unset.
        if (last != null && last.lastFollowedTime != null) {
            res.last_lftime = last.lastFollowedTime;
        }
        if (count >= 0) {
            res.size = count;
        }
        if (token > 0) {
            res.token = token;
        }
        if (last != null) {
            res.last_cid = last.serverId;
        }
        return res;
    }

    PB_CustmAnalysisIrListReq buildIrListReq() {
        PB_CustmAnalysisIrListReq res = new PB_CustmAnalysisIrListReq();

        res.cond = buildCondition();

        if (last != null && last.lastFollowedTime != null) {
            res.last_lftime = last.lastFollowedTime;
        }
        if (count >= 0) {
            res.size = (long) count;
        }
        // Uses irToken rather than token, so this list keeps its own paging position.
        if (irToken > 0) {
            res.ir_token = irToken;
        }
        if (last != null) {
            res.last_cid = last.serverId;
        }
        return res;
    }

    PB_CustmAnalysisGetTrendReq buildTrendReq() {

        PB_CustmAnalysisGetTrendReq res = new PB_CustmAnalysisGetTrendReq();
        // Same pid rule as setPids, written out here because this request holds pids itself rather
        // than a shared condition.
        if (!isAll && CollectionUtils.isNotEmpty(lookPids)) {
            res.pids = new ArrayList<Long>();
            for (Long pid : lookPids) {
                res.pids.add(pid);
            }
        }

        // 按月拆分时间段
        res.times = new ArrayList<PB_CustmAnalysisGetTrendReq.PB_Time>();
        Calendar sc = TimeUtils.getCalendar();
        sc.setTimeInMillis(startTime);
        Calendar ec = TimeUtils.getCalendar();
        ec.setTimeInMillis(endTime);
        // Each pass makes one slice from the current start to one calendar month later, so the
        // last slice can end after endTime. For example, 15 Jan to 10 Mar gives 15 Jan–15 Feb and
        // 15 Feb–15 Mar. A start of 31 Jan steps to 28 or 29 Feb, then to the same day in Mar,
        // because Calendar clamps the day. A startTime not before endTime gives an empty list.
        while (sc.before(ec)) {
            PB_CustmAnalysisGetTrendReq.PB_Time pbt = new PB_CustmAnalysisGetTrendReq.PB_Time();
            pbt.stime = sc.getTimeInMillis();
            sc.add(Calendar.MONTH, 1);
            pbt.etime = sc.getTimeInMillis();
            res.times.add(pbt);
        }
        res.type = trendType;
        return res;
    }

    /**
     * Required by Parcelable so the framework can rebuild instances through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<CustomerAnalysisFilterReq> CREATOR = new Parcelable.Creator<CustomerAnalysisFilterReq>() {
        @Override
        public CustomerAnalysisFilterReq createFromParcel(Parcel source) {
            return new CustomerAnalysisFilterReq(source);
        }

        @Override
        public CustomerAnalysisFilterReq[] newArray(int size) {
            return new CustomerAnalysisFilterReq[size];
        }
    };
}
