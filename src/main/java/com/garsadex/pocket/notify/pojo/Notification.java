/*
 * Maps a notification row in t_notification through ORMLite, together with plain lists and nested
 * receiver types that sit beside its byte-array columns. Receivers, attachments, vote ids and sign
 * ids each exist twice: as a byte array that ORMLite stores and as a list it ignores, and this
 * class does no conversion between them. Many fields are reached through several accessor names,
 * so a setter under one name changes what every alias returns. The constructor fills defaults so a
 * new object has a title, content, range state and version before any setter runs, and equality
 * rests on the server id alone.
 */
package com.garsadex.pocket.notify.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.RichAttachment;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.roster.pojo.GroupType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "t_notification")
public class Notification extends BaseModel {

	/**
	 * Compared by equals and returned by getServerId, getSid and getNotifyId.
	 */
	@DatabaseField(columnName = "server_id", canBeNull = false)
	private long serverId;

	/**
	 * Written by setMid and setMessageId alike.
	 */
	@DatabaseField(columnName = "mid", canBeNull = false)
	private long mid;

	// 通知标题
	@DatabaseField(columnName = "title", canBeNull = false)
	private String title;

	// 通知内容
	@DatabaseField(columnName = "content")
	private String content;

	// 图片语音等
	@DatabaseField(columnName = "attachmtent_blob", dataType = DataType.BYTE_ARRAY)
	private byte[] bAttachmentBlob;

	/**
	 * Plain list that ORMLite skips; it starts empty and setAttachments replaces it wholesale.
	 */
	private List<RichAttachment> attachments = new ArrayList<RichAttachment>();

	/**
	 * Reached through getUserReceiverBlob and getReceiversBytes alike, and their setters.
	 */
	@DatabaseField(columnName = "pub_users", dataType = DataType.BYTE_ARRAY)
	private byte[] bUserRecevier;

	/**
	 * User receiver carried in parcels as name then id, and through Java serialization.
	 */
	public static class NoticeUserReceiver implements Parcelable, Serializable {
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(uName);
			dest.writeLong(uid);
		};

		public static final Parcelable.Creator<NoticeUserReceiver> CREATOR = new Parcelable.Creator<NoticeUserReceiver>() {
			@Override
			public NoticeUserReceiver createFromParcel(Parcel parcel) {
				return readReceiver(parcel);
			}

			@Override
			public NoticeUserReceiver[] newArray(int size) {
				return newReceiverArray(size);
			}

			public NoticeUserReceiver readReceiver(Parcel parcel) {
				return new NoticeUserReceiver(parcel);
			};

			public NoticeUserReceiver[] newReceiverArray(int size) {
				return new NoticeUserReceiver[size];

			};
		};

		private static final long serialVersionUID = -7706132392140197280L;

		public String getuName() {
			return uName;
		}

		public void setuName(String uName) {
			this.uName = uName;
		}

		public long getUid() {
			return uid;
		}

		public void setUid(long uid) {
			this.uid = uid;
		}

		private String uName;
		private long uid;

		public NoticeUserReceiver() {

		}

		/**
		 * Reads uName then uid, the order writeToParcel writes them.
		 */
		private NoticeUserReceiver(Parcel parcel) {
			uName = parcel.readString();
			uid = parcel.readLong();
		}
	}

	/**
	 * Plain list that ORMLite skips; getUserReceivers and getPubUsers return it, and
	 * setUserReceivers, setReceivers and setPubUsers all replace it.
	 */
	private List<NoticeUserReceiver> userReceivers = new ArrayList<>();

	/**
	 * Also reached through getGroupReceiversBytes and setGroupReceiversBytes.
	 */
	@DatabaseField(columnName = "pub_groups", dataType = DataType.BYTE_ARRAY)
	private byte[] bGroupRecevier;

	/**
	 * Group receiver; only gName and gid go into the parcel.
	 */
	public static class NoticeGroupReceiver implements Parcelable, Serializable {
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(gName);
			dest.writeLong(gid);
		};

		public static final Parcelable.Creator<NoticeGroupReceiver> CREATOR = new Parcelable.Creator<NoticeGroupReceiver>() {
			@Override
			public NoticeGroupReceiver createFromParcel(Parcel parcel) {
				return readReceiver(parcel);
			}

			@Override
			public NoticeGroupReceiver[] newArray(int size) {
				return newReceiverArray(size);
			}

			public NoticeGroupReceiver readReceiver(Parcel parcel) {
				return new NoticeGroupReceiver(parcel);
			};

			public NoticeGroupReceiver[] newReceiverArray(int size) {
				return new NoticeGroupReceiver[size];

			};
		};

		private static final long serialVersionUID = -7706132392140197280L;

		public String getgName() {
			return gName;
		}

		public void setgName(String gName) {
			this.gName = gName;
		}

		public long getGid() {
			return gid;
		}

		public void setGid(long gid) {
			this.gid = gid;
		}

		private String gName;
		private long gid;

		public NoticeGroupReceiver() {

		}

		/**
		 * Reads gName then gid, matching writeToParcel; groupType is not in the parcel, so it is
		 * null after unparcelling.
		 */
		private NoticeGroupReceiver(Parcel parcel) {
			gName = parcel.readString();
			gid = parcel.readLong();
		}

		private GroupType groupType;

		public GroupType getGroupType() {
			return groupType;
		}

		public void setGroupType(GroupType groupType) {
			this.groupType = groupType;
		}

	}

	/**
	 * Shared by getGroupReceivers, getPubGroups and their setters; ORMLite skips it.
	 */
	private List<NoticeGroupReceiver> groupReceivers = new ArrayList<Notification.NoticeGroupReceiver>();

	/**
	 * One flag behind isReadStatus, isRead, getReadStatus and isHandled, written by setReadStatus
	 * or setRead.
	 */
	@DatabaseField(columnName = "read_status", dataType = DataType.BOOLEAN)
	private boolean readStatus;

	/**
	 * Read through isLiked, written by setLikeStatus or setLiked.
	 */
	@DatabaseField(columnName = "like_status", dataType = DataType.BOOLEAN)
	private boolean likeStatus;

	@DatabaseField(columnName = "vote_status", dataType = DataType.BOOLEAN)
	private boolean isVoted;

	/**
	 * Shared by getExpiredTime, getExpireTime and getDeadline, and written by setExpiredTime or
	 * setExpireTime.
	 */
	@DatabaseField(columnName = "expired_time")
	private long expiredTime;

	/**
	 * getScheduledCount compares lastRemindTime against this value.
	 */
	@DatabaseField(columnName = "publish_time")
	private long publishTime;

	// 排序
	@DatabaseField(columnName = "order")
	private long order;

	/**
	 * ENUM_INTEGER stores the ordinal, so SendStatus constants must keep their order; getStatus
	 * and getSendStatus return the same value.
	 */
	@DatabaseField(columnName = "notify_send_status", dataType = DataType.ENUM_INTEGER)
	private SendStatus status;

	/**
	 * Also reached through getVoteIdBlob and getNotificationTypeIdsBytes, and their setters.
	 */
	@DatabaseField(columnName = "f_vote_id", dataType = DataType.BYTE_ARRAY)
	private byte[] bVoteIds;

	/**
	 * Written by setReplyCount, setReplyNum and setTxtCount alike; read by getReplyCount and
	 * getReplyNum.
	 */
	@DatabaseField(columnName = "reply_count")
	private int replyCount;

	/**
	 * Read by getLikeCount and getLikeNum, written by setLikeCount or setLikeNum.
	 */
	@DatabaseField(columnName = "like_count")
	private int likeCount;

	@DatabaseField(columnName = "read_count")
	private int readCount;

    /**
     * Also returned by getUntreatCount.
     */
    @DatabaseField(columnName = "unread_count")
    private int unreadCount;

	/**
	 * Starts empty and is the one list behind getExtraIds, getVoteIds, getNotificationTypeIds,
	 * getNoticeIds and getVotes; any of their setters replaces it for all of them.
	 */
	private List<Long> extraIds = new ArrayList<Long>();

	/**
	 * Read by getCreateByDid and getDid.
	 */
	@DatabaseField(columnName = "f_create_by_did")
	private long createByDid;

	/**
	 * Also reached through getExposureUserIdsBytes and setExposureUserIdsBytes.
	 */
	@DatabaseField(columnName = "f_sign_id", dataType = DataType.BYTE_ARRAY)
	private byte[] bSignIds;

	/**
	 * Unlike extraIds this list starts null, so getSignIds, getExposureUserIds and getSigns return
	 * null until one of their setters runs.
	 */
	private List<Long> signIds;

	/**
	 * One flag behind isArchive, isArchived, isHidden and isFlagged, so setting it changes all
	 * four answers together.
	 */
	@DatabaseField(columnName = "archive_status", dataType = DataType.BOOLEAN)
	private boolean isArchive;

	@DatabaseField(columnName = "question")
	private String question;

	@DatabaseField(columnName = "question_expire")
	private long questionExpire;

	@DatabaseField(columnName = "answer")
	private String answer;

	/**
	 * Read by isObstain and isObstained.
	 */
	@DatabaseField(columnName = "is_obstain")
	private boolean isObstain;

	@DatabaseField(columnName = "is_complete")
	private boolean isComplete;

	/**
	 * ENUM_STRING stores the constant name, so renaming an InRangeType constant breaks existing
	 * rows while reordering does not.
	 */
	@DatabaseField(columnName = "is_in_range", dataType = DataType.ENUM_STRING)
	private InRangeType isInRange;

	public static enum InRangeType {
		// 未校验
		UN_CHECK,
		// 在范围内
		IN_RANGE,
		// 不在范围内
		NOT_IN_RANGE;

		/**
		 * Maps a finished check to a state: true gives IN_RANGE, false gives NOT_IN_RANGE; it
		 * never returns UN_CHECK, which comes from the constructor default or an explicit setter
		 * call.
		 */
		public static InRangeType valueOf(boolean isCheck) {
			if (isCheck)
				return InRangeType.IN_RANGE;
			else
				return InRangeType.NOT_IN_RANGE;
		}
	}

	@DatabaseField(columnName = "ver")
	private int ver;

	@DatabaseField(columnName = "modify_time")
	private long modifyTime;

	/**
	 * Zero until set; getScheduledCount and getScheduledTime both read it.
	 */
	@DatabaseField(columnName = "last_remind_time")
	private long lastRemindTime;

	/**
	 * Public, so it can be written directly as well as through setGid and setGid2, which do the
	 * same thing.
	 */
	@DatabaseField(columnName = "gid")
	public long gid;

	/**
	 * title and content start empty rather than null, which keeps the not-null title column
	 * filled; isDelete is inherited from BaseModel and starts as NO, the range state as UN_CHECK
	 * and the version at 1.
	 */
	public Notification() {
		isDelete = IsDelete.NO;
		title = "";
		content = "";
		isInRange = InRangeType.UN_CHECK;
		ver = 1;
	}

	public SendStatus getStatus() {
		return status;
	}

	public void setStatus(SendStatus status) {
		this.status = status;
	}

	public long getServerId() {
		return serverId;
	}

	public void setServerId(long serverId) {
		this.serverId = serverId;
	}

	public long getMid() {
		return mid;
	}

	public void setMid(long mid) {
		this.mid = mid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public byte[] getAttachmentBlob() {
		return bAttachmentBlob;
	}

	public void setAttachmentBlob(byte[] attachmentBlob) {
		this.bAttachmentBlob = attachmentBlob;
	}

	public List<RichAttachment> getAttachments() {
		return attachments;
	}

	public void setAttachments(List<RichAttachment> attachments) {
		this.attachments = attachments;
	}

	public byte[] getUserReceiverBlob() {
		return bUserRecevier;
	}

	public void setUserReceiverBlob(byte[] userReceiverBlob) {
		this.bUserRecevier = userReceiverBlob;
	}

	public List<NoticeUserReceiver> getUserReceivers() {
		return userReceivers;
	}

	public void setUserReceivers(List<NoticeUserReceiver> userReceivers) {
		this.userReceivers = userReceivers;
	}

	public byte[] getGroupReceiverBlob() {
		return bGroupRecevier;
	}

	public void setGroupReceiverBlob(byte[] groupReceiverBlob) {
		this.bGroupRecevier = groupReceiverBlob;
	}

	public List<NoticeGroupReceiver> getGroupReceivers() {
		return groupReceivers;
	}

	public void setGroupReceivers(List<NoticeGroupReceiver> groupReceivers) {
		this.groupReceivers = groupReceivers;
	}

	public boolean isReadStatus() {
		return readStatus;
	}

	public void setReadStatus(boolean readStatus) {
		this.readStatus = readStatus;
	}

	public boolean isLiked() {
		return likeStatus;
	}

	public void setLikeStatus(boolean likeStatus) {
		this.likeStatus = likeStatus;
	}

	public void setVoted(boolean isVoted) {
		this.isVoted = isVoted;
	}

	public boolean isRead() {
		return readStatus;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public long getExpiredTime() {
		return expiredTime;
	}

	public void setExpiredTime(long expiredTime) {
		this.expiredTime = expiredTime;
	}

	public long getPublishTime() {
		return publishTime;
	}

	public void setPublishTime(long publishTime) {
		this.publishTime = publishTime;
	}

	public byte[] getVoteIdBlob() {
		return bVoteIds;
	}

	public void setVoteIdBlob(byte[] voteIdBlob) {
		this.bVoteIds = voteIdBlob;
	}

	public List<Long> getExtraIds() {
		return extraIds;
	}

	public void setExtraIds(List<Long> extraIds) {
		this.extraIds = extraIds;
	}

	public long getCreateByDid() {
		return createByDid;
	}

	public void setCreateByDid(long createByDid) {
		this.createByDid = createByDid;
	}

	public byte[] getSignIdBlob() {
		return bSignIds;
	}

	public void setSignIdBlob(byte[] signIdBlob) {
		this.bSignIds = signIdBlob;
	}

	public List<Long> getSignIds() {
		return signIds;
	}

	public void setSignIds(List<Long> signIds) {
		this.signIds = signIds;
	}

	public int getReplyCount() {
		return replyCount;
	}

	public void setReplyCount(int replyCount) {
		this.replyCount = replyCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public void setLikeCount(int likeCount) {
		this.likeCount = likeCount;
	}

	public boolean isArchive() {
		return isArchive;
	}

	public void setArchive(boolean isArchive) {
		this.isArchive = isArchive;
	}

	public String getQuestion() {
		return question;
	}

	public void setQuestion(String question) {
		this.question = question;
	}

	public long getQuestionExpire() {
		return questionExpire;
	}

	public void setQuestionExpire(long questionExpire) {
		this.questionExpire = questionExpire;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public boolean isObstain() {
		return isObstain;
	}

	public void setObstain(boolean isObstain) {
		this.isObstain = isObstain;
	}

	public boolean isComplete() {
		return isComplete;
	}

	public void setComplete(boolean isComplete) {
		this.isComplete = isComplete;
	}

	public InRangeType getInRange() {
		return isInRange;
	}

	public void setInRange(InRangeType isInRange) {
		this.isInRange = isInRange;
	}

	public int getVer() {
		return ver;
	}

	public void setVer(int ver) {
		this.ver = ver;
	}

	public long getModifyTime() {
		return modifyTime;
	}

	public void setModifyTime(long serverTime) {
		this.modifyTime = serverTime;
	}

	public long getLastRemindTime() {
		return lastRemindTime;
	}

	public void setLastRemindTime(long lastRemindTime) {
		this.lastRemindTime = lastRemindTime;
	}

	public void setGid2(long gid) {
		this.gid = gid;
	}

	public int getReadCount() {
		return readCount;
	}

	public void setReadCount(int readCount) {
		this.readCount = readCount;
	}

    public int getUnreadCount() {
        return unreadCount;
    }

    /** The list category: the sort order, larger first. */
    public long getCategoryId() {
        return order;
    }

    /** Archived notifications are hidden from the list. */
    public boolean isHidden() {
        return isArchive;
    }

    /** Times the notification was put before the receivers: the publish, plus a later reminder. */
    public int getScheduledCount() {
        // Only a reminder after publishing counts: publishTime 1000 with lastRemindTime 0 gives 1,
        // and with 5000 gives 2; further reminders still give 2, because only the latest time is
        // kept.
        return lastRemindTime > publishTime ? 2 : 1;
    }

    /** When it was last put before the receivers (the latest reminder). */
    public long getScheduledTime() {
        // There is no fallback to publishTime, so a notification whose lastRemindTime was never
        // set returns 0 here.
        return lastRemindTime;
    }

    /** Receivers who have not yet read it. */
    public int getUntreatCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    @Override
	public boolean equals(Object o) {
		// Equal server ids make two notifications equal regardless of content; null or another
		// type gives false.
		if (o instanceof Notification && ((Notification) o).getServerId() == serverId)
			return true;
		else
			return false;
	}

	// ---- the same values under the names the converters, screens and dao use ----

	public List<Long> getVoteIds() {
		// The same list object as getExtraIds, so edits through either show in both.
		return extraIds;
	}

	/**
	 * Replaces userReceivers, the list that getPubUsers and getUserReceivers return.
	 */
	public void setReceivers(List<NoticeUserReceiver> receivers) {
		this.userReceivers = receivers;
	}

	/** The sign (签收) users, stored in f_sign_id. */
	public List<Long> getExposureUserIds() {
		return signIds;
	}

	public void setExposureUserIds(List<Long> ids) {
		this.signIds = ids;
	}

	/** The vote ids, stored in f_vote_id. */
	public List<Long> getNotificationTypeIds() {
		return extraIds;
	}

	public void setNotificationTypeIds(List<Long> ids) {
		this.extraIds = ids;
	}

	public byte[] getReceiversBytes() {
		return bUserRecevier;
	}

	public void setReceiversBytes(byte[] bytes) {
		this.bUserRecevier = bytes;
	}

	public byte[] getGroupReceiversBytes() {
		return bGroupRecevier;
	}

	public void setGroupReceiversBytes(byte[] bytes) {
		this.bGroupRecevier = bytes;
	}

	public byte[] getAttachmentsBytes() {
		return bAttachmentBlob;
	}

	public void setAttachmentsBytes(byte[] bytes) {
		this.bAttachmentBlob = bytes;
	}

	public byte[] getExposureUserIdsBytes() {
		return bSignIds;
	}

	public void setExposureUserIdsBytes(byte[] bytes) {
		this.bSignIds = bytes;
	}

	public byte[] getNotificationTypeIdsBytes() {
		return bVoteIds;
	}

	public void setNotificationTypeIdsBytes(byte[] bytes) {
		this.bVoteIds = bytes;
	}

	public List<NoticeUserReceiver> getPubUsers() {
		return userReceivers;
	}

	public void setPubUsers(List<NoticeUserReceiver> users) {
		this.userReceivers = users;
	}

	public List<NoticeGroupReceiver> getPubGroups() {
		return groupReceivers;
	}

	public void setPubGroups(List<NoticeGroupReceiver> groups) {
		this.groupReceivers = groups;
	}

	/**
	 * Writes replyCount, the same field setReplyNum and setReplyCount write.
	 */
	public void setTxtCount(int count) {
		this.replyCount = count;
	}

	/** The stored (rich, encoded) content. */
	public String getRawContent() {
		// Returns the content field unchanged, the same value as getContent.
		return content;
	}

	/** Favourite (archived) mark. */
	public boolean isFlagged() {
		return isArchive;
	}

	/** Sort position (排序). */
	public long getSequence() {
		return order;
	}

	/** Read by the user, so no longer an untreated event. */
	public boolean isHandled() {
		return readStatus;
	}

	public void setVoteIds(List<Long> voteIds) {
		this.extraIds = voteIds;
	}

	public List<Long> getNoticeIds() {
		return extraIds;
	}

	public List<Long> getVotes() {
		return extraIds;
	}

	public void setVotes(List<Long> votes) {
		this.extraIds = votes;
	}

	public List<Long> getSigns() {
		return signIds;
	}

	public void setSigns(List<Long> signs) {
		this.signIds = signs;
	}

	public SendStatus getSendStatus() {
		return status;
	}

	public void setSendStatus(SendStatus status) {
		this.status = status;
	}

	public long getExpireTime() {
		return expiredTime;
	}

	public void setExpireTime(long expireTime) {
		this.expiredTime = expireTime;
	}

	/**
	 * 截止时间(即过期时间)
	 */
	public long getDeadline() {
		// The same expiry value that getExpiredTime and getExpireTime return.
		return expiredTime;
	}

	public void setInRangeType(InRangeType inRangeType) {
		this.isInRange = inRangeType;
	}

	public long getSid() {
		return serverId;
	}

	public long getNotifyId() {
		return serverId;
	}

	/**
	 * Writes mid, the same field as setMid.
	 */
	public void setMessageId(long messageId) {
		this.mid = messageId;
	}

	/**
	 * Same effect as setGid2.
	 */
	public void setGid(long gid) {
		this.gid = gid;
	}

	public void setRead(boolean read) {
		this.readStatus = read;
	}

	public boolean getReadStatus() {
		return readStatus;
	}

	public void setLiked(boolean liked) {
		this.likeStatus = liked;
	}

	public boolean isArchived() {
		return isArchive;
	}

	public void setArchived(boolean archived) {
		this.isArchive = archived;
	}

	public boolean isObstained() {
		return isObstain;
	}

	public void setObstained(boolean obstained) {
		this.isObstain = obstained;
	}

	public boolean isCompleted() {
		return isComplete;
	}

	public int getLikeNum() {
		return likeCount;
	}

	public void setLikeNum(int likeNum) {
		this.likeCount = likeNum;
	}

	public int getReplyNum() {
		return replyCount;
	}

	public void setReplyNum(int replyNum) {
		this.replyCount = replyNum;
	}

	public long getDid() {
		return createByDid;
	}

	public void setDid(long did) {
		this.createByDid = did;
	}

	public void setModifiedTime(long modifiedTime) {
		this.modifyTime = modifiedTime;
	}
}
