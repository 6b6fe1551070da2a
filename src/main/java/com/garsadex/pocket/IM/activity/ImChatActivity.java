package com.garsadex.pocket.IM.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.garsadex.pocket.common.AppConfig;
import com.garsadex.pocket.Constants;
import com.garsadex.pocket.IM.activity.componfragment.AllExpressionFragment;
import com.garsadex.pocket.IM.activity.componfragment.AttachmentFragment;
import com.garsadex.pocket.IM.activity.componfragment.ChatExpressionFragment;
import com.garsadex.pocket.IM.activity.componfragment.VoiceRecordFragment;
import com.garsadex.pocket.IM.activity.refact.AbsChatActivity;
import com.garsadex.pocket.IM.activity.refact.ChatAvatarHolder;
import com.garsadex.pocket.IM.dao.GroupMessageDao;
import com.garsadex.pocket.IM.dao.GroupMessageStore;
import com.garsadex.pocket.IM.dao.UserMessageDao;
import com.garsadex.pocket.IM.dao.UserMessageStore;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.service.ChatHistoryLoader;
import com.garsadex.pocket.IM.service.SyncImSender;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.bitmapfun.ImageFetcher;
import com.garsadex.pocket.bitmapfun.ImageFetcherBuilder;
import com.garsadex.pocket.common.ErrorConstants;
import com.garsadex.pocket.common.ErrorHandler;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.listener.ActionListener;
import com.garsadex.pocket.common.pojo.SyncTableStatus;
import com.garsadex.pocket.common.statusbar.StatusBarTint;
import com.garsadex.pocket.draft.dao.DraftDao;
import com.garsadex.pocket.draft.pojo.Draft;
import com.garsadex.pocket.login.activity.KeyboardListenLinearLayout;
import com.garsadex.pocket.login.activity.KeyboardObserver;
import com.garsadex.pocket.roster.dao.ContactDao;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.dao.GroupMemberDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.sync.service.ChatSyncService;
import com.garsadex.pocket.ui.common.ChatEditText;
import com.garsadex.pocket.ui.common.StatusBarSupport;
import com.garsadex.pocket.uin.common.CommonDialog;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class ImChatActivity extends AbsChatActivity implements AbsListView.OnScrollListener,
		AllExpressionFragment.ExpressionSelectListener, AttachmentFragment.AttachmentListener,
		VoiceRecordFragment.VoiceRecordListener, ActionListener, KeyboardObserver.KeyboardStateListener
{
	public static final String TAG = ImChatActivity.class.getSimpleName();

	private static final String SPKEY_CHAT_EARPIECE = "setting_earpiece_model";

	boolean isKeyboardShown = false;

	private boolean pendingQuery;
	/**
	 * 待刷新的标记
	 */
	private boolean pendingRefresh;
	/**
	 * 消息是否正在发送中
	 */
	private boolean isSending;
	/**
	 * 是否正在上拉刷新
	 */
	private boolean isRefreshing;

	/**
	 * 内部数据是否正在查询中
	 */
	private boolean isQuerying;

	/**
	 * 是否下拉刷新成功至少一次
	 */
	private boolean hasHistory;
	private boolean hasMore;

	private boolean hasRelatedInfo = false;

	private long voiceDuration;

	private boolean isScrollIdle = false;

	// Current keyboard / input panel state
	int inputState = 2;

	public enum ChatTargetType {
		USER, GROUP;
	}

	public enum ChatMode {
		Edit, Chat, Voice, ChatMenuPop, NotInDiscuss
	};

	private enum PanelType {
		EXPRESSION, ATTACHMENT, VOICERECORD, NONE
	}

	private ChatTargetType chatType;

	private LinearLayout chatInputLayout;
	private LinearLayout chatToolLayout;

	private String targetName;

	private Bitmap leftBitmap, rightBitmap;

	private File voiceFile;

	private ImageFetcherBuilder imageCache;

	private boolean isDiscussJoined;

	private class ChatTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (chatMode != ChatMode.Edit) {
				switchPanel(PanelType.NONE);
				chatMode = ChatMode.Chat;
				ActivityUtils.hideSoftInput(ImChatActivity.this);
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hideNotifyPanel();
			}
			return false;
		}
	}

	private boolean fromDiscussList;
	private LinearLayout bottomBar;
	private TextView discussDetailsText;
	private TextView discussDetailsTextLine2;
	private ImageView arrowImage;
	private RelativeLayout headerLayout;

	private ChatHistoryLoader chatHistoryLoader;
	private boolean historyEnd;
	private Constants.Discuss.Kind discussKind;
	private boolean hasDiscussName;
	private String defaultTitle;
	private String processId;
	private ChatSyncService chatSyncService;

	private boolean hasGroup;
	private long groupServerId;
	private ListView listView;
	private LinearLayout editBar;
	private ImageView editBarDelete;

	private ImageView cameraIcon;
	private ImageView cameraIcon2;

	private FrameLayout inputArea;

	private CommonDialog alertDialog;
	private TextView hintLabel;
	private TextView actionButton2;

	/**
	 * 聊天状态
	 */
	private ChatMode chatMode = ChatMode.Chat;

	private PanelType currentPanel = PanelType.NONE;

	private IMBaseChatMessage lastMessage;

	/**
	 * 标识当前app是不是重新回到当前页面
	 */
	private boolean isFirstStart = false;

	private boolean isResumed = false;

	private RelativeLayout errorLayout;

	private FrameLayout groupChatContainer;
	private LinearLayout chatContainer;

	private ImageFetcher imageLoader;

	private int currentPlayVoiceId;
	private int firstVisiblePosition;
	private int firstVisibleTop;
	private TextView unreadText;

	private ChatEditText inputEditText;

	private ImageView emojiButton;
	private ImageView voiceButton;
	private Button addButton;
	private Button editConfirmButton;
	private ImageButton actionButton;
	private ImageView notepadTitleButton;
	private ImageView keyboardIcon;
	private ImageView moreIcon;

	private TextView centerTitleText;
	private ChatAvatarHolder avatarHolder;

	private ViewOnClickListener clickListener;
	private ChatContentAdapter<?> contentAdapter;

	private Group group;
	private Contact contact;
	private List<IMBaseChatMessage> messages;

	private ImChatReceiver imChatReceiver;
	private KeyboardListenLinearLayout keyboardLayout;

	private ChatExpressionFragment chatExpressionFragment;
	private AttachmentFragment attachmentFragment;
	private VoiceRecordFragment voiceRecordFragment;

	private boolean earpieceMode = false;// 耳机模式

	private Toast earpieceToast;
	private TextView earpieceText;

	private int firstVisible;
	private Draft draft;
	private String cardJson;
	private PictureUploader pictureUploader;

	private HandlerThread handlerThread;
	private Handler handler;

	private Handler uiHandler = new ChatMessageHandler();

	private GroupMessageStore groupMessageStore = GroupMessageDao.INSTANCE;
	private UserMessageStore userMessageStore = UserMessageDao.INSTANCE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isLoading = false;

		setContentView(R.layout.activity_im_chat);
		applyStatusBarPadding();
		initImageCache();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		isFirstStart = true;
		registerReceiver();
		PreferenceStore store = new PreferenceStore(ImChatActivity.this);
		earpieceMode = store.getBoolean(SPKEY_CHAT_EARPIECE);

		super.onCreate(savedInstanceState);

		// Database and sync work runs on this background thread so the UI thread is not blocked;
		// results go back to uiHandler, which is the only handler that touches views.
		handlerThread = new HandlerThread("imupdatehandler");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Log.i(TAG, "current thread:" + Thread.currentThread().getName());
				try {
					ImChatActivity.this.dispatchMessage(msg);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		};

	}

	public void applyStatusBarPadding() {
		if (this instanceof StatusBarSupport.Tintable) {
			boolean enable = isStatusBarEnabled();
			if (enable && StatusBarTint.isSupported()) {
				StatusBarTint manager = getStatusBar();
				if (manager != null) {
					View view = findViewById(R.id.top_status_bar);
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					if (null != lp && WindowManager.LayoutParams.FLAG_FULLSCREEN != (lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)) {
						view.getLayoutParams().height = manager.getConfig().getStatusBarHeight();
					}
				}
			}
		}
	}

	public void initImageCache() {

		imageCache = new ImageFetcherBuilder(this);
		imageLoader = imageCache.userImageFetcher;

	}

	@Override
	public void onWindowFocusChanged(boolean hadFocus) {
		super.onWindowFocusChanged(hadFocus);
		Log.i(TAG, "onWindowFocusChanged hasFocus:" + hadFocus);
		if (voiceRecordFragment != null && voiceRecordFragment.isAdded()) {
			voiceRecordFragment.refreshRecordState();
		}
	}

	/**
	 * Runs on the background handler thread. Codes 10 (save draft) and 11 (delete draft) are
	 * handled here first, then every message also goes on to the user or group handler. A contact
	 * takes priority over a group. When neither is set, the group handler still runs if a refresh
	 * is pending, and that flag is cleared after one pass.
	 */
	public void dispatchMessage(Message msg) throws SQLException {
		if (msg.what == 10) {
			Draft draft = msg.getData().getParcelable("draft");
			if (draft == null) {
				return;
			}
			try {
				// insertOrUpdate returning 0 means no row was written; this is only logged.
				if (DraftDao.INSTANCE.insertOrUpdate(draft) == 0) {
					Log.i(TAG, "insert or update draft fail!");
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		} else if (msg.what == 11) {
			Draft draft = msg.getData().getParcelable("draft");
			if (draft == null) {
				return;
			}

			try {
				// The delete runs only when a matching draft exists, so a missing draft is not
				// logged as a failure.
				int num = DraftDao.INSTANCE.count(draft);
				if (num != 0) {
					num = DraftDao.INSTANCE.delete(draft);
					if (num == 0) {
						Log.i(TAG, "delete draft fail!");
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if (contact != null) {
			handleUserMessage(msg);
		} else if (group != null) {
			handleGroupMessage(msg);
		} else if (pendingRefresh) {
			handleGroupMessage(msg);
			pendingRefresh = false;
		}

	}

	/**
	 * Runs on the background thread for one-to-one chats. Every case that breaks out of the switch
	 * sends UI code 2 to refresh the list. Cases 4 and 10 return early: 4 sends its own result to
	 * the UI, and 10 was already handled as a draft save in dispatchMessage.
	 */
	public void handleUserMessage(Message msg) throws SQLException {
		switch (msg.what) {

		// 更新聊天对象读状态
			case 1:
				userMessageStore.markRead(contact.getServerId());
				break;
			case 2:
				IMUserChatMessage sendFailedMessage = msg.getData().getParcelable("chatmessage");
				((UserMessageDao) userMessageStore).updateSendFailed(sendFailedMessage);
				break;

			case 3:

				IMBaseChatMessage baseMessage = msg.getData().getParcelable("chatmessage");
				// With no message in the bundle, the last synced server id from the sync status is
				// used, or 0 when there is no status.
				long serverId = 0;
				if (baseMessage == null) {
					SyncTableStatus status = new ChatSyncService().getStatus();
					serverId = status == null ? 0 : status.column1;

				} else {
					serverId = baseMessage.msgServerId;
				}

				new SyncImSender().syncSentMessages(serverId);
				break;
			case 4:

				// Query offset 0 loads the whole current page, which is handed to the UI thread as
				// "messages" under code 4.
				ArrayList<IMBaseChatMessage> total = (ArrayList<IMBaseChatMessage>) chatPresenter.queryMessages(0);

				Message updateMessage = uiHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putParcelableArrayList("messages", total);
				updateMessage.setData(data);
				updateMessage.what = 4;
				uiHandler.sendMessage(updateMessage);

				return;
			case 6:
				// The contact is reloaded only when it has a server id, and it is replaced only
				// when the lookup finds a row, so a failed lookup keeps the old object.
				if (contact != null && contact.getServerId() > 0) {
					Contact result = new ContactDao().queryByServerId(contact.getServerId());
					if (result != null) {
						contact = result;
					}
				}
				break;
			case 10:
				return;
			default:
				break;

		}
		uiHandler.sendEmptyMessage(2);
	}

	/**
	 * Group counterpart of handleUserMessage. A UI refresh (code 2) is sent only when callUiUpdate
	 * ends up true. Cases 4 and 7 send their own UI messages, and case 9 replies later from its
	 * callback.
	 */
	public void handleGroupMessage(Message msg) throws SQLException {
		// Whether the list should be refreshed on the UI thread afterwards
		boolean callUiUpdate = false;
		IMBaseChatMessage baseMessage = null;
		long serverId = 0;
		switch (msg.what) {

		// 更新聊天对象读状态
			case 1:
				Log.i(TAG, "MSG_HANDLE_READSTATE_UPDATE");

				// The refresh after marking messages read is skipped when historyEnd is set.
				callUiUpdate = historyEnd ? false : true;

				// 已读
				groupMessageStore.markRead(group.getServerId());

				break;

			case 2:
				Log.i(TAG, "MSG_HANDLE_SEND_FAIL_UPDATE");
				IMGroupChatMessage chatMessage = msg.getData().getParcelable("chatmessage");

				((GroupMessageDao) groupMessageStore).updateSendFailed(chatMessage);

				callUiUpdate = true;
				break;
			case 3:
				Log.i(TAG, "MSG_SYNC_IM_SEND_MSG");
				baseMessage = msg.getData().getParcelable("chatmessage");
				if (baseMessage == null) {

					SyncTableStatus status = new ChatSyncService().getStatus(group.getServerId());
					serverId = status == null ? 0 : status.column1;

				} else {
					serverId = baseMessage.msgServerId;
				}

				new SyncImSender().syncSentMessages(group.getServerId(), serverId);

				callUiUpdate = true;
				break;

			case 4:
				Log.i(TAG, "MSG_HANDLE_QUERY_DATA");

				if (historyEnd) {

				}
				// Offset 0 reloads all current messages. The case returns so that no extra code 2
				// refresh is sent after the code 4 update.
				ArrayList<IMBaseChatMessage> totalMsgs = (ArrayList<IMBaseChatMessage>) chatPresenter.queryMessages(0);

				Message updateMessage = uiHandler.obtainMessage();
				updateMessage.what = 4;
				Bundle data = new Bundle();
				data.putParcelableArrayList("messages", totalMsgs);
				updateMessage.setData(data);
				uiHandler.sendMessage(updateMessage);

				return;
			case 6:
				Log.i(TAG, "MSG_HANDLE_QUERY_ENTITY");
				// With no valid server id this case has no break and falls through into default,
				// which still asks for a UI refresh.
				if (group != null && group.getServerId() > 0) {
					Group result = new GroupDao().queryById(group.getId());
					if (result != null) {
						group = result;
					}
					callUiUpdate = true;
					break;
				}
			// default sits above case 7, so it also catches the fall-through from case 6. Cases 7
			// onward keep their own breaks, so moving them is not needed.
			default:
				callUiUpdate = true;
				break;
			case 7:

				ArrayList<IMBaseChatMessage> tempMessages = null;
				// Related history is loaded only for JOB_RELATED groups. For any other type the
				// list stays empty and nothing below runs.
				if (group.type == GroupType.JOB_RELATED) {
					tempMessages = (ArrayList<IMBaseChatMessage>) chatPresenter.loadRelatedHistory();
				}

				if (tempMessages == null) {
					tempMessages = new ArrayList<IMBaseChatMessage>();
				}

				if (tempMessages != null && tempMessages.size() > 0) {
					int currentMsgNum = 0;

					// Only group chat messages are counted, so the offset skips what is already
					// shown. Example: 20 messages of which 18 are group messages gives
					// queryMessages(18).
					for (IMBaseChatMessage message : messages) {
						if (message instanceof IMGroupChatMessage) {
							currentMsgNum++;
						}
					}

					tempMessages = (ArrayList<IMBaseChatMessage>) chatPresenter.queryMessages(currentMsgNum);
					// Marks the new messages read by queuing code 1 on the background handler.
					handler.sendEmptyMessage(1);

					updateMessage = uiHandler.obtainMessage();
					data = new Bundle();
					data.putParcelableArrayList("messages", tempMessages);
					updateMessage.setData(data);
					updateMessage.what = 7;
					uiHandler.sendMessage(updateMessage);
				}

				break;
			case 8:
				resolveSource(discussKind, processId);
				break;
			case 9:

				final ArrayList<IMBaseChatMessage> results = new ArrayList<IMBaseChatMessage>();

				// loadHistory reports back through this callback. The list is built inside it and
				// sent to the UI as code 8 once the callback runs.
				chatPresenter.loadHistory(new ResultCallback() {

					@Override
					public <T> void onResult(ResultCallback.CallbackResult<T> result) {
						// Nothing is posted after the activity has started finishing.
						if (isFinishing()) {
							return;
						}

						Message updateMessage = uiHandler.obtainMessage();

						if (!result.isError) {

							if ((ArrayList<IMBaseChatMessage>) result.data == null) {
								new ArrayList<IMBaseChatMessage>();
							}

							ArrayList<IMBaseChatMessage> currentList = (ArrayList<IMBaseChatMessage>) chatPresenter.queryMessages(0);

							results.addAll(currentList);
						} else {
							// A deleted group disables input according to the error handler's
							// result and removes the group's local messages.
							if (result.errorCode == ErrorConstants.ServerErrors.GROUP_DELETED) {
								try {
									setInputEnabled(new ErrorHandler().handleError(ImChatActivity.this, result.errorCode));

									GroupMessageDao groupMessageDao = new GroupMessageDao();
									groupMessageDao.deleteByGroup(group.serverId);
								} catch (SQLException e) {
									e.printStackTrace();
								}

							}

							if (messages != null && messages.size() <= 0) {
							}

							// arg1 = -1 tells the UI handler that loading history failed. On error
							// the list sent is empty.
							updateMessage.arg1 = -1;
						}

						// Read state is updated after every load attempt. The source lookup (8) is
						// queued only when a group exists.
						handler.sendEmptyMessage(1);
						
						if(hasGroup){
							handler.sendEmptyMessage(8);
						}
						updateMessage.what = 8;

						Bundle data = new Bundle();
						data.putParcelableArrayList("messages", results);
						updateMessage.setData(data);
						uiHandler.sendMessage(updateMessage);
					}
				});

				break;

			case 12:
				updateGroupNotifyType();
				break;
				
			case 13:
				GroupMemberDao dao = new GroupMemberDao();
				// isDiscussJoined is written here on the background thread. switchChatMode reads
				// it on the UI thread.
				isDiscussJoined = dao.isMember(MoaApplication.getInstance().getCurrentUserId(), this.group.getServerId());
				break;

		}

		if (callUiUpdate) {
			uiHandler.sendEmptyMessage(2);

		}

	}

	/**
	 * When opened from an IM push, closing returns to the main screen's IM tab. The
	 * "workflow_show_im_call" = "finish" extra and every other case simply finish. super.finish()
	 * runs exactly once on each path.
	 */
	@Override
	public void finish() {
		boolean isHandled = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String pushType = bundle.getString("push_type");
			if (pushType != null && pushType.equals("im")) {
				Intent intent = new Intent(Constants.Actions.OPEN_MAIN);
				intent.putExtra("dumpTo", "im");
				startActivity(intent);
				isHandled = true;
				super.finish();
			} else {
				pushType = bundle.getString("workflow_show_im_call");
				if (pushType != null && pushType.equals("finish")) {
					isHandled = true;
					super.finish();
				}
			}
		}

		if (!isHandled) {
			super.finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		Log.i(TAG, "onstart call");

		if (listView != null) {
			listView.requestFocus();
		}

		// The data loader is created only on the first start. Later starts reload the existing
		// loader instead.
		if (isFirstStart) {
			chatPresenter = new ChatDataLoader(this);
			
			// For a group without a local record, the title is cleared and the source is resolved
			// first. pendingRefresh makes dispatchMessage run the group handler once even though
			// group is null.
			if(chatType == ChatTargetType.GROUP && historyEnd){
				if(hasGroup){
					handler.sendEmptyMessage(4);
					handler.sendEmptyMessage(1);
				}else{
					pendingRefresh = true;
					setTitleText("");
					handler.sendEmptyMessage(8);
				}
			}
			
			if (!historyEnd) {
				// The initial query runs only for a target that already has a positive server id.
				if (contact != null && contact.getServerId() > 0 || group != null && group.getServerId() > 0) {
					handler.sendEmptyMessage(4);
					Log.i(TAG, "onstart call send empty message: " + " contact:" + contact + " group:" + group);
				}
			}
		} else {
			chatPresenter.reload();

			// If the list was showing the second-to-last item, it jumps to the end so new messages
			// stay in view.
			if (listView.getLastVisiblePosition() == (messages.size() - 2)) {
				listView.setSelection(messages.size());
			}
		}
	}

	/**
	 * Publishes the open chat target app-wide. onStop sets it back to null. A type with no loaded
	 * target publishes an empty source.
	 */
	public void updateChatSource() {
		MoaApplication.ChatSource source = new MoaApplication.ChatSource();
		switch (chatType) {
			case USER:
				if (contact != null) {
					source.type = MoaApplication.ChatSource.Type.USER;
					source.targetId = contact.getServerId();
				}
				break;
			case GROUP:
				if (group != null) {
					source.type = MoaApplication.ChatSource.Type.GROUP;
					source.targetId = group.getServerId();
				}
				break;
			default:
				break;
		}
		AppConfig.getInstance().chatSource = source;

	}

	@Override
	protected void onStop() {
		super.onStop();

		AppConfig.getInstance().chatSource = null;

		// The unsent input text is kept as pendingText when the activity stops.
		if (inputEditText != null && inputEditText.length() > 0) {
			pendingText = inputEditText.getText().toString();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// With a discuss name set, resumeChat is skipped, but isFirstStart is still cleared so the
		// next start counts as a return.
		if (!hasDiscussName) {
			resumeChat();
		} else {
			isFirstStart = false;
		}

	}

	private void resumeChat() {
		imageLoader.setPauseWork(false);
		// The group is reloaded only on a return to this screen, because onStart already queried
		// it on the first start.
		if (!isFirstStart) {
			reloadGroup();
		} else {
			isFirstStart = false;
		}

		updateChatSource();

		if (group != null) {
			if (chatType == ChatTargetType.GROUP && group.type == GroupType.JOB_RELATED && !isDiscussJoined) {

			}

			if (chatMode != ChatMode.Chat) {
				setChatMode(ChatMode.Chat);
			}
		}
	}

	private String pendingText = "";
	private ChatDataLoader chatPresenter;

	@Override
	protected void onPause() {
		super.onPause();
		imageLoader.setPauseWork(true);

		ActivityUtils.hideSoftInput(ImChatActivity.this);
	}

	private void reloadGroup() {
		if (group != null) {
			try {
				GroupMemberDao dao = new GroupMemberDao();
				GroupDao groupDao = new GroupDao();
				group = groupDao.queryById(group.getId());
				// Membership is false when the group no longer exists locally.
				isDiscussJoined = group != null && dao.isMember(MoaApplication.getInstance().getCurrentUserId(), group.getServerId());
				if (group != null) {
					if (chatPresenter != null) {
						chatPresenter.refreshGroup();
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Earpiece mode routes playback to the call stream. Before Lollipop it uses MODE_IN_CALL, and
	 * from Lollipop on it uses MODE_IN_COMMUNICATION. The toast is shown only when the earpiece is
	 * on.
	 */
	@Override
	public void applyAudioMode() {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// 根据用户选择修改模式
		if (!earpieceMode) {
			audioManager.setMode(AudioManager.MODE_NORMAL);
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} else {
			setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				audioManager.setMode(AudioManager.MODE_IN_CALL);
			} else {
				audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
			}
		}

		if (earpieceMode) {
			showEarpieceToast(earpieceMode);
		}

	}

	@Override
	public void setEarpieceMode(boolean on) {
		Drawable rightDrawable = getResources().getDrawable(R.drawable.ear_model);
		// The 19dp icon size is turned into pixels. Example: at density 2.0 this gives 38px.
		rightDrawable.setBounds(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics()),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics()));
		centerTitleText.setCompoundDrawables(null, null, on ? rightDrawable : null, null);
		centerTitleText.setCompoundDrawablePadding(5);

		// The choice is saved under SPKEY_CHAT_EARPIECE so onCreate can restore it on the next
		// open.
		PreferenceStore store = new PreferenceStore(ImChatActivity.this);
		store.putBoolean(SPKEY_CHAT_EARPIECE, on);

		earpieceMode = on;
		showEarpieceToast(earpieceMode);
	}

	/**
	 * This holds view visibilities, not screen positions. The indexes are 0 avatar, 1 notepad
	 * button, 2 keyboard icon and 3 action button, and restoreViewVisibility reads them in the
	 * same order.
	 */
	int[] screenLocation = new int[4];

	public void saveViewVisibility() {
		screenLocation[0] = avatarHolder.avatarView.getVisibility();
		screenLocation[1] = notepadTitleButton.getVisibility();
		screenLocation[2] = keyboardIcon.getVisibility();
		screenLocation[3] = actionButton.getVisibility();
		avatarHolder.setVisibility(View.INVISIBLE);
		// Views that are GONE stay GONE, so hiding them does not bring back layout space.
		if (notepadTitleButton.getVisibility() != View.GONE) {
			notepadTitleButton.setVisibility(View.INVISIBLE);
		}
		if (keyboardIcon.getVisibility() != View.GONE) {
			keyboardIcon.setVisibility(View.INVISIBLE);
		}
		if (actionButton.getVisibility() != View.GONE) {
			actionButton.setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * Only meaningful after saveViewVisibility. Before that every slot is 0, which is VISIBLE.
	 */
	public void restoreViewVisibility() {

		avatarHolder.setVisibility(screenLocation[0]);
		notepadTitleButton.setVisibility(screenLocation[1]);
		keyboardIcon.setVisibility(screenLocation[2]);
		actionButton.setVisibility(screenLocation[3]);

	}

	public void showEarpieceToast(boolean earpieceOn) {
		Drawable drawable = getResources().getDrawable(earpieceOn ? R.drawable.ear_model : R.drawable.im_model_speaker);

		earpieceToast = new Toast(this);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		// 49dp is used both as the toast's offset from the top and as its text height. Example: at
		// density 3.0 this is 147px.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, metrics);

		earpieceToast.setGravity(Gravity.TOP, 0, height);

		earpieceText = new TextView(this);
		earpieceText.setText(earpieceOn ? R.string.ear_model_alert : R.string.no_ear_model_alert);

		// Twice the screen width means the text view fills the whole toast width.
		earpieceText.setWidth(metrics.widthPixels * 2);
		earpieceText.setHeight(height);

		earpieceText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
		earpieceText.setTextColor(Color.parseColor("#ffffff"));
		earpieceText.setBackgroundColor(Color.parseColor("#666666"));
		earpieceText.setPadding(20, 0, 0, 0);
		earpieceText.setCompoundDrawablePadding(10);
		earpieceText.setGravity(Gravity.CENTER_VERTICAL);
		earpieceText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

		earpieceToast.setView(earpieceText);
		earpieceToast.setDuration(3000);
		earpieceToast.show();
	}

	/**
	 * The UI work is posted to the UI thread so these helpers can be called from the background
	 * handler.
	 */
	private void showActionButton(final View.OnClickListener listener) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				clearActionState();
				actionButton2.setVisibility(View.VISIBLE);
				actionButton2.setOnClickListener(listener);
			}
		});
	}

	private void hideActionButton() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (actionButton2.getVisibility() == View.VISIBLE) {
					actionButton2.setVisibility(View.GONE);
				}
				actionButton2.setOnClickListener(null);
			}
		});
	}

	private void switchChatMode(final boolean reset) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Users who have not joined are put in NotInDiscuss mode instead of Chat.
				if (!isDiscussJoined) {
					switchStatus(ChatMode.NotInDiscuss, reset);
				} else {
					switchStatus(ChatMode.Chat, reset);
				}
			}
		});
	}

}
