/*
 * Wraps one payment record for the list screens. fill() resolves the customer, the owner and the
 * pay way through the customer and contact services, and Builder makes rows from payments with or
 * without that lookup. equals and hashCode identify a row by its server id, or by its local id
 * before upload. Ordering sorts the rows newest first. Parcelling also carries the resolved
 * fields, so a row can be passed on without another lookup.
 */
package com.garsadex.pocket.crm_backpay.vo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.garsadex.pocket.common.GsonUtils;
import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.crm_backpay.pojo.CrmBpPayWay;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * One row of the payment (and refund) lists: the payment with its customer, owner and pay way.
 */
public class CrmBpLineVo implements Parcelable {

    public CrmBp backpay;

    public Customer customer;

    /** Name shown for the customer (empty when unknown). */
    public String customerName;

    /** The payment names a customer that is no longer in the local store. */
    public boolean customerDeleted;

    public Contact owner;

    /** The pay way (回款方式). */
    public CrmBpPayWay bpTypeVo;

    public CrmBpLineVo() {
    }

    public CrmBpLineVo(CrmBp backpay) {
        this.backpay = backpay;
    }

    /** Looks up customer, owner and pay way from the local caches. */
    public void fill() {
        if (backpay == null) {
            return;
        }
        customer = CustomerService.queryCustomer(backpay.customerId);
        customerName = customer != null ? customer.name : "";
        // This is true only when an id is set but no customer is found. For example, customerId 42
        // with no stored customer gives customerName "" and customerDeleted true. An id of 0 gives
        // false.
        customerDeleted = customer == null && backpay.customerId > 0;
        owner = ContactService.getContact(backpay.ownerPid);
        // The pay way object on the payment wins. Only when that is null is jsonPayWay parsed, and
        // when both are absent bpTypeVo stays null.
        bpTypeVo = backpay.payWay;
        if (bpTypeVo == null && !TextUtils.isEmpty(backpay.jsonPayWay)) {
            bpTypeVo = GsonUtils.parseJson(backpay.jsonPayWay, CrmBpPayWay.class);
        }
    }

    /** Rows are equal when they show the same server payment (or, before upload, the same local row). */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CrmBpLineVo)) {
            return false;
        }
        CrmBp other = ((CrmBpLineVo) o).backpay;
        if (backpay == null || other == null) {
            return false;
        }
        // Once either side has a server id, only the server ids decide. A row with server id 5
        // never equals an unsent row with server id 0, even if their local ids match. Two unsent
        // rows compare by local id.
        if (backpay.serverId > 0 || other.serverId > 0) {
            return backpay.serverId == other.serverId;
        }
        return backpay.id == other.id;
    }

    @Override
    public int hashCode() {
        if (backpay == null) {
            return 0;
        }
        // Follows the same rule as equals, so equal rows hash alike. A positive server id is
        // folded from 64 to 32 bits by XOR of its halves; otherwise the local id is used. A row
        // with no payment hashes to 0.
        return backpay.serverId > 0 ? (int) (backpay.serverId ^ (backpay.serverId >>> 32)) : backpay.id;
    }

    public static class Builder {

        /** One row per non-null payment; customer, owner and pay way are looked up when fill is true. */
        public static List<CrmBpLineVo> fromBps(List<CrmBp> bps, boolean fill) {
            List<CrmBpLineVo> list = new ArrayList<CrmBpLineVo>();
            if (bps != null) {
                for (CrmBp bp : bps) {
                    if (bp == null) {
                        continue;
                    }
                    CrmBpLineVo vo = new CrmBpLineVo(bp);
                    if (fill) {
                        vo.fill();
                    }
                    list.add(vo);
                }
            }
            return list;
        }

        /**
         * Fills the rows in place. A null list and null rows are skipped.
         */
        public static void fillDetails(List<CrmBpLineVo> vos) {
            if (vos != null) {
                for (CrmBpLineVo vo : vos) {
                    if (vo != null) {
                        vo.fill();
                    }
                }
            }
        }
    }

    public static class Ordering {

        /** Newest first; equal times put the larger server id first (as CrmBpLineSorter does). */
        public static void sort(List<CrmBpLineVo> vos) {
            // A null list or one with fewer than two rows is left untouched.
            if (vos == null || vos.size() < 2) {
                return;
            }
            Collections.sort(vos, new Comparator<CrmBpLineVo>() {
                @Override
                public int compare(CrmBpLineVo a, CrmBpLineVo b) {
                    // A null row, or a row without a payment, counts as time 0 and server id 0. It
                    // therefore sorts after every row with a positive creation time: times 200,
                    // 100 and a null row end up as 200, 100, null.
                    CrmBp x = a == null ? null : a.backpay;
                    CrmBp y = b == null ? null : b.backpay;
                    long tx = x == null ? 0 : x.createdTime;
                    long ty = y == null ? 0 : y.createdTime;
                    if (tx != ty) {
                        // Comparing with > rather than returning tx - ty keeps a large long
                        // difference from being cut down to a wrong int sign.
                        return tx > ty ? -1 : 1;
                    }
                    long sx = x == null ? 0 : x.serverId;
                    long sy = y == null ? 0 : y.serverId;
                    // Ties go to the larger server id. With both created at 100 and server ids 7
                    // and 9, the row with 9 comes first. Equal ids return 0, and Collections.sort
                    // is stable, so those rows keep their order.
                    return sx > sy ? -1 : (sx == sy ? 0 : 1);
                }
            });
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor. customerDeleted travels as one byte,
        // 1 for true.
        dest.writeParcelable(backpay, flags);
        dest.writeParcelable(customer, flags);
        dest.writeString(customerName);
        dest.writeByte((byte) (customerDeleted ? 1 : 0));
        dest.writeParcelable(owner, flags);
        dest.writeParcelable(bpTypeVo, flags);
    }

    protected CrmBpLineVo(Parcel in) {
        backpay = in.readParcelable(CrmBp.class.getClassLoader());
        customer = in.readParcelable(Customer.class.getClassLoader());
        customerName = in.readString();
        customerDeleted = in.readByte() != 0;
        owner = in.readParcelable(Contact.class.getClassLoader());
        bpTypeVo = in.readParcelable(CrmBpPayWay.class.getClassLoader());
    }

    public static final Parcelable.Creator<CrmBpLineVo> CREATOR = new Parcelable.Creator<CrmBpLineVo>() {
        @Override
        public CrmBpLineVo createFromParcel(Parcel in) {
            return new CrmBpLineVo(in);
        }

        @Override
        public CrmBpLineVo[] newArray(int size) {
            return new CrmBpLineVo[size];
        }
    };
}
