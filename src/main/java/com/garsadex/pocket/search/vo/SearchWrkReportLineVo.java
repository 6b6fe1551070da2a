/*
 * Wraps one WrkReportVo as a work-report search hit and parcels it as a single nested Parcelable.
 * writeToParcel stores it with writeParcelable, and the Parcel constructor reached through CREATOR
 * restores it with the WrkReportVo class loader. A null report is written as null and reads back
 * as null.
 */
package com.garsadex.pocket.search.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.workreport.vo.WrkReportVo;

/**
 * 工作报告搜索结果Vo
 * <p/>
 */
public class SearchWrkReportLineVo implements Parcelable {
    public WrkReportVo report;

    public SearchWrkReportLineVo() {
        super();
    }

    protected SearchWrkReportLineVo(Parcel in) {
        report = in.readParcelable(WrkReportVo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(report, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The raw Creator keeps the typed create and createArray helpers, and createFromParcel and
     * newArray forward to them, so the framework receives SearchWrkReportLineVo instances.
     */
    public static final Creator<SearchWrkReportLineVo> CREATOR = new Creator() {
        public SearchWrkReportLineVo create(Parcel in) {
            return new SearchWrkReportLineVo(in);
        }

        public SearchWrkReportLineVo[] createArray(int size) {
            return new SearchWrkReportLineVo[size];
        }

        @Override
        public Object createFromParcel(Parcel source) {
            return create(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }
    };

    @Override
    public String toString() {
        return "SearchWrkReportLineVo{" +
                "wrkReportVo=" + report +
                "}";
    }
}
