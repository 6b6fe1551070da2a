/*
 * Models one payment received against an order. Gson fills it from the keys in the @SerializedName
 * annotations, and it is passed between components as a Parcelable. writeToParcel and the Parcel
 * constructor walk the same eleven fields in the same order. customer is the one field left out of
 * both, and Gson also skips it because it is transient.
 */
package com.garsadex.pocket.workflow.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.roster.pojo.Contact;

public class CrmBackpayInfo implements Parcelable {

    @SerializedName("bpId")
    public long backpayId;

    @SerializedName("bpDate")
    public long backpayDate;

    @SerializedName("money")
    public long backpayAmount;

    @SerializedName("remark")
    public String remark;

    @SerializedName("payType")
    public String payType;

    @SerializedName("owner")
    public long ownerId;

    @SerializedName("ownerName")
    public String ownerName;

    /**
     * Without an annotation, Gson matches this field to the JSON key "contact".
     */
    public Contact contact;

    @SerializedName("orderId")
    public long orderId;

    @SerializedName("order")
    public CrmOrderInfo order;

    @SerializedName("customerId")
    public long customerId;

    // not from network
    public transient Customer customer;

    public CrmBackpayInfo() {
    }

    /**
     * Returns "" in place of null, so callers can compare or display the pay type without a null
     * check.
     */
    public String getPayType() {
        return this.payType == null ? "" : this.payType;
    }

    /**
     * Reads in exactly the order writeToParcel writes. customer is not in the parcel, so an
     * instance rebuilt here has customer null until it is assigned again.
     */
    protected CrmBackpayInfo(Parcel in) {
        this.backpayId = in.readLong();
        this.backpayDate = in.readLong();
        this.backpayAmount = in.readLong();
        this.remark = in.readString();
        this.payType = in.readString();
        this.ownerId = in.readLong();
        this.ownerName = in.readString();

        this.contact = in.readParcelable(Contact.class.getClassLoader());
        this.orderId = in.readLong();

        this.order = in.readParcelable(CrmOrderInfo.class.getClassLoader());

        this.customerId = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.backpayId);
        dest.writeLong(this.backpayDate);
        dest.writeLong(this.backpayAmount);
        dest.writeString(this.remark);
        dest.writeString(this.payType);
        dest.writeLong(this.ownerId);
        dest.writeString(this.ownerName);

        dest.writeParcelable(this.contact, flags);
        dest.writeLong(this.orderId);

        // writeParcelable records the runtime class, so a CrmOrderInfoNew held here is rebuilt as
        // a CrmOrderInfoNew on the read side.
        dest.writeParcelable(this.order, flags);

        dest.writeLong(this.customerId);
    }

    public static final Creator<CrmBackpayInfo> CREATOR = new Creator<CrmBackpayInfo>() {

        @Override
        public CrmBackpayInfo createFromParcel(Parcel source) {
            return new CrmBackpayInfo(source);
        }

        @Override
        public CrmBackpayInfo[] newArray(int size) {
            return new CrmBackpayInfo[size];
        }
    };
}
