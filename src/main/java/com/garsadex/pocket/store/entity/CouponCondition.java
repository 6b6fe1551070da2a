/*
 * Holds one coupon condition, a single amount read from the JSON name amount, and makes it
 * parcelable so Coupon and CouponRules can carry lists of it with writeTypedList and this CREATOR.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 优惠券条件
 */
public class CouponCondition implements Parcelable {

    /**
     * 折扣条件
     */
    @SerializedName("amount")
    public int amount;

    public CouponCondition() {
    }

    protected CouponCondition(Parcel in) {
        this.amount = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only field, so the Parcel constructor reads back just this one int.
        dest.writeInt(this.amount);
    }

    public static final Creator<CouponCondition> CREATOR = new Creator<CouponCondition>() {
        @Override
        public CouponCondition createFromParcel(Parcel source) {
            return createEntity(source);
        }

        @Override
        public CouponCondition[] newArray(int size) {
            return createArray(size);
        }

        public CouponCondition createEntity(Parcel source) {
            return new CouponCondition(source);
        }

        public CouponCondition[] createArray(int size) {
            return new CouponCondition[size];
        }
    };
}
