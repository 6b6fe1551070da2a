/*
 * Holds one clock record for the UI, built from PB_PwClock by fromPb or from a Parcel. Several
 * fields mirror others: actionType copies clockType, time copies clockTime, and shiftOrder is
 * index plus one. status is never written to a Parcel. Both fromPb and the Parcel constructor
 * derive it from the exception through statusOf, so a record without an exception reads as status
 * 1.
 */
package com.garsadex.pocket.planwork.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.planwork.pojo.PwPosition;
import com.garsadex.pocket.protobuf.PB_PwClock;

/**
 * 一次打卡记录 (用于UI层).
 * time 同 clockTime (打卡时间), actionType 同 clockType (0 上班, 1 下班), 供消息列表使用.
 */
public class PwClockInfoVo implements Parcelable {

	public long pwId; // 排班ID
	public long recordId; // 排班记录ID
	public long shiftId; // 班次ID
	public int shiftVersion;
	public int index; // 第几个班组 (从0起)
	public int shiftOrder; // 第几个班组 (从1起)
	public int clockType;
	public int actionType;
	public long clockId;
	public long clockTime;
	public long time;
	public long date;
	public boolean autoClock;
	public int status; // 打卡状态, 取值同 PB_PwClockResult: 1 正常, 2 外勤, 3 迟到, 4 早退
	public int resultCode; // 打卡结果 (PB_PwClockResult)
	public PwPosition position; // 规定的打卡地点
	public PwPosition location; // 实际打卡地点
	public PwClockExceptionVo exception; // 异常说明, 可为 null

	public PwClockInfoVo() {
	}

	public static PwClockInfoVo fromPb(PB_PwClock pb) {
		if (pb == null) return null;
		PwClockInfoVo vo = new PwClockInfoVo();
		vo.pwId = pb.b_id != null ? pb.b_id : 0;
		vo.recordId = pb.r_b_id != null ? pb.r_b_id : 0;
		vo.shiftId = pb.sf_id != null ? pb.sf_id : 0;
		vo.shiftVersion = pb.sf_ver != null ? pb.sf_ver : 0;
		vo.index = pb.index != null ? pb.index : 0;
		// shiftOrder counts from one, so index 2 becomes 3.
		vo.shiftOrder = vo.index + 1;
		vo.clockType = vo.actionType = pb.clock_type != null ? pb.clock_type : 0;
		vo.clockId = pb.clock_id != null ? pb.clock_id : 0;
		vo.clockTime = vo.time = pb.clock_time != null ? pb.clock_time : 0;
		vo.date = pb.date != null ? pb.date : 0;
		// A missing auto_clock flag counts as false.
		vo.autoClock = pb.auto_clock != null && pb.auto_clock;
		// The location is taken only when both the location and its point are present; otherwise
		// it stays null.
		if (pb.location != null && pb.location.point != null) {
			vo.location = PwPosition.fromPbPoint(pb.location.point);
		}
		vo.exception = PwClockExceptionVo.fromPb(pb.exception);
		// status has to be computed after the exception is parsed, because statusOf reads the
		// exception's type.
		vo.status = statusOf(vo.exception);
		// The exception shares the clock's actual location object, not a copy of it.
		if (vo.exception != null) vo.exception.position = vo.location;
		return vo;
	}

	/** 由异常说明得打卡状态: 无异常为正常, 迟到/早退/外勤 (PB_PwClockExceptionType 0/1/2) 对应 3/4/2. */
	private static int statusOf(PwClockExceptionVo e) {
		if (e == null) return 1;
		switch (e.type) {
			case 0: return 3;
			case 1: return 4;
			// Any exception type other than 0 or 1, whether 2 or an unknown value, yields status
			// 2.
			default: return 2;
		}
	}

	/**
	 * Field order must match writeToParcel exactly. status is not read; it is recomputed at the
	 * end.
	 */
	protected PwClockInfoVo(Parcel in) {
		pwId = in.readLong();
		recordId = in.readLong();
		shiftId = in.readLong();
		shiftVersion = in.readInt();
		index = in.readInt();
		shiftOrder = in.readInt();
		clockType = actionType = in.readInt();
		clockId = in.readLong();
		clockTime = time = in.readLong();
		date = in.readLong();
		// The boolean travels as an int, 1 for true and 0 for false.
		autoClock = in.readInt() != 0;
		resultCode = in.readInt();
		position = in.readParcelable(PwPosition.class.getClassLoader());
		location = in.readParcelable(PwPosition.class.getClassLoader());
		exception = in.readParcelable(PwClockExceptionVo.class.getClassLoader());
		status = statusOf(exception);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(pwId);
		dest.writeLong(recordId);
		dest.writeLong(shiftId);
		dest.writeInt(shiftVersion);
		dest.writeInt(index);
		dest.writeInt(shiftOrder);
		dest.writeInt(clockType);
		dest.writeLong(clockId);
		dest.writeLong(clockTime);
		dest.writeLong(date);
		dest.writeInt(autoClock ? 1 : 0);
		dest.writeInt(resultCode);
		dest.writeParcelable(position, flags);
		dest.writeParcelable(location, flags);
		dest.writeParcelable(exception, flags);
	}

	public static final Creator<PwClockInfoVo> CREATOR = new Creator<PwClockInfoVo>() {
		public PwClockInfoVo createFromParcel(Parcel source) {
			return new PwClockInfoVo(source);
		}

		public PwClockInfoVo[] newArray(int size) {
			return new PwClockInfoVo[size];
		}
	};

	@Override
	public String toString() {
		return "PwClockInfoVo{clockId=" + clockId + ", shiftId=" + shiftId + ", index=" + index + ", clockType=" + clockType
				+ ", clockTime=" + clockTime + ", date=" + date + ", resultCode=" + resultCode + "}";
	}
}
