/*
 * Parcelable holder for one expense search result. On top of the inherited contact fields it
 * carries the amount, title, creation time and a string server id.
 */
package com.garsadex.pocket.search.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.vo.BaseContactVo;

public class SearchExpenseLineVo extends BaseContactVo implements Parcelable {

    public double amount;
    public String title;
    public long createdTime;
    public String serverId2;

    /**
     * The read order is serverId2, title, amount, createdTime. This differs from the field
     * declaration order but matches writeToParcel, and the two must stay in step.
     */
    protected SearchExpenseLineVo(Parcel in) {
        super(in);
        serverId2 = in.readString();
        title = in.readString();
        amount = in.readDouble();
        createdTime = in.readLong();
    }

    public SearchExpenseLineVo() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(serverId2);
        dest.writeString(title);
        dest.writeDouble(amount);
        dest.writeLong(createdTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchExpenseLineVo> CREATOR = new Creator<SearchExpenseLineVo>() {
        @Override
        public SearchExpenseLineVo createFromParcel(Parcel in) {
            return new SearchExpenseLineVo(in);
        }

        @Override
        public SearchExpenseLineVo[] newArray(int size) {
            return new SearchExpenseLineVo[size];
        }
    };

    /**
     * The serverId2 value is printed under the label serverId.
     */
    @Override
    public String toString() {
        return "SearchExpenseLineVo{" +
                "createdTime=" + createdTime +
                ", serverId='" + serverId2 + '\'' +
                "} " + super.toString();
    }

    /**
     * Equality ignores amount, title and createdTime. Two results match when their inherited
     * fields agree and their serverId2 values agree, null-safe.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SearchExpenseLineVo that = (SearchExpenseLineVo) o;

        if (serverId2 != null ? !serverId2.equals(that.serverId2) : that.serverId2 != null)
            return false;

        return true;
    }

    /**
     * Hashes the same fields that equals compares, so equal results share a hash.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (serverId2 != null ? serverId2.hashCode() : 0);
        return result;
    }
}
