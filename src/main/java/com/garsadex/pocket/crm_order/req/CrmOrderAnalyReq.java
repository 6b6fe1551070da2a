/*
 * Holds the parameters of a customer order query (time range, whose orders to look at, paging and
 * an anchor order line) and carries them between Android components as a Parcelable. newRequest
 * builds the base query, and copyWith derives a paged copy from it. toPbOrder turns an order line
 * into the protobuf order that goes into a request. writeToParcel and the Parcel constructor must
 * keep the same field order.
 */
package com.garsadex.pocket.crm_order.req;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.protobuf.order.PB_Order;

/**
 * 客户订单查询接口,请求类
 */
public class CrmOrderAnalyReq implements Parcelable {

    /**
     * 按时间查询,时间参数
     */
    public TimeParam timeParam;
    /**
     * 查询人相关
     */
    public LookPerson lookPerson;

    public int pageSize;

    public int pageIndex;

    public CrmOrderLineVo lineVo;


    /**
     * Leaves pageSize, pageIndex and lineVo at 0, 0 and null. A null lookPerson falls back to the
     * group-1 default, so the new request has a query scope.
     */
    public static CrmOrderAnalyReq newRequest(TimeParam timeParam, LookPerson lookPerson) {
        CrmOrderAnalyReq req = new CrmOrderAnalyReq();
        req.timeParam = timeParam;
        if (lookPerson == null) {
            req.lookPerson = LookPerson.defaultGroupPerson();
        } else {
            req.lookPerson = lookPerson;
        }
        return req;
    }


    /**
     * Returns null for a null req. The copy shares req's timeParam and lookPerson objects rather
     * than cloning them, so a later change to one of them shows in both requests.
     */
    public static CrmOrderAnalyReq copyWith(CrmOrderAnalyReq req, int pageSize, int pageIndex, CrmOrderLineVo vo) {
        CrmOrderAnalyReq copy = null;
        if (req == null) {
            copy = null;
        } else {
            copy = new CrmOrderAnalyReq();
            copy.timeParam = req.timeParam;
            copy.lookPerson = req.lookPerson;
            copy.pageSize = pageSize;
            copy.pageIndex = pageIndex;
            copy.lineVo = vo;
        }
        return copy;
    }

    public static enum OrderFilterType {
        /**
         * 按无过滤条件
         */
        TOTAL_LIST,
        /**
         * 有回款的单子列表
         */
        HAS_RP,
        /**
         * 无回款的单子列表
         */
        NO_RP,
        /**
         * 有风险的单子列表
         */
        HAS_RISK;
    }

    /**
     * 将dto转化为 pb order
     */
    public static PB_Order toPbOrder(CrmOrderLineVo vo) {
        // Returns null when the line or its order is missing. Otherwise only id, serial number,
        // price, order time, received money and latest payment time are copied, and other PB_Order
        // fields keep their defaults.
        PB_Order pbOrder = null;
        if (vo == null || vo.order == null) {
            pbOrder = null;
        } else {
            pbOrder = new PB_Order();
            pbOrder.order_id = vo.order.serverId;
            pbOrder.snumber = vo.order.snumber;
            pbOrder.price = vo.order.price;
            pbOrder.ordered_time = vo.order.orderedTime;
            pbOrder.received_money = vo.order.receivedMoney;
            pbOrder.recent_rp_time = vo.order.recentRpTime;
        }
        return pbOrder;
    }


    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads these back in this exact order. A new field must be written
        // and read at the same position in both.
        dest.writeParcelable(timeParam, flags);
        dest.writeParcelable(lookPerson, flags);
        dest.writeInt(pageSize);
        dest.writeInt(pageIndex);
        dest.writeParcelable(lineVo, flags);
    }

    protected CrmOrderAnalyReq(Parcel parcel) {
        timeParam = parcel.readParcelable(TimeParam.class.getClassLoader());
        lookPerson = parcel.readParcelable(LookPerson.class.getClassLoader());
        pageSize = parcel.readInt();
        pageIndex = parcel.readInt();
        lineVo = parcel.readParcelable(CrmOrderLineVo.class.getClassLoader());
    }

    public CrmOrderAnalyReq() {
        super();
    }

    public static final Parcelable.Creator<CrmOrderAnalyReq> CREATOR = new Creator<CrmOrderAnalyReq>() {
        @Override
        public CrmOrderAnalyReq[] newArray(int size) {
            return new CrmOrderAnalyReq[size];
        }

        @Override
        public CrmOrderAnalyReq createFromParcel(Parcel source) {
            return new CrmOrderAnalyReq(source);
        }
    };
}
