/*
 * Parcelable carrier of the options a customer chooser is launched with: title, cancelability,
 * initial and checked customer lists, a selected id, two flags and the list request parameter. The
 * Parcel constructor and writeToParcel must read and write the fields in exactly the same order,
 * or every later field is read from the wrong bytes.
 */
package com.garsadex.pocket.customer.activity.choose;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.customer.pojo.CustmListReqParam;
import com.garsadex.pocket.customer.vo.CustomerLineVo;

import java.util.List;

public class CustmChooseParam implements Parcelable {
    public String title = "";
    public boolean cancelable = true;

    public List<CustomerLineVo> initialCustomers;
    public Long selectedId;
    public List<CustomerLineVo> checkedCustomers;

    public boolean showAll = false;
    // 为 true 时不打开选择界面
    public boolean disabled = false;

    public CustmListReqParam listReqParam;


    public CustmChooseParam() {
    }

    protected CustmChooseParam(Parcel in) {
        title = in.readString();
        // Booleans travel as single bytes, 1 for true and 0 for false, and any non-zero byte reads
        // back as true.
        cancelable = in.readByte() != 0;
        showAll = in.readByte() != 0;
        disabled = in.readByte() != 0;
        // readValue pairs with writeValue so that a null selectedId survives the round trip.
        selectedId = (Long) in.readValue(Long.class.getClassLoader());
        initialCustomers = in.createTypedArrayList(CustomerLineVo.CREATOR);
        checkedCustomers = in.createTypedArrayList(CustomerLineVo.CREATOR);
        listReqParam = in.readParcelable(CustmListReqParam.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeByte(cancelable ? (byte) 1 : (byte) 0);
        dest.writeByte(showAll ? (byte) 1 : (byte) 0);
        dest.writeByte(disabled ? (byte) 1 : (byte) 0);
        dest.writeValue(selectedId);
        dest.writeTypedList(initialCustomers);
        dest.writeTypedList(checkedCustomers);
        // Written last, so it must also stay the last value read in the constructor.
        dest.writeParcelable(listReqParam, flags);
    }

    public static final Parcelable.Creator<CustmChooseParam> CREATOR = new Parcelable.Creator<CustmChooseParam>() {
        @Override
        public CustmChooseParam createFromParcel(Parcel source) {
            return new CustmChooseParam(source);
        }

        @Override
        public CustmChooseParam[] newArray(int size) {
            return new CustmChooseParam[size];
        }
    };
}
