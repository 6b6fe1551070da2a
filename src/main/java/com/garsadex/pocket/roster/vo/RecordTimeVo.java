package com.garsadex.pocket.roster.vo;

/**
 * 有更新时间的数据
 */
public class RecordTimeVo implements Comparable{
	
	public long id;
	
	public long updateTime;

	@Override
	public int compareTo(Object another) {
		return compareByTime((RecordTimeVo)another);
	}

	/**
	 * Equal times compare as 0. A null other sorts
	 * before this one.
	 */
	public int compareByTime(RecordTimeVo other) {
		if (other == null) {
			return 1;
		}

		if (this.updateTime > other.updateTime) {
			return 1;
		}

		if (this.updateTime == other.updateTime) {
			return 0;
		}

		return -1;
	}
}
