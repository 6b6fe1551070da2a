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
		// writeValue keeps a null beginTime or endTime as null.
		// Either time may be left unset before parcelling.
		dest.writeValue(beginTime);
		dest.writeValue(endTime);
	}

	protected TimeParam(Parcel parcel) {
		// After reading back, each field is null if it was null when written.
		beginTime = (Long) parcel.readValue(Long.class.getClassLoader());
		endTime = (Long) parcel.readValue(Long.class.getClassLoader());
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
