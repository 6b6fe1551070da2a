/*
 * Models one order, mapped by Gson from the annotated keys and carried between components as a
 * Parcelable. contact and customer are transient, so Gson neither reads nor writes them. They are
 * filled only by direct assignment, yet both are written to the parcel after the seven plain
 * fields and survive a round trip.
 */
package com.garsadex.pocket.workflow.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.roster.pojo.Contact;

public class CrmOrderInfo implements Parcelable {

    @SerializedName("orderId")
    public long orderId;

    @SerializedName("orderDate")
    public long orderDate;

    @SerializedName("orderNo")
    public String orderNo;

    @SerializedName("customerId")
    public long customerId;

    @SerializedName("money")
    public long money;

    @SerializedName("owner")
    public long ownerId;

    @SerializedName("ownerName")
    public String ownerName;

    // not from network
    public transient Contact contact;

    public transient Customer customer;

    public CrmOrderInfo() {
    }

    /**
     * Field order must match writeToParcel exactly. CrmOrderInfoNew calls this constructor first
     * and then reads its own lists, so a field added here must be added to writeToParcel at the
     * same position.
     */
    protected CrmOrderInfo(Parcel in) {
        this.orderId = in.readLong();
        this.orderDate = in.readLong();
        this.orderNo = in.readString();
        this.customerId = in.readLong();
        this.money = in.readLong();
        this.ownerId = in.readLong();
        this.ownerName = in.readString();

        this.contact = in.readParcelable(Contact.class.getClassLoader());
        this.customer = in.readParcelable(Customer.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.orderId);
        dest.writeLong(this.orderDate);
        dest.writeString(this.orderNo);
        dest.writeLong(this.customerId);
        dest.writeLong(this.money);
        dest.writeLong(this.ownerId);
        dest.writeString(this.ownerName);

        dest.writeParcelable(this.contact, flags);
        // Either transient field may be null: writeParcelable writes a null marker, and
        // readParcelable returns null for it.
        dest.writeParcelable(this.customer, flags);
    }

    public static final Creator<CrmOrderInfo> CREATOR = new Creator<CrmOrderInfo>() {

        @Override
        public CrmOrderInfo createFromParcel(Parcel source) {
            return new CrmOrderInfo(source);
        }

        @Override
        public CrmOrderInfo[] newArray(int size) {
            return new CrmOrderInfo[size];
        }
    };
}
