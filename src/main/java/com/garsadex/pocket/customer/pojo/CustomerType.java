package com.garsadex.pocket.customer.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class CustomerType implements Parcelable, Serializable {
	private static final long serialVersionUID = -2443233326597292784L;
	public int index;
	public String name;

	public CustomerType() {
	}

	/**
	 * The field order must match writeToParcel.
	 */
	public CustomerType(Parcel in) {
		this.index = in.readInt();
		this.name = in.readString();
	}

	@Override
	public boolean equals(Object o) {
		// Throws NullPointerException when this object's name is null. hashCode is not overridden
		// to match this equals.
		return o != null && o instanceof CustomerType && name.equals(((CustomerType) o).name);
	}

	@Override
	public String toString() {
		return name;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.index);
		dest.writeString(this.name);
	}

	public static final Creator<CustomerType> CREATOR = new Creator<CustomerType>() {
		@Override
		public CustomerType createFromParcel(Parcel in) {
			return new CustomerType(in);
		}

		@Override
		public CustomerType[] newArray(int size) {
			return new CustomerType[size];
		}
	};

}
