/*
 * Describes one customizable customer field and its flags, passed between components as a
 * Parcelable. Equality and hashing use only attrType and userDef, so name, disable and onOff do
 * not affect set or map lookups.
 */
package com.garsadex.pocket.customer.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 类描述：自定义字段类
 */
public class CustomerAttr implements Parcelable {
    public int attrType;// 自定义类型
    public int disable;// 可用未知：0 位可用，1位不可用
    public int onOff;// 是否参与想着模式 参与：1，0不参与

    public String name;// 属性名

    public int userDef;// 员工为该字段定义的类型

    public CustomerAttr() {

    }

    /**
     * Reads in the order writeToParcel writes: attrType, disable, onOff, name, userDef.
     */
    public CustomerAttr(Parcel in) {
        attrType = in.readInt();
        disable = in.readInt();
        onOff = in.readInt();
        name = in.readString();
        userDef = in.readInt();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        CustomerAttr customerAttr = (CustomerAttr) o;

        // Two attrs with attrType 3 and userDef 0 are equal even if their names differ, so a
        // HashSet keeps only one of them.
        if (attrType != customerAttr.attrType) return false;
        return userDef == customerAttr.userDef;

    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal objects get equal hashes: attrType 3 and
        // userDef 2 give 31*3+2 = 95.
        int result = attrType;
        result = 31 * result + userDef;
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CustomerAttr> CREATOR = new Creator<CustomerAttr>() {
        @Override
        public CustomerAttr createFromParcel(Parcel item) {
            return new CustomerAttr(item);
        }

        @Override
        public CustomerAttr[] newArray(int size) {
            return new CustomerAttr[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(attrType);
        dest.writeInt(disable);
        dest.writeInt(onOff);
        dest.writeString(name);
        dest.writeInt(userDef);
    }

    @Override
    public String toString() {
        return "CustomerAttr{" +
                "attrType=" + attrType +
                ", disable=" + disable +
                ", onOff=" + onOff +
                ", name='" + name + '\'' +
                ", userDef=" + userDef +
                '}';
    }
}
