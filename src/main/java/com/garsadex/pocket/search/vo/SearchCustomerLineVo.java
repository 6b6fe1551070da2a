/*
 * Search result wrapper around a CustomerLineVo. It adds Parcel support and value equality on top
 * of the inherited contact fields.
 */
package com.garsadex.pocket.search.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.roster.vo.BaseContactVo;

public class SearchCustomerLineVo extends BaseContactVo implements Parcelable {

    public CustomerLineVo customerLine;

    /**
     * Reads the superclass block and then the customer line, mirroring the order in writeToParcel.
     */
    protected SearchCustomerLineVo(Parcel in) {
        super(in);
        customerLine = in.readParcelable(CustomerLineVo.class.getClassLoader());
    }

    public SearchCustomerLineVo() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(customerLine, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SearchCustomerLineVo> CREATOR = new Creator<SearchCustomerLineVo>() {
        @Override
        public SearchCustomerLineVo createFromParcel(Parcel in) {
            return new SearchCustomerLineVo(in);
        }

        @Override
        public SearchCustomerLineVo[] newArray(int size) {
            return new SearchCustomerLineVo[size];
        }
    };

    @Override
    public String toString() {
        return "SearchCustomerLineVo{" +
                "customerLineVo=" + customerLine +
                "} " + super.toString();
    }

    /**
     * Two objects are equal only if both are exactly this class, their inherited fields are equal,
     * and their customer lines are equal or both null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        SearchCustomerLineVo that = (SearchCustomerLineVo) o;

        if (customerLine != null ? !customerLine.equals(that.customerLine) : that.customerLine != null)
            return false;

        return true;
    }

    /**
     * Combines the superclass hash with the customer line's hash, using 0 for null, through the 31
     * multiplier. It uses the same fields as equals, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (customerLine != null ? customerLine.hashCode() : 0);
        return result;
    }
}
