/*
 * Describes a week or month roster period and the timestamps of each day in it. create derives
 * year, month and endTime from the start, and fillDates expands startTime to endTime into dates.
 * dates is not parcelled; the Parcel constructor rebuilds it the same way.
 */
package com.garsadex.pocket.planwork.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 排班的时间段: 一周 (周表) 或一个月 (月表).
 */
public class PwTimesVo implements Parcelable {

	public long id; // 时间段ID (排班记录ID)
	public int type; // PB_PwType: 0 周, 1 月
	public long startTime; // 开始日 0 点
	public long endTime; // 结束日 0 点
	public long beginDate; // 协议中的开始日期, 同 startTime
	public int year;
	public int month; // 1..12
	public List<Long> dates = new ArrayList<Long>(); // 时间段内每天 0 点

	public PwTimesVo() {
	}

	/** 以 startTime 开始的时间段: 周表为 7 天, 月表为该月. */
	public static PwTimesVo create(long id, int type, long startTime) {
		PwTimesVo vo = new PwTimesVo();
		vo.id = id;
		vo.type = type;
		vo.startTime = vo.beginDate = startTime;
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTime);
		vo.year = c.get(Calendar.YEAR);
		vo.month = c.get(Calendar.MONTH) + 1;
		// Type 1 (month) ends on the last day of startTime's own month. Any other type ends six
		// days later, giving seven days inclusive. A mid-month start still ends on that month's
		// last day.
		if (type == 1) {
			c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		} else {
			c.add(Calendar.DAY_OF_MONTH, 6);
		}
		vo.endTime = c.getTimeInMillis();
		vo.fillDates();
		return vo;
	}

	private void fillDates() {
		dates.clear();
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTime);
		// endTime is inclusive, so a week yields 7 entries. Calendar.add by day keeps the same
		// local time of day across daylight-saving changes, unlike adding a fixed 24 hours.
		while (c.getTimeInMillis() <= endTime) {
			dates.add(c.getTimeInMillis());
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	protected PwTimesVo(Parcel in) {
		id = in.readLong();
		type = in.readInt();
		startTime = in.readLong();
		endTime = in.readLong();
		beginDate = in.readLong();
		year = in.readInt();
		month = in.readInt();
		// dates is not in the parcel, so it is rebuilt from the restored bounds.
		fillDates();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(id);
		dest.writeInt(type);
		dest.writeLong(startTime);
		dest.writeLong(endTime);
		dest.writeLong(beginDate);
		dest.writeInt(year);
		dest.writeInt(month);
	}

	public static final Creator<PwTimesVo> CREATOR = new Creator<PwTimesVo>() {
		public PwTimesVo createFromParcel(Parcel source) {
			return new PwTimesVo(source);
		}

		public PwTimesVo[] newArray(int size) {
			return new PwTimesVo[size];
		}
	};
}
