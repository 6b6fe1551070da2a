/*
 * Wraps one Purchase together with BaseContactVo's contact fields so that it can be passed as a
 * Parcelable. The factory returns null for a null Purchase. The Parcel holds the base class fields
 * first and then the Purchase as a nested Parcelable.
 */
package com.garsadex.pocket.expenses.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.expenses.pojo.Purchase;
import com.garsadex.pocket.roster.vo.BaseContactVo;

/**
 * 采购详情
 *
 */
public class PurchaseDetailVo extends BaseContactVo implements Parcelable {
    public Purchase purchase;

    public PurchaseDetailVo(Purchase purchase) {
        this.purchase = purchase;
    }

    public PurchaseDetailVo() {
    }

    public static class PurchaseDetailFactory {

        /**
         * Null input returns null instead of an empty wrapper.
         */
        public static PurchaseDetailVo fromPurchase(Purchase purchase) {
            PurchaseDetailVo ret;
            if (purchase == null) {
                ret = null;
            } else {
                ret = new PurchaseDetailVo(purchase);
            }
            return ret;
        }

    }

    /*********************************************************************
     * Parcelable
     **********************************************************************/
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        // The Purchase is written as a nested Parcelable and read back with Purchase's class
        // loader.
        dest.writeParcelable(purchase, flags);
    }

    /**
     * super(in) must run first to match super.writeToParcel.
     */
    protected PurchaseDetailVo(Parcel in) {
        super(in);

        purchase = in.readParcelable(Purchase.class.getClassLoader());
    }

    public static final Creator<PurchaseDetailVo> CREATOR = new Creator<PurchaseDetailVo>() {
        public PurchaseDetailVo createFromParcel(Parcel source) {
            return new PurchaseDetailVo(source);
        }

        public PurchaseDetailVo[] newArray(int size) {
            return new PurchaseDetailVo[size];
        }
    };
}
