/*
 * Maps a notice row in t_notice through ORMLite and carries part of it across Android parcels.
 * writeToParcel and the CREATOR's readNotice walk the same seven values in the same order, so a
 * value added to one must go at the same position in the other. Everything else, such as the
 * receivers, type, expiry, order and vote state, is lost on a parcel round trip. The nested
 * NoticeReceiver travels through both parcels and Java serialization, but the receiver list itself
 * is not a table column.
 */
package com.garsadex.pocket.notify.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "t_notice")
public class Notice extends BaseModel implements Parcelable {
	/**
	 * Rebuilds a Notice through readNotice; newArray only allocates an empty typed array.
	 */
	public static final Parcelable.Creator<Notice> CREATOR = new Parcelable.Creator<Notice>() {
		public Notice createFromParcel(Parcel source) {
			return readNotice(source);
		}

		public Notice[] newArray(int size) {
			return newNoticeArray(size);
		}

		// Reads back exactly what writeToParcel writes, in the same order; other fields keep their
		// defaults, such as a null type and an empty receivers list.
		public Notice readNotice(android.os.Parcel parcel) {
			Notice notice = new Notice();
			notice.setServerId(parcel.readLong());
			notice.setContent(parcel.readString());
			notice.setTitle(parcel.readString());
			notice.setCreatedTime(parcel.readLong());
			notice.setVoteServerId(parcel.readLong());
			notice.setCreateId(parcel.readLong());
			String readString = parcel.readString();
			// A null or empty string leaves readStatus null; any other text must be a ReadStatus
			// constant name, or valueOf throws IllegalArgumentException.
			if (!TextUtils.isEmpty(readString)) {
				notice.setReadStatus(ReadStatus.valueOf(readString));
			}
			return notice;
		};

		public Notice[] newNoticeArray(int size) {
			return new Notice[size];
		};
	};

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setVoteServerId(long voteServerId) {
		this.voteServerId = voteServerId;
	}

	public void setReadStatus(ReadStatus readStatus) {
		this.readStatus = readStatus;
	}

	@DatabaseField(columnName = "server_id", canBeNull = false)
	private long serverId;

	// 通知标题
	@DatabaseField(columnName = "title", canBeNull = false)
	private String title;

	@DatabaseField(canBeNull = false, columnName = "create_name")
	private String createName;
	@DatabaseField(canBeNull = false, columnName = "creator")
	private long createId;

	// 通知内容
	@DatabaseField(columnName = "content")
	private String content;

	/**
	 * The target byte-array column sits beside the receivers list, but this class does no
	 * conversion between the two.
	 */
	@DatabaseField(columnName = "target", dataType = DataType.BYTE_ARRAY)
	private byte[] bRecevier;

	/**
	 * 发送目的地指的是通知的相关用户或相关队
	 * 
	 */
	public static class NoticeReceiver implements Parcelable, Serializable {
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(name);
			dest.writeLong(id);
		};

		public static final Parcelable.Creator<NoticeReceiver> CREATOR = new Parcelable.Creator<NoticeReceiver>() {
			@Override
			public NoticeReceiver createFromParcel(Parcel parcel) {
				return readReceiver(parcel);
			}

			@Override
			public NoticeReceiver[] newArray(int size) {
				return newReceiverArray(size);
			}

			public NoticeReceiver readReceiver(Parcel parcel) {
				return new NoticeReceiver(parcel);
			};

			public NoticeReceiver[] newReceiverArray(int size) {
				return new NoticeReceiver[size];

			};
		};

		private static final long serialVersionUID = -7706132392140197280L;

		private String name;
		private long id;

		public NoticeReceiver() {

		}

		/**
		 * Reads name then id, the order writeToParcel writes them; swapping either side misreads
		 * the parcel.
		 */
		private NoticeReceiver(Parcel parcel) {
			name = parcel.readString();
			id = parcel.readLong();
		}
	}

	/**
	 * Not a database field, so ORMLite neither stores nor loads it, and it is not parcelled
	 * either.
	 */
	private List<NoticeReceiver> receivers = new ArrayList<Notice.NoticeReceiver>();

	/**
	 * ENUM_INTEGER stores the ordinal, so reordering NoticeType constants changes how existing
	 * rows load.
	 */
	@DatabaseField(columnName = "type", dataType = DataType.ENUM_INTEGER)
	private NoticeType type;

	@DatabaseField(columnName = "expired_time")
	private long expiredTime;

	// 排序
	@DatabaseField(columnName = "order")
	private long order;

	@DatabaseField(columnName = "parent_id")
	private long parentId;

	@DatabaseField(columnName = "vote_status")
	private boolean isVoted;

	@DatabaseField(columnName = "f_vote_id")
	private long voteServerId;

	/**
	 * Also stored by ordinal, so YES and NO must keep their order.
	 */
	@DatabaseField(columnName = "read_status", dataType = DataType.ENUM_INTEGER)
	private ReadStatus readStatus;

	private boolean loaded = false;

	@DatabaseField(columnName = "vote_sub_id")
	private String voteSubId;

	public long getServerId() {
		return serverId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setCreateId(long createId) {
		this.createId = createId;
	}

	/**
	 * createdTime comes from BaseModel; receivers, type, expiry, order, parentId, voteSubId and
	 * the target blob are not written here.
	 */
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeLong(serverId);
		parcel.writeString(content);
		parcel.writeString(title);
		parcel.writeLong(createdTime);
		parcel.writeLong(voteServerId);
		parcel.writeLong(createId);
		// always written so the reader stays aligned; null is skipped on read
		parcel.writeString(readStatus != null ? readStatus.name() : null);
	}

	@Override
	public boolean equals(Object o) {
		// Null or any non-Notice gives false; two notices with the same server id are equal even
		// if every other field differs.
		if (o instanceof Notice && ((Notice) o).getServerId() == serverId)
			return true;
		else
			return false;
	}
}
