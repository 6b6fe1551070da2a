/*
 * Decodes IM protobuf payloads by message id and handles them by kind. One-to-one and group chat
 * notifications are converted to chat objects and checked against local contacts and groups. They
 * are then stored through the DAOs, announced with broadcasts and can trigger a ring through one
 * shared static Throttle. Read-status pushes update stored read state and post a
 * MessageReadStatusEvent on EventBus. For chat messages the order is parse, validate, resolve
 * sender, receiver or group, flag, insert, then filter and notify, and the inserted row id is put
 * on the message with setId before it is broadcast. Group system contents are passed to per-type
 * handler classes, which get this instance back to call updateGroupMembers and ensureGroupContact.
 */
package com.garsadex.pocket.IM.handler;

import android.content.ComponentName;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.ChatFlags;
import com.garsadex.pocket.IM.ChatMessageFilter;
import com.garsadex.pocket.IM.activity.ImListConverter;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.ImListVO.ImType;
import com.garsadex.pocket.IM.activity.refact.MessageReadStatusEvent;
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.dao.IMUserChatMessageDao;
import com.garsadex.pocket.IM.dao.IMUserMessageDaoImpl;
import com.garsadex.pocket.IM.dao.MessageCacheDaoImpl;
import com.garsadex.pocket.IM.model.ImProtobufApi;
import com.garsadex.pocket.IM.model.ImSyncPage;
import com.garsadex.pocket.IM.pojo.ChatEventType;
import com.garsadex.pocket.IM.pojo.EntityConvert;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMChatContent.ChatContentType;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.vo.OtherSideReadStatusVo;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.MoaApplication.ChatKey.ChatType;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity2.ImDataCache;
import com.garsadex.pocket.main.activity2.LaunchActivity;
import com.garsadex.pocket.protobuf.PB_Attachment;
import com.garsadex.pocket.protobuf.PB_Content;
import com.garsadex.pocket.protobuf.PB_ContentType;
import com.garsadex.pocket.protobuf.PB_ImGroupMessage;
import com.garsadex.pocket.protobuf.PB_ImNotifyGroupMsg;
import com.garsadex.pocket.protobuf.PB_ImNotifyUserMsg;
import com.garsadex.pocket.protobuf.PB_ImPushGroupReadStatus;
import com.garsadex.pocket.protobuf.PB_ImPushReadStatus;
import com.garsadex.pocket.protobuf.PB_ImUserMessage;
import com.garsadex.pocket.roster.callback.AddMembersTask;
import com.garsadex.pocket.roster.callback.ContactReturnCallback;
import com.garsadex.pocket.roster.callback.QueryAndSaveGroupCallback;
import com.garsadex.pocket.roster.cache.GroupCacheService;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.ContactRelatedType;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.pojo.YesNo;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BroadcastUtils;
import com.garsadex.pocket.utils.NotificationUtils;
import com.garsadex.pocket.utils.Throttle;
import com.garsadex.pockettest.test.DebugCommands;
import com.garsadex.procuratorate.R;
import com.squareup.wire.Wire;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class IMMessageHandler {

	/**
	 * Static, so every IMMessageHandler instance queues its ring Callables on this single
	 * Throttle, which is built with 3000L; each call passes the Callable and null.
	 */
	private static Throttle executor = new Throttle(3000L);

	/**
	 * Options for isFiltered. A null options object takes the default path. With checkText true,
	 * only upload-log commands from other users are run, and messages from self are never
	 * filtered.
	 */
	public static class ChatFilterOptions {
		public boolean checkText;
	}

	private String logTag = "HandleIM";

	/**
	 * Payloads that are null or empty are dropped, and ids that match no branch fall through with
	 * no effect. Live ids pass isNeedRing true. The sync and silent ids pass false, so those
	 * messages are stored and broadcast but never ring. The four chat branches send
	 * ALERT_HANDLE_IM_END even when the handler returned early. The read-status branches send
	 * nothing. An IOException from protobuf parsing is only logged.
	 */
	public void dispatch(int messageId, byte[] pbBytes) {
		if (pbBytes == null || pbBytes.length <= 0) {
			return;
		}

		try {
			if (ProtocolCodes.IM_USER_MSG == messageId) {
				handleUserNotify(pbBytes, true);
				// This uses sendBroadcast directly, without the package restriction that
				// sendInAppBroadcast adds.
				MoaApplication.getInstance2().sendBroadcast(new Intent(BroadcastActions.ALERT_HANDLE_IM_END));
				return;
			}

			if (ProtocolCodes.IM_USER_MSG_SYNC == messageId || ProtocolCodes.IM_USER_MSG_SILENT == messageId) {
				handleUserNotify(pbBytes, false);
				MoaApplication.getInstance2().sendBroadcast(new Intent(BroadcastActions.ALERT_HANDLE_IM_END));
				return;
			}

			if (ProtocolCodes.IM_GROUP_MSG == messageId) {
				handleGroupNotify(pbBytes, true);
				MoaApplication.getInstance2().sendBroadcast(new Intent(BroadcastActions.ALERT_HANDLE_IM_END));
				return;
			}

			if (ProtocolCodes.IM_GROUP_MSG_SYNC == messageId || ProtocolCodes.IM_GROUP_MSG_SILENT == messageId) {
				handleGroupNotify(pbBytes, false);
				MoaApplication.getInstance2().sendBroadcast(new Intent(BroadcastActions.ALERT_HANDLE_IM_END));
				return;
			}

			if (ProtocolCodes.IM_READ_STATUS == messageId || ProtocolCodes.IM_READ_STATUS_SYNC == messageId) {
				handleReadStatus(pbBytes);
				return;
			}

			if (ProtocolCodes.IM_GROUP_READ_STATUS == messageId || ProtocolCodes.IM_GROUP_READ_STATUS_SYNC == messageId) {
				handleGroupReadStatus(pbBytes);
				return;
			}

		} catch (IOException e) {
			AppLogger.logException(logTag, e);
		}
	}

	/**
	 * Handles a one-to-one read receipt, in which pid is the peer. If read_msg_id is present, the
	 * peer has read up to that message and the other-side read mark is stored. If read_mid is
	 * present, the current user has read up to that id: stored messages for that user range are
	 * deleted and the list cache times are updated. The EventBus event is posted whenever pid is
	 * non-null, even if the database steps failed.
	 */
	private void handleReadStatus(byte[] pbImPushReadStatusBytes) throws IOException {
		Wire wire = new Wire();
		PB_ImPushReadStatus pbImPushReadStatus = wire.parseFrom(pbImPushReadStatusBytes,
				PB_ImPushReadStatus.class);

		if (pbImPushReadStatus == null) {
			return;
		}

		Long pid = pbImPushReadStatus.pid;
		Long readMsgSid = pbImPushReadStatus.read_msg_id;
		Long readMSid = pbImPushReadStatus.read_mid;

		if (pid != null) {
			AppLogger.info(logTag,
					String.format(Locale.getDefault(), "received: pid = %d, msgSId = %d, readMSid = %d", pid, readMsgSid, readMSid));
			if (readMsgSid != null) { // update read_status.
				IMUserMessageDaoImpl dao = new IMUserMessageDaoImpl();
				try {
					OtherSideReadStatusVo status = new OtherSideReadStatusVo();
					status.chatSid = pid;
					status.readMsgId = readMsgSid;
					// markOtherSideRead takes a list, so the single status is wrapped in a
					// one-item list.
					List<OtherSideReadStatusVo> list = new ArrayList<OtherSideReadStatusVo>();
					list.add(status);
					int rs = dao.markOtherSideRead(list);
					// A count of zero or less means no row was updated; this is only logged and
					// does not stop the event from being posted.
					if (rs <= 0) {
						AppLogger.info(logTag,
								String.format(Locale.getDefault(),
										"update other side read status failed, pid = %d, msgSId = %d", pid, readMsgSid));
					}
				} catch (SQLException e) {
					AppLogger.logException("exception", e);
				}
			}
			if (readMSid != null) {
				try {
					IMUserMessageDaoImpl dao = new IMUserMessageDaoImpl();
					dao.deleteByUserRange(readMSid, pid);
					// For a user chat, 0L is passed in the group slot; the group path below passes
					// 0L in the user slot instead.
					ImDataCache.getInstance().updateItemTimes(pid, 0L, readMSid);
				} catch (Exception e) {
					AppLogger.logException("exception", e);
				}
			}

			// notify for other side already read.
			MessageReadStatusEvent event = new MessageReadStatusEvent();
			event.contactServerId = pid;
			if (readMsgSid != null) {
				event.msgServerId = readMsgSid;
			}
			if (readMSid != null) {
				event.msgMyReadServerId = readMSid;
			}
			EventBus.getDefault().post(event);
		}
	}

	/**
	 * Handles a group read receipt and needs pid, gid and read_mid all present, or nothing
	 * happens. When the reader is the current user, the group's stored messages are deleted by
	 * group id, the cache is updated, and the event carries msgMyReadServerId. For any other
	 * reader the event carries msgServerId.
	 */
	private void handleGroupReadStatus(byte[] pbReadStatus) throws IOException {
		Wire wire = new Wire();
		PB_ImPushGroupReadStatus pbImPushGroupMessageReadStatus = wire.parseFrom(pbReadStatus,
				PB_ImPushGroupReadStatus.class);

		if (pbImPushGroupMessageReadStatus == null) {
			return;
		}

		Long pid = pbImPushGroupMessageReadStatus.pid;
		Long gid = pbImPushGroupMessageReadStatus.gid;
		Long readMSid = pbImPushGroupMessageReadStatus.read_mid;

		if (pid != null && gid != null && readMSid != null) {
			AppLogger.info(logTag, String.format(Locale.getDefault(), "received: pid = %d, gid = %d, readMSid = %d", pid, gid, readMSid));

            // Stays false if the database work throws before it is set, so after a failure the
            // event is sent as another member's read mark.
            boolean isMyselfMessage = false;
			try {
                // mark my group messages as read.
				if (pid == AppSession.getCurrentServerId()) {
					GroupChatMessageDaoImpl dao = new GroupChatMessageDaoImpl();
					dao.deleteByGroupId(gid);
					ImDataCache.getInstance().updateItemTimes(0L, gid, readMSid);
					isMyselfMessage = true;
				} else {
					ChatFlags.active.get();
				}
			} catch (Exception e) {
				AppLogger.logException("exception", e);
			}

			// notify for other side already read.
			MessageReadStatusEvent event = new MessageReadStatusEvent();
			event.contactServerId = pid;
			event.groupServerId = gid;
			if (isMyselfMessage) {
				event.msgMyReadServerId = readMSid;
			} else {
				event.msgServerId = readMSid;
			}
			EventBus.getDefault().post(event);
		}
	}

	/**
	 * Full path for one incoming one-to-one message. It parses, converts, resets the id to 0,
	 * validates and saves. It then runs isFiltered, which may execute a debug or delete command.
	 * Next it notifies the UI and maybe rings, and finally sends the unread report if the server
	 * asked for it. Any early return, including the filter returns inside the notify block, also
	 * skips that final report.
	 */
	private void handleUserNotify(byte[] pbImNotifyUserMsgBytes, boolean isNeedRing) throws IOException {
		Wire wire = new Wire();
		PB_ImNotifyUserMsg pbImNotifyUserMsg = wire.parseFrom(pbImNotifyUserMsgBytes, PB_ImNotifyUserMsg.class);

		if (pbImNotifyUserMsg == null) {
			AppLogger.info(logTag, "handleIM : imNotifyUserMsg is null");
			return;
		}

		PB_ImUserMessage pbImUserMessage = pbImNotifyUserMsg.msg;

		if (pbImUserMessage == null) {
			AppLogger.info(logTag, "handleIM : pbImUserMessage is null");
			return;
		}

		IMUserChatMessage imUserChatMessage = ImProtobufApi.toUserChatMessage(pbImUserMessage);

		if (imUserChatMessage == null) {
			return;
		}

		if (AppLogger.isDebug()) {
			AppLogger.info(logTag, imUserChatMessage.toString());
		}

		// Clears any id left by the conversion, so that a nonzero id later means the row inserted
		// here.
		imUserChatMessage.setId(0);
		if (!validateUserMessage(imUserChatMessage)) {
			return;
		}

		// saveUserMessage returns the inserted row id, or -1 when contacts cannot be resolved or
		// the insert fails; either failure stops here, before any broadcast.
		int result = saveUserMessage(imUserChatMessage);
		if (result <= 0) {
			return;
		}

		boolean isFiltered = isFiltered(imUserChatMessage, null);
        // Called for every message that was saved, whether it was filtered or not.
        ImSyncHandler.checkGroupSync(imUserChatMessage.msgServerId);
		MoaApplication.ChatKey key = AppSession.getInstance().appConfig;

		// Puts the row id on the message again, so the broadcast copies carry the stored id.
		imUserChatMessage.setId(result);

		if (!isFiltered) {
			if (isFiltered(imUserChatMessage, null)) {
				return;
			}

			// Only messages from other users give list updates, rings or the badge broadcast;
			// messages from self are stored and skip this block.
			if (!imUserChatMessage.fromSelf) {
				// Subscription and report senders update their own list via IM_SUB_MSG_UPDATE and
				// do not get the IM_USER_CHAT broadcast.
				if (IMUserMessageDaoImpl.INSTANCE.getImType(imUserChatMessage.from.serverId) == ImType.SUBSCRIPTION_NUMBER
						|| IMUserMessageDaoImpl.INSTANCE.getImType(imUserChatMessage.from.serverId) == ImType.REPORT) {
					broadcastUserChatUpdate(imUserChatMessage);
				} else if (imUserChatMessage.from != null
						&& imUserChatMessage.from.serverId != 1055495L
						&& !new ChatMessageSender().containsId(imUserChatMessage.from.serverId)) {
					// MessageCacheService can veto the broadcasts here; a vetoed message also
					// skips the ring and badge steps and the unread report.
					if (new MessageCacheService().isFilteredMessage(imUserChatMessage)) {
						return;
					}
					broadcastUserChatNew(imUserChatMessage);
					broadcastUserMessage(imUserChatMessage);
				}

				// Ring choice: if the open chat is this same sender, the quieter remind rings only
				// when ImSyncThrottle allows it. Otherwise ringForMessage is queued. Both need
				// isNeedRing, so sync and silent ids never ring.
				if (!new ChatMessageSender().containsId(imUserChatMessage.from.serverId)) {
					if (key != null && ChatType.USER == key.type
							&& imUserChatMessage.from != null
							&& key.id == imUserChatMessage.from.serverId) {
                        if (new MessageCacheService().isFilteredMessage(imUserChatMessage)) {
                            return;
                        }
                        boolean allowTrigger = ImSyncThrottle.allowTrigger(key);
                        if (isNeedRing && allowTrigger) {
                            executor.execute(new Callable<Object>() {
                                @Override
                                public Object call() throws Exception {
                                    NotificationUtils.ringIphoneRemindIfNotSilent();
                                    return null;
                                }
                            }, null);
                        }
                    } else {
                        if (new MessageCacheService().isFilteredMessage(imUserChatMessage)) {
                            return;
                        }
                        if (isNeedRing) {
                            executor.execute(new Callable<Object>() {
                                @Override
                                public Object call() throws Exception {
		    					NotificationUtils.ringForMessage(imUserChatMessage);
                                return null;
                                }
                            }, null);
                        }
                    }
                }
				// The badge-count broadcast is sent only when LaunchActivity is in front.
				ComponentName topActivity = ActivityUtils.getTopActivity(MoaApplication.getInstance2());
				if (topActivity != null) {
					String topClass = topActivity.getClassName();
					if (LaunchActivity.class.getName().equals(topClass)) {
						Intent intent = new Intent(BroadcastActions.ALERT_IM_NUMBER);
						MoaApplication.getInstance2().sendBroadcast(intent);
					}
				}
			}
		}

		// need_report is a boxed Boolean, and null is treated as false.
		Boolean reportBack = pbImNotifyUserMsg.need_report;
		if (reportBack != null && reportBack) {
			sendUnreadReport();
		}
	}

	/**
	 * Returns true when the message was used as a command and should not be shown. Only the first
	 * content is checked. A TXT content from another user that DebugCommands recognises for that
	 * sender returns whatever executeCommand returns. A DELETE content removes this sender's
	 * stored messages that match its text and returns true. If that delete throws SQLException, it
	 * is logged and the method returns false. Example: a DELETE content with text "x" from sender
	 * 42 deletes 42's messages matching "x".
	 */
	protected boolean isFiltered(IMUserChatMessage imUserChatMessage, ChatFilterOptions options) {
		List<IMChatContent> imChatContents = imUserChatMessage.contents;
		if (imChatContents != null && imChatContents.size() > 0) {
			IMChatContent imChatContent = imChatContents.get(0);
			if (IMContentType.TXT == imChatContent.contentType) {
				String txtContent = imChatContent.text;
				// Stays 0 when there is no sender, so the debug-command check is made against
				// sender id 0.
				long imFromSid = 0;
				if (imUserChatMessage.from != null) {
					imFromSid = imUserChatMessage.from.serverId;
				}

				if (options == null) {
					if(!imUserChatMessage.fromSelf) {
						if(DebugCommands.isDebugCommand(txtContent, imFromSid)) {
							return DebugCommands.executeCommand(txtContent, imUserChatMessage.from, imUserChatMessage.fromDid);
						}
					}
				} else {
					if(options.checkText) {
						if(imUserChatMessage.fromSelf) {
							return false;
						}
						// With options, only upload-log commands are run, and only if they also
						// pass the per-sender debug-command check.
						if(DebugCommands.isUploadLogCommand(txtContent)) {
							if(DebugCommands.isDebugCommand(txtContent, imFromSid)) {
								return DebugCommands.executeCommand(txtContent, imUserChatMessage.from, imUserChatMessage.fromDid);
							}
						}
					}
				}
			} else if (IMContentType.DELETE == imChatContent.contentType) {
				if (imUserChatMessage.from != null) {
					String match = imChatContent.text;
					try {
						IMUserMessageDaoImpl.INSTANCE.deleteByMatchingText(imUserChatMessage.from.serverId, match);
						return true; // filtered as this is a delete command
					} catch(SQLException e) {
						AppLogger.logException(logTag, e);
					}
				}
			}
		}
		return false;
	}

	/**
	 * Sets isDelete to YES before the insert so the row is stored but hidden. This happens for
	 * debug-command text from others, for DELETE contents, and for any sender that
	 * ChatMessageSender contains. It never sets NO, so a YES flag already on the message is kept.
	 */
	private void applyDeleteFlags(@NonNull IMUserChatMessage imUserChatMessage) {
		List<IMChatContent> imChatContents = imUserChatMessage.contents;
		if (imChatContents != null && imChatContents.size() > 0) {
			IMChatContent imChatContent = imChatContents.get(0);
			if (IMContentType.TXT == imChatContent.contentType) {
				String txtContent = imChatContent.text;
				long fromSid = imUserChatMessage.from != null ? imUserChatMessage.from.serverId : 0;
				// 自己发送的调试包不隐藏
				if(!imUserChatMessage.fromSelf && DebugCommands.isDebugCommand(txtContent, fromSid)) {
					imUserChatMessage.isDelete = IsDelete.YES;
				}
			} else if (IMContentType.DELETE == imChatContent.contentType) {
				imUserChatMessage.isDelete = IsDelete.YES;
			}
		}

		if(imUserChatMessage.from != null){
			if(new ChatMessageSender().containsId(imUserChatMessage.from.serverId)){
				imUserChatMessage.isDelete = IsDelete.YES;
			}
		}
	}

	/**
	 * Order matters. checkUserContacts first replaces from and to with local contacts, so the flag
	 * and read checks that follow see the resolved sender. Returns the new row id, or -1 if a
	 * contact cannot be resolved or the insert fails.
	 */
	int saveUserMessage(IMUserChatMessage imUserChatMessage) {
		int result = -1;
		// check contact
		if (!checkUserContacts(imUserChatMessage)) {
			AppLogger.info(logTag, "from contact not exist! ");
			return result;
		}

		applyDeleteFlags(imUserChatMessage);

		markSelfMessageRead(imUserChatMessage);

        broadcastSmsCode(imUserChatMessage);

		// inserting messages
		result = saveUserChat(imUserChatMessage);
		return result;
	}

	/**
	 * 在短信登录时需要弹出验证码给用户直接填入
	 * @param imUserChatMessage
	 */
	@SuppressWarnings("nls")
	private void broadcastSmsCode(IMUserChatMessage imUserChatMessage) {
		// Runs only when fromDid is 1 and txtContent contains the login-code phrase. The code is
		// the last six characters of txtContent, whatever comes before them. Example: text ending
		// in "123456" puts "123456" in the sms_code extra.
		if (imUserChatMessage.fromDid == 1) {
			String content = imUserChatMessage.txtContent;
			if (!TextUtils.isEmpty(content)) {
				// 6位验证码, pre-condition
				if (content.contains("登录的验证码")) {
					int contentLen = content.length();
					String code = content.substring(contentLen - 6, contentLen);
					Intent intent = new Intent(BroadcastActions.SMS_CODE);
					intent.putExtra("sms_code", code);
					sendInAppBroadcast(intent);
				}
			}
		}
	}

	/**
	 * A message whose sender is the current user is stored as already read, so it does not add to
	 * the unread count.
	 */
	private void markSelfMessageRead(IMUserChatMessage imUserChatMessage) {
		if (imUserChatMessage.from == null) {
			AppLogger.info(logTag, " imUserChatMessage from is null");
			return;
		}
		if (imUserChatMessage.from.serverId == MoaApplication.getInstance2().getCurrentUserId()) {
			imUserChatMessage.isRead = true;
		}
	}

	/**
	 * A null converted message is still passed to handleGroupChat. There checkGroupObjects makes
	 * processGroupMessage return -1, so the method logs and returns before the unread report.
	 */
	private void handleGroupNotify(byte[] pbImNotifyGroupMsg, boolean isNeedRing) throws IOException {
		Wire wire = new Wire();
		PB_ImNotifyGroupMsg imNotifyGroupMsg = wire.parseFrom(pbImNotifyGroupMsg, PB_ImNotifyGroupMsg.class);
		if (imNotifyGroupMsg == null) {
			AppLogger.info(logTag, "handleIM : imNotifyGroupMsg is null");
			return;
		}

		PB_ImGroupMessage groupMessage = imNotifyGroupMsg.msg;
		if (groupMessage == null) {
			AppLogger.info(logTag, "handleIM : groupMessage is null");
			return;
		}

		if (AppLogger.isDebug()) {
			inspectGroupContents(groupMessage);
		}

		IMGroupChatMessage imGroupChatMessage = ImProtobufApi.toGroupChatMessage(groupMessage);
		if (imGroupChatMessage != null) {
			imGroupChatMessage.setId(0);
		}
		Boolean reportBack = imNotifyGroupMsg.need_report;
		handleGroupChat(imGroupChatMessage, reportBack == null ? false : reportBack, isNeedRing);
	}

	private void inspectGroupContents(PB_ImGroupMessage groupMessage) {
		List<PB_Content> pbContents = groupMessage.contents;

		List<PB_Attachment> pbAttachments = groupMessage.atts;

		if (pbAttachments != null) {
			PB_Attachment pbAttachment = pbAttachments.get(0);
			if (pbAttachment != null) {

			}
		} else if (pbContents != null) {
			PB_Content pbContent = pbContents.get(0);
			if (pbContent != null) {
				PB_ContentType pbContentType = pbContent.type;
				if (pbContentType == PB_ContentType.TXT) {
					String text = pbContent.txt != null ? pbContent.txt.txt : null;
					if (text != null) {

					}
				} else if (pbContentType == PB_ContentType.PICTURE) {

				} else if (pbContentType == PB_ContentType.VOICE) {

				}
			}
		}
	}

	/**
	 * Result codes from processGroupMessage are -1 for failure, 0 when nothing was saved, and 2
	 * for a known error or quit event stored hidden; otherwise the value is the saved row id.
	 * After a save, UI broadcasts and rings go out only for messages from other users. The check
	 * below reads only the value and the flag, so any hidden message whose result is 2 stops there
	 * too.
	 */
	public void handleGroupChat(final IMGroupChatMessage imGroupChatMessage, boolean needReportBack, boolean isNeedRing) {
		int result = processGroupMessage(imGroupChatMessage, false);
		if (result < 0) {
			AppLogger.info(logTag,
					"checkMemberAndHandleMessage has error! imGroupChatMessage = " + imGroupChatMessage);
			return;
		}

		if ((result == 2 && imGroupChatMessage.isDelete == IsDelete.YES) || result == 0) {
			return;
		}

		MoaApplication.ChatKey key = AppSession.getInstance().appConfig;
		// Replaces the id with the row id before the message goes into broadcast intents.
		imGroupChatMessage.setId(result);

		if (!imGroupChatMessage.fromSelf) {
            // The list-item broadcast depends on ChatMessageFilter.isDisplayable, while the chat
            // broadcast below is sent without that check.
            if (ChatMessageFilter.isDisplayable(imGroupChatMessage)) {
                broadcastGroupVo(imGroupChatMessage);
            }
			broadcastGroupMessage(imGroupChatMessage);

            // The same ring rule as the one-to-one path: a quieter remind for the group that is
            // open now, which ImSyncThrottle can hold back, and ringForMessage for any other
            // group.
            if (key != null && ChatType.GROUP == key.type && key.id == imGroupChatMessage.group.serverId) {
                boolean allowTrigger = ImSyncThrottle.allowTrigger(key);
                if (isNeedRing && allowTrigger) {
                    executor.execute(new Callable<Object>() {
                        @Override
                        public Object call() throws Exception {
                            NotificationUtils.ringIphoneRemindIfNotSilent();
                            return null;
                        }
                    }, null);
                }
            } else {
				if(isNeedRing) {
					executor.execute(new Callable<Object>() {
						@Override
						public Object call() throws Exception {
							NotificationUtils.ringForMessage(imGroupChatMessage);
							return null;
						}
					}, null);
				}
            }
			// Unlike the one-to-one path, the badge broadcast is sent when either MoaChatActivity
			// or LaunchActivity is in front.
			ComponentName topActivity = ActivityUtils.getTopActivity(MoaApplication.getInstance2());
			if (topActivity != null) {
				String topClass = topActivity.getClassName();
				if (MoaChatActivity.class.getName().equals(topClass)) {
					Intent intent = new Intent(BroadcastActions.ALERT_IM_NUMBER);
					MoaApplication.getInstance2().sendBroadcast(intent);
				}
				if (LaunchActivity.class.getName().equals(topClass)) {
					Intent intent = new Intent(BroadcastActions.ALERT_IM_NUMBER);
					MoaApplication.getInstance2().sendBroadcast(intent);
				}
			}
		}

		if (needReportBack) {
			sendUnreadReport();
		}
	}

	/**
	 * Builds a sync page from ImSyncHandler's last sync id and its chat sync list, with null as
	 * the argument, and sends it with reportSyncInfoAsync.
	 */
	private void sendUnreadReport() {
		ImSyncPage syncPage = new ImSyncPage();
		ImSyncHandler handler = new ImSyncHandler();
		syncPage.maxId = handler.getLastSyncId();
		syncPage.items = handler.getChatSyncList(null);
		ImProtobufApi.reportSyncInfoAsync(syncPage);
	}

	/**
	 * Validates the message, resolves sender and group, and processes contents, then decides
	 * whether and how to store it. fromSync true skips the checkUserSync calls. Returns -1 on
	 * failure, 2 for a listed error or quit event, 0 when a user removes themselves from a group,
	 * and otherwise the result of saveGroupMessage.
	 */
	int processGroupMessage(IMGroupChatMessage imGroupChatMessage, boolean fromSync) {
		int result = 0;
		if (!checkGroupObjects(imGroupChatMessage)) {
			AppLogger.info(logTag, "check Object Status is failed;");
			result = -1;
		} else if (!checkMemberExists(imGroupChatMessage)) {
			AppLogger.info(logTag, "check Member Exist is failed;");
			result = -1;
		} else if (handleGroupContents(imGroupChatMessage) <= 0) {
			if (imGroupChatMessage != null
					&& (imGroupChatMessage.systemMessageType == ChatEventType.I_QUIT_IM_GROUP
					|| imGroupChatMessage.systemMessageType == ChatEventType.I_QUIT_TEAM
					|| imGroupChatMessage.systemMessageType == ChatEventType.I_QUIT_DISCUSS
					|| imGroupChatMessage.systemMessageType == ChatEventType.ERROR_I_ADD_I_TO_IM_GROUP
					|| imGroupChatMessage.systemMessageType == ChatEventType.ERROR_I_JOIN_TEAM
					|| imGroupChatMessage.systemMessageType == ChatEventType.ERROR_OTHER_ADD_OTHER_TO_IM_GROUP
					|| imGroupChatMessage.systemMessageType == ChatEventType.ERROR_OTHER_ADD_OTHER_TO_PRIVATE_TEAM
					|| imGroupChatMessage.systemMessageType == ChatEventType.ERROR_DATA)) {

				// For these events the checkUserSync result is ignored; the message is stored
				// hidden and 2 is returned even if the save fails.
				if (!fromSync) {
					ImSyncHandler.checkUserSync(imGroupChatMessage.group.serverId,
							imGroupChatMessage.msgServerId);
				}
				imGroupChatMessage.isDelete = IsDelete.YES;
				saveGroupMessage(imGroupChatMessage);
				result = 2;
			} else {
				if (imGroupChatMessage != null) {
					AppLogger.info(logTag, "handle GroupChatMessage failed" + imGroupChatMessage.toString());
				}
				result = -1;
			}
			return result;
		} else {
            if ((imGroupChatMessage.systemMessageType == ChatEventType.I_QUIT_DISCUSS
					|| imGroupChatMessage.systemMessageType == ChatEventType.DESTROY_DISCUSS)
					&& imGroupChatMessage.group != null) {
				// 清除缓存中的讨论组
				new MessageCacheService().deleteGroupCache(imGroupChatMessage.group);
            }

            // For live messages a false checkUserSync result drops the message before it is
            // stored.
            if (!fromSync && imGroupChatMessage.group != null) {
                if (!ImSyncHandler.checkUserSync(imGroupChatMessage.group.serverId, imGroupChatMessage.msgServerId)) {
                    return -1;
                }
            }

			List<IMChatContent> imChatContentList = imGroupChatMessage.contents;
			Contact from = imGroupChatMessage.from;
			// Content-level checks run only for a message with exactly one content; otherwise
			// result stays 0 until the save.
			if (imChatContentList != null && imChatContentList.size() == 1) {
				IMChatContent imChatContent = imChatContentList.get(0);
				if (imChatContent != null) {
					IMContentType contentType = imChatContent.contentType;

					ChatContentType type = imChatContent.systemMsgType;

					boolean needSystemMsg = false;
					if (IMContentType.SYSTEM == contentType) {
						if (type == ChatContentType.DEL_GROUP_MEMBERS || type == ChatContentType.ADD_GROUP_MEMBERS || type == ChatContentType.DESTROY_GROUP || type == ChatContentType.CHANGE_GROUP_OWNER) {
							needSystemMsg = true;
						}
					}

					// systemMsgType is read here regardless of contentType, so this broadcast can
					// fire for a non-SYSTEM content that still has a type set.
					if((type == ChatContentType.DESTROY_GROUP || type == ChatContentType.ADD_GROUP_MEMBERS) && imGroupChatMessage.group != null
							&& (imGroupChatMessage.group.type == GroupType.CUSTOMER || imGroupChatMessage.group.type == GroupType.AUTHENTICATION)){
						BroadcastUtils.send(new Intent(BroadcastActions.JOINED_TEAM_CHANGE));
					}

					// 自己把自己从群中删除的消息不保存
					GroupType groupType = imGroupChatMessage.group.type;
					// Uses the group type already taken from group.type. When the current user's
					// own DEL_GROUP_MEMBERS lists their own id, 0 is returned, so handleGroupChat
					// stops without a broadcast.
					if ((groupType == GroupType.CUSTOMER || groupType == GroupType.IM_GROUP || groupType == GroupType.AUTHENTICATION)
							&& from.serverId == MoaApplication.getInstance2().getCurrentUserId()
							&& type == ChatContentType.DEL_GROUP_MEMBERS
							&& imChatContent.pids != null
							&& imChatContent.pids.contains(from.serverId)) {
						return result;
					}

					// The system type, pids and names are cleared before the save, so the stored
					// content does not keep them.
					clearSystemFields(imChatContent);
					// Only the four member and owner system types give 1, and the check below uses
					// that to store them as read.
					result = needSystemMsg ? 1 : 0;
				}
			}

			if(result != 0) {
				imGroupChatMessage.isRead = true;
			}

			if (imGroupChatMessage.systemMessageType == ChatEventType.I_DESTORY_TEAM) {
				// need mark as read for team has been destroyed.
				imGroupChatMessage.isRead = true;
			}

			if(imGroupChatMessage.from != null){
				if (imGroupChatMessage.from.serverId == AppSession.getCurrentServerId()) {
					imGroupChatMessage.isRead = true;
				}
			}
			// The saved row id, or -1, replaces the earlier 0 or 1.
			result = saveGroupMessage(imGroupChatMessage);
		}

		return result;
	}

	/**
	 * Returns 1 for ordinary content and, for system content, the result of handleSystemMessage.
	 * Returns -1 for null contents or an unsupported group type. The loop stops at the first null
	 * or SYSTEM item, so [TXT, SYSTEM] counts as system content. A NOTE item clears the group's
	 * refresh time.
	 */
	private int handleGroupContents(IMGroupChatMessage imGroupChatMessage) {
		int status = 0;
		List<IMChatContent> contents = imGroupChatMessage.contents;
		if (contents != null) {
			// an empty list, or a list with only non-system contents, counts as normal content
			boolean hasContent = contents.size() == 0;
			if (!hasContent) {
				for (IMChatContent item : contents) {
					if (item == null || item.contentType == IMContentType.SYSTEM) {
						hasContent = false;
						break;
					} else {
						hasContent = true;
						if (item.contentType == IMContentType.NOTE) {
							new DataRefreshService().clearRefreshTime(imGroupChatMessage.group.serverId);
						}
					}
				}
			}
			if (hasContent) {
				// 同步最新成员信息
				updateGroupMembers(imGroupChatMessage.group, null, null);
				// Makes sure the sender is linked to the group before the message is stored.
				ensureGroupContact(imGroupChatMessage.group, imGroupChatMessage.from.serverId);
				status = 1;
			} else {
				// Only these four group types accept system content; any other type makes the
				// message fail with -1.
				Group group = imGroupChatMessage.group;
				if (group.type == GroupType.JOB_RELATED
						|| group.type == GroupType.CUSTOMER
						|| group.type == GroupType.IM_GROUP
						|| group.type == GroupType.AUTHENTICATION) {
					status = handleSystemMessage(imGroupChatMessage);
				} else {
					status = -1;
				}
			}
		} else {
			AppLogger.info(logTag, "imChatContents is null");
			status = -1;
		}
		return status;
	}

	/**
	 * Handles only the first SYSTEM content, because the break comes after that item whatever the
	 * outcome. pids and names must be non-null and the same length, or status stays -1. A null or
	 * unlisted systemMsgType makes the message an unknown message with status 1. If no item is
	 * SYSTEM, the result is -1.
	 */
	private int handleSystemMessage(IMGroupChatMessage imGroupChatMessage) {
		int status = -1;
		List<IMChatContent> imChatContentList = imGroupChatMessage.contents;
		Group group = imGroupChatMessage.group;
		Contact from = imGroupChatMessage.from;
		for (IMChatContent imChatContent : imChatContentList) {
			// Each content gets a fresh builder that the handler can fill with display text.
			StringBuilder content = new StringBuilder("");
			if (imChatContent != null && imChatContent.contentType == IMContentType.SYSTEM) {
				if (imChatContent.systemMsgType != null) {
					List<Long> pids = imChatContent.pids;
					List<String> names = imChatContent.names;
					if (pids != null && names != null && pids.size() == names.size()) {
						switch (imChatContent.systemMsgType) {
							case ADD_GROUP_MEMBERS: {
								AddMemberMessageHandler addMemberMessageHandler = new AddMemberMessageHandler(
										imGroupChatMessage, group, from, imChatContent, content, pids, names, this);
								addMemberMessageHandler.handle();
								status = addMemberMessageHandler.result;
								break;
							}
							case CHANGE_GROUP_OWNER: {
								ChangeAdminMessageHandler handler = new ChangeAdminMessageHandler(imGroupChatMessage,
										group, from, imChatContent, content, pids, names);
								handler.handle();
								status = handler.result;
								break;
							}
							case DEL_GROUP_MEMBERS:
                                DeleteSystemMessageHandler deleteHandler = new DeleteSystemMessageHandler(imGroupChatMessage,
                                        group, from, imChatContent, content, pids, names, this);
                                deleteHandler.execute();
                                status = deleteHandler.result;
                                break;
							case DESTROY_GROUP: {
                                DestroySystemMessageHandler destroyHandler = new DestroySystemMessageHandler(imGroupChatMessage,
                                        group, from, imChatContent, content, pids, names, this);
                                destroyHandler.execute();
                                status = destroyHandler.result;
                                break;
                            }
							case IM_GROUPT_TO_GROUP: {
                                GroupToGroupSystemMessageHandler groupToGroupHandler = new GroupToGroupSystemMessageHandler(
                                        imGroupChatMessage, group, from, imChatContent);
                                groupToGroupHandler.execute();
                                status = groupToGroupHandler.result;
								break;
                            }
							default:
								status = setUnknownMessage(imGroupChatMessage);
								break;
						}
					} else {
						AppLogger.info(logTag, "pids or names is null, or pids size and names size not equal ");
					}
				} else {
					status = setUnknownMessage(imGroupChatMessage);
				}
				break;
			}
		}
		return status;
	}

	/**
	 * Replaces the text with the localized unknown-message string and hides the row. It returns 1,
	 * so processing goes on and the message is still saved.
	 */
	private int setUnknownMessage(IMGroupChatMessage imGroupChatMessage) {
		imGroupChatMessage.txtContent = MoaApplication.getInstance2().getResources().getString(R.string.unknow_message);
		imGroupChatMessage.isDelete = IsDelete.YES;
		return 1;
	}

	/**
	 * 同步讨论组成员
	 * 
	 * @param group
	 */
	void updateGroupMembers(Group group, ChatContentType type, List<Long> pids) {
		if (group != null && group.type == GroupType.IM_GROUP) {
			try {
				if (ChatContentType.ADD_GROUP_MEMBERS == type) {
					new AddMembersTask().syncMembers(group);

					// && binds tighter than ||, so this reads memberCount <= 3 || (pids != null &&
					// memberCount - pids.size() < 3).
					if (group.memberCount <= 3 || pids != null && group.memberCount - pids.size() < 3) {
						saveGroup(group);
					}
				} else {
					List<Contact> preMembers = new ContactGroupDao().queryGroupMembers(group.serverId);
					if (preMembers == null) {
						new AddMembersTask().syncMembers(group);
					} else if (preMembers.contains(null)) {
                        new AddMembersTask().syncMembers(group);
                    } else if (preMembers.size() < 3) {
						new AddMembersTask().syncMembers(group);
						saveGroup(group);
					} else {
						List<Contact> latestMembers = new ContactGroupDao().queryGroupMembers(group.serverId);
						if (latestMembers == null) {
							new AddMembersTask().syncMembers(group);
						} else if (latestMembers.contains(null)) {
							new AddMembersTask().syncMembers(group);
						} else if (ChatContentType.DEL_GROUP_MEMBERS == type) {
							boolean hasNewMember = false;
							for (Contact contact : latestMembers) {
								if (contact != null && pids != null && pids.contains(contact.serverId)) {
									hasNewMember = true;
									break;
								}
							}

							if (pids != null && hasNewMember) {
								new AddMembersTask().syncMembers(group);
								saveGroup(group);
							}
						}
					}
				}
			} catch (SQLException e) {
				AppLogger.info(logTag, Log.getStackTraceString(e));
			}
		}
	}

	/**
	 * 设置群成员标签
	 * 
	 * @param group
	 * @throws SQLException
	 */
	private void saveGroup(Group group) throws SQLException {
		// Recomputes the member label string and writes it with the group name to the message
		// cache entry for this IM_GROUP, so the chat list title follows the membership.
		String memberLabels = new EntityConvert().groupMemberLabels(group);
		new MessageCacheDaoImpl().updateTeamName(group.serverId, ImType.IM_GROUP, group.name, memberLabels);
	}

	/**
	 * 保证用户存在该群
	 * 
	 * @param group
	 */
	boolean ensureGroupContact(Group group, long serverId) {
		boolean result = false;

		try {
			ContactGroupDao groupDao = new ContactGroupDao();

			// 关联群默认自己是群成员
			if (group.type == GroupType.JOB_RELATED) {
				if (!groupDao.isMember(ApplicationUtils.getServerId(), group.serverId)) {
					ContactGroup selfGroup = new ContactGroup();
					selfGroup.contactServerId = ApplicationUtils.getServerId();
					selfGroup.relatedSId = group.serverId;
					selfGroup.group = group;
					selfGroup.manager = YesNo.NO;
					selfGroup.type = ContactRelatedType.Related_Group;
					if (groupDao.save(selfGroup) > 0) {
					}
				}
			}

			// 保证用户
			boolean isAlreadyInContactGroup = groupDao.isMember(serverId, group.serverId);

			if (!isAlreadyInContactGroup) {
				ContactGroup memberGroup = new ContactGroup();
				if (ContactService.getContact(serverId) != null) {
					memberGroup.contactServerId = serverId;
					memberGroup.relatedSId = group.serverId;
					memberGroup.group = group;
					memberGroup.manager = YesNo.NO;
					memberGroup.type = ContactRelatedType.Related_Group;
					if (groupDao.save(memberGroup) > 0) {
						result = true;
					}
				}
			} else {
				result = isAlreadyInContactGroup;
			}
		} catch (SQLException e) {
			AppLogger.logException(logTag, e);
		}

		return result;
	}

	private void clearSystemFields(IMChatContent imChatContent) {
		imChatContent.systemMsgType = null;
		imChatContent.pids = null;
		imChatContent.names = null;
	}

	/**
	 * Builds a Group with only serverId set and lets loadGroup fill it through the callback.
	 */
	boolean loadGroupById(long gSid, QueryAndSaveGroupCallback groupCallback) {
		Group group = new Group();
		group.serverId = gSid;
		return loadGroup(group, groupCallback);
	}

	/**
	 * Returns the callback's finished flag as it stands when refreshGroup returns.
	 */
	boolean loadGroup(Group group, QueryAndSaveGroupCallback groupCallback) {
		new GroupService2().refreshGroup(group, groupCallback);
		return groupCallback.finished;
	}

	/**
	 * Expects from and group to be non-null, which checkGroupObjects checks first. An id of 0 or
	 * less means the object is not a local row: the sender is looked up by serverId, and the group
	 * is looked up in GroupCacheService and then loaded. The message's from and group are replaced
	 * by what is found. It returns false if either cannot be resolved.
	 */
	private boolean checkMemberExists(IMGroupChatMessage imGroupChatMessage) {
		// checking member and convert
		Contact from = imGroupChatMessage.from;
		if (from.getId() <= 0) {
			ContactReturnCallback contactReturnCallback = ContactService.getContactReturnCallback(from.serverId);
			if (contactReturnCallback.success) {
				imGroupChatMessage.from = contactReturnCallback.contact;
			} else {
				return false;
			}
		}

		// checking if group exists.
		Group to = imGroupChatMessage.group;
		if (to.getId() <= 0) {
			long gSid = to.serverId;

			Group group = new GroupCacheService().queryGroup(gSid);
			if (group == null) {
			QueryAndSaveGroupCallback groupCallback = new QueryAndSaveGroupCallback();
				boolean success = loadGroupById(gSid, groupCallback);
				if (!success || groupCallback.group == null) {
					return false;
				} else {
					imGroupChatMessage.group = groupCallback.group;
				}
			} else {
				imGroupChatMessage.group = group;
			}
		}
		return true;
	}

	/**
	 * Same lookup as for group senders, for both sender and receiver of a one-to-one message. Each
	 * resolved contact replaces the field, and a null or unresolvable contact returns false.
	 */
	boolean checkUserContacts(IMUserChatMessage imUserChatMessage) {
		Contact from = imUserChatMessage.from;

		if (from == null) {
			return false;
		}

		if (from.getId() <= 0) {
			ContactReturnCallback contactReturnCallback = ContactService.getContactReturnCallback(from.serverId);
			if (contactReturnCallback.success) {
				imUserChatMessage.from = contactReturnCallback.contact;
			} else {
				return false;
			}
		}

		Contact to = imUserChatMessage.to;
		if (to == null) {
			return false;
		}

		if (to.id <= 0) {
			ContactReturnCallback contactReturnCallback = ContactService.getContactReturnCallback(to.serverId);

			if (contactReturnCallback.success) {
				imUserChatMessage.to = contactReturnCallback.contact;
			} else {
				return false;
			}
		}

		return true;
	}

	/**
	 * Only the null checks needed before checkMemberExists uses from and group.
	 */
	private boolean checkGroupObjects(IMGroupChatMessage imGroupChatMessage) {
		if (imGroupChatMessage == null) {
			AppLogger.info(logTag, "handleIM  : imGroupChatMessage is null ");
			return false;
		}

		if (imGroupChatMessage.from == null) {
			AppLogger.info(logTag, "handleIM  : imGroupChatMessage.from is error ");
			return false;
		}

		if (imGroupChatMessage.group == null) {
			AppLogger.info(logTag, "handleIM  : imGroupChatMessage.to is error ");
			return false;
		}
		return true;
	}

	/**
	 * Needs a positive msgServerId and non-null from, to and contents; an empty contents list
	 * still passes.
	 */
	private boolean validateUserMessage(IMUserChatMessage imUserChatMessage) {
		if (imUserChatMessage == null) {
			AppLogger.info(logTag, "handleIM  : imUserChatMessage is null ");
			return false;
		}

		if (imUserChatMessage.msgServerId <= 0) {
			AppLogger.info(logTag, "handleIM  : imUserChatMessagev msgServerId = " + imUserChatMessage.msgServerId);
			return false;
		}

		if (imUserChatMessage.from == null) {
			AppLogger.info(logTag, "handleIM :  imUserChatMessage.from is null ");
			return false;
		}

		if (imUserChatMessage.to == null) {
			AppLogger.info(logTag, "handleIM :  imUserChatMessage.to is null ");
			return false;
		}

		if (imUserChatMessage.contents == null) {
			AppLogger.info(logTag, "handleIM :  imUserChatMessage.chatContents is null ");
			return false;
		}

		return true;
	}

	/**
	 * Sends the whole message in the GROUP extra on IM_USER_CHAT, the same action the one-to-one
	 * path sends with a USER extra, so receivers tell them apart by the extra key.
	 */
	private void broadcastGroupMessage(IMGroupChatMessage imGroupChatMessage) {
		if (imGroupChatMessage.group != null
				&& imGroupChatMessage.group.type == GroupType.IM_GROUP
				&& imGroupChatMessage.msgServerId == 11) {

		} else {
			Intent intent = new Intent(BroadcastActions.IM_USER_CHAT);
			intent.putExtra("GROUP", imGroupChatMessage);
			sendInAppBroadcast(intent);

		}
	}

	/**
	 * JOB_RELATED groups are converted with ImListConverter and all other groups with
	 * EntityConvert. A null list item sends nothing.
	 */
	private void broadcastGroupVo(IMGroupChatMessage imGroupChatMessage) {
		if (imGroupChatMessage.group != null
				&& imGroupChatMessage.group.type == GroupType.IM_GROUP
				&& imGroupChatMessage.msgServerId == 11) {
			return;
		} else {
            ImListVO imListVO;
            if (imGroupChatMessage.group != null && GroupType.JOB_RELATED == imGroupChatMessage.group.type) {
                // 多人会话也广播出去
                imListVO = new ImListConverter().toListVO(imGroupChatMessage);
            } else {
                imListVO = new EntityConvert().groupMessageToListVO(imGroupChatMessage);
            }

			// 聊天界面更新
			if (imListVO != null) {
				Intent mainIntent = new Intent(BroadcastActions.IM_UPDATE);
				mainIntent.putExtra("MAIN", imListVO);
				sendInAppBroadcast(mainIntent);
			}
		}
	}

	/**
	 * Returns the DAO's insert result, which is the row id when positive and put on the message,
	 * or -1 after a SQLException.
	 */
	private int saveGroupMessage(IMGroupChatMessage imGroupChatMessage) {
		int result;
		try {
			result = GroupChatMessageDaoImpl.instance.insertMessage(imGroupChatMessage);
			if (result > 0) {
				imGroupChatMessage.setId(result);
			}
		} catch (SQLException e) {
			AppLogger.logException(logTag, e);
			e.printStackTrace();
			result = -1;
		}
		return result;
	}

	/**
	 * Same list item as broadcastUserChatNew, but on IM_SUB_MSG_UPDATE, the action used for
	 * subscription and report senders.
	 */
	private void broadcastUserChatUpdate(IMUserChatMessage imUserChatMessage) {
		ImListVO imListVO = new EntityConvert().userMessageToListVO(imUserChatMessage);
		if (imListVO != null) {
			Intent mainIntent = new Intent(BroadcastActions.IM_SUB_MSG_UPDATE);
			mainIntent.putExtra("MAIN", imListVO);
			sendInAppBroadcast(mainIntent);
		}
	}

	private void broadcastUserChatNew(IMUserChatMessage imUserChatMessage) {
		ImListVO imListVO = new EntityConvert().userMessageToListVO(imUserChatMessage);
		if (imListVO != null) {
			Intent mainIntent = new Intent(BroadcastActions.IM_UPDATE);
			mainIntent.putExtra("MAIN", imListVO);
			sendInAppBroadcast(mainIntent);
		}
	}

	/**
	 * Returns the inserted row id and puts it on the message, or -1 if the insert throws a
	 * SQLException.
	 */
	private int saveUserChat(IMUserChatMessage imUserChatMessage) {
		IMUserChatMessageDao dao = IMUserMessageDaoImpl.INSTANCE;
		int result;
		try {
			result = dao.insertMessage(imUserChatMessage);
			if (result > 0) {
				imUserChatMessage.setId(result);
			}
		} catch (SQLException e) {
			AppLogger.logException(logTag, e);
			result = -1;
		}
		return result;
	}

	private void broadcastUserMessage(IMUserChatMessage imUserChatMessage) {
		Intent intent = new Intent(BroadcastActions.IM_USER_CHAT);
		intent.putExtra("USER", imUserChatMessage);
		sendInAppBroadcast(intent);
	}

	/**
	 * setPackage limits delivery to receivers in this app's own package; broadcasts sent straight
	 * through sendBroadcast elsewhere in this class have no such limit.
	 */
	private static void sendInAppBroadcast(Intent intent) {
		intent.setPackage(MoaApplication.getInstance2().getPackageName());
		MoaApplication.getInstance2().sendBroadcast(intent);
	}
}
