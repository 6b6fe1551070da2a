/*
 * Customer category with a numeric index and a display name, passed between Android components as
 * a Parcelable. Identity rests on name alone, so two types with the same name but different
 * indexes are equal and hash alike.
 */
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
	 * Reads index and then name, the order writeToParcel writes them.
	 */
	public CustomerType(Parcel in) {
		this.index = in.readInt();
		this.name = in.readString();
	}

	@Override
	public boolean equals(Object o) {
		// Two instances are equal when their names are equal, including when both are null. hashCode
		// is overridden to match this equals.
		if (!(o instanceof CustomerType)) {
			return false;
		}
		String otherName = ((CustomerType) o).name;
		return name == null ? otherName == null : name.equals(otherName);
	}

	@Override
	public int hashCode() {
		return name == null ? 0 : name.hashCode();
	}

	@Override
	public String toString() {
		// Returns null when name is null.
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
