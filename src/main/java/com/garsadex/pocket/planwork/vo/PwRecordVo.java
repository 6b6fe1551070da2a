/*
 * Holds one schedule record built from PB_PwRecord, deriving its owning schedule, type and time
 * range from the protocol fields. It passes through a Parcel in field order.
 */
package com.garsadex.pocket.planwork.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.protobuf.PB_PwRecord;

/**
 * 排班记录: 某排班在一个时间段 (一周或一月) 的排班表.
 */
public class PwRecordVo implements Parcelable {

	public long id; // 记录ID
	public long linkId; // 所属排班ID
	public int type; // PB_PwType
	public long sortTime; // 排序用 (记录日期), 也作分页的游标
	public PwTimesVo times; // 时间段
	public PwBaseVo base; // 所属排班, 可为 null

	public PwRecordVo() {
	}

	/** type 为协议未给出类型时的默认值; 记录无效时为 null. */
	public static PwRecordVo fromPb(PB_PwRecord pb, int type) {
		// A record without r_b_id is rejected as a whole.
		if (pb == null || pb.r_b_id == null) return null;
		PwRecordVo vo = new PwRecordVo();
		vo.id = pb.r_b_id;
		vo.base = PwBaseVo.fromPb(pb.bs);
		vo.linkId = vo.base != null ? vo.base.serverId : 0;
		// The type comes from the nested schedule only when the protocol actually gave bs.type.
		// Otherwise the caller's type is used; for example, no bs and type 1 gives 1.
		vo.type = vo.base != null && pb.bs.type != null ? vo.base.type : type;
		vo.sortTime = pb.date != null ? pb.date : 0;
		// A missing begin_date falls back to the record date, so the time range then starts at
		// sortTime.
		long begin = pb.begin_date != null ? pb.begin_date : vo.sortTime;
		vo.times = PwTimesVo.create(vo.id, vo.type, begin);
		return vo;
	}

	protected PwRecordVo(Parcel in) {
		id = in.readLong();
		linkId = in.readLong();
		type = in.readInt();
		sortTime = in.readLong();
		times = in.readParcelable(PwTimesVo.class.getClassLoader());
		base = in.readParcelable(PwBaseVo.class.getClassLoader());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeLong(linkId);
		dest.writeInt(type);
		dest.writeLong(sortTime);
		dest.writeParcelable(times, flags);
		dest.writeParcelable(base, flags);
	}

	public static final Creator<PwRecordVo> CREATOR = new Creator<PwRecordVo>() {
		public PwRecordVo createFromParcel(Parcel source) {
			return new PwRecordVo(source);
		}

		public PwRecordVo[] newArray(int size) {
			return new PwRecordVo[size];
		}
	};
}
