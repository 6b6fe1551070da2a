/*
 * Describes a coupon's rule set: the raw condition string, name, type and value from JSON, plus a
 * list of CouponCondition objects that Gson never fills because the field is transient. The whole
 * set, including that list, travels as a Parcelable in one fixed field order.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 优惠券的规则类
 */
public class CouponRules implements Parcelable {

    /**
     * 规则
     */
    @SerializedName("condition")
    public String condition;

    /**
     * 关联的条件
     */
    public transient List<CouponCondition> conditions;

    /**
     * 名称
     */
    @SerializedName("name")
    public String name;

    /**
     * 优惠类型
     */
    @SerializedName("type")
    public int type;

    /**
     * 优惠值
     */
    @SerializedName("num")
    public int num;

    public CouponRules() {
    }

    protected CouponRules(Parcel in) {
        this.condition = in.readString();
        this.conditions = in.createTypedArrayList(CouponCondition.CREATOR);
        this.name = in.readString();
        this.type = in.readInt();
        this.num = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order condition, conditions, name, type, num must match the Parcel constructor exactly;
        // a null conditions list comes back as null.
        dest.writeString(this.condition);
        dest.writeTypedList(this.conditions);
        dest.writeString(this.name);
        dest.writeInt(this.type);
        dest.writeInt(this.num);
    }

    public static final Creator<CouponRules> CREATOR = new Creator<CouponRules>() {
        @Override
        public CouponRules createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public CouponRules[] newArray(int size) {
            return createArray(size);
        }

        public CouponRules createEntity(Parcel source) {
            return new CouponRules(source);
        }

        public CouponRules[] createArray(int size) {
            return new CouponRules[size];
        }
    };
}
