/*
 * Holds the invoice part of a store order: an invoice title and identification number, added to
 * the mailing-address fields inherited from InvoiceDetailBase. Instances are filled in three ways:
 * by Gson through the SerializedName keys, from an EntityFieldSet.DetailFields, or from a Parcel.
 * Validity depends only on a non-empty invoiceTitle. toJson keeps only the title and number, while
 * the inherited toAddressJson covers the address.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.common.vo.EntityFieldSet;

public class InvoiceDetail extends InvoiceDetailBase {

    /**
     * Server id of the detail. Only Gson sets it, and it is not written to the Parcel, so it comes
     * back null after a parcel round trip.
     */
    @SerializedName("id")
    public String detailId;

    @SerializedName("invoiceTitle")
    public String invoiceTitle;
    @SerializedName("identifyNumber")
    public String identifyNumber;


    /**
     * 发票抬头已经填写时有效
     *
     * @return true/false
     */
    @Override
    public boolean isValid() {
        // The inherited valid flag is ignored here. TextUtils.isEmpty treats both null and "" as
        // empty, so a title of " " still counts as valid.
        return !TextUtils.isEmpty(invoiceTitle);
    }

    public InvoiceDetail() {
    }

    /**
     * Copies the eight DetailFields values, one to one, into the title, address and number fields
     * in the pairing written below. detailId stays null and valid keeps its default of true.
     */
    public InvoiceDetail(EntityFieldSet.DetailFields detailFields) {
        super();
        this.invoiceTitle = detailFields.code;
        this.addressee = detailFields.phone;
        this.phoneNumber = detailFields.email;
        this.province = detailFields.fax;
        this.city = detailFields.address;
        this.region = detailFields.zipCode;
        this.detailAddress = detailFields.website;
        this.identifyNumber = detailFields.remark;
    }

    /**
     * Reads in exactly the order writeToParcel writes: seven strings, the valid byte, then
     * identifyNumber. Changing one side without the other shifts every later value.
     */
    protected InvoiceDetail(Parcel in) {
        invoiceTitle = in.readString();
        addressee = in.readString();
        phoneNumber = in.readString();
        province = in.readString();
        city = in.readString();
        region = in.readString();
        detailAddress = in.readString();
        // Any non-zero byte means true, matching the 1 or 0 written for valid.
        valid = in.readByte() != 0;
        identifyNumber = in.readString();
    }

    /**
     * 只保存发票抬头和识别号
     *
     * @return
     */
    @Override
    public String toJson() {
        // Output has the form {"invoiceTitle":"T","identifyNumber":"N"}.
        JsonObject object = new JsonObject();
        object.addProperty("invoiceTitle", invoiceTitle);
        object.addProperty("identifyNumber", identifyNumber);
        return object.toString();
    }

    public static final Creator<InvoiceDetail> CREATOR = new Creator<InvoiceDetail>() {
        @Override
        public InvoiceDetail createFromParcel(Parcel in) {
            return new InvoiceDetail(in);
        }

        @Override
        public InvoiceDetail[] newArray(int size) {
            return new InvoiceDetail[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(invoiceTitle);
        dest.writeString(addressee);
        dest.writeString(phoneNumber);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(region);
        dest.writeString(detailAddress);
        // Stored as one byte, 1 or 0, and read back by the Parcel constructor before
        // identifyNumber.
        dest.writeByte((byte) (valid ? 1 : 0));
        dest.writeString(identifyNumber);
    }

    /**
     * Lists the id and the address fields only; identifyNumber and valid are not printed.
     */
    @Override
    public String toString() {
        return "InvoiceDetail{" +
                "detailId='" + detailId + '\'' +
                ", invoiceTitle='" + invoiceTitle + '\'' +
                ", addressee='" + addressee + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", region='" + region + '\'' +
                ", detailAddress='" + detailAddress + '\'' +
                '}';
    }
}
