/*
 * Broadcast receiver bound to one MoaChatActivity that handles three actions. For an incoming chat
 * message it updates the read and unread counters, lets the controller merge the message into the
 * activity's list, re-sorts, redraws and scrolls down if the user was at the end. It then
 * refreshes group info, sender contact data or system-message names as needed. The two alert
 * actions make the controller load or refresh messages. refreshContact re-syncs a sender in an
 * AsyncTask when that contact was last updated at least a day ago, and puts the fresh object into
 * matching messages.
 */
package com.garsadex.pocket.IM.activity.refact;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.handler.ImGroupMessageService;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.cache.ContactCache;
import com.garsadex.pocket.common.callback.NoopCallback;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MoaChatReceiver extends BroadcastReceiver {

	private MoaChatActivity chatActivity;

	public MoaChatReceiver(MoaChatActivity chatActivity) {
		this.chatActivity = chatActivity;
	}

	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(BroadcastActions.IM_USER_CHAT)) {
			IMBaseChatMessage baseChatMessage = null;

			Bundle bundle = intent.getExtras();
			// If both extras are present, the USER message is used and GROUP is ignored.
			if (bundle.containsKey("USER")) {
				baseChatMessage = bundle.getParcelable("USER");
			} else if (bundle.containsKey("GROUP")) {
				baseChatMessage = bundle.getParcelable("GROUP");
			}
			if (baseChatMessage != null) {
				// The last index is taken before the new message is merged, so it identifies the
				// item that was at the bottom beforehand.
				int index = chatActivity.getChatMessages().size() - 1;
				chatActivity.updateGroupReadCount(baseChatMessage);
				if (baseChatMessage instanceof IMGroupChatMessage) {
					// Every incoming group message sets the unread count to 1 and then increments
					// the unread counter.
					chatActivity.setUnreadCount(1);
					chatActivity.incrementUnread();
				}
				// 如果被成功加入到当前列表
				if (chatActivity.controller.addNewMessage(baseChatMessage,
						chatActivity.getChatMessages())) {
					// Re-sorting and redrawing happen only when the controller reports that the
					// message was added to the current list.
					chatActivity.sortMessages();
					chatActivity.notifyAdapterChanged();

					// 当列表落到底部时，滚动到底部
					if (chatActivity.viewHolder.listView.getLastVisiblePosition() == index
							&& chatActivity.initialLoaded) {
						// The list scrolls down only if the previous last item was visible and the
						// first load has finished, so a user reading older messages is not moved.
						chatActivity.scrollToBottomAnimated();
					}
				}

				if (baseChatMessage instanceof IMGroupChatMessage) {
					IMGroupChatMessage chatMessage = (IMGroupChatMessage) baseChatMessage;
					ImGroupMessageService service = new ImGroupMessageService();

					// A group system message, such as a group rename, triggers a reload of group
					// details through the controller.
					boolean isSystemMsg = service.isGroupSystemMessage(chatMessage);
					if (isSystemMsg) {
						// 群名称修改等系统消息需要刷新群资料
						chatActivity.controller.refreshGroupInfo();
					}

					// 头像上的更新时间刷新，避免总拉去服务器
					refreshContact(chatMessage.from);
					// 可能系统消息需要刷新显示名称，参与系统消息解析
					List<IMBaseChatMessage> messages = new ArrayList<IMBaseChatMessage>(1);
					messages.add(baseChatMessage);
					refreshSystemMessages(messages);
				} else if (baseChatMessage instanceof IMUserChatMessage) {
					IMUserChatMessage chatMessage = (IMUserChatMessage)baseChatMessage;
					// 其他人发过来的消息
					Contact ct = MoaApplication.getInstance2().getCurrentContact();
					// For one-to-one messages, the sender is refreshed only when a current contact
					// exists and the sender is someone else.
					if(ct != null && !ct.equals(chatMessage.from))
					{
						refreshContact(chatMessage.from);
					}
				}
			}

		} else if (intent.getAction().equals(BroadcastActions.ALERT_HANDLE_IM_END)) {

			if (!chatActivity.isFinishing()) {
				// With no messages shown, a full first load is requested; otherwise only messages
				// newer than those already in the list are requested.
				if(chatActivity.getChatMessages() != null
						&& chatActivity.getChatMessages().size() == 0) {
					chatActivity.controller.loadMessages(0);
				} else {
					chatActivity.controller.loadNewMessages(chatActivity.getChatMessages());
				}
			}

		} else if (intent.getAction().equals(BroadcastActions.ALERT_HANDLE_IM_ACTIVE)) {
			chatActivity.controller.refreshMessages(chatActivity.getChatMessages());
		}
	}

	/**
	 * If the batch holds any SYSTEM message, names in every system message of the whole displayed
	 * list are recomputed, not just in the batch.
	 */
	private void refreshSystemMessages(List<IMBaseChatMessage> batchMessages) {
		if (containsSystemMessage(batchMessages)) {
			chatActivity.controller.updateSystemMessageNames(chatActivity.getChatMessages());
		}
	}

	/**
	 * 判断是否包含有系统消息
	 */
	private boolean containsSystemMessage(List<IMBaseChatMessage> batchMessages) {
		if (CollectionUtils.isNotEmpty(batchMessages)) {
			for (IMBaseChatMessage message : batchMessages) {
				// 如果是系统消息，刷新名称
				if (message != null && message.contentType == IMContentType.SYSTEM) {
					return true;
				}
			}
		}
		return false;
	}

	public void refreshContact(Contact c) {
		// The threshold is one day, 86,400,000 ms. For example, a contact updated 25 hours ago is
		// re-synced and one updated 23 hours ago is left alone, so repeated messages from one
		// sender do not each hit the server.
		if (System.currentTimeMillis() - c.updatedTime >= 1 * 24 * 60 * 60 * 1000) {
			// The task is executed with the contact's serverId as params[0] and its version as
			// params[1].
			new AsyncTask<Long, Void, Contact>() {

				@Override
				protected Contact doInBackground(Long... params) {
					return loadContact(params);
				}

				@Override
				protected void onPostExecute(Contact result) {
					applyContact(result);
				}

				protected Contact loadContact(Long... params) {
					Contact contact = null;
					try {
						List<IdVersion> idv = new ArrayList<IdVersion>();
						IdVersion iv = new IdVersion();
						iv.serverId = params[0];
						// The version arrives as a Long and is turned into an int through its
						// string form: 7L gives "7", which gives 7. A value outside int range
						// throws, which is caught below and yields null.
						iv.version = Integer.parseInt(params[1] + "");
						idv.add(iv);

						NoopCallback callback = new NoopCallback();
						// The sync result is not inspected. The contact is re-read afterwards,
						// whatever the sync did.
						ContactService.syncContacts(idv, callback);

						contact = ContactService.getContact(params[0]);
						if (contact != null) {
							// Stamping the current time makes refreshContact skip this sender for
							// the next 24 hours. A database failure here is only logged, and the
							// contact is still returned.
							contact.updatedTime = System.currentTimeMillis();
							try {
								ContactDaoImpl.INSTANCE.updateExisting(contact);
								ContactCache.put(contact);
							} catch (SQLException e) {
								AppLogger.error("exception", e);
							}
						}
					} catch (Exception | Error e) {
						// Any exception or Error yields null, and applyContact then leaves the
						// list unchanged.
						AppLogger.error("exception", e);
						contact = null;
					}

					return contact;
				}

				protected void applyContact(Contact contact) {
					if (contact != null) {
						AppLogger.info("roster", String.format(Locale.getDefault(), "更新联系人:%s", contact.toString()));
						// The activity may have finished while the background load ran, so the
						// message list is updated only if it is still alive and has messages.
						if (chatActivity != null && !chatActivity.isFinishing()
								&& chatActivity.getChatMessages() != null) {
							for (IMBaseChatMessage v : chatActivity.getChatMessages()) {
								if (v != null) {
									if (v instanceof IMUserChatMessage) {
										IMUserChatMessage user = (IMUserChatMessage) v;
										// Senders are matched with equals against the fresh
										// contact, and the reference is replaced so rows redraw
										// with the updated data.
										if (user.from != null && user.from.equals(contact)) {
											user.from = contact;
										}
									} else if (v instanceof IMGroupChatMessage) {
										IMGroupChatMessage user = (IMGroupChatMessage) v;
										if (user.from != null && user.from.equals(contact)) {
											user.from = contact;
										}
									}
								}
							}
							chatActivity.notifyAdapterChanged();
						}
					}
				}

			}.execute(new Long[]{c.serverId, Long.parseLong(c.version + "")});
		}
	}
}
