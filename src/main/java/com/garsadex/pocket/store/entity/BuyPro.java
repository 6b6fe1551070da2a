/*
 * Holds the purchase details of a yearly plan as read from server JSON through the Gson names, and
 * moves them between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * must keep the same field order, and toString hides the sign value behind a status text.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 包年服务的开通信息
 */
public class BuyPro implements Parcelable {


    /**
     * 设置了SerializedName注解的话 从服务端解析数据的时候才会将对应属性名改为注解上的名字
     * 下面的属性注解和实际属性名一致的 只是方便查看
     */
    /**
     * 购买的年份
     */
    @SerializedName("years")
    public int years;

    /**
     * 启用账号个数
     */
    @SerializedName("userCnt")
    public int userCnt;

    /**
     * 结算价格
     */
    @SerializedName("disPrice")
    public long disPrice;

    /**
     * 支付描述
     */
    @SerializedName("payDesc")
    public String payDesc;

    /**
     * 交易描述
     */
    @SerializedName("dealDesc")
    public String dealDesc;

    /**
     * toString prints only whether this is null or empty, not its contents.
     */
    @SerializedName("sign")
    public String sign;

    /**
     * 服务结束时间
     */
    @SerializedName("endTime")
    public long endTime;

    /**
     * 是否隐藏合同按钮
     */
    @SerializedName("isHideContract")
    public boolean isHideContract;
    /**
     * 电话
     */
    @SerializedName("phone")
    public String phone;

    /**
     * 电话说明
     */
    @SerializedName("phoneDesc")
    public String phoneDesc;

    public BuyPro() {
    }

    @Override
    public String toString() {
        // Null and empty sign both give the "sign 为null" text; any other value, even whitespace,
        // gives "sign 正常".
        String status = "";
        if (sign == null || sign.equals("")) {
            status = "sign 为null";
        } else {
            status = "sign 正常";
        }
        return "BuyPro{" +
                "years=" + years +
                ", userCnt=" + userCnt +
                ", disPrice=" + disPrice +
                ", payDesc='" + payDesc + '\'' +
                ", endTime='" + endTime + '\'' +
                ", dealDesc='" + dealDesc + '\'' +
                ", phone='" + phone + '\'' +
                ", phoneDesc='" + phoneDesc + '\'' +
                ", sign='" + status + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire order: years, userCnt, disPrice, payDesc, dealDesc, sign,
        // endTime, isHideContract, phone, phoneDesc. The Parcel constructor must read in exactly
        // this order, or values shift into the wrong fields.
        dest.writeInt(this.years);
        dest.writeInt(this.userCnt);
        dest.writeLong(this.disPrice);
        dest.writeString(this.payDesc);
        dest.writeString(this.dealDesc);
        dest.writeString(this.sign);
        dest.writeLong(this.endTime);
        // The boolean goes as one byte, 1 or 0; the reader takes any non-zero byte as true.
        dest.writeByte(this.isHideContract ? (byte) 1 : (byte)0);
        dest.writeString(this.phone);
        dest.writeString(this.phoneDesc);
    }

    protected BuyPro(Parcel in) {
        this.years = in.readInt();
        this.userCnt = in.readInt();
        this.disPrice = in.readLong();
        this.payDesc = in.readString();
        this.dealDesc = in.readString();
        this.sign = in.readString();
        this.endTime = in.readLong();
        this.isHideContract = in.readByte() != 0;
        this.phone = in.readString();
        this.phoneDesc = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances; newArray only allocates an array
     * of nulls of the given size.
     */
    public static final Creator<BuyPro> CREATOR = new Creator<BuyPro>() {
        @Override
        public BuyPro createFromParcel(Parcel source) {
            return new BuyPro(source);
        }

        @Override
        public BuyPro[] newArray(int size) {
            return new BuyPro[size];
        }
    };
}
