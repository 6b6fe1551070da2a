package com.garsadex.pocket.IM.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;
import com.garsadex.pocket.ActivityRouter.DiscussKinds.DiscussKind;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.IM.activity.componfragment.AllExpressionFragment;
import com.garsadex.pocket.IM.activity.componfragment.AttachmentFragment;
import com.garsadex.pocket.IM.activity.componfragment.VoiceRecordFragment;
import com.garsadex.pocket.IM.activity.refact.AbsChatActivity;
import com.garsadex.pocket.IM.dao.GroupMessageDao;
import com.garsadex.pocket.IM.dao.UserMessageDao;
import com.garsadex.pocket.IM.interfaces.SendResultListener;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.common.ActionDispatcher;
import com.garsadex.pocket.common.ActivityLifecycleListener;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.draft.dao.DraftDao;
import com.garsadex.pocket.draft.pojo.Draft;
import com.garsadex.pocket.draft.pojo.Draft.DraftType;
import com.garsadex.pocket.login.activity.KeyboardListenHolder;
import com.garsadex.pocket.login.activity.KeyboardListenLinearLayout;
import com.garsadex.pocket.moapush.service.MoaPushService;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.sync.service.ChatSyncService;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ImChatActivity extends AbsChatActivity implements AbsListView.OnScrollListener,
		AllExpressionFragment.ExpressionSelectListener, AttachmentFragment.AttachmentListener,
		VoiceRecordFragment.VoiceRecordListener, ActionDispatcher.ActionListener,
		KeyboardListenHolder.KeyboardStateListener {
	public static final String TAG = ImChatActivity.class.getSimpleName();

	private ChatTargetType chatType;
	private ImageButton actionButton;
	private ChatContentAdapter<?> contentAdapter;
	private Group group;
	private Contact contact;

	private List<IMBaseChatMessage> messages;
	private ImChatReceiver receiver;

	private KeyboardListenLinearLayout keyboardLayout;

	private boolean fromDiscussList;
	private boolean historyEnd;
	private DiscussKind discussKind;
	private boolean hasDiscussName;
	private String defaultTitle;
	private String processId;

	private ChatSyncService chatSyncService;

	private boolean hasHistory;
	private long groupServerId;
	private boolean historyLoading;
	private boolean hasGroup;

	private ListView listView;
	private ChatDataLoader chatPresenter;

	private PictureUploader pictureUploader;
	private Handler handler;
	private int firstVisiblePosition;
	private int firstVisibleTop;
	int[] screenLocation = new int[4];
	private Handler chatHandler = new ChatMessageHandler();

	private boolean isResumed = false;

	/**
	 * 聊天的触屏事件监听的内部类
	 */
	private class ChatTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any touch outside edit mode closes open panels and the keyboard; returning false
			// lets the list still scroll and handle clicks.
			if (chatMode != ChatMode.Edit) {

				switchPanel(PanelType.NONE);
				chatMode = ChatMode.Chat;
				ActivityUtils.hideKeyboard(ImChatActivity.this);
			}

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hideNotifyPanel();
			}

			return false;
		}
	}

	public enum ChatMode {
		Edit, Chat, Voice, ChatMenuPop, NotInDiscuss
	}

	private enum PanelType {
		EXPRESSION, ATTACHMENT, VOICERECORD, NONE
	}

	public enum ChatTargetType {
		USER, GROUP
	}

	/**
	 * im聊天的处理类
	 */
	private class ChatMessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Message codes: -3 closes panels and scrolls, -2 scrolls, 0 and 1 send picture
				// and location, 2 redraws, 3 redraws and scrolls, 4 merges new messages, 6 loads
				// members, 7 prepends older history, 8 replaces the list with loaded history.
				case -3: {
					switchPanel(PanelType.NONE);
					scrollToBottom();
				}
					break;
				case -2: {
					scrollToBottom();
				}
					break;
				// A contact means a one-to-one chat; otherwise the content goes to the group.
				case 0: {
					if (contact != null) {
						sendContent(IMContentType.PICTURE);
					} else {
						sendGroupContent(IMContentType.PICTURE);
					}

				}
					break;
				case 1: {
					if (contact != null) {
						sendContent(IMContentType.LOCATION);
					} else {
						sendGroupContent(IMContentType.LOCATION);
					}
				}
					break;
				case 2: {
					if (contentAdapter != null) {
						contentAdapter.notifyDataSetChanged();
					}
				}
					break;
				case 3: {
					// Unlike case 2, this assumes the adapter already exists.
					contentAdapter.notifyDataSetChanged();
					scrollToBottom();
				}
					break;
				case 4: {
					if (!isFinishing()) {
						// Merge the delivered batch into the current list, skipping messages
						// already present, so a repeated delivery does not show duplicates.
						ArrayList<IMBaseChatMessage> chatmsgs = msg.getData().getParcelableArrayList("messages");
						if (messages != null) {
							for (IMBaseChatMessage imBaseChatMessage : chatmsgs) {
								if (!messages.contains(imBaseChatMessage)) {
									messages.add(imBaseChatMessage);
								}
							}
						}

						// A job-related group rebinds the adapter here and then sends 9 on
						// handler; every other chat asks the loader to refresh instead.
						if (chatType == ChatTargetType.GROUP && group != null && group.type == GroupType.JOB_RELATED) {
							// An empty list marks hasHistory, so the next history delivery (case
							// 8) resets the history state before showing results.
							if (messages != null && messages.size() <= 0) {
								hasHistory = true;
								showEmptyMessage("");
								listView.setAdapter(contentAdapter);
							} else {
								listView.setAdapter(contentAdapter);
								contentAdapter.notifyDataSetChanged();
								listView.setSelection(messages.size() - 1);
								switchChatMode(false);
							}
							handler.sendEmptyMessage(9);
						} else {
							if (chatPresenter != null) {
								chatPresenter.refreshMessages();
							}
						}
					}
				}
					break;
				case 6: {
					// Members are loaded only for a group already known to the server, with a
					// positive server id.
					if (group != null && group.getServerId() > 0) {
						if (chatPresenter != null) {
							chatPresenter.loadMembers();
						}
					}
				}
					break;
				case 7: {
					ArrayList<IMBaseChatMessage> msgs = msg.getData().getParcelableArrayList("messages");
					if (msgs != null) {

						// Walk the batch from its end, inserting each new message at index 0, so
						// older history lands above the current list in the batch's own order
						// while duplicates already in the list are skipped.
						int count = 0;
						for (int i = msgs.size() - 1; i >= 0; i--) {
							IMBaseChatMessage chatMessage = msgs.get(i);
							if (!messages.contains(chatMessage)) {
								messages.add(0, chatMessage);
								count++;
							}
						}
						// The anchor position and offset are captured only when historyEnd is set;
						// otherwise the values saved by an earlier load are reused.
						if (historyEnd) {

							firstVisiblePosition = listView.getFirstVisiblePosition();
							if (listView.getChildCount() > 1) {
								firstVisibleTop = listView.getChildAt(1).getTop();
							}
						}
						contentAdapter.notifyDataSetChanged();
						// Keep the previously top row on screen after prepending: its new index is
						// the old first visible position plus the number of inserted messages,
						// plus one, at the saved pixel offset.
						listView.setSelectionFromTop(count + firstVisiblePosition + 1, firstVisibleTop);
						historyLoading = false;
					}
				}
					break;
				case 8: {
					if (!isFinishing()) {
						final ArrayList<IMBaseChatMessage> histroyMessages = msg.getData().getParcelableArrayList("messages");

						if (hasHistory) {
							hasHistory = false;
							resetHistoryState();
						}
						int netState = msg.arg1;

						// With nothing shown and arg1 of -1, offer a retry button that re-sends 4
						// and stop here without switching mode or touching the list.
						if (messages.size() <= 0) {
							if (netState == -1) {
								showActionButton(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										hideActionButton();
										handler.sendEmptyMessage(4);
									}
								});
								break;
							}
						}
						switchChatMode(false);
						// An empty or missing batch leaves the current list in place rather than
						// clearing it.
						if (histroyMessages != null && histroyMessages.size() > 0) {
							messages.clear();
							messages.addAll(histroyMessages);
						}

						contentAdapter.notifyDataSetChanged();
						listView.setSelection(messages.size() - 1);
						// Syncing from the newest message's created time runs on a worker thread
						// so the database and network call stays off the UI thread; this
						// dereferences group, so case 8 expects a group chat.
						if (group.type == GroupType.JOB_RELATED && histroyMessages != null
								&& histroyMessages.size() > 0) {
							new Thread() {
								@Override
								public void run() {
									super.run();
									if (chatSyncService == null) {
										chatSyncService = new ChatSyncService();
									}
									chatSyncService.syncMessages(group.serverId,
											histroyMessages.get(histroyMessages.size() - 1).createdTime);
								};
							}.start();
						}
					}
				}
					break;
				default:
					break;
			}
		}
	}

	public class ImChatReceiver extends BroadcastReceiver {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(BroadcastActions.ACTION_CHAT_MESSAGE_RECEIVED)) {
				if (contact != null) {
					IMUserChatMessage userMessage = intent.getParcelableExtra("USER");

					// Messages without a created time, sender, recipient or text are dropped and
					// logged.
					if (userMessage == null || userMessage.getCreatedTime() == 0 || userMessage.from == null
							|| userMessage.to == null || !CollectionUtils.isNotEmpty(userMessage.text)) {
						Log.e("ImChatActivity", "chat message error");
						return;
					}
					Contact fromContact = userMessage.getFromContact();
					Contact toContact = userMessage.getToContact();
					// Taken before appending, so it is the last index before the new message; the
					// list auto-scrolls only if the user was already viewing that last row.
					int visibleIndex = messages.size() - 1;

					// Accept the message only if the open contact is either its sender or its
					// recipient.
					if (contact.getServerId() == toContact.getServerId() || contact.getServerId() == fromContact.getServerId()) {
						if (!messages.contains(userMessage)) {
							addTimeBlock(userMessage);
							messages.add(userMessage);
							handler.sendEmptyMessage(1);
							contentAdapter.notifyDataSetChanged();
							if (listView.getLastVisiblePosition() == visibleIndex) {
								// Newer platforms scroll smoothly to the end; older ones jump
								// there.
								if (Build.VERSION.SDK_INT > 11) {
									listView.smoothScrollToPositionFromTop(contentAdapter.getCount(), 0);
								} else {
									listView.setSelection(contentAdapter.getCount());
								}
							}
						}
					}
				} else {
					final IMGroupChatMessage groupMessage = intent.getParcelableExtra("GROUP");
					if (groupMessage == null || !CollectionUtils.isNotEmpty(groupMessage.text) || groupMessage.getCreatedTime() == 0
							|| groupMessage.from == null || groupMessage.group == null) {
						Log.e("ImChatActivity", "chat message error");
						return;
					}
					if (!messages.contains(groupMessage)) {

						Group otherGroup = groupMessage.group;
						int visibleIndex = messages.size() - 1;
						if (group != null && group.getServerId() == otherGroup.getServerId()) {
							addTimeBlock(groupMessage);
							messages.add(groupMessage);

							handler.sendEmptyMessage(1);
							contentAdapter.notifyDataSetChanged();
							if (listView.getLastVisiblePosition() == visibleIndex) {
								if (Build.VERSION.SDK_INT > 11) {
									listView.smoothScrollToPositionFromTop(contentAdapter.getCount(), 0);
								} else {
									listView.setSelection(contentAdapter.getCount());
								}
							}
							// For a job-related discussion the sync point moves forward to this
							// message's created time on a worker thread.
							if (group.type == GroupType.JOB_RELATED && historyEnd) {
								new Thread() {
									@Override
									public void run() {
										super.run();
										if (chatSyncService == null) {
											chatSyncService = new ChatSyncService();
										}
										chatSyncService.syncMessages(group.serverId, groupMessage.createdTime);
									};
								}.start();
							}
						}
					}
				}

			} else if (intent.getAction().equals(BroadcastActions.ACTION_NEW_MESSAGE_NOTIFY)) {
				// 新消息通知
				if (chatPresenter != null && !isFinishing()) {
					chatPresenter.loadNewMessages();
					// 如果当前listView刚好在最后一条，收到新的消息，保持最新消息可见
					if (listView.getLastVisiblePosition() == contentAdapter.getCount() - 1) {
						scrollToBottom();
					}

					new Thread(new Runnable() {

						@Override
						public void run() {
							chatPresenter.sendUpdateMessage();
						}
					}).start();

				}
			} else if (intent.getAction().equals(BroadcastActions.ACTION_SEND_STATUS_REFRESH)) {
				// 重新从数据库读取仍在发送中的消息的状态
				for (int i = 0; i < messages.size(); i++) {

					IMBaseChatMessage msg = messages.get(i);
					// Time block rows are local separators with no stored record, so they are
					// skipped.
					if (msg instanceof ImTimeBlockMessage)
						continue;

					if (msg.sendStatus == SendStatus.SENDING) {

						IMBaseChatMessage localMsg = null;

						try {
							if (contact != null) {
								localMsg = (new UserMessageDao().findById(msg.getId()));
							} else if (group != null) {
								localMsg = new GroupMessageDao().findById(msg.getId());
							}
						} catch (SQLException e) {
							e.printStackTrace();
						}

						if (localMsg == null)
							continue;

						// A stored status that differs is copied over; a message still SENDING in
						// both places is marked FAILURE and reported with code 2.
						if (msg.sendStatus != localMsg.sendStatus) {// 状态不一样，更新状态
							msg.sendStatus = localMsg.sendStatus;
						} else {
							if (msg.sendStatus == SendStatus.SENDING && localMsg.sendStatus == SendStatus.SENDING) {
								msg.sendStatus = SendStatus.FAILURE;

								Message message = handler.obtainMessage();
								message.what = 2;
								Bundle data = new Bundle();
								data.putParcelable("chatmessage", msg);
								message.setData(data);
								message.sendToTarget();
							}
						}
					}

					// Redraws and clears isResumed on every pass through the list, not once after
					// the loop.
					contentAdapter.notifyDataSetChanged();
					isResumed = false;
				}
			}
		}
	}

	public class SendResultCallback implements SendResultListener {
		// 0: 单聊, 1: 群聊
		private int sourceType;

		public SendResultCallback(int sourceType) {
			this.sourceType = sourceType;
		}

		@Override
		public void onSendResult(long createTime, int result) {
			SendStatus status;
			// Only a result of 1 counts as success; every other value is a failure.
			if (result == 1) {
				status = SendStatus.SUCCESS;
			} else {
				status = SendStatus.FAILURE;
			}
			Intent intent = new Intent();
			intent.setAction(BroadcastActions.ACTION_IM_SEND_RESULT);
			intent.putExtra("create_time", createTime);
			intent.putExtra("im_send_result", status.toString());
			// Broadcast the result keyed by created time; the local list is matched by that same
			// time, so two messages sharing it would only update the first.
			sendBroadcast(intent);
			switch (sourceType) {
				case 0: {
					for (IMBaseChatMessage message : messages) {
						if (message.getCreatedTime() == createTime) {
							message.sendStatus = status;
							break;
						}
					}
				}
					break;
				case 1: {
					for (IMBaseChatMessage message : messages) {
						if (message.getCreatedTime() == createTime) {
							message.sendStatus = status;
							// Group sends also drop the finished message from the uploader's
							// pending list.
							pictureUploader.getPendingMessages().remove(message);
							break;
						}
					}
				}
					break;
				default:
					break;
			}
			chatHandler.sendEmptyMessage(2);
		}
	}

	class ChatDataLoader extends ActivityLifecycleListener {

		public ChatDataLoader(Activity activityParam) {
			super(activityParam);
		}

		@Override
		public void initFromIntent(Intent intent) {
			parseChatType(intent);
			pictureUploader = PictureUploader.getInstance();
			if (chatType == ChatTargetType.GROUP) {
				String kind = intent.getStringExtra("extra_discuss_type");
				// For groups, historyEnd comes from the discussion flag; in that mode a missing
				// group is allowed and the session server id is used instead.
				historyEnd = intent.getBooleanExtra("extra_discuss", false);
				if (kind != null) {
					discussKind = DiscussKind.valueOf(kind);
				}
				fromDiscussList = intent.getBooleanExtra("extra_from_discuss_list", false);
				group = intent.getParcelableExtra("entity");
				pictureUploader.setSource(group, new SendResultCallback(1));

				if (historyEnd) {
					defaultTitle = intent.getStringExtra("extra_discuss_group_name");
					hasDiscussName = true;
				}

				if (historyEnd && group == null) {
					processId = intent.getStringExtra("extra_session_server_id");
				}
				if (group != null) {
					hasGroup = true;
					groupServerId = group.serverId;
					// For job-related discussions the kind comes from the related JSON: a "notify"
					// key means a notification, and all three workflow keys mean a workflow.
					if (historyEnd && group.type == GroupType.JOB_RELATED && group.relatedInfo != null) {
						try {
							JSONObject json = new JSONObject(group.relatedInfo);
							if (json.has("notify")) {
								discussKind = DiscussKind.NOTIFICATION;
							} else if (json.has("processId") && json.has("taskInstId") && json.has("taskOrigin")) {
								discussKind = DiscussKind.WORKFLOW;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					hasGroup = false;
				}

				try {
					if (group != null) {
						// Reload the group from the database so later checks see stored fields
						// rather than the intent copy; a failed lookup leaves group null.
						group = new GroupDao().findById(group.getId());
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}

				// Outside discussion mode, a group missing from the database or without a server
				// id closes the screen.
				if ((group == null || group.getServerId() <= 0) && !historyEnd) {
					ImChatActivity.this.showToast(R.string.group_not_exist);
					this.finishRequested = true;
					ImChatActivity.this.finish();
					return;
				}

				if (group != null && group.type == GroupType.JOB_RELATED) {
					handler.sendEmptyMessage(13);
				}
				if (group != null) {
					MoaPushService.subscribe(group.getServerId());
				}
			} else if (chatType == ChatTargetType.USER) {
				Parcelable obj = intent.getParcelableExtra("entity");
				if (obj != null && obj instanceof Contact) {
					contact = (Contact) obj;
					pictureUploader.setSource(contact, new SendResultCallback(0));
					// Only a contact known to the server, with a positive server id, can be
					// chatted with.
					if (contact == null || contact.getServerId() <= 0) {
						Toast.makeText(activity, R.string.data_error, Toast.LENGTH_SHORT).show();
						this.finishRequested = true;
						ImChatActivity.this.finish();
						return;
					}
					MoaPushService.subscribe(contact.getServerId());
				}
			} else {
				Log.i(TAG, "intent invalid");
			}

			// Neither target and not in discussion mode means the intent was unusable, so the
			// screen is closed.
			if (!historyEnd && group == null && contact == null) {
				ImChatActivity.this.showToast(R.string.data_error);
				ImChatActivity.this.finish();
			} else {
				if (!historyEnd) {
					handler.sendEmptyMessage(6);
				}
			}

		}

		public Draft getDraft() {
			Draft result = null;
			DraftType type = null;
			long targetSid = 0;
			if (contact != null) {
				type = DraftType.Chat_Contact;
				targetSid = contact.getServerId();
			} else if (group != null) {
				// Each group type maps to its own draft type; a type not listed, or a null type,
				// queries with a null draft type.
				if (group.type != null) {
					switch (group.type) {
						case CUSTOMER:
							type = DraftType.Chat_Private_Team;
							break;
						case IM_GROUP:
							type = DraftType.Chat_IM_Group;
							break;
						case AUTHENTICATION:
							type = DraftType.Chat_Public_Team;
							break;
						case JOB_RELATED:
							type = DraftType.Chat_Work_Discuss;
							break;
					}

				}

				targetSid = group.getServerId();
			}
			try {
				result = new DraftDao().findDraft(type, targetSid);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Log.i(TAG, "query draft contact sid is not long! ");
			} catch (SQLException e) {
				e.printStackTrace();
				Log.i(TAG, "query draft contact sid is not long! ");
			}
			return result;
		}

		public void parseChatType(Intent intent) {
			String chatTypeTemp = intent.getStringExtra("type");
			// Only "group" and "contact" are recognised; any other value leaves chatType
			// unchanged.
			if ("group".equals(chatTypeTemp)) {
				chatType = ChatTargetType.GROUP;
			} else if ("contact".equals(chatTypeTemp)) {
				chatType = ChatTargetType.USER;
			}
		}
	}

}
