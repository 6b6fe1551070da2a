package com.garsadex.pocket.crm_order.req;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 时间参数类
 */
public class TimeParam implements Parcelable {
	public Long beginTime;

	public Long endTime;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// writeLong takes a primitive, so a null beginTime or endTime throws here during unboxing.
		// Both times must be set before parcelling.
		dest.writeLong(beginTime);
		dest.writeLong(endTime);
	}

	protected TimeParam(Parcel parcel) {
		// After reading back, both fields are always non-null.
		beginTime = parcel.readLong();
		endTime = parcel.readLong();
	}

	public TimeParam() {
		super();
	}

	public static final Parcelable.Creator<TimeParam> CREATOR = new Creator<TimeParam>() {
		@Override
		public TimeParam[] newArray(int size) {
			return new TimeParam[size];
		}

		@Override
		public TimeParam createFromParcel(Parcel source) {
			return new TimeParam(source);
		}
	};
}
