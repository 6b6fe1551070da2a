/*
 * Orders Reply objects for sorting, placing null entries after all non-null ones.
 */
package com.garsadex.pocket.reply;

import com.garsadex.pocket.reply.pojo.Reply;

import java.util.Comparator;

public class ReplyComparator implements Comparator {

	@Override
	public int compare(Object lhs, Object rhs) {
		// The Comparator is raw, so any argument that is not a Reply throws ClassCastException.
		return compareByServerId((Reply) lhs, (Reply) rhs);
	}

	/**
	 * serverId从大到小排序
	 */
	public int compareByServerId(Reply lhs, Reply rhs) {
		if (null == lhs && null == rhs) {
			return 0;
		} else if (null == lhs) {
			return 1;
		} else if (null == rhs) {
			return -1;
		} else {
			// For example, serverIds 9 and 5 give -1, so 9 sorts first; 5 against 9 gives 1.
			if (lhs.serverId > rhs.serverId) {
				return -1;
			} else if (lhs.serverId < rhs.serverId) {
				return 1;
			} else {
				return 0;
			}
		}
	}
}
