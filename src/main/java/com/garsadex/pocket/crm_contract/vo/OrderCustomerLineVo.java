/*
 * Carries a chosen customer's id and name, with an optional order id, between screens as a
 * Parcelable. The values are written and read as a long, a string and a long, in that fixed order.
 */
package com.garsadex.pocket.crm_contract.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A customer chosen for a contract (from the customers that have orders).
 */
public class OrderCustomerLineVo implements Parcelable {

    public long customerId;

    public String customerName;

    /** the customer's order chosen with it; 0 when none */
    public long orderId;

    public OrderCustomerLineVo(long customerId, String customerName, long orderId) {
        this.customerId = customerId;
        this.customerName = customerName;
        this.orderId = orderId;
    }

    /**
     * Reads in the order writeToParcel writes: customer id, name, then order id; changing one side
     * requires the same change on the other.
     */
    protected OrderCustomerLineVo(Parcel in) {
        customerId = in.readLong();
        customerName = in.readString();
        orderId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(customerId);
        // writeString accepts a null name, and readString returns it as null.
        dest.writeString(customerName);
        dest.writeLong(orderId);
    }

    public static final Parcelable.Creator<OrderCustomerLineVo> CREATOR = new Parcelable.Creator<OrderCustomerLineVo>() {
        @Override
        public OrderCustomerLineVo createFromParcel(Parcel in) {
            return new OrderCustomerLineVo(in);
        }

        @Override
        public OrderCustomerLineVo[] newArray(int size) {
            return new OrderCustomerLineVo[size];
        }
    };
}
