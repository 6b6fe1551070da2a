/*
 * Holds one day of a personal report: the date, the worked milliseconds and the shift item with
 * its clock record attached. fromPb builds it from a server list entry. The Parcel constructor and
 * writeToParcel must read and write the same fields in the same order, and an int flag marks
 * whether shift item fields follow.
 */
package com.garsadex.pocket.planwork.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.protobuf.PB_PwGetReportItemStatRsp;

/**
 * 个人统计报表中某天的一项: 班次中的一次打卡与当天工时.
 */
public class PwStatUserReportItemVo implements Parcelable {

	public long date; // 日期
	public long workHours; // 工时 (毫秒), 小于 0 为休息日
	public PwShiftItemVo shiftItem; // 对应的打卡项, 其 clockInfo 为打卡记录

	public PwStatUserReportItemVo() {
	}

	public static PwStatUserReportItemVo fromPb(PB_PwGetReportItemStatRsp.PB_List pb) {
		if (pb == null) return null;
		PwStatUserReportItemVo vo = new PwStatUserReportItemVo();
		vo.date = pb.date != null ? pb.date : 0;
		vo.workHours = pb.wtime != null ? pb.wtime : 0;
		vo.shiftItem = PwShiftItemVo.fromPb(pb.detail);
		// clockInfo and signRecord get the same object. This is skipped when the detail did not
		// convert to a shift item.
		if (vo.shiftItem != null) vo.shiftItem.clockInfo = vo.shiftItem.signRecord = PwClockInfoVo.fromPb(pb.clock_info);
		return vo;
	}

	protected PwStatUserReportItemVo(Parcel in) {
		date = in.readLong();
		workHours = in.readLong();
		// Flag from writeToParcel: 0 means no shift item was written, so none of the following
		// fields are present.
		if (in.readInt() != 0) {
			shiftItem = new PwShiftItemVo();
			shiftItem.shiftId = in.readLong();
			shiftItem.index = in.readInt();
			// Only type is written, so actionType is restored from it; PwShiftItemVo fields not
			// listed here keep their defaults.
			shiftItem.type = shiftItem.actionType = in.readInt();
			shiftItem.time = in.readLong();
			shiftItem.startTime = in.readLong();
			shiftItem.endTime = in.readLong();
			shiftItem.clockInfo = shiftItem.signRecord = in.readParcelable(PwClockInfoVo.class.getClassLoader());
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(date);
		dest.writeLong(workHours);
		dest.writeInt(shiftItem != null ? 1 : 0);
		if (shiftItem != null) {
			dest.writeLong(shiftItem.shiftId);
			dest.writeInt(shiftItem.index);
			dest.writeInt(shiftItem.type);
			dest.writeLong(shiftItem.time);
			dest.writeLong(shiftItem.startTime);
			dest.writeLong(shiftItem.endTime);
			dest.writeParcelable(shiftItem.clockInfo, flags);
		}
	}

	public static final Creator<PwStatUserReportItemVo> CREATOR = new Creator<PwStatUserReportItemVo>() {
		public PwStatUserReportItemVo createFromParcel(Parcel source) {
			return new PwStatUserReportItemVo(source);
		}

		public PwStatUserReportItemVo[] newArray(int size) {
			return new PwStatUserReportItemVo[size];
		}
	};
}
