/*
 * Holds one person's membership state in a group (join, exit and read message ids, version and op)
 * as read from JSON by Gson. equals and hashCode both use all six fields, and copy overwrites one
 * instance with another.
 */
package com.garsadex.pocket.IM.vo;

import com.google.gson.annotations.SerializedName;

public class GroupMemberStatusVo {
	@SerializedName("pid")
	public long pid;
	/**
	 * The JSON key is "jionMid", spelled as here; changing it would stop joinMid from being
	 * filled.
	 */
	@SerializedName("jionMid")
	public long joinMid;
	@SerializedName("exitMid")
	public long exitMid;
	@SerializedName("readMid")
	public long readMid;
	@SerializedName("version")
	public int version;
	/**
	 * Stays -1 when the JSON has no "op" key, since Gson keeps field initializers for a class it
	 * builds through its no-arg constructor.
	 */
	@SerializedName("op")
	public int op = -1;

	@Override
	public boolean equals(Object o) {

		boolean result2 = false;

		if (this == o) {
			result2 = true;
		} else {
			if (o == null || getClass() != o.getClass()) {
				result2 = false;
			} else {

				GroupMemberStatusVo that = (GroupMemberStatusVo) o;

				if (pid != that.pid) {
					result2 = false;
				} else {

					if (joinMid != that.joinMid) {
						result2 = false;
					} else {
						if (exitMid != that.exitMid) {
							result2 = false;
						} else {
							if (readMid != that.readMid) {
								result2 = false;
							} else {

								if (version != that.version) {
									result2 = false;
								} else {

									if (op != that.op)
										result2 = false;
									else
										result2 = true;

								}
							}
						}
					}
				}
			}
		}

		return result2;
	}

	@Override
	public int hashCode() {
		// Each long is folded to an int by XOR-ing its high and low 32 bits, then combined with
		// factor 31, over the same six fields that equals compares.
		int result = (int) (pid ^ (pid >>> 32));
		result = 31 * result + (int) (joinMid ^ (joinMid >>> 32));
		result = 31 * result + (int) (exitMid ^ (exitMid >>> 32));
		result = 31 * result + (int) (readMid ^ (readMid >>> 32));
		result = 31 * result + version;
		result = 31 * result + op;
		return result;
	}

	/**
	 * Both arguments must be non-null; every field of to is replaced, so afterwards to equals
	 * from.
	 */
	public static void copy(GroupMemberStatusVo from, GroupMemberStatusVo to) {
		to.pid = from.pid;
		to.joinMid = from.joinMid;
		to.exitMid = from.exitMid;
		to.readMid = from.readMid;
		to.version = from.version;
		to.op = from.op;
	}
}
