/*
 * Carries a company's billing identity (name, identifier, registered address and phone, bank name
 * and account) plus the delivery address fields and valid flag inherited from InvoiceDetailBase.
 * It can be filled by Gson from server JSON, from an EntityFieldSet.DetailFields record, or from a
 * Parcel, and Invoice.parseDomainInfo builds one from two JSON strings. toJson emits only the six
 * company fields, while the parcel also carries the address fields and valid.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.common.vo.EntityFieldSet;

public class DomainInfo extends InvoiceDetailBase {

    /**
     * ID
     */
    @SerializedName("id")
    public String domainId; // 域ID

    /**
     * 公司名
     */
    @SerializedName("companyName")
    public String companyName; // 企业名称

    /**
     * 单位识别号
     */
    @SerializedName("identifyNumber")
    public String identifyNumber; // 单位识别号

    /**
     * 注册地址
     */
    @SerializedName("registerAddress")
    public String registerAddress; // 注册地址

    /**
     * 注册电话
     */
    @SerializedName("registerPhone")
    public String registerPhone; // 注册电话

    /**
     * 银行名称
     */
    @SerializedName("bankName")
    public String bankName; // 银行名称

    /**
     * 银行账号
     */
    @SerializedName("bankAccount")
    public String bankAccount; // 银行账号

    public DomainInfo() {}

    /**
     * Each DetailFields member fills a field of a different name: domain to companyName, remark to
     * identifyNumber, owner to registerAddress, type to registerPhone, level to bankName, status
     * to bankAccount, phone to addressee, email to phoneNumber, fax to province, address to city,
     * zipCode to region and website to detailAddress. domainId and valid keep their defaults.
     */
    public DomainInfo(EntityFieldSet.DetailFields detailFields) {
        this.companyName = detailFields.domain;
        this.identifyNumber = detailFields.remark;
        this.registerAddress = detailFields.owner;
        this.registerPhone = detailFields.type;
        this.bankName = detailFields.level;
        this.bankAccount = detailFields.status;
        this.addressee = detailFields.phone;
        this.phoneNumber = detailFields.email;
        this.province = detailFields.fax;
        this.city = detailFields.address;
        this.region = detailFields.zipCode;
        this.detailAddress = detailFields.website;
    }

    @Override
    public String toJson() {
        // Only the company fields go into this JSON; domainId, valid and the inherited address
        // fields are left out.
        JsonObject obj = new JsonObject();
        obj.addProperty("companyName", this.companyName);
        obj.addProperty("identifyNumber", this.identifyNumber);
        obj.addProperty("registerAddress", this.registerAddress);
        obj.addProperty("registerPhone", this.registerPhone);
        obj.addProperty("bankName", this.bankName);
        obj.addProperty("bankAccount", this.bankAccount);
        return obj.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads in exactly the order writeToParcel writes. domainId is not in the parcel, so it is
     * null after unmarshalling.
     */
    protected DomainInfo(Parcel in) {
        this.companyName = in.readString();
        this.identifyNumber = in.readString();
        this.registerAddress = in.readString();
        this.registerPhone = in.readString();
        this.bankName = in.readString();
        this.bankAccount = in.readString();
        this.addressee = in.readString();
        this.phoneNumber = in.readString();
        this.province = in.readString();
        this.city = in.readString();
        this.region = in.readString();
        this.detailAddress = in.readString();
        this.valid = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.companyName);
        dest.writeString(this.identifyNumber);
        dest.writeString(this.registerAddress);
        dest.writeString(this.registerPhone);
        dest.writeString(this.bankName);
        dest.writeString(this.bankAccount);
        dest.writeString(this.addressee);
        dest.writeString(this.phoneNumber);
        dest.writeString(this.province);
        dest.writeString(this.city);
        dest.writeString(this.region);
        dest.writeString(this.detailAddress);
        // valid travels as one byte, 1 for true and 0 for false, and is read back as true for any
        // non-zero byte.
        dest.writeByte((byte) (this.valid ? 1 : 0));
    }

    public static final Parcelable.Creator<DomainInfo> CREATOR = new Parcelable.Creator<DomainInfo>() {
        @Override
        public DomainInfo createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public DomainInfo[] newArray(int size) {
            return createArray(size);
        }

        public DomainInfo createEntity(Parcel source) {
            return new DomainInfo(source);
        }

        public DomainInfo[] createArray(int size) {
            return new DomainInfo[size];
        }
    };

    @Override
    public String toString() {
        // domainId and valid are not printed.
        return "DomainInfo{" +
                "companyName='" + companyName + '\'' +
                ", identifyNumber='" + identifyNumber + '\'' +
                ", registerAddress='" + registerAddress + '\'' +
                ", registerPhone='" + registerPhone + '\'' +
                ", bankName='" + bankName + '\'' +
                ", bankAccount='" + bankAccount + '\'' +
                ", addressee='" + addressee + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", region='" + region + '\'' +
                ", detailAddress='" + detailAddress + '\'' +
                '}';
    }
}
