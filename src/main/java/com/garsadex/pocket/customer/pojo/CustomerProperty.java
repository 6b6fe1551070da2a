/*
 * Customer attribute definition with its value. It maps to JSON through Gson names, passes between
 * Android components as a Parcelable and is also Java-serializable. Identity rests on id:
 * non-negative ids are equal when they match, while a negative id makes an instance equal only to
 * itself. Ordering and hashing also use id, and isSameValue adds a value check on top of that
 * identity.
 */
package com.garsadex.pocket.customer.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.utils.StringUtils;

import java.io.Serializable;

public class CustomerProperty implements Parcelable, Serializable, Comparable {
    private static final long serialVersionUID = 1380069893376255798L;

    @SerializedName("id")
    public int id;

    @SerializedName("dataType")
    public int dataType;

    @SerializedName("onOff")
    public int onOff;

    @SerializedName("name")
    public String name;

    @SerializedName("value")
    public String value;

    @SerializedName("propertyType")
    public int propertyType;

    public CustomerProperty() {
    }

    /**
     * Casts without checking, so comparing with a non-CustomerProperty throws ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        // 按id升序排列
        return compareById((CustomerProperty) another);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one order without the
     * other corrupts every field after the change.
     */
    protected CustomerProperty(Parcel in) {
        this.id = in.readInt();
        this.dataType = in.readInt();
        this.onOff = in.readInt();
        this.name = in.readString();
        this.value = in.readString();
        this.propertyType = in.readInt();
    }

    /**
     * Shallow field copy; a null copyObj throws NullPointerException.
     */
    public CustomerProperty(CustomerProperty copyObj) {
        this.id = copyObj.id;
        this.dataType = copyObj.dataType;
        this.onOff = copyObj.onOff;
        this.name = copyObj.name;
        this.value = copyObj.value;
        this.propertyType = copyObj.propertyType;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            CustomerProperty other = null;
            // The getClass check means a subclass instance never equals one of this class.
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            } else {
                other = (CustomerProperty) obj;
                // 两个id都不为负时按id比较，否则只有同一对象才相等
                if (other.id >= 0 && this.id >= 0 ) {
                    return this.id == other.id;
                }else{
                    return this == other;
                }
            }
        }
        return true;
    }

    /** 判断属性的值是否一致 */
    public boolean isSameValue(CustomerProperty other) {
        // Requires both the id rule of equals and equal value strings.
        return this.equals(other) &&
                StringUtils.equals(this.value, other.value);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: equal instances share an id, and distinct negative-id instances
        // merely share a hash.
        return id;
    }

    @Override
    public String toString() {
        return "CustomerProperty{" +
                "dataType=" + dataType +
                ", id=" + id +
                ", onOff=" + onOff +
                ", name='" + name + '\'' +
                ", value='" + value + '\'' +
                ", propertyType=" + propertyType +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Parcel constructor's read order.
        dest.writeInt(this.id);
        dest.writeInt(this.dataType);
        dest.writeInt(this.onOff);
        dest.writeString(this.name);
        dest.writeString(this.value);
        dest.writeInt(this.propertyType);
    }

    public static final Creator<CustomerProperty> CREATOR = new Creator<CustomerProperty>() {
        @Override
        public CustomerProperty createFromParcel(Parcel in) {
            return new CustomerProperty(in);
        }

        @Override
        public CustomerProperty[] newArray(int size) {
            return new CustomerProperty[size];
        }
    };

    /** 是否启动，是-true */
    public boolean isOn() {
        // Only 1 counts as on; any other value, for example 2, is off.
        return (this.onOff == 1);
    }

    /** 按id比较 */
    public int compareById(@NonNull CustomerProperty other) {
        // Ordering ignores the sign rule of equals, so two distinct objects with id -1 compare as
        // 0 yet are not equal.
        if (this != other) {
            if (this.id < other.id) {
                return -1;
            } else if (this.id > other.id) {
                return 1;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }
}
