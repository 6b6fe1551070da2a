/*
 * Year and month pair that converts to and from its protobuf form and can be written to a Parcel.
 */
package com.garsadex.pocket.crm_product.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.protobuf.product.PB_PdYearMonth;

/**
 * 年月
 */
public class CrmPdYearMonth implements Parcelable {
    /**
     * 年
     */
    public int year;
    /**
     * 月
     */
    public int month;

    /**
     * Returns null for a null input; otherwise copies month and year into a new protobuf object.
     */
    public static PB_PdYearMonth toPb(CrmPdYearMonth pdYearMonth) {
        if (pdYearMonth == null) {
            return null;
        }

        PB_PdYearMonth pb = new PB_PdYearMonth();
        pb.month = pdYearMonth.month;
        pb.year = pdYearMonth.year;
        return pb;
    }

    /**
     * Expects a non-null record, since pb is dereferenced without a check.
     */
    public static CrmPdYearMonth fromPb(PB_PdYearMonth pb) {
        CrmPdYearMonth vo = new CrmPdYearMonth();
        vo.month = pb.month;
        vo.year = pb.year;
        return vo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Year is written before month, matching the read order in the Parcel constructor.
        dest.writeInt(this.year);
        dest.writeInt(this.month);
    }

    public CrmPdYearMonth() {
    }

    protected CrmPdYearMonth(Parcel in) {
        this.year = in.readInt();
        this.month = in.readInt();
    }

    /**
     * Used by Parcel readers to rebuild instances through the protected constructor.
     */
    public static final Parcelable.Creator<CrmPdYearMonth> CREATOR = new Parcelable.Creator<CrmPdYearMonth>() {
        @Override
        public CrmPdYearMonth createFromParcel(Parcel source) {
            return new CrmPdYearMonth(source);
        }

        @Override
        public CrmPdYearMonth[] newArray(int size) {
            return new CrmPdYearMonth[size];
        }
    };
}
