/*
 * Describes a page request for a notification list. type picks which list, count sets the page
 * size, and prev_id marks where to continue. next carries nid, ver and mid entries, and sorttype
 * picks the ordering key.
 */
package com.garsadex.pocket.protobuf;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoEnum;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class PB_GetNotificationsReq extends Message {

	/**
	 * Only the enum numbers 0 to 3 go on the wire, so renaming a constant is harmless but
	 * renumbering one is not.
	 */
	public enum PB_Type {
		@ProtoEnum(0) RECEIVE, // receive notification
		@ProtoEnum(1) PUBLISH, // publish notification
		@ProtoEnum(2) FAVORITE, // favorite notifications
		@ProtoEnum(3) UNCOMPLETE, // uncomplete notification
	}

	@ProtoField(tag = 1, type = Datatype.INT32)
	public Integer count; // request notifications count once

	@ProtoField(tag = 2, type = Datatype.INT64)
	public Long prev_id; // previous nid

	/**
	 * Each PB_Idver entry needs a nid, while its ver and mid may be null.
	 */
	@ProtoField(tag = 4, label = Label.REPEATED)
	public List<PB_Idver> next;

	@ProtoField(tag = 5, type = Datatype.ENUM)
	public PB_SortType sorttype;

	/**
	 * This field is tag 11, not 3; tags 3 and 6 to 10 are unused, and changing any tag stops the
	 * other side from decoding the field.
	 */
	@ProtoField(tag = 11, type = Datatype.ENUM)
	public PB_Type type;

	/**
	 * Chooses whether the list is ordered by nid or by mid, matching the two id fields in
	 * PB_Idver.
	 */
	public enum PB_SortType {
		@ProtoEnum(0) SORT_BY_NID, // 按id排序
		@ProtoEnum(1) SORT_BY_MID,// 按mid排序
	}

	public static final class PB_Idver extends Message {

		@ProtoField(tag = 1, type = Datatype.INT64, label = Label.REQUIRED)
		public Long nid; // workplus notification id

		@ProtoField(tag = 2, type = Datatype.INT32)
		public Integer ver; // -1=sender, 0~N=receiver

		@ProtoField(tag = 3, type = Datatype.INT64)
		public Long mid; // message id

	}

}
