/*
 * Converts the list fields of a notification and a vote to and from the byte fields that are
 * stored, using DatabaseUtils serialization. The pack and serialize methods must run before a
 * write, and the unpack and deserialize methods after a read, so lists and bytes agree. On
 * reading, elements of the com.garsadex.pocket.model.pojo classes are turned into the current
 * classes through toNew. IOException, ClassNotFoundException where declared, and
 * StackOverflowError are logged and swallowed, so a failure part way keeps the fields set before
 * it and skips the rest.
 */
package com.garsadex.pocket.notify.dao;

import android.util.Log;

import com.garsadex.pocket.common.pojo.RichAttachment;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.pojo.Vote;
import com.garsadex.pocket.notify.pojo.VoteItem;
import com.garsadex.pocket.utils.CollectionUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NotifyDaoUtils {

	/**
	 * Only non-null fields are written, so a null item list or vote state leaves its earlier bytes
	 * in place.
	 */
	public static void serializeVote(Vote vote) {
		if (vote == null)
			return;
		List<VoteItem> voteItems = vote.getVoteItems();
		Vote.VoteSeriaResult result = vote.voteState;

		try {
			if (voteItems != null) {
				vote.setVoteItemsBytes(DatabaseUtils.serializeList(voteItems));
			}
			if (result != null) {
				vote.setSeriaResultBytes(DatabaseUtils.serialize(result));
			}
		} catch (IOException e) {
			AppLogger.info("NotifyDaoUtils", Log.getStackTraceString(e));
		} catch (StackOverflowError e) {
			AppLogger.info("NotifyDaoUtils", Log.getStackTraceString(e));
		}

	}

	/**
	 * Missing or empty item bytes give an empty list. The first element decides the type for the
	 * whole list: if it is the model.pojo VoteItem, every element is cast and converted. voteState
	 * is replaced only when the stored result comes back non-null.
	 */
	public static void deserializeVote(Vote vote) {
		if (vote == null)
			return;
		byte[] voteItemBytes = vote.getVoteItemsBytes();

		byte[] resultBytes = vote.getSeriaResultBytes();

		try {
			List items = DatabaseUtils.deserializeList(voteItemBytes);
			List<VoteItem> newItems = new ArrayList<VoteItem>();
			if (CollectionUtils.isNotEmpty(items)) {
				if (items.get(0) instanceof com.garsadex.pocket.model.pojo.VoteItem) {
					for (Object m : items) {
						newItems.add(((com.garsadex.pocket.model.pojo.VoteItem) m).toNew());
					}
					items = newItems;
				}
			} else {
				items = newItems;
			}
			vote.setVoteItems(items);
			Object object = DatabaseUtils.deserialize(resultBytes);
			Vote.VoteSeriaResult results;
			if (object instanceof com.garsadex.pocket.model.pojo.Vote.VoteSeriaResult) {
				results = ((com.garsadex.pocket.model.pojo.Vote.VoteSeriaResult) object)
						.toNew();
			} else {
				results = (Vote.VoteSeriaResult) object;
			}
			if (results != null) {
				vote.voteState = results;
			}
		} catch (IOException e) {
			AppLogger.info("NotifyDaoUtils", Log.getStackTraceString(e));
		} catch (ClassNotFoundException e) {
			AppLogger.info("NotifyDaoUtils", Log.getStackTraceString(e));
		} catch (StackOverflowError e) {
			AppLogger.info("NotifyDaoUtils", Log.getStackTraceString(e));
		}

	}

	/**
	 * Fills five list fields from their byte fields in this order: receivers, group receivers,
	 * attachments, exposure user ids and type ids.
	 */
	public static void unpackNotification(Notification notification) {
		if (notification == null)
			return;
		byte[] receiversBytes = notification.getReceiversBytes();
		byte[] groupReceiverBytes = notification.getGroupReceiversBytes();
		byte[] attachmentBytes = notification.getAttachmentsBytes();
		byte[] exposureUserIds = notification.getExposureUserIdsBytes();
		byte[] notificationTypeIds = notification.getNotificationTypeIdsBytes();
		try {
			List receivers = DatabaseUtils.deserializeList(receiversBytes);
			List<Notification.NoticeUserReceiver> receiversNew = new ArrayList<Notification.NoticeUserReceiver>();
			// As with vote items, the first element decides whether the whole list is converted,
			// and null elements are dropped only on that path. An empty or missing list becomes an
			// empty one.
			if (CollectionUtils.isNotEmpty(receivers)) {
				if (receivers.get(0) instanceof com.garsadex.pocket.model.pojo.Notification.NoticeUserReceiver) {
					for (Object r : receivers) {
						if (r != null)
							receiversNew.add(((com.garsadex.pocket.model.pojo.Notification.NoticeUserReceiver) r).toNew());
					}
					receivers = receiversNew;
				}
			} else {
				receivers = receiversNew;
			}
			notification.setReceivers(receivers);

			List groups = DatabaseUtils.deserializeList(groupReceiverBytes);
			List<Notification.NoticeGroupReceiver> groupsNew = new ArrayList<Notification.NoticeGroupReceiver>();
			if (CollectionUtils.isNotEmpty(groups)) {
				if (groups.get(0) instanceof com.garsadex.pocket.model.pojo.Notification.NoticeGroupReceiver) {
					for (Object r : groups) {
						if (r != null)
							groupsNew.add(((com.garsadex.pocket.model.pojo.Notification.NoticeGroupReceiver) r).toNew());
					}
					groups = groupsNew;
				}
			} else {
				groups = groupsNew;
			}
			notification.setGroupReceivers(groups);

			List list = (List) DatabaseUtils
					.deserializeList(attachmentBytes);
			// Attachments are checked one by one, so a mix of old and new elements is kept. A null
			// list leaves the existing attachments untouched, and null elements are dropped.
			if (list != null) {
				List<RichAttachment> attachmentList = new ArrayList<RichAttachment>();
				for (int i = 0; i < list.size(); i++) {
					Object object = list.get(i);
					if (object != null) {
						if (object instanceof com.garsadex.pocket.model.pojo.RichAttachment) {
							attachmentList
									.add(((com.garsadex.pocket.model.pojo.RichAttachment) object)
											.toNew());
						} else {
							attachmentList.add((RichAttachment) object);
						}
					}
				}
				notification.setAttachments(attachmentList);
			}
			// Both id lists are set as deserialized, with no conversion and no empty-list
			// replacement.
			List<Long> ids = (List<Long>) DatabaseUtils
					.deserializeList(exposureUserIds);
			notification.setExposureUserIds(ids);
			List<Long> typeList = (List<Long>) DatabaseUtils
					.deserializeList(notificationTypeIds);
			notification.setNotificationTypeIds(typeList);
		} catch (IOException e) {
			AppLogger.info("NotifyDaoUtils", Log.getStackTraceString(e));
		} catch (ClassNotFoundException e) {
			AppLogger.info("NotifyDaoUtils", Log.getStackTraceString(e));
		} catch (StackOverflowError e) {
			AppLogger.info("NotifyDaoUtils", Log.getStackTraceString(e));
		}

	}

	/**
	 * Null lists are written as empty lists so every byte field gets a value. The list fields on
	 * the object itself are left unchanged.
	 */
	@SuppressWarnings("unchecked")
	public static void packNotification(Notification notification) {
		if (notification == null)
			return;
		List<Notification.NoticeUserReceiver> receivers = notification.getUserReceivers();
		List<Notification.NoticeGroupReceiver> group = notification.getGroupReceivers();
		List<RichAttachment> attachments = notification.getAttachments();

		List<Long> exposureUserIds = notification.getExposureUserIds();
		List<Long> notificationTypeIds = notification.getNotificationTypeIds();
		try {
			if (receivers == null) {
				receivers = new ArrayList<Notification.NoticeUserReceiver>();
			}

			notification.setReceiversBytes(DatabaseUtils.serializeList(receivers));

			if (group == null) {
				group = new ArrayList<Notification.NoticeGroupReceiver>();
			}

			notification.setGroupReceiversBytes(DatabaseUtils.serializeList(group));

			if (attachments == null) {
				attachments = new ArrayList<RichAttachment>();
			}
			notification.setAttachmentsBytes(DatabaseUtils.serializeList(attachments));
			if (exposureUserIds == null) {
				exposureUserIds = new ArrayList<Long>();
			}
			notification.setExposureUserIdsBytes(DatabaseUtils.serializeList(exposureUserIds));

			if (notificationTypeIds == null) {
				notificationTypeIds = new ArrayList<Long>();
			}
			notification.setNotificationTypeIdsBytes(DatabaseUtils.serializeList(notificationTypeIds));
		} catch (IOException e) {
			AppLogger.info("NotifyDaoUtils", Log.getStackTraceString(e));
		} catch (StackOverflowError e) {
			AppLogger.info("NotifyDaoUtils", Log.getStackTraceString(e));
		}

	}
}
