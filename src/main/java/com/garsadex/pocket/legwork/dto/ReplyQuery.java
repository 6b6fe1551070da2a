/*
 * Holds query keys, a limit, a list of ids and a cursor; each key carries a subId, a time range
 * and a statistic value.
 */
package com.garsadex.pocket.legwork.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复查询对象
 */
public class ReplyQuery {
	public List<QueryKey> keys;
	public int limit;
	public List<Long> ids;
	public long cursor;

	public ReplyQuery(List<QueryKey> keys, int limit, List<Long> localIds, Long cursor) {
		super();
		this.keys = keys;
		this.limit = limit;
		this.ids = localIds;
		// A null localIds becomes an empty list and a null cursor becomes 0; a non-null list is
		// kept by reference.
		if (this.ids == null) {
			this.ids = new ArrayList<Long>();
		}
		this.cursor = cursor == null ? 0 : cursor;
	}

	public static class QueryKey {
		public long subId;
		public long startTime;
		public long endTime;
		/** 统计值（外勤次数或时长），按它从大到小排序 */
		public long statisValue;

		/**
		 * statisValue is not set here and stays 0 until assigned.
		 */
		public QueryKey(long subId, long startTime, long endTime) {
			super();
			this.subId = subId;
			this.startTime = startTime;
			this.endTime = endTime;
		}
	}
}
