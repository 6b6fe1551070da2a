/*
 * Holds one read record of a report: its date, a count, one of three read states and the read
 * time, which toString prints.
 */
package com.garsadex.pocket.workreport.data;

/**
 * 报表阅读记录
 *
 */
public class WrkReportRecord {
	
	public static enum ReadStatus{
		UNREAD, READ, ADDED
	}
	
	/**报表日期*/
	public long date;
	
	/**数量*/
	public long count;
	
	/**读取状态*/
	public ReadStatus readStatus;
	
	public long readTime;

	@Override
	public String toString() {
		return "WrkReportRecord{date=" + date + ", count=" + count + ", readStatue=" + readStatus + ", readTime="
				+ readTime + "}";
	}
}
