/*
 * Turns the server's per-customer rows of the payments-received analysis into parcelable rows and
 * attaches the locally stored customer to each one. Builder.fromProtoList runs fromProto on each
 * entry and drops null entries. fromProto reads any null proto number as zero. The row is
 * parcelled field by field, and the Parcel constructor must read in the same order that
 * writeToParcel writes, so the two have to change together.
 */
package com.garsadex.pocket.crm_backpay.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.protobuf.order.PB_ReceivedPaymentCustomerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One customer of the payments received analysis: how many payments and how much in total
 * (hundredths).
 */
public class CrmBpAnalysisCustomerLineVo implements Parcelable {

    public long customerId;

    public Customer customer;

    public int count;

    public long money;

    public CrmBpAnalysisCustomerLineVo() {
    }

    public static class Builder {

        /** The customers are read from the local store (fetched beforehand by the caller). */
        public static CrmBpAnalysisCustomerLineVo fromProto(PB_ReceivedPaymentCustomerInfo pb) {
            if (pb == null) {
                return null;
            }
            CrmBpAnalysisCustomerLineVo vo = new CrmBpAnalysisCustomerLineVo();
            vo.customerId = pb.customer_id == null ? 0 : pb.customer_id;
            // The lookup runs even when the proto has no customer id, so it is then made with id
            // 0. Whatever queryCustomer returns is stored as is.
            vo.customer = CustomerService.queryCustomer(vo.customerId);
            vo.count = pb.cnt == null ? 0 : pb.cnt;
            vo.money = pb.total_money == null ? 0 : pb.total_money;
            return vo;
        }

        /**
         * Never returns null: a null input gives an empty list, and null entries give no row.
         */
        public static List<CrmBpAnalysisCustomerLineVo> fromProtoList(List<PB_ReceivedPaymentCustomerInfo> pbs) {
            List<CrmBpAnalysisCustomerLineVo> list = new ArrayList<CrmBpAnalysisCustomerLineVo>();
            if (pbs != null) {
                for (PB_ReceivedPaymentCustomerInfo pb : pbs) {
                    CrmBpAnalysisCustomerLineVo vo = fromProto(pb);
                    if (vo != null) {
                        list.add(vo);
                    }
                }
            }
            return list;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(customerId);
        // The customer travels as a nested parcelable. A null customer is written as a null marker
        // and is read back as null.
        dest.writeParcelable(customer, flags);
        dest.writeInt(count);
        dest.writeLong(money);
    }

    /**
     * Reads id, customer, count and money in exactly the order writeToParcel writes them. The
     * customer is read with Customer's class loader.
     */
    protected CrmBpAnalysisCustomerLineVo(Parcel in) {
        customerId = in.readLong();
        customer = in.readParcelable(Customer.class.getClassLoader());
        count = in.readInt();
        money = in.readLong();
    }

    public static final Parcelable.Creator<CrmBpAnalysisCustomerLineVo> CREATOR = new Parcelable.Creator<CrmBpAnalysisCustomerLineVo>() {
        @Override
        public CrmBpAnalysisCustomerLineVo createFromParcel(Parcel in) {
            return new CrmBpAnalysisCustomerLineVo(in);
        }

        @Override
        public CrmBpAnalysisCustomerLineVo[] newArray(int size) {
            return new CrmBpAnalysisCustomerLineVo[size];
        }
    };
}
