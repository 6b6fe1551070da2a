/*
 * Bundles a payment, its pay way and its order row so the three can pass between Android
 * components as one Parcelable. Each part is written as a nested parcelable and is read back in
 * the same order with its own class loader.
 */
package com.garsadex.pocket.crm_backpay.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.crm_backpay.pojo.CrmBpPayWay;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;

/**
 * Detail of one payment received (or refund): the payment, its pay way and the order it belongs to.
 */
public class CrmBpDetailVo implements Parcelable {

    public CrmBp bp;

    public CrmBpPayWay payWay;

    public CrmOrderLineVo orderLine;

    public CrmBpDetailVo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order bp, payWay, orderLine must match the Parcel constructor. A null part is
        // written as a null marker and comes back null.
        dest.writeParcelable(bp, flags);
        dest.writeParcelable(payWay, flags);
        dest.writeParcelable(orderLine, flags);
    }

    protected CrmBpDetailVo(Parcel in) {
        bp = in.readParcelable(CrmBp.class.getClassLoader());
        payWay = in.readParcelable(CrmBpPayWay.class.getClassLoader());
        orderLine = in.readParcelable(CrmOrderLineVo.class.getClassLoader());
    }

    public static final Parcelable.Creator<CrmBpDetailVo> CREATOR = new Parcelable.Creator<CrmBpDetailVo>() {
        @Override
        public CrmBpDetailVo createFromParcel(Parcel in) {
            return new CrmBpDetailVo(in);
        }

        @Override
        public CrmBpDetailVo[] newArray(int size) {
            return new CrmBpDetailVo[size];
        }
    };
}
