/*
 * Carries one clock-in exception between Android components as a Parcelable. The public
 * constructor copies values out of a PwClockInfoVo when one is given. The Parcel constructor and
 * writeToParcel must keep exactly the same field order, and the platform uses CREATOR to rebuild
 * instances. The second parcel slot is read into and written from a static LoginData field, not an
 * instance field.
 */
package com.garsadex.pocket.planwork.activity.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.login.data.LoginData;
import com.garsadex.pocket.planwork.vo.PwClockInfoVo;

public class PuchClockExceptionEntity implements Parcelable {

	public PuchClockExceptionEntity(PwClockInfoVo clockInfo) {
		this.clockInfo = clockInfo;
		// With a null clockInfo, every numeric field stays 0 and reason keeps its empty-string
		// default.
		if (clockInfo != null) {
			this.clockTime = clockInfo.clockId;
			this.status = clockInfo.status;
			this.targetTime = clockInfo.clockTime;
			this.type = clockInfo.status;
		}
	}

	/**
	 * Reads in the order writeToParcel writes: one parcelable, one string, two longs, three ints,
	 * one string. Reordering either side shifts every later field.
	 */
	protected PuchClockExceptionEntity(Parcel in) {
		this.clockInfo = (PwClockInfoVo) in.readParcelable(PwClockInfoVo.class.getClassLoader());
		LoginData.sharedText = in.readString();
		this.clockTime = in.readLong();
		this.targetTime = in.readLong();
		this.status = in.readInt();
		this.type = in.readInt();
		this.flag = in.readInt();
		this.reason = in.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.clockInfo, flags);
		dest.writeString(LoginData.sharedText);
		dest.writeLong(this.clockTime);
		dest.writeLong(this.targetTime);
		dest.writeInt(this.status);
		dest.writeInt(this.type);
		dest.writeInt(this.flag);
		dest.writeString(this.reason);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<PuchClockExceptionEntity> CREATOR = new Parcelable.Creator<PuchClockExceptionEntity>() {
		public PuchClockExceptionEntity createFromParcel(Parcel source) {
			return new PuchClockExceptionEntity(source);
		}

		public PuchClockExceptionEntity[] newArray(int size) {
			return new PuchClockExceptionEntity[size];
		}
	};

	public PwClockInfoVo clockInfo;
	public String reason = "";
	public long clockTime;
	public long targetTime;
	public int status;
	public int type;
	public int flag;
}
