/*
 * Holds one person's clock statistics for a report period, built from PB_PwReportClockStat or from
 * a Parcel. The contact is looked up from personSid through ContactService each time, and pageKey
 * is set to that same ID, so neither is written to the Parcel. hasStat records whether protocol
 * stats were present.
 */
package com.garsadex.pocket.planwork.vo;

import android.os.Parcel;
import android.os.Parcelable;

import com.garsadex.pocket.protobuf.PB_PwReportClockStat;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;

/**
 * 统计报表中的一人: 一段时间内各种打卡结果的天数与工时.
 */
public class PwStatReportLinkVo implements Parcelable {

	public long personSid;
	public Contact contact;
	public int normalDays;
	public int lateDays;
	public int earlyDays;
	public int outRangeDays;
	public int noClockDays;
	public int absentDays;
	public long workHours; // 工时 (毫秒)
	public Object pageKey; // 分页游标
	public boolean hasStat; // 是否有统计数据

	public PwStatReportLinkVo() {
	}

	public static PwStatReportLinkVo fromPb(long personSid, PB_PwReportClockStat pb) {
		PwStatReportLinkVo vo = new PwStatReportLinkVo();
		vo.personSid = personSid;
		vo.pageKey = personSid;
		vo.contact = ContactService.getContact(personSid);
		// With a null pb every count stays zero and hasStat stays false, yet the person is still
		// returned. isPerfect then returns true, and hasLink tells this case apart.
		if (pb != null) {
			vo.hasStat = true;
			vo.normalDays = pb.normal != null ? pb.normal : 0;
			vo.lateDays = pb.late != null ? pb.late : 0;
			vo.earlyDays = pb.early != null ? pb.early : 0;
			vo.outRangeDays = pb.outrange != null ? pb.outrange : 0;
			vo.noClockDays = pb.noclock != null ? pb.noclock : 0;
			vo.absentDays = pb.absenteeism != null ? pb.absenteeism : 0;
			vo.workHours = pb.worktime != null ? pb.worktime : 0;
		}
		return vo;
	}

	/** 没有迟到, 早退, 外勤, 缺卡与旷工. */
	public boolean isPerfect() {
		// normalDays and workHours play no part in this check.
		return lateDays == 0 && earlyDays == 0 && outRangeDays == 0 && noClockDays == 0 && absentDays == 0;
	}

	/** 有排班统计. */
	public boolean hasLink() {
		return hasStat;
	}

	/**
	 * Reads in writeToParcel order; contact and pageKey are rebuilt from the ID rather than read.
	 */
	protected PwStatReportLinkVo(Parcel in) {
		personSid = in.readLong();
		pageKey = personSid;
		contact = ContactService.getContact(personSid);
		normalDays = in.readInt();
		lateDays = in.readInt();
		earlyDays = in.readInt();
		outRangeDays = in.readInt();
		noClockDays = in.readInt();
		absentDays = in.readInt();
		workHours = in.readLong();
		hasStat = in.readInt() != 0;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(personSid);
		dest.writeInt(normalDays);
		dest.writeInt(lateDays);
		dest.writeInt(earlyDays);
		dest.writeInt(outRangeDays);
		dest.writeInt(noClockDays);
		dest.writeInt(absentDays);
		dest.writeLong(workHours);
		dest.writeInt(hasStat ? 1 : 0);
	}

	public static final Creator<PwStatReportLinkVo> CREATOR = new Creator<PwStatReportLinkVo>() {
		public PwStatReportLinkVo createFromParcel(Parcel source) {
			return new PwStatReportLinkVo(source);
		}

		public PwStatReportLinkVo[] newArray(int size) {
			return new PwStatReportLinkVo[size];
		}
	};
}
