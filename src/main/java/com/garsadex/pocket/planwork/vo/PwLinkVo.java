/*
 * Wraps one PwBaseVo with an available flag for schedule lists. Both go through a Parcel in a
 * fixed order: the nested schedule first, then the flag as an int.
 */
package com.garsadex.pocket.planwork.vo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 列表中的一个排班 (管理, 统计与权限申请用).
 */
public class PwLinkVo implements Parcelable {

	public PwBaseVo planWork;
	/**
	 * Defaults to true, so a newly built item can be chosen until a caller clears the flag.
	 */
	public boolean available = true; // 可否选用 (权限申请)

	public PwLinkVo() {
	}

	public PwLinkVo(PwBaseVo planWork) {
		this.planWork = planWork;
	}

	protected PwLinkVo(Parcel in) {
		planWork = (PwBaseVo) in.readParcelable(PwBaseVo.class.getClassLoader());
		available = in.readInt() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(planWork, flags);
		dest.writeInt(available ? 1 : 0);
	}

	public static final Creator<PwLinkVo> CREATOR = new Creator<PwLinkVo>() {
		public PwLinkVo createFromParcel(Parcel source) {
			return new PwLinkVo(source);
		}

		public PwLinkVo[] newArray(int size) {
			return new PwLinkVo[size];
		}
	};
}
