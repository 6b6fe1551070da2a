/*
 * Carries the product analysis filter between Android components as a Parcelable. It holds a time
 * range in milliseconds, a product id and a category id (0 meaning all) and the person whose sales
 * are shown. The Parcel constructor and writeToParcel share one field order, and toString lists
 * all five fields for logging.
 */
package com.garsadex.pocket.crm_product.req;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.crm_order.req.LookPerson;

/**
 * The filter of the product analysis screens: time range, product, category and whose sales.
 */
public class CrmPdAnalyFilter implements Parcelable {

    /** 时间范围 (开始, 结束), ms */
    public long startTime;
    public long endTime;
    /** 产品Id，0为全部产品 */
    public long productId;
    /** 分类Id，0为全部分类 */
    public long catalogId;
    /** 筛选人物 */
    public LookPerson lookPerson;

    public CrmPdAnalyFilter() {
    }

    protected CrmPdAnalyFilter(Parcel in) {
        // The read order must match writeToParcel: startTime, endTime, productId, catalogId, then
        // lookPerson.
        startTime = in.readLong();
        endTime = in.readLong();
        productId = in.readLong();
        catalogId = in.readLong();
        // LookPerson's own class loader is passed so that its Parcelable creator can be found when
        // unparcelling.
        lookPerson = in.readParcelable(LookPerson.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeLong(productId);
        dest.writeLong(catalogId);
        dest.writeParcelable(lookPerson, flags);
    }

    public static final Parcelable.Creator<CrmPdAnalyFilter> CREATOR = new Parcelable.Creator<CrmPdAnalyFilter>() {
        @Override
        public CrmPdAnalyFilter createFromParcel(Parcel in) {
            return new CrmPdAnalyFilter(in);
        }

        @Override
        public CrmPdAnalyFilter[] newArray(int size) {
            return new CrmPdAnalyFilter[size];
        }
    };

    @Override
    public String toString() {
        return "CrmPdAnalyFilter{startTime=" + startTime + ", endTime=" + endTime + ", productId=" + productId
                + ", catalogId=" + catalogId + ", lookPerson=" + lookPerson + "}";
    }
}
