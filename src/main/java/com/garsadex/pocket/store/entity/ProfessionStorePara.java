/*
 * Bundles a product name, a status, a list of Long ids and a list of Contact objects so they can
 * cross a Parcel. It has no Gson or database mapping.
 */
package com.garsadex.pocket.store.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ProfessionStorePara implements Parcelable {
    public String productName;    // 商品名字
    public int status;   // 商品状态
    public List<Long> pids;  // PID 列表
    public List<Contact> contacts; // 联系人

    public static final Creator<ProfessionStorePara> CREATOR = new Creator<ProfessionStorePara>() {
        @Override
        public ProfessionStorePara[] newArray(int size) {
            return new ProfessionStorePara[size];
        }

        @Override
        public ProfessionStorePara createFromParcel(Parcel source) {
            return new ProfessionStorePara(source);
        }
    };

    public ProfessionStorePara() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productName);
        dest.writeInt(status);
        // writeList tags each Long with its type, so readList needs a class loader to rebuild
        // them; a null list is written as a -1 count.
        dest.writeList(pids);
        dest.writeTypedList(contacts);
    }

    protected ProfessionStorePara(Parcel in) {
        productName = in.readString();
        status = in.readInt();
        // pids is always a new list, so a null list on the writing side arrives empty, while
        // contacts comes back null from createTypedArrayList.
        pids = new ArrayList<Long>();
        in.readList(pids,Long.class.getClassLoader());
        contacts = in.createTypedArrayList(Contact.CREATOR);
    }

    @Override
    public String toString() {
        // pids are added only when CollectionUtils.isNotEmpty accepts them, and contacts are never
        // printed.
        String pidsTemp = "";
        if (CollectionUtils.isNotEmpty(pids)) {
            pidsTemp = ", pids= " + pids.toString();
        }

        return "product_name = " + productName + ", status = " + status + pidsTemp;
    }
}
