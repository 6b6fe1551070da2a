/*
 * Converts notices in both directions between the Wire protocol message PB_Notification and the
 * local Notification object. toNotification reads a received record and copies each nullable boxed
 * field only when it is present. It also fills the receivers, action flags, counts and range type.
 * fillPbNotification writes a local notice into a message the caller supplies. Both directions
 * convert attachments through AttachmentConverter. The creator id is a number on the wire but a
 * decimal string locally, so createdBy must parse as a long before fillPbNotification is called.
 */
package com.garsadex.pocket.notify.net;

import com.garsadex.pocket.common.pojo.AttachmentConverter;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.protobuf.PB_Notification;
import com.garsadex.pocket.protobuf.PB_NotifyUserAction;

import java.util.ArrayList;
import java.util.List;

public class NotificationConverter {

	/**
	 * Builds a new Notification from a received message; an absent numeric field leaves the
	 * notice's own default, and the result is always marked SendStatus.SUCCESS with a range type
	 * taken from publisher_in_scope.
	 */
	public static Notification toNotification(PB_Notification protocolNotice) {
		Notification notice = new Notification();
		notice.setTitle(protocolNotice.title);
		notice.setContent(protocolNotice.content);

		if (protocolNotice.nid != null) {
			notice.setServerId(protocolNotice.nid.longValue());
		}
		if (protocolNotice.did != null) {
			notice.setDid(protocolNotice.did.longValue());
		}
		if (protocolNotice.uid != null) {
			// The numeric uid is stored as its decimal string, so 1001 becomes "1001", and
			// fillPbNotification parses it back.
			notice.setCreatedBy(protocolNotice.uid + "");
		}
		if (protocolNotice.ver != null) {
			notice.setVersion(protocolNotice.ver.intValue());
		}

		// without a message id the server id is used instead
		if (protocolNotice.mid != null) {
			// A zero mid counts as missing too, so mid 0 with nid 42 gives message id 42.
			if (protocolNotice.mid.longValue() != 0) {
				notice.setMessageId(protocolNotice.mid.longValue());
			} else {
				notice.setMessageId(notice.getServerId());
			}
		} else {
			notice.setMessageId(notice.getServerId());

		}
		if (protocolNotice.gid != null) {
			notice.setGid(protocolNotice.gid.longValue());
		}

		notice.setQuestion(protocolNotice.question);
		if (protocolNotice.question_expire != null) {
			notice.setQuestionExpire(protocolNotice.question_expire.longValue());
		}

		notice.setVotes(protocolNotice.votes);
		notice.setSigns(protocolNotice.signs);

		// 附件转换
		notice.setAttachments(AttachmentConverter.toRichAttachments(protocolNotice.atts));

		// 公示范围
		List<Notification.NoticeUserReceiver> Receivers = new ArrayList<Notification.NoticeUserReceiver>();
		// A null pub_uids or pub_gids list yields an empty receiver list, so this method never
		// sets the notice's receiver lists to null.
		List<Long> pubUids = protocolNotice.pub_uids;
		if (pubUids != null) {
			for (Long uid : pubUids) {
				Notification.NoticeUserReceiver receiver = new Notification.NoticeUserReceiver();
				receiver.setUid(uid);
				Receivers.add(receiver);
			}
		}

		List<Notification.NoticeGroupReceiver> RGroups = new ArrayList<Notification.NoticeGroupReceiver>();
		List<Long> pubGids = protocolNotice.pub_gids;
		if (pubGids != null) {
			for (Long rgid : pubGids) {
				Notification.NoticeGroupReceiver Gids = new Notification.NoticeGroupReceiver();
				Gids.setGid(rgid);
				RGroups.add(Gids);
			}
		}
		notice.setPubUsers(Receivers);
		notice.setPubGroups(RGroups);

		// Only positive times are copied, and the publish time also becomes the creation time.
		if (protocolNotice.publish_time != null && protocolNotice.publish_time > 0) {
			notice.setPublishTime(protocolNotice.publish_time.longValue());
			notice.setCreatedTime(protocolNotice.publish_time);
		}

		if (protocolNotice.expire_time != null && protocolNotice.expire_time > 0) {
			notice.setExpireTime(protocolNotice.expire_time.longValue());
		}

		if (protocolNotice.modify_time != null && protocolNotice.modify_time > 0) {
			notice.setModifyTime(protocolNotice.modify_time.longValue());
		}

		// Inside the action block each missing flag reads as false; a missing action block leaves
		// every flag at the notice's default.
		if (protocolNotice.action != null) {
			notice.setArchived(protocolNotice.action.archive == null ? false : protocolNotice.action.archive.booleanValue());
			notice.setLiked(protocolNotice.action.like == null ? false : protocolNotice.action.like.booleanValue());
			notice.setRead(protocolNotice.action.read == null ? false : protocolNotice.action.read.booleanValue());
			notice.setAnswer(protocolNotice.action.answer);
			notice.setObstained(protocolNotice.action.obstain == null ? false : protocolNotice.action.obstain.booleanValue());
		}

		if (protocolNotice.like_num != null) {
			notice.setLikeNum(protocolNotice.like_num.intValue());
		}
		if (protocolNotice.reply_num != null) {
			notice.setReplyNum(protocolNotice.reply_num.intValue());
		}

		notice.setComplete(protocolNotice.complete == null ? false : protocolNotice.complete.booleanValue());

		notice.setSendStatus(SendStatus.SUCCESS);

		// Only an explicit true puts the notice in range; null and false both give NOT_IN_RANGE.
		if (protocolNotice.publisher_in_scope != null && protocolNotice.publisher_in_scope.booleanValue()) {
			notice.setInRangeType(Notification.InRangeType.IN_RANGE);
		} else {
			notice.setInRangeType(Notification.InRangeType.NOT_IN_RANGE);
		}
		return notice;
	}

	/**
	 * Writes the notice into the given message and always returns true. nid is written only when
	 * it is non-zero, and publish and expire times only when the notice has a positive server id.
	 * Attachments, votes, signs and receiver lists are written only when non-empty, so a notice
	 * with no server id goes out without those times.
	 */
	public static boolean fillPbNotification(final Notification notice, PB_Notification protocolNotice) {
		if (notice.getServerId() != 0) {
			protocolNotice.nid = notice.getServerId();
		}
		protocolNotice.did = notice.getDid();
		// Throws NumberFormatException if createdBy is null or is not a decimal number.
		protocolNotice.uid = Long.parseLong(notice.getCreatedBy());

		protocolNotice.title = notice.getTitle();
		protocolNotice.content = notice.getContent();

		if (notice.getAttachments() != null && notice.getAttachments().size() > 0) {
			protocolNotice.atts = AttachmentConverter.toPbAttachments(notice.getAttachments());
		}

		// 调查问卷的问题内容和过期时间
		protocolNotice.question = notice.getQuestion();
		if (notice.getQuestionExpire() > 0) {
			protocolNotice.question_expire = notice.getQuestionExpire();
		}

		if (notice.getVotes() != null && notice.getVotes().size() > 0) {
			protocolNotice.votes = notice.getVotes();
		}

		if (notice.getSigns() != null && notice.getSigns().size() > 0) {
			protocolNotice.signs = notice.getSigns();
		}

		List<Notification.NoticeUserReceiver> Users = notice.getPubUsers();
		if (Users != null && Users.size() > 0) {
			List<Long> lUsers = new ArrayList<Long>();
			for (Notification.NoticeUserReceiver ru : Users) {
				lUsers.add(Long.valueOf(ru.getUid()));
			}
			protocolNotice.pub_uids = lUsers;
		}

		List<Notification.NoticeGroupReceiver> groups = notice.getPubGroups();
		if (groups != null && groups.size() > 0) {
			List<Long> lGroups = new ArrayList<Long>();
			for (Notification.NoticeGroupReceiver groupid : groups) {
				lGroups.add(Long.valueOf(groupid.getGid()));
			}
			protocolNotice.pub_gids = lGroups;
		}

		if (notice.getServerId() > 0 && notice.getPublishTime() > 0) {
			protocolNotice.publish_time = notice.getPublishTime();
		}
		if (notice.getServerId() > 0 && notice.getExpireTime() > 0) {
			protocolNotice.expire_time = notice.getExpireTime();
		}

		// Only answer, archive and obstain go into the action block; the liked and read flags are
		// not written.
		PB_NotifyUserAction action = new PB_NotifyUserAction();
		action.answer = notice.getAnswer();
		action.archive = notice.isArchived();
		action.obstain = notice.isObstained();

		protocolNotice.action = action;
		protocolNotice.like_num = notice.getLikeNum();
		protocolNotice.reply_num = notice.getReplyNum();
		protocolNotice.complete = notice.isComplete();

		return true;
	}
}
