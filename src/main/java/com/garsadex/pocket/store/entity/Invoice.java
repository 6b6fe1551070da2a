/*
 * Holds an invoice record whose detail and address parts arrive as raw JSON strings, and decodes
 * them on demand according to type: 1 becomes an InvoiceDetail, 2 a DomainInfo. Each parse method
 * reads invoiceDetail for the main object and addressDetail for the address, then copies six
 * address fields from the second into the first. Both return null on a non-matching type or any
 * parsing exception, and the record itself is parcelable with all ten fields.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class Invoice implements Parcelable {

    /**
     * 发票ID
     */
    @SerializedName("id")
    public String invoiceId;

    /**
     * 单据类型：1-InvoiceDetail；2-DomainInfo
     */
    @SerializedName("type")
    public int type;

    @SerializedName("did")
    public long detailId;

    @SerializedName("pid")
    public long profileId;

    /**
     * 时间
     */
    @SerializedName("time")
    public long time;

    /**
     * 交易单号
     */
    @SerializedName("tradeId")
    public String tradeId;

    @SerializedName("expressId")
    public String expressId;

    /**
     * 发票抬头等信息
     */
    @SerializedName("invoiceDetail")
    public String invoiceDetail;

    /**
     * 地址信息 {Class: InvoiceDetail.class or Class: DomainInfo.class}
     */
    @SerializedName("addressDetail")
    public String addressDetail;

    /**
     * 快递信息
     */
    @SerializedName("expressInfo")
    public String expressInfo;

    /**
     * 解析发票相关信息
     */
    public InvoiceDetail parseInvoiceDetail() {
        try {
            // Any type other than 1, including 2, skips parsing and returns null.
            if (this.type == 1) {
                Gson gson = new Gson();
                // Gson gives null for a null or empty invoiceDetail string, and the method then
                // returns null.
                InvoiceDetail detail = gson.fromJson(this.invoiceDetail, InvoiceDetail.class);
                InvoiceDetail address = gson.fromJson(this.addressDetail, InvoiceDetail.class);
                // If addressDetail parses to null, detail is returned without address fields
                // instead of failing.
                if (null != detail && null != address) {
                    detail.addressee = address.addressee;
                    detail.phoneNumber = address.phoneNumber;
                    detail.province = address.province;
                    detail.city = address.city;
                    detail.region = address.region;
                    detail.detailAddress = address.detailAddress;
                }
                return detail;
            }
        } catch (Exception e) {
            // Malformed JSON throws inside fromJson and lands here, so the method returns null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 解析域信息
     */
    public DomainInfo parseDomainInfo() {
        try {
            // For type 2 the JSON name id fills domainId, which DomainInfo's own toJson and parcel
            // leave out.
            if (this.type == 2) {
                Gson gson = new Gson();
                DomainInfo info = gson.fromJson(this.invoiceDetail, DomainInfo.class);
                DomainInfo address = gson.fromJson(this.addressDetail, DomainInfo.class);
                if (null != info && null != address) {
                    info.addressee = address.addressee;
                    info.phoneNumber = address.phoneNumber;
                    info.province = address.province;
                    info.city = address.city;
                    info.region = address.region;
                    info.detailAddress = address.detailAddress;
                }
                return info;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public Invoice() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must equal the read order in the Parcel constructor: invoiceId, type,
        // detailId, profileId, time, tradeId, expressId, then the three JSON strings.
        dest.writeString(this.invoiceId);
        dest.writeInt(this.type);
        dest.writeLong(this.detailId);
        dest.writeLong(this.profileId);
        dest.writeLong(this.time);
        dest.writeString(this.tradeId);
        dest.writeString(this.expressId);
        dest.writeString(this.invoiceDetail);
        dest.writeString(this.addressDetail);
        dest.writeString(this.expressInfo);
    }

    protected Invoice(Parcel in) {
        this.invoiceId = in.readString();
        this.type = in.readInt();
        this.detailId = in.readLong();
        this.profileId = in.readLong();
        this.time = in.readLong();
        this.tradeId = in.readString();
        this.expressId = in.readString();
        this.invoiceDetail = in.readString();
        this.addressDetail = in.readString();
        this.expressInfo = in.readString();
    }

    public static final Creator<Invoice> CREATOR = new Creator<Invoice>() {
        @Override
        public Invoice createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public Invoice[] newArray(int size) {
            return createArray(size);
        }

        public Invoice createEntity(Parcel source) {
            return new Invoice(source);
        }

        public Invoice[] createArray(int size) {
            return new Invoice[size];
        }
    };
}
