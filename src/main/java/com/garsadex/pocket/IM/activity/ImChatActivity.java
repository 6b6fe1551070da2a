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
import com.garsadex.pocket.IM.activity.refact.MoaChatActivity;
import com.garsadex.pocket.IM.activity.message.MessageTaskLoader;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import android.support.v4.app.FragmentTransaction;
import com.garsadex.pocket.IM.handler.WorkflowGroupBinder;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.notify.logic.NotifyMessageLookup;
import com.garsadex.pocket.roster.callback.ContactListLoader;
import com.garsadex.pocket.roster.service.GroupService;
import com.garsadex.pocket.task.logic.TaskGroupLookup;
import com.garsadex.pocket.utils.AndroidUtils;
import org.json.JSONException;
import org.json.JSONObject;
import android.content.IntentFilter;
import android.text.TextUtils;
import com.google.gson.Gson;
import com.garsadex.pocket.AppImageManager;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.request.GroupChatRequest;
import com.garsadex.pocket.IM.request.UserChatRequest;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity.MoaFragmentTabActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooserData;
import com.garsadex.pocket.roster.activity.chooser.ChooserParams;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.share.ShareJsonParser;
import com.garsadex.pocket.ui.common.AlertDialogs;
import com.garsadex.pocket.uin.common.FloatingPopup;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.IM.activity.message.MsgItemVo;
import com.garsadex.pocket.IM.activity.transform.ChatMessageSender;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.PhoneType;
import com.garsadex.pocket.ui.widget.ListDialog;
import com.garsadex.pocket.utils.PhoneUtils;
import com.garsadex.pocket.utils.RecentEmojiStore;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.IM.activity.transform.ChatMailExporter;
import com.garsadex.pocket.IM.interfaces.MessageSendObserver;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.callback.RequestEvent;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.richtext.RichTextCodec;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.service.ContactService;
import java.util.HashSet;
import java.util.Set;
import org.json.JSONArray;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.os.Parcelable;
import com.garsadex.pocket.IM.interfaces.SendResultListener;
import com.garsadex.pocket.common.ActivityLifecycleListener;
import com.garsadex.pocket.draft.pojo.Draft.DraftType;
import com.garsadex.pocket.moapush.service.MoaPushService;
import android.graphics.Rect;
import android.view.TouchDelegate;
import com.garsadex.pocket.IM.activity.discuss.WorkDiscussSettingActivity;
import com.garsadex.pocket.IM.activity.groupchat.GroupChatGridActivity;
import com.garsadex.pocket.IM.activity.groupchat.GroupSingleChatActivity;
import com.garsadex.pocket.common.listener.TouchFeedbackListener;
import com.garsadex.pocket.roster.activity.team.TeamDetailActivity;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.uin.common.NotepadAlertDialog;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import com.garsadex.pocket.IM.activity.groupchat.ContactOrderComparator;
import com.garsadex.pocket.common.text.TextFormatter;
import java.util.Collections;
import java.util.Iterator;

/**
 * The activity is its own listener for list scrolling, the expression, attachment and voice-record
 * panels, the adapter's row actions and the keyboard layout, so each of these reports straight
 * back into the methods below.
 */
@SuppressLint("NewApi")
public class ImChatActivity extends AbsChatActivity implements AbsListView.OnScrollListener,
		AllExpressionFragment.OnExpressionSelectedListener, AttachmentFragment.OnAttachmentTypeSelectedListener,
		VoiceRecordFragment.VoiceRecordListener, ActionListener, KeyboardObserver.KeyboardStateListener
{
	/**
	 * TAG also serves as the source marker: isSourceAccepted ignores a new intent whose
	 * from_activity extra equals it, and showNotifyDetail passes the same simple class name on.
	 */
	public static final String TAG = ImChatActivity.class.getSimpleName();

	/**
	 * Preference key for the earpiece choice; onCreate reads it into earpieceMode and
	 * setEarpieceMode writes it back.
	 */
	private static final String SPKEY_CHAT_EARPIECE = "setting_earpiece_model";

	/**
	 * Set by onKeyboardState: code -3 makes it true and code -2 false; other codes leave it as it
	 * is.
	 */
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
	/**
	 * Set to true by resolveSource after it has loaded the group members once, so a later call
	 * skips the member load.
	 */
	private boolean hasMore;

	/**
	 * True once loadNotifyInfo or loadWorkflowInfo has wired the details bar's click; the header
	 * click then only shows the bar instead of loading the related info again.
	 */
	private boolean hasRelatedInfo = false;

	/**
	 * Length of the last recording as given by onVoiceRecorded; both send methods divide it by
	 * 1000 with integer division, so 2500 becomes 2.
	 */
	private long voiceDuration;

	/**
	 * False while the details bar is shown by showNotifyPanel, true after hideNotifyPanel; while
	 * it is false, every onScroll call collapses the bar.
	 */
	private boolean isScrollIdle = false;

	// Current keyboard / input panel state
	int inputState = 2;

	/**
	 * Set by parseChatType from the intent's type extra: "group" gives GROUP, "contact" gives
	 * USER, and any other value leaves chatType null.
	 */
	public enum ChatTargetType {
		USER, GROUP;
	}

	/**
	 * Screen modes applied by switchStatus: Edit shows the selection bar, Chat the input bar,
	 * NotInDiscuss the join bar; Voice and ChatMenuPop hide all three bars.
	 */
	public enum ChatMode {
		Edit, Chat, Voice, ChatMenuPop, NotInDiscuss
	};

	/**
	 * Which fragment sits in the panel container under the input bar; NONE means the container is
	 * empty.
	 */
	private enum PanelType {
		EXPRESSION, ATTACHMENT, VOICERECORD, NONE
	}

	private ChatTargetType chatType;

	private LinearLayout chatInputLayout;
	private LinearLayout chatToolLayout;

	private String targetName;

	/**
	 * A picture waiting to be sent: leftBitmap holds the decoded, scaled picture and rightBitmap
	 * the smaller copy made by scaleImSmallBitmap; recycleBitmaps frees both at the start of every
	 * successful activity result.
	 */
	private Bitmap leftBitmap, rightBitmap;

	/**
	 * Recorded file from onVoiceRecorded, read by the VOICE branch of both send methods.
	 */
	private File voiceFile;

	private ImageFetcherBuilder imageCache;

	/**
	 * Whether the current user belongs to the group; refreshed by handler code 13, reloadGroup and
	 * resolveSource, and it decides between NotInDiscuss and Chat for job-related groups.
	 */
	private boolean isDiscussJoined;

	// ---- members the merged parts call under these names

	private boolean isLoading;
	/** Quality flag of the pictures sent from this screen (0: compressed). */
	private int sendMode;
	/** The picture taken with the camera (request 3) or chosen from the gallery. */
	private String picturePath;
	/** Unread messages of the other chats, shown in the title. */
	private long totalUnread;
	/**
	 * Loader for member avatars, taken from getImageCache in ChatDataLoader.onCreate and fetched
	 * again in refreshGroupAvatars if still null.
	 */
	private ImageWorker avatarLoader;

	/**
	 * The callbacks of this screen take the whole result in onResult: success fills data and
	 * dataList, failure the error flags and code.
	 */
	private abstract static class ResultHandler extends ResultCallback<Object> {

		/**
		 * A subclass gets one CallbackResult for both outcomes, so it must test isError before
		 * reading data or dataList.
		 */
		public abstract <T> void onResult(ResultCallback.CallbackResult<T> result);

		@Override
		public void onSuccess(Object data, List<Object> dataList) {
			ResultCallback.CallbackResult<Object> result = new ResultCallback.CallbackResult<Object>();
			result.data = data;
			result.dataList = dataList;
			onResult(result);
		}

		@Override
		public void onError(int code) {
			ResultCallback.CallbackResult<Object> result = new ResultCallback.CallbackResult<Object>();
			// On this path only isError and errorCode are filled; data and dataList stay unset.
			result.isError = true;
			result.errorCode = code;
			onResult(result);
		}
	}

	/**
	 * Null, empty and whitespace-only text all count as blank, so "  \n" is blank while " a " is
	 * not.
	 */
	private static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	/** Drops the action of the title's second action button before it gets a new one. */
	private void clearActionState() {
		actionButton2.setOnClickListener(null);
	}

	private void setEditBarVisible(boolean visible) {
		editBar.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	private void refreshUnread() {
		// totalUnread is a long summed in onLoadFinished; it is narrowed to int for the badge.
		setUnreadBadge((int) totalUnread);
	}

	/**
	 * A new intent replaces the current one unless it comes from this chat screen itself, such as
	 * a detail page opened from here returning to it.
	 */
	private boolean isSourceAccepted(String fromActivity) {
		// Only the exact TAG string is rejected; a missing from_activity extra (null) is accepted.
		return !TAG.equals(fromActivity);
	}

	/** The picture at path, scaled down to about 1280 pixels and encoded as JPEG; null if unreadable. */
	private static byte[] readScaledPicture(String path) {
		// getSmallBitmap is asked for 1280 by 1280; the bitmap is then re-encoded as JPEG at
		// quality 85 and recycled, so only the encoded bytes are kept.
		Bitmap bitmap = BitmapUtils.getSmallBitmap(path, 1280, 1280);
		if (bitmap == null) {
			return null;
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	/** Takes a picture with the camera into picturePath; the result comes back as request 3. */
	private void openCamera() {
		// The external cache directory is preferred and the internal cache used when it is
		// unavailable; the millisecond time in the name gives each shot its own file.
		File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
		File file = new File(dir, "camera_" + System.currentTimeMillis() + ".jpg");
		// picturePath is set before launching because the camera writes into the given file and
		// the result carries no path; handleCameraPicture reads it when request 3 returns.
		picturePath = file.getAbsolutePath();
		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(file));
		try {
			startActivityForResult(intent, 3);
		} catch (android.content.ActivityNotFoundException e) {
			// With no app able to take the picture, the path is cleared so a later result cannot
			// read a file that was never written.
			picturePath = null;
			showToastById(R.string.dataloaderror);
		}
	}

	/** An empty chat: the list is hidden and message, if any, is shown. */
	private void showEmptyMessage(String message) {
		setEmpty(true);
		// A blank message shows no toast, so showEmptyMessage("") from the first-page handling
		// only hides the list.
		if (!isBlank(message)) {
			showToast(message);
		}
	}

	/** History paging starts over: more history may be loaded again. */
	private void resetHistoryState() {
		// historyLoading is the guard onScrollStateChanged sets before asking for older history;
		// clearing it allows the next request.
		historyLoading = false;
		setEmpty(false);
	}

	@Override
	public void setEmpty(boolean state) {
		// INVISIBLE keeps the list's space in the layout, so the screen does not reflow when it is
		// shown again.
		listView.setVisibility(state ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void setCallback(MoaChatActivity.ChatMode mode) {
		// Only Edit maps across; every other mode of MoaChatActivity becomes Chat here.
		changeChatMode(mode == MoaChatActivity.ChatMode.Edit ? ChatMode.Edit : ChatMode.Chat);
	}

	@Override
	public MoaChatActivity.ChatMode getCallback() {
		// The reverse mapping: Voice, ChatMenuPop and NotInDiscuss are all reported as Chat.
		return chatMode == ChatMode.Edit ? MoaChatActivity.ChatMode.Edit : MoaChatActivity.ChatMode.Chat;
	}

	@Override
	public ChatContentAdapter<?> getAdapter() {
		return contentAdapter;
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// Loader 0 lists all chats; their unread counts make the title's unread badge.
		if (id == 0) {
			return new MessageTaskLoader(this, 1);
		}
		return null;
	}

	/** -3: the soft keyboard came up, and the list scrolls to the newest message; -2: it went down. */
	@Override
	public void onKeyboardState(int state) {
		if (state == -3) {
			isKeyboardShown = true;
			// scrollToBottom posts the scroll 300 ms later, so the jump to the newest row happens
			// after this callback has returned.
			scrollToBottom();
		} else if (state == -2) {
			isKeyboardShown = false;
		}
	}

	@Override
	public void refreshView() {
		// contentAdapter is null until ChatDataLoader.onCreate builds it, so earlier calls do
		// nothing.
		if (contentAdapter != null) {
			contentAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Set on the list in ChatDataLoader.onStart. Outside Edit mode a touch on the list closes any
	 * open panel, hides the keyboard and sets Chat mode; every ACTION_DOWN also collapses the
	 * details bar. Returning false leaves scrolling and row clicks to the list.
	 */
	private class ChatTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (chatMode != ChatMode.Edit) {
				switchPanel(PanelType.NONE);
				// The field is set directly rather than through changeChatMode, so the bars stay
				// as they are and the list is not redrawn.
				chatMode = ChatMode.Chat;
				ActivityUtils.hideKeyboard(ImChatActivity.this);
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				hideNotifyPanel();
			}
			return false;
		}
	}

	/**
	 * From the extra_from_discuss_list extra; passed to the discussion settings screen and
	 * required by refreshTitle before it loads the details header.
	 */
	private boolean fromDiscussList;
	private LinearLayout bottomBar;
	private TextView discussDetailsText;
	private TextView discussDetailsTextLine2;
	private ImageView arrowImage;
	private RelativeLayout headerLayout;

	/**
	 * Created on first use by loadOlderMessages or loadHistory and reused afterwards.
	 */
	private ChatHistoryLoader chatHistoryLoader;
	/**
	 * Holds the intent's extra_discuss flag and marks a discussion chat: when true, history comes
	 * from the server, the input bar starts hidden, the unread label stays off, back simply
	 * finishes, and a missing group is resolved instead of closing the screen.
	 */
	private boolean historyEnd;
	/**
	 * NOTIFICATION, WORKFLOW or MISSION, from the extra_discuss_type extra or inferred from the
	 * group's relatedInfo keys; resolveSource uses it to choose the id lookup and
	 * updateGroupNotifyType to choose the notify type.
	 */
	private Constants.Discuss.Kind discussKind;
	/**
	 * True when a discussion opened with extra_discuss; onResume skips resumeChat until
	 * resolveSource clears it after loading the members.
	 */
	private boolean hasDiscussName;
	/**
	 * Title from extra_discuss_group_name, shown by refreshTitle while a discussion has no group
	 * yet.
	 */
	private String defaultTitle;
	/**
	 * Id of the related notification, workflow or task, from extra_session_server_id;
	 * resolveSource parses it as a long for NOTIFICATION and MISSION and may replace it with the
	 * processId found in relatedInfo.
	 */
	private String processId;
	/**
	 * Created on first use by the threads that sync discussion messages.
	 */
	private ChatSyncService chatSyncService;

	/**
	 * Whether the intent carried a group entity; a discussion without one has to resolve the group
	 * before its queries can run.
	 */
	private boolean hasGroup;
	/**
	 * Server id of the group, from the entity or found by resolveSource; zero or less means no
	 * group was found.
	 */
	private long groupServerId;
	private ListView listView;
	private LinearLayout editBar;
	private ImageView editBarDelete;

	/**
	 * Bound in initViews to the edit bar's edit_bar_send_mail view; cameraIcon2 below is bound to
	 * edit_bar_notepad.
	 */
	private ImageView cameraIcon;
	private ImageView cameraIcon2;

	/**
	 * The list frame (frame_list); setInputEnabled makes it clickable exactly while input is
	 * disabled.
	 */
	private FrameLayout inputArea;

	/**
	 * Notepad hint dialog built by showNotepadAlert; dispatchTouchEvent removes its view from the
	 * window on the next touch and clears this field.
	 */
	private CommonDialog alertDialog;
	private TextView hintLabel;
	/**
	 * The tap-to-retry label (tv_touch_to_retry); showActionButton and hideActionButton swap its
	 * click action, and refreshTitle reuses it to open the member grid of an IM group.
	 */
	private TextView actionButton2;

	/**
	 * 聊天状态
	 */
	private ChatMode chatMode = ChatMode.Chat;


	/**
	 * For a public account, the first message of the loaded page that came from the account with a
	 * non-zero fromDid, found by queryUserMessages; it is passed into every user message built on
	 * this screen.
	 */
	private IMBaseChatMessage lastMessage;

	/**
	 * 标识当前app是不是重新回到当前页面
	 */
	private boolean isFirstStart = false;

	/**
	 * Limits the automatic sync request in resendAndAddTimeBlocks; the send-status broadcast
	 * clears it again.
	 */
	private boolean isResumed = false;

	/**
	 * The title bar (im_title); expandTouchArea posts its work on it.
	 */
	private RelativeLayout errorLayout;

	private FrameLayout groupChatContainer;
	private LinearLayout chatContainer;

	/**
	 * Picture fetcher given to the adapter; paused in onPause and unpaused in onResume.
	 */
	private ImageFetcher imageLoader;

	private int currentPlayVoiceId;
	/**
	 * Saved list position and child top used by uiHandler code 7 to keep the view still after
	 * older rows are inserted above.
	 */
	private int firstVisiblePosition;
	private int firstVisibleTop;
	private TextView unreadText;

	private ChatEditText inputEditText;

	private ImageView emojiButton;
	private ImageView voiceButton;
	private Button addButton;
	private Button editConfirmButton;
	/**
	 * The title's left button (imgbtn_title_left), which also goes back.
	 */
	private ImageButton actionButton;
	private ImageView notepadTitleButton;
	/**
	 * The title's right button (imgbtn_title_right); refreshTitle gives it a different icon and
	 * action for each chat kind.
	 */
	private ImageView keyboardIcon;
	private ImageView moreIcon;

	private TextView centerTitleText;
	private ChatAvatarHolder avatarHolder;

	/**
	 * One listener serves every bottom-bar and edit-bar button, choosing its action by view id.
	 */
	private ViewOnClickListener clickListener;
	/**
	 * Adapter over messages; both hold the same list object, so adding to messages and calling
	 * notifyDataSetChanged is how the screen updates.
	 */
	private ChatContentAdapter<?> contentAdapter;

	private Group group;
	private Contact contact;
	/**
	 * The rows on screen in order, real messages mixed with ImTimeBlockMessage separators; created
	 * in ChatDataLoader.onCreate.
	 */
	private List<IMBaseChatMessage> messages;

	private KeyboardListenLinearLayout keyboardLayout;

	/**
	 * Both are created once in initViews and added again by showPanel on each show, whereas the
	 * expression fragment is created anew every time.
	 */
	private AttachmentFragment attachmentFragment;
	private VoiceRecordFragment voiceRecordFragment;

	private boolean earpieceMode = false;// 耳机模式

	private Toast earpieceToast;
	private TextView earpieceText;

	/**
	 * The last first-visible row reported to onFirstVisibleChanged.
	 */
	private int firstVisible;
	/**
	 * Draft read in ChatDataLoader.onCreate; ChatDataLoader.onResume writes its text back into the
	 * input.
	 */
	private Draft draft;
	/**
	 * Gson JSON of a contact card waiting to be sent; a TXT send with it set sends the card
	 * instead of the typed text, and every use resets it to empty.
	 */
	private String cardJson;
	/**
	 * Uploader from PictureUploader.getInstance, given its target in initFromIntent and its
	 * progress listener in ChatDataLoader.onStart.
	 */
	private PictureUploader pictureUploader;

	/**
	 * Background looper for database and network work; messages on handler run dispatchMessage
	 * there. Codes: 1 mark read, 2 store a send failure, 3 sync sent messages, 4 query the first
	 * page, 6 reload the entity, 7 older server history, 8 resolveSource, 9 server history, 10
	 * save draft, 11 delete draft, 12 update notify type on join, 13 check membership.
	 */
	private HandlerThread handlerThread;
	private Handler handler;

	/**
	 * Built during construction, so it runs on the main thread and applies background results: 0
	 * send picture, 1 send location, 2 redraw, 3 redraw and scroll, 4 apply the first page, 6 load
	 * members, 7 prepend older history, 8 apply server history.
	 */
	private Handler uiHandler = new ChatMessageHandler();

	/**
	 * Shared DAOs used for marking read; the send-failure paths cast them to the concrete DAO
	 * classes to store the failure.
	 */
	private GroupMessageStore groupMessageStore = GroupMessageDao.INSTANCE;
	private UserMessageStore userMessageStore = UserMessageDao.INSTANCE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		isLoading = false;

		// The layout is set and the status bar padded before super.onCreate is called, so the
		// views already exist when the base class continues.
		setContentView(R.layout.activity_im_chat);
		applyStatusBarPadding();
		initImageCache();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Marks the first start: onStart then builds ChatDataLoader and queues the first loads,
		// and resumeChat skips reloading the group once.
		isFirstStart = true;
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerImReceiver();
		PreferenceStore store = new PreferenceStore(ImChatActivity.this);
		earpieceMode = store.getBoolean(SPKEY_CHAT_EARPIECE);

		super.onCreate(savedInstanceState);

		// Work posted to handler runs on this thread one message at a time in posting order;
		// SQLExceptions are printed so the thread keeps running.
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

	/**
	 * Sets the top_status_bar spacer to the system status bar height when tinting is enabled and
	 * supported and the window is not full screen; otherwise the spacer keeps its layout height.
	 */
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
		// the base's loader too: its onResume and onPause pause and resume it
		super.initImageCache();
		// A fetcher of this screen's own; imageLoader is the one handed to the adapter for message
		// pictures.
		imageCache = new ImageFetcherBuilder(this);
		imageLoader = imageCache.imageFetcher;

	}

	@Override
	public void onWindowFocusChanged(boolean hadFocus) {
		super.onWindowFocusChanged(hadFocus);
		Log.i(TAG, "onWindowFocusChanged hasFocus:" + hadFocus);
		// The recorder fragment re-checks its state when focus returns, but only while it is
		// attached.
		if (voiceRecordFragment != null && voiceRecordFragment.isAdded()) {
			voiceRecordFragment.refreshState();
		}
	}

	/**
	 * Runs on the handler thread. Codes 10 and 11 first save or delete the draft; every message,
	 * those two included, then goes to the user or group handler according to which target is set,
	 * and with neither set pendingRefresh lets one message through to the group handler.
	 */
	public void dispatchMessage(Message msg) throws SQLException {
		if (msg.what == 10) {
			Draft draft = msg.getData().getParcelable("draft");
			if (draft == null) {
				return;
			}
			try {
				// insertOrUpdate returning 0 counts as a failure and is only logged.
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
				// The draft is counted first so that a delete is only tried when one exists; a
				// delete returning 0 is logged.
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
	 * Background half of a one-to-one chat. Every case ends by posting 2 to uiHandler for a
	 * redraw, except 4, which posts its own result, and 10, which has nothing to show.
	 */
	public void handleUserMessage(Message msg) throws SQLException {
		switch (msg.what) {

		// 更新聊天对象读状态
			case 1:
				userMessageStore.markRead(contact.getServerId());
				break;
			case 2:
				// Stores the failed status set by picSendHandle.onSendFailed or the send-status
				// receiver.
				IMUserChatMessage sendFailedMessage = msg.getData().getParcelable("chatmessage");
				((UserMessageDao) userMessageStore).updateSendFailed(sendFailedMessage);
				break;

			case 3:

				IMBaseChatMessage baseMessage = msg.getData().getParcelable("chatmessage");
				long serverId = 0;
				// Without a message the sync starts from column1 of the chat sync status, or 0
				// when there is no status row; otherwise from the message's server id.
				if (baseMessage == null) {
					SyncTableStatus status = new ChatSyncService().getStatus();
					serverId = status == null ? 0 : status.column1;

				} else {
					serverId = baseMessage.msgServerId;
				}

				new SyncImSender().syncSentMessages(serverId);
				break;
			case 4:

				// queryMessagesPage(0) loads the first page of 20 with time blocks; uiHandler code
				// 4 then appends only the rows not already shown.
				ArrayList<IMBaseChatMessage> total = (ArrayList<IMBaseChatMessage>) chatPresenter.queryMessagesPage(0);

				Message updateMessage = uiHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putParcelableArrayList("messages", total);
				updateMessage.setData(data);
				updateMessage.what = 4;
				uiHandler.sendMessage(updateMessage);

				return;
			case 6:
				if (contact != null && contact.getServerId() > 0) {
					// The contact is reloaded from the database so later sends use the stored
					// data; a null result keeps the current object.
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
	 * Background half of a group chat; callUiUpdate decides whether a redraw (uiHandler 2)
	 * follows. Cases 4, 7 and 9 send their own result messages to uiHandler instead.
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

				// A discussion skips the redraw after marking read.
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

					// The same fallback as the user path, but the sync status is read for this
					// group.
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
				ArrayList<IMBaseChatMessage> totalMsgs = (ArrayList<IMBaseChatMessage>) chatPresenter.queryMessagesPage(0);

				Message updateMessage = uiHandler.obtainMessage();
				updateMessage.what = 4;
				Bundle data = new Bundle();
				data.putParcelableArrayList("messages", totalMsgs);
				updateMessage.setData(data);
				uiHandler.sendMessage(updateMessage);

				return;
			// With a positive server id the group is re-read by its local id and the case breaks;
			// otherwise control falls into default, which only asks for a redraw.
			case 6:
				Log.i(TAG, "MSG_HANDLE_QUERY_ENTITY");
				if (group != null && group.getServerId() > 0) {
					Group result = new GroupDao().queryById(group.getId());
					if (result != null) {
						group = result;
					}
					callUiUpdate = true;
					break;
				}
			default:
				callUiUpdate = true;
				break;
			case 7:

				// Only job-related groups fetch older messages from the server; other groups get
				// an empty list and nothing is sent to uiHandler.
				ArrayList<IMBaseChatMessage> tempMessages = null;
				if (group.type == GroupType.JOB_RELATED) {
					tempMessages = (ArrayList<IMBaseChatMessage>) chatPresenter.loadOlderMessages();
				}

				if (tempMessages == null) {
					tempMessages = new ArrayList<IMBaseChatMessage>();
				}

				if (tempMessages != null && tempMessages.size() > 0) {
					int currentMsgNum = 0;

					for (IMBaseChatMessage message : messages) {
						if (message instanceof IMGroupChatMessage) {
							currentMsgNum++;
						}
					}

					// The page is re-read locally with the count of group messages already shown,
					// time blocks left out; with 25 messages and 4 blocks listed it passes 25.
					tempMessages = (ArrayList<IMBaseChatMessage>) chatPresenter.queryMessagesPage(currentMsgNum);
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
				// Runs resolveSource on this background thread, since its lookups return their
				// results directly.
				resolveSource(discussKind, processId);
				break;
			case 9:

				final ArrayList<IMBaseChatMessage> results = new ArrayList<IMBaseChatMessage>();

				// Server history for a discussion. On success the local first page is read again
				// and sent to uiHandler 8 as the new list; on failure arg1 is -1 so uiHandler 8
				// can offer a retry on an empty screen. A GROUP_DELETED error also sets input to
				// what ErrorHandler.handleError returns and deletes the group's local messages.
				chatPresenter.loadHistory(new ResultHandler() {

					@Override
					public <T> void onResult(ResultCallback.CallbackResult<T> result) {
						if (isFinishing()) {
							return;
						}

						Message updateMessage = uiHandler.obtainMessage();

						if (!result.isError) {

							if ((ArrayList<IMBaseChatMessage>) result.data == null) {
								new ArrayList<IMBaseChatMessage>();
							}

							ArrayList<IMBaseChatMessage> currentList = (ArrayList<IMBaseChatMessage>) chatPresenter.queryMessagesPage(0);

							results.addAll(currentList);
						} else {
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

							updateMessage.arg1 = -1;
						}

						// Marks read after either outcome; a chat opened with a group entity also
						// runs resolveSource again through code 8.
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
				// Membership comes from the local member table; refreshTitle and switchChatMode
				// read isDiscussJoined afterwards.
				isDiscussJoined = dao.isMember(MoaApplication.getInstance2().getCurrentUserId(), this.group.getServerId());
				break;

		}

		if (callUiUpdate) {
			uiHandler.sendEmptyMessage(2);

		}

	}

	/**
	 * When the screen was opened from a push with push_type "im", finishing also starts the main
	 * screen with dumpTo set to "im". Each path calls super.finish exactly once.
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

	/**
	 * The first start builds ChatDataLoader and queues the first loads: a discussion with a group
	 * queries and marks read, one without clears the title and resolves its source, and a normal
	 * chat with a valid target queries page one. Later starts reload the presenter instead.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		Log.i(TAG, "onstart call");

		if (listView != null) {
			listView.requestFocus();
		}

		if (isFirstStart) {
			chatPresenter = new ChatDataLoader(this);
			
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
				if (contact != null && contact.getServerId() > 0 || group != null && group.getServerId() > 0) {
					handler.sendEmptyMessage(4);
					Log.i(TAG, "onstart call send empty message: " + " contact:" + contact + " group:" + group);
				}
			}
		} else {
			chatPresenter.reload();

			// The list moves only when the last visible row is messages.size() - 2; with 30 rows
			// and row 28 last visible the selection goes to position 30.
			if (listView.getLastVisiblePosition() == (messages.size() - 2)) {
				listView.setSelection(messages.size());
			}
		}
	}

	/**
	 * Publishes the open chat, its type and server id, as AppConfig.chatSource while the screen is
	 * started; onStop clears it. Without a target the source keeps its default values.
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

		// Text typed but not sent is kept in pendingText; ChatDataLoader.onResume puts it back
		// ahead of the draft text when a draft exists.
		if (inputEditText != null && inputEditText.length() > 0) {
			pendingText = inputEditText.getText().toString();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();

		// With a discuss name set, resumeChat is skipped, but the image loader is still unpaused
		// and isFirstStart is cleared so the next start counts as a return.
		if (!hasDiscussName) {
			resumeChat();
		} else {
			imageLoader.setPaused(false);
			isFirstStart = false;
		}

	}

	/**
	 * Returns after the first start reload the group from the database; the first resume only
	 * clears isFirstStart. The chat source is published each time.
	 */
	private void resumeChat() {
		imageLoader.setPaused(false);
		if (!isFirstStart) {
			reloadGroup();
		} else {
			isFirstStart = false;
		}

		updateChatSource();

		// The mode is only reset when a group is set, so a one-to-one chat keeps its current mode.
		if (group != null) {
			if (chatType == ChatTargetType.GROUP && group.type == GroupType.JOB_RELATED && !isDiscussJoined) {

			}

			if (chatMode != ChatMode.Chat) {
				changeChatMode(ChatMode.Chat);
			}
		}
	}

	private String pendingText = "";
	/**
	 * Created on the first onStart and null before it, which is why several callers check it.
	 */
	private ChatDataLoader chatPresenter;

	@Override
	protected void onPause() {
		super.onPause();
		// Picture loading pauses while the screen is hidden; onResume unpauses it.
		imageLoader.setPaused(true);

		ActivityUtils.hideKeyboard(ImChatActivity.this);
	}

	/**
	 * Re-reads the group by local id, recomputes membership and then refreshes the title on the UI
	 * thread. A group missing from the database leaves group null and isDiscussJoined false.
	 */
	private void reloadGroup() {
		if (group != null) {
			try {
				GroupMemberDao dao = new GroupMemberDao();
				GroupDao groupDao = new GroupDao();
				group = groupDao.queryById(group.getId());
				isDiscussJoined = group != null && dao.isMember(MoaApplication.getInstance2().getCurrentUserId(), group.getServerId());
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
	 * Speaker mode sets MODE_NORMAL and the music stream; earpiece mode uses the voice-call stream
	 * with MODE_IN_CALL before Lollipop and MODE_IN_COMMUNICATION from Lollipop on. Only earpiece
	 * mode shows the reminder toast.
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

	/**
	 * Adds or removes a 19 dp earpiece icon to the right of the title, saves the choice under
	 * SPKEY_CHAT_EARPIECE and shows the toast for the new state.
	 */
	@Override
	public void setEarpieceMode(boolean on) {
		Drawable rightDrawable = getResources().getDrawable(R.drawable.ear_model);
		rightDrawable.setBounds(0, 0, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics()),
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources().getDisplayMetrics()));
		centerTitleText.setCompoundDrawables(null, null, on ? rightDrawable : null, null);
		centerTitleText.setCompoundDrawablePadding(5);

		PreferenceStore store = new PreferenceStore(ImChatActivity.this);
		store.putBoolean(SPKEY_CHAT_EARPIECE, on);

		earpieceMode = on;
		showEarpieceToast(earpieceMode);
	}

	/**
	 * Visibilities of avatarHolder, notepadTitleButton, keyboardIcon and actionButton, in that
	 * order, saved by saveViewVisibility for restoreViewVisibility.
	 */
	int[] screenLocation = new int[4];

	/**
	 * Called when Edit mode starts: records the four title views' visibility, then makes the
	 * visible ones INVISIBLE while GONE views stay gone.
	 */
	public void saveViewVisibility() {
		screenLocation[0] = avatarHolder.getVisibility();
		screenLocation[1] = notepadTitleButton.getVisibility();
		screenLocation[2] = keyboardIcon.getVisibility();
		screenLocation[3] = actionButton.getVisibility();
		avatarHolder.setVisibility(View.INVISIBLE);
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
	 * Puts back what saveViewVisibility recorded; if it never ran, all four receive 0, which is
	 * View.VISIBLE.
	 */
	public void restoreViewVisibility() {

		avatarHolder.setVisibility(screenLocation[0]);
		notepadTitleButton.setVisibility(screenLocation[1]);
		keyboardIcon.setVisibility(screenLocation[2]);
		actionButton.setVisibility(screenLocation[3]);

	}

	/**
	 * Builds a custom toast 49 dp below the top of the screen: a grey bar twice the screen width
	 * holding the earpiece or speaker icon and its message. A new toast and TextView are made on
	 * every call.
	 */
	public void showEarpieceToast(boolean earpieceOn) {
		Drawable drawable = getResources().getDrawable(earpieceOn ? R.drawable.ear_model : R.drawable.im_model_speaker);

		earpieceToast = new Toast(this);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, metrics);

		earpieceToast.setGravity(Gravity.TOP, 0, height);

		earpieceText = new TextView(this);
		earpieceText.setText(earpieceOn ? R.string.ear_model_alert : R.string.no_ear_model_alert);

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
	 * Callable from background threads since the work is posted to the UI thread: the old click
	 * action is dropped, then the label is shown with the new one.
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

	/**
	 * Also posted to the UI thread; the label is hidden and its click action removed.
	 */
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

	/**
	 * Picks NotInDiscuss for non-members and Chat for members on the UI thread; reset is passed on
	 * as switchStatus's notify flag.
	 */
	private void switchChatMode(final boolean reset) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isDiscussJoined) {
					switchStatus(ChatMode.NotInDiscuss, reset);
				} else {
					switchStatus(ChatMode.Chat, reset);
				}
			}
		});
	}


	// ---- merged from ImChatActivity.2.java: F ImChatActivity draftText
    private String draftText;

	// ---- merged from ImChatActivity.2.java: F ImChatActivity receiver
    private ImChatReceiver receiver;

	// ---- merged from ImChatActivity.2.java: F ImChatActivity expressionFragment
    // 表情面板相关
    private ChatExpressionFragment expressionFragment;

	// ---- merged from ImChatActivity.2.java: F ImChatActivity panelType
    private PanelType panelType = PanelType.NONE;

	// ---- merged from ImChatActivity.2.java: M ImChatActivity resolveSource(Constants.Discuss.Kind,String)
    private boolean resolveSource(Constants.Discuss.Kind discussKind, String processId) {
        // Finds the group of a discussion opened without one and then loads it. While no group is
        // set and no lookup has succeeded, the id comes from NotifyMessageLookup,
        // WorkflowGroupBinder or TaskGroupLookup according to discussKind; an id of zero or less
        // shows the retry label, whose click runs this method again on a new thread. Returns true
        // only after the member-loading path below completes.
        if (!isRefreshing && group == null) {
            // isSending marks a lookup in progress; fetch and member-load failures show the retry
            // label only while it is set, and a completed member load clears it.
            isSending = true;
            if (discussKind == Constants.Discuss.Kind.NOTIFICATION) {
                // notify messages
                long cmsgId = Long.parseLong(processId);
                NotifyMessageLookup cli = new NotifyMessageLookup();
                groupServerId = cli.queryGroupServerId(cmsgId, true);
                if (groupServerId <= 0) {
                    // 通过服务器新接口，还是没有拿到群id
                    showActionButton(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hideActionButton();
                            showProgressMessage("");
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    resolveSource(ImChatActivity.this.discussKind, ImChatActivity.this.processId);
                                }
                            }).start();
                        }
                    });
                    return false;
                } else {
                    // isRefreshing stops later calls from looking the id up again once one lookup
                    // has found it.
                    isRefreshing = true;
                }
            } else if (discussKind == Constants.Discuss.Kind.WORKFLOW) {
                // 根据工作流实例id获取群id
                WorkflowGroupBinder wkli = new WorkflowGroupBinder();
                groupServerId = wkli.fetchDiscussGroupId(processId, "");
                if (groupServerId <= 0) {
                    // 通过服务器新接口，还是没有拿到群id
                    showActionButton(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hideActionButton();
                            showProgressMessage("");
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    resolveSource(ImChatActivity.this.discussKind, ImChatActivity.this.processId);
                                }
                            }).start();
                        }
                    });
                    handler.sendEmptyMessage(4);
                    return false;
                } else {
                    isRefreshing = true;
                }
            } else if (discussKind == Constants.Discuss.Kind.MISSION) {
                // task
                groupServerId = TaskGroupLookup.queryGroupServerId(Long.parseLong(processId));
                if (groupServerId <= 0) {
                    // 通过服务器新接口，还是没有拿到群信息
                    showActionButton(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            hideActionButton();
                            showProgressMessage("");
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    resolveSource(ImChatActivity.this.discussKind, ImChatActivity.this.processId);
                                }
                            }).start();
                        }
                    });
                    return false;
                } else {
                    isRefreshing = true;
                }
            }
        }
        // The fetch runs only while isQuerying is false and an id is known.
        if (!isQuerying && groupServerId > 0) {
            final Group currentGroup = new Group();
            currentGroup.serverId = groupServerId;
            new GroupService().fetchGroup(currentGroup, new ResultHandler() {
                @Override
                public <T> void onResult(ResultCallback.CallbackResult<T> result) {
                    if (isFinishing() || isActivityDestroyed())
                        return;
                    if (!result.isError) {
                        // hasGroup false means the chat began without a group entity, so messages
                        // are marked read now that one is known.
                        if (!hasGroup) {
                            handler.sendEmptyMessage(1);
                        }

                        if (result.data == null) {
                            dismissLoadingSafely();
                            showActionButton(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    hideActionButton();
                                    showProgressMessage("");
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            resolveSource(ImChatActivity.this.discussKind, ImChatActivity.this.processId);
                                        }
                                    }).start();
                                }
                            });
                        } else {
                            // The fetched group becomes the chat target, and isQuerying enables
                            // the member-loading step below.
                            group = (Group) result.data;
                            isQuerying = true;
                            if (ImChatActivity.this.discussKind != null
                                    && ImChatActivity.this.discussKind == Constants.Discuss.Kind.WORKFLOW) {
                                // For workflow discussions the processId inside relatedInfo
                                // replaces the one from the intent, and the group is then bound to
                                // that workflow; JSON errors are printed and the intent's id is
                                // kept.
                                if (group.relatedInfo != null) {
                                    try {
                                        JSONObject jsonObject = new JSONObject(group.relatedInfo);
                                        String tmpProcessId = jsonObject.getString("processId");
                                        if (tmpProcessId != null) {
                                            ImChatActivity.this.processId = tmpProcessId;
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (ImChatActivity.this.processId != null) {
                                    new WorkflowGroupBinder().bindGroupToWorkflow(ImChatActivity.this.processId,
                                            groupServerId);
                                }
                            }
                        }
                    } else {
                        if (isSending) {
                            // 需要说明此次没能获取到群,选择是否要重试
                            showActionButton(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    hideActionButton();
                                    showProgressMessage("");
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            resolveSource(ImChatActivity.this.discussKind, ImChatActivity.this.processId);
                                        }
                                    }).start();
                                }
                            });
                        }
                    }
                }
            });
            // isQuerying is read right after fetchGroup returns, so this step runs only when the
            // callback had already set it by then.
            if (isQuerying) {
                // hasMore ensures members are loaded once; loadMembers returning -1 while a lookup
                // is active offers a retry and stops here.
                if (!hasMore) {
                    final ContactListLoader loader = new ContactListLoader();
                    if (loader.loadMembers(group.serverId) == -1 && isSending) {
                        // 需要说明此次没能获取到群,选择是否要重试
                        showActionButton(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                hideActionButton();
                                showProgressMessage("");
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        resolveSource(ImChatActivity.this.discussKind, ImChatActivity.this.processId);
                                    }
                                }).start();
                            }
                        });
                        return false;
                    }
                    try {
                        // Membership here is read through ContactDao, while code 13 and
                        // reloadGroup use GroupMemberDao.
                        isDiscussJoined = new ContactDao().isMember(MoaApplication.getInstance2().getCurrentUserId(),
                                group.getServerId());
                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatPresenter.reload();
                        }
                    });
                    // Clearing hasDiscussName lets onResume run resumeChat again; setting hasMore
                    // blocks a second member load.
                    hasDiscussName = false;
                    hasMore = true;
                    isSending = false;
                }
                dismissLoadingSafely();
                // A chat that began without a group queries its first page now.
                if (!hasGroup) {
                    handler.sendEmptyMessage(4);
                }
                return true;
            }
        } else {
            // Reached when no id is known or a group was already fetched; only the retry label is
            // offered.
            showActionButton(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideActionButton();
                    showProgressMessage("");
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            resolveSource(ImChatActivity.this.discussKind, ImChatActivity.this.processId);
                        }
                    }).start();
                }
            });
        }
        return false;
    }

	// ---- merged from ImChatActivity.2.java: M ImChatActivity showPanel(PanelType,boolean)
    /**
     * 将要展示的fragment添加到容器中
     */
    public void showPanel(PanelType panelType, boolean animate) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (animate) {
            ft.setCustomAnimations(R.anim.attach_bottom_in, R.anim.attach_bottom_out);
        }

        switch (panelType) {
        case EXPRESSION:
            // A new expression fragment is made on every show, while the attachment and voice
            // fragments are reused from initViews.
            expressionFragment = new ChatExpressionFragment();
            ft.add(R.id.send_expression_attachment_container, expressionFragment);
            break;
        case ATTACHMENT:
            ft.add(R.id.send_expression_attachment_container, attachmentFragment);
            break;
        case VOICERECORD:
            ft.add(R.id.send_expression_attachment_container, voiceRecordFragment);
            break;
        default:
            break;
        }
        AndroidUtils.commitTransaction(ft);
    }

	// ---- merged from ImChatActivity.2.java: M ImChatActivity hidePanel(PanelType,boolean)
    /**
     * 将展示的fragment从容器中移除
     */
    public void hidePanel(PanelType type, boolean animate) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (animate) {
            ft.setCustomAnimations(R.anim.attach_bottom_in, R.anim.attach_bottom_out);
        }
        switch (type) {
        case EXPRESSION:
            // Removes the fragment held in the field for that type, so expressionFragment must
            // still be the one showPanel added.
            ft.remove(expressionFragment);
            break;
        case ATTACHMENT:
            ft.remove(attachmentFragment);
            break;
        case VOICERECORD:
            ft.remove(voiceRecordFragment);
            break;
        default:
            Log.i(TAG, "detach a invalid fragment case !");
            break;
        }
        AndroidUtils.commitTransaction(ft);
    }

	// ---- merged from ImChatActivity.2.java: M ImChatActivity switchPanel(PanelType)
    /**
     * 表情栏控制动作
     */
    private void switchPanel(final PanelType type) {
        // The emoji button shows its pressed image only while EXPRESSION is the requested panel.
        if (type != PanelType.EXPRESSION) {
            emojiButton.setImageResource(R.drawable.selector_chat_express);
        } else {
            emojiButton.setImageResource(R.drawable.android_emotion_press);
        }

        // Asking for the open panel closes it, asking for another swaps them with animation, and
        // from NONE the panel appears without animation and the list scrolls down; the keyboard is
        // hidden in all three cases.
        switch (type) {
        case EXPRESSION:
        case ATTACHMENT:
        case VOICERECORD:
            ActivityUtils.hideKeyboard(ImChatActivity.this);
            if (panelType == PanelType.NONE) {
                showPanel(type, false);
                panelType = type;
                scrollToBottom();
            } else {
                if (panelType != type) {
                    hidePanel(panelType, true);
                    showPanel(type, true);
                    panelType = type;
                } else {
                    hidePanel(type, false);
                    panelType = PanelType.NONE;
                    emojiButton.setImageResource(R.drawable.selector_chat_express);
                }
            }
            break;
        // NONE closes whatever is open and does nothing when nothing is.
        case NONE:
            if (panelType != PanelType.NONE) {
                hidePanel(panelType, false);
                panelType = PanelType.NONE;
            }
        default:
            break;
        }
    }

	// ---- merged from ImChatActivity.2.java: M ImChatActivity onTouchEvent(MotionEvent)
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

	// ---- merged from ImChatActivity.2.java: M ImChatActivity isUserChatReady()
    /**
     * 判断 单聊入口是否可用
     */
    public boolean isUserChatReady() {
        // Needs both a logged-in current contact and a chat contact; the user send methods show
        // msg_send_error otherwise.
        return MoaApplication.getInstance2().getCurrentContact() != null && contact != null;
    }

	// ---- merged from ImChatActivity.2.java: M ImChatActivity isGroupChatReady()
    /**
     * 判断 讨论组入口是否可用
     */
    public boolean isGroupChatReady() {
        return MoaApplication.getInstance2().getCurrentContact() != null && group != null;
    }

    /**
     * 按当前会话类型发送内容：私聊走sendUserContent，群聊走sendGroupContent
     */
    public void sendChatContent(IMContentType contentType) {
        // Only GROUP goes to sendGroupContent; USER and an unset chatType both use
        // sendUserContent.
        if (chatType == ChatTargetType.GROUP) {
            sendGroupContent(contentType);
        } else {
            sendUserContent(contentType);
        }
    }

	// ---- merged from ImChatActivity.2.java: M ImChatActivity sendUserContent(IMContentType)
    public void sendUserContent(final IMContentType contentType) {
        // Builds the message for the content type, appends it locally behind a time block, clears
        // the input, scrolls and then hands it to MessageSender; pictures take the upload path
        // with picSendHandle and other types report through SendResultCallback(0). A null request,
        // from an unknown type or an OutOfMemoryError, shows msg_send_error.
        if (!isUserChatReady()) {
            Toast.makeText(this, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
            return;
        }

        UserChatRequest result = null;
        switch (contentType) {
        case TXT:
            // A pending card is sent in place of the typed text and then cleared, so a TXT send
            // with cardJson set sends the card JSON.
            if (isBlank(cardJson)) {
                result = ChatMessageFactory.createUserMessage(inputEditText.getText().toString(), contact, contentType,
                        lastMessage);
            } else {
                result = ChatMessageFactory.createUserMessage(cardJson, contact, contentType, lastMessage);
                cardJson = "";
            }
            break;
        case PICTURE:
            try {
                result = ChatMessageFactory.createUserMessage(rightBitmap, leftBitmap, contact, sendMode, lastMessage);
            } catch (OutOfMemoryError error) {
                // 内存不足，发送失败
                System.gc();
                Toast.makeText(this, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
            }
            break;
        case LOCATION:
            result = ChatMessageFactory.createUserMessage(draftText, contact, contentType, lastMessage);
            break;
        case VOICE:
            // The duration is divided by 1000 before building the message, so 4500 becomes 4.
            result = ChatMessageFactory.createUserMessage(voiceFile, contact, voiceDuration / 1000, lastMessage);
            break;
        case CT_USER_CARD:
            result = ChatMessageFactory.createUserMessage(cardJson, contact, contentType, lastMessage);
            cardJson = "";
            break;
        default:
            Log.e("ImChatActivity", "input a invalid message type");
            break;
        }
        if (result != null) {
            UserChatRequest temp = (UserChatRequest) result;
            // The time block is added before the message so that it sits above it in the list.
            addTimeBlock(temp.message);
            messages.add(temp.message);
            contentAdapter.notifyDataSetChanged();
            // Emptying the input also fires the TextWatcher from ChatDataLoader.onStart, which
            // swaps the send button back to the voice button.
            inputEditText.setText("");
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // smoothScrollToPositionFromTop is only called above Honeycomb; older versions
                    // jump with setSelection.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        listView.smoothScrollToPositionFromTop(contentAdapter.getCount(), 0);
                    } else {
                        listView.setSelection(contentAdapter.getCount());
                    }
                }
            });
            if (contentType == IMContentType.PICTURE) {
                new MessageSender().sendUserPicture(temp, true, new picSendHandle());
            } else {
                new MessageSender().sendUserMessage(temp, new SendResultCallback(0));
            }
        } else {
            Toast.makeText(this, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
        }
    }

	// ---- merged from ImChatActivity.2.java: M ImChatActivity sendPicture(Bitmap,Bitmap)
    public void sendPicture(Bitmap rightBitmap, Bitmap leftBitmap) {
        // Sends gallery pictures from the multi-select picker (request 10023). The request is
        // built from the two bitmaps passed in, after which both are recycled here, so callers
        // must not use them again.
        if (!isUserChatReady()) {
            Toast.makeText(this, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
            return;
        }
        UserChatRequest result = null;
        try {
            result = ChatMessageFactory.createUserMessage(rightBitmap, leftBitmap, contact, sendMode, lastMessage);
            if (!rightBitmap.isRecycled()) {
                rightBitmap.recycle();
            }
            if (!leftBitmap.isRecycled()) {
                leftBitmap.recycle();
            }
            System.gc();
        } catch (OutOfMemoryError error) {
            // 内存不足，发送失败
            System.gc();
            showToastById(R.string.msg_send_error);
        }

        if (result != null) {
            UserChatRequest temp = (UserChatRequest) result;
            addTimeBlock(temp.message);
            messages.add(temp.message);
            contentAdapter.notifyDataSetChanged();
            inputEditText.setText("");
            listView.post(new Runnable() {
                @Override
                public void run() {
                    // Unlike the text path, this jumps straight to the last row without smooth
                    // scrolling.
                    listView.setSelection(contentAdapter.getCount() - 1);
                }
            });
            new MessageSender().sendUserPicture(temp, true, new picSendHandle());
        } else {
            Toast.makeText(this, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
        }
    }

	// ---- merged from ImChatActivity.2.java: M ImChatActivity sendGroupPicture(Bitmap,Bitmap)
    public void sendGroupPicture(Bitmap rightBitmap, Bitmap leftBitmap) {
        if (!isGroupChatReady()) {
            Toast.makeText(this, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
            return;
        }

        GroupChatRequest result = null;
        try {
            result = ChatMessageFactory.createGroupMessage(rightBitmap, leftBitmap, group, sendMode);
            if (!rightBitmap.isRecycled()) {
                rightBitmap.recycle();
            }
            if (!leftBitmap.isRecycled()) {
                leftBitmap.recycle();
            }
            System.gc();
        } catch (OutOfMemoryError error) {
            // 内存不足，发送失败
            System.gc();
            showToastById(R.string.msg_send_error);
        }

        if (result != null) {
            GroupChatRequest temp = (GroupChatRequest) result;
            inputEditText.setText("");
            IMGroupChatMessage msg = temp.message;
            addTimeBlock(msg);
            messages.add(msg);
            contentAdapter.notifyDataSetChanged();
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(contentAdapter.getCount() - 1);
                }
            });
            new MessageSender().sendGroupPicture(temp, true, new picSendHandle());
        } else {
            showToastById(R.string.msg_send_error);
            System.gc();
        }
    }

	// ---- merged from ImChatActivity.2.java: M ImChatActivity sendGroupContent(IMContentType)
    public void sendGroupContent(final IMContentType contentType) {
        // Group counterpart of sendUserContent: no lastMessage is passed, and non-picture messages
        // report through SendResultCallback(1).
        if (!isGroupChatReady()) {
            Toast.makeText(this, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
            return;
        }

        GroupChatRequest result = null;
        switch (contentType) {
        case TXT:
            if (isBlank(cardJson)) {
                result = ChatMessageFactory.createGroupMessage(inputEditText.getText().toString(), group, contentType);
            } else {
                result = ChatMessageFactory.createGroupMessage(cardJson, group, contentType);
                cardJson = "";
            }
            break;
        case PICTURE:
            try {
                result = ChatMessageFactory.createGroupMessage(rightBitmap, leftBitmap, group, sendMode);
            } catch (OutOfMemoryError error) {
                // 内存不足，发送失败
                System.gc();
                showToastById(R.string.msg_send_error);
            }
            break;
        case LOCATION:
            result = ChatMessageFactory.createGroupMessage(draftText, group, IMContentType.LOCATION);
            break;
        case VOICE:
            result = ChatMessageFactory.createGroupMessage(voiceFile, group, voiceDuration / 1000);
            break;
        case CT_USER_CARD:
            result = ChatMessageFactory.createGroupMessage(cardJson, group, contentType);
            cardJson = "";
            break;
        default:
            Log.e("ImChatActivity", "input a invalid message type");
            break;
        }
        if (result != null) {
            GroupChatRequest temp = (GroupChatRequest) result;
            inputEditText.setText("");
            IMGroupChatMessage msg = temp.message;
            addTimeBlock(msg);
            messages.add(msg);
            contentAdapter.notifyDataSetChanged();
            listView.post(new Runnable() {
                @Override
                public void run() {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                        listView.smoothScrollToPositionFromTop(contentAdapter.getCount(), 0);
                    } else {
                        listView.setSelection(contentAdapter.getCount());
                    }
                }
            });
            if (contentType == IMContentType.PICTURE) {
                new MessageSender().sendGroupPicture(temp, true, new picSendHandle());
            } else {
                new MessageSender().sendGroupMessage(temp, true, new SendResultCallback(1));
            }
        } else {
            Toast.makeText(this, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
            System.gc();
        }
    }

	// ---- merged from ImChatActivity.2.java: M ImChatActivity addTimeBlock(IMBaseChatMessage)
    public void addTimeBlock(IMBaseChatMessage msg) {
        // Walks back from the end to the nearest time block. With none, or an empty list, a block
        // at the message's time is added; otherwise a new block is added only when the message is
        // more than 300000 ms after that block, so 301000 ms later gets one and 299000 ms does
        // not. Adjacent blocks are then collapsed.
        if (messages.size() > 0) {
            IMBaseChatMessage lastMsg = null;
            ImTimeBlockMessage lastTimeBlock = null;
            for (int i = messages.size() - 1; i >= 0; i--) {
                lastMsg = messages.get(i);
                if (lastMsg instanceof ImTimeBlockMessage) {
                    lastTimeBlock = (ImTimeBlockMessage) lastMsg;
                    Log.i(TAG, "near time block:" + lastTimeBlock.blockTime);
                    break;
                }
            }
            if (lastTimeBlock == null) {
                lastTimeBlock = new ImTimeBlockMessage();
                lastTimeBlock.blockTime = msg.getCreatedTime();
                messages.add(lastTimeBlock);
            } else {
                long lastMsgTime = lastTimeBlock.blockTime;
                if (msg.getCreatedTime() - lastMsgTime > 5 * 60 * 1000) {
                    // 5min 添加一条 时间消息
                    lastTimeBlock = new ImTimeBlockMessage();
                    lastTimeBlock.blockTime = msg.getCreatedTime();
                    messages.add(lastTimeBlock);
                }
                removeDuplicateTimeBlocks();
            }
        } else {
            ImTimeBlockMessage lastTimeBlock = new ImTimeBlockMessage();
            lastTimeBlock.blockTime = msg.getCreatedTime();
            messages.add(lastTimeBlock);
        }
    }

	// ---- merged from ImChatActivity.2.java: M ImChatActivity removeDuplicateTimeBlocks()
    public void removeDuplicateTimeBlocks() {
        // For each pair of neighbouring time blocks the earlier one is collected and removed, so
        // in a run of blocks only the last survives.
        List<IMBaseChatMessage> removedList = new ArrayList<IMBaseChatMessage>();
        for (int i = 0; i < messages.size(); i++) {
            if (i != 0) {
                IMBaseChatMessage pre = messages.get(i - 1);
                IMBaseChatMessage cur = messages.get(i);
                if (pre instanceof ImTimeBlockMessage && cur instanceof ImTimeBlockMessage) {
                    removedList.add(pre);
                }
            }
        }
        messages.removeAll(removedList);
    }

	// ---- merged from ImChatActivity.3.java: F ImChatActivity historyLoading
    private boolean historyLoading;

	// ---- merged from ImChatActivity.3.java: F ImChatActivity pageSize
    int pageSize = 2;

	// ---- merged from ImChatActivity.3.java: M ImChatActivity onBackPressed()
    @Override
    public void onBackPressed() {
        // The draft is saved before anything else, so every back press stores or deletes it. Back
        // then closes an open panel, or leaves Edit mode (to NotInDiscuss for a non-member of a
        // job-related group), and only otherwise leaves the screen; when opened from the pop
        // window the tab screen is started first.
        saveDraft();
        ActivityUtils.hideKeyboard(this);
        if (panelType != PanelType.NONE) {
            switchPanel(PanelType.NONE);
            return;
        }
        if (chatMode == ChatMode.Edit) {
            if (chatType == ChatTargetType.GROUP && group.type == GroupType.JOB_RELATED) {
                if (!isDiscussJoined) {
                    changeChatMode(ChatMode.NotInDiscuss);
                    return;
                }
            }
            changeChatMode(ChatMode.Chat);
            return;
        }
        if (getIntent().getBooleanExtra("is_from_pop_window", false)) {
            startActivity(new Intent(ImChatActivity.this, MoaFragmentTabActivity.class));
            goBack();
        } else {
            goBack();
        }
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity saveDraft()
    /**
     * 保存草稿
     */
    public void saveDraft() {
        // Text made only of spaces and newlines counts as empty: its draft is deleted through code
        // 11, and any other text is saved through code 10, both on the handler thread.
        if (contact == null && group == null) {
            return;
        }
        Draft draft = new Draft();
        fillDraft(draft);
        if (inputEditText.getText().toString().replaceAll(" ", "").replaceAll("\n", "").length() > 0) {
            draft.content = inputEditText.getText().toString();
            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putParcelable("draft", draft);
            msg.setData(data);
            msg.what = 10;
            handler.sendMessage(msg);
        } else {
            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putParcelable("draft", draft);
            msg.setData(data);
            msg.what = 11;
            handler.sendMessage(msg);
        }
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity fillDraft(Draft)
    public void fillDraft(Draft draft) {
        // Keys the draft by target server id and type: contact chats use Chat_Contact, and groups
        // map IM_GROUP, JOB_RELATED, AUTHENTICATION and CUSTOMER to their draft types; other group
        // types leave draftType unset. ChatDataLoader.getDraft reads with the same mapping.
        if (contact != null) {
            draft.serverId = String.valueOf(contact.serverId);
            draft.draftType = Draft.DraftType.Chat_Contact;
        } else {
            if (group != null) {
                draft.serverId = String.valueOf(group.getServerId());
                if (group.type != null) {
                    switch (group.type) {
                        case IM_GROUP:
                            draft.draftType = Draft.DraftType.Chat_IM_Group;
                            break;
                        case JOB_RELATED:
                            draft.draftType = Draft.DraftType.Chat_Work_Discuss;
                            break;
                        case AUTHENTICATION:
                            draft.draftType = Draft.DraftType.Chat_Public_Team;
                            break;
                        case CUSTOMER:
                            draft.draftType = Draft.DraftType.Chat_Private_Team;
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity scrollToBottom()
    private void scrollToBottom() {
        // A Handler made on the calling thread waits 300 ms, then scrolls to the adapter count,
        // one past the last row.
        new Handler().postDelayed(new Runnable() {
            @Override
            @SuppressLint("NewApi")
            public void run() {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
                    listView.smoothScrollToPositionFromTop(contentAdapter.getCount(), 0);
                } else {
                    listView.setSelection(contentAdapter.getCount());
                }
            }
        }, 300);
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity onDestroy()
    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        // Frees the picture bitmaps and adapter, unregisters the receiver and stops the handler
        // thread; quitSafely lets messages already due finish, and where the method does not exist
        // (NoSuchMethodError) the looper is quit outright. The shared image worker is released
        // last.
        super.onDestroy();
        recycleBitmaps();
        if (contentAdapter != null) {
            contentAdapter.clear();
            contentAdapter.release();
        }
        unregisterImReceiver();
        if (handlerThread != null && !handlerThread.isInterrupted()) {
            try {
                handlerThread.quitSafely();
            } catch (NoSuchMethodError e) {
                // 低版本系统没有 quitSafely
                if (handlerThread.getLooper() != null) {
                    handlerThread.getLooper().quit();
                }
                handlerThread.interrupt();
            }
        }
        AppImageManager imageManager = MoaApplication.getInstance2().getImageManager();
        if (imageManager != null) {
            ImageWorker imageWorker = imageManager.getImageWorker();
            if (imageWorker != null) {
                imageWorker.release();
            }
        }
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity registerImReceiver()
    public void registerImReceiver() {
        // Listens for single-chat messages, new-message notices and send-status refreshes;
        // ImChatReceiver tells them apart by action.
        receiver = new ImChatReceiver();
        IntentFilter filter = new IntentFilter(BroadcastActions.IM_USER_CHAT);
        filter.addAction(BroadcastActions.ACTION_NEW_MESSAGE_NOTIFY);
        filter.addAction(BroadcastActions.ACTION_SEND_STATUS_REFRESH);
        registerReceiver(receiver, filter);
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity unregisterImReceiver()
    public void unregisterImReceiver() {
        try {
            // Exceptions, such as for a receiver that was never registered, are printed and
            // ignored.
            unregisterReceiver(receiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity recycleBitmaps()
    public void recycleBitmaps() {
        if (leftBitmap != null) {
            if (!leftBitmap.isRecycled()) {
                leftBitmap.recycle();
            }
            leftBitmap = null;
        }
        if (rightBitmap != null) {
            if (!rightBitmap.isRecycled()) {
                rightBitmap.recycle();
            }
            rightBitmap = null;
        }
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity onActivityResult(int,int,Intent)
    /**
     * 选择结果之后的响应
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, and the held picture bitmaps are freed first. Codes: 1 from
        // discussion settings closes this screen, 2 location, 3 camera, 4 gallery, 16 contact card
        // chooser, 10023 multi-picture picker; picture and location results are sent through
        // uiHandler 0 and 1.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            recycleBitmaps();
            switch (requestCode) {
                case 1:
                    finish();
                    break;
                case 2:
                    // The location text goes out through uiHandler 1 as a LOCATION message; an
                    // empty result shows location_error instead.
                    draftText = data.getStringExtra("loc");
                    if (!TextUtils.isEmpty(draftText)) {
                        uiHandler.sendEmptyMessage(1);
                    } else {
                        Toast.makeText(this, com.garsadex.procuratorate.R.string.location_error, Toast.LENGTH_SHORT).show();

                    }
                    break;
                case 3: // 处理相机拍摄的事件回调
                    if (handleCameraPicture()) {
                        uiHandler.sendEmptyMessage(0);
                    }
                    break;
                case 4:
                    if (handleGalleryResult(data)) {
                        uiHandler.sendEmptyMessage(0);
                    }
                    break;
                case 16:
                    ChooserData mChooserData = MoaApplication.getInstance2().getChooserData();
                    // Department, post and name are each cut to 5 characters plus "...", so a
                    // 7-character name keeps its first 5.
                    if (CollectionUtils.isNotEmpty(mChooserData.getSelectedContacts())) {
                        Contact contact = (Contact) mChooserData.getSelectedContacts().get(0);
                        String depart = contact.getDepartment();
                        if (depart == null) {
                            depart = "";
                        }
                        if (depart.length() > 5) {
                            depart = depart.substring(0, 5) + "...";
                        }
                        String pos = contact.getPost();
                        if (pos == null) {
                            pos = "";
                        }
                        if (pos.length() > 5) {
                            pos = pos.subSequence(0, 5) + "...";
                        }
                        String name = contact.getName();
                        if (name == null) {
                            name = "";
                        }
                        if (name.length() > 5) {
                            name = name.substring(0, 5) + "...";
                        }
                        try {
                            ShareJsonParser.ShareUserCard userCard = new ShareJsonParser.ShareUserCard();
                            userCard.sid = contact.getServerId();
                            userCard.name = name;
                            userCard.departmentName = depart;
                            userCard.position = pos;
                            userCard.thumbLabel = contact.thumbLabel;
                            cardJson = new Gson().toJson(userCard);
                            if (chatType == ChatTargetType.USER) {
                                // USER chats send through sendChatContent, other chats straight
                                // through sendGroupContent.
                                sendChatContent(IMContentType.CT_USER_CARD);
                            } else {
                                sendGroupContent(IMContentType.CT_USER_CARD);
                            }
                        } catch (NumberFormatException nfe) {
                            showToastById(com.garsadex.procuratorate.R.string.user_decode_error);
                        }
                    } else {
                        AppLogger.info(TAG, "choose user fail!");
                    }
                    // The shared chooser data is set back to multi-choice and reset whether or not
                    // a contact was picked.
                    mChooserData.setChooseMode(ChooserParams.ChooseMode.MUTI_CHOICE);
                    mChooserData.reset();
                    break;
                case 10023:
                    // Each selected path is decoded off the main thread and then sent from the UI
                    // thread as a separate picture message to the contact or group.
                    ArrayList<String> paths = data.getStringArrayListExtra("extra_output_photo_path_selected");
                    for (int i = 0; i < paths.size(); i++) {
                        final String path = paths.get(i);
                        new BackgroundTask() {
                            @Override
                            public void run() {
                                final Bitmap[] bitmaps = new Bitmap[2];
                                if (decodeScaledPicture(path, bitmaps)) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (contact != null) {
                                                sendPicture(bitmaps[0], bitmaps[1]);
                                            } else if (group != null) {
                                                sendGroupPicture(bitmaps[0], bitmaps[1]);
                                            }
                                        }
                                    });
                                }
                            }
                        }.start();

                    }
                    break;
                default:
                    Log.e(TAG, "invalid request code!");
                    break;
            }
        }
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity handleCameraPicture()
    /**
     * 取出图片并且缩放
     */
    public boolean handleCameraPicture() {
        // Decodes picturePath into leftBitmap and its small copy into rightBitmap; true only when
        // both were set. An OutOfMemoryError shows dataloaderror and returns false.
        boolean flag = false;
        try {
            if (!TextUtils.isEmpty(picturePath)) {
                BitmapUtils.PictureSize size = new BitmapUtils.PictureSize();
                byte[] data = readScaledPicture(picturePath);
                if (data != null) {
                    leftBitmap = BitmapUtils.decodeByteArray(data, 0, data.length);
                    Log.i(ImChatActivity.TAG, "scale bitmap path:" + picturePath + "  before length:" + new File(picturePath).length() / 1024 + " after length:" + data.length / 1024);
                    rightBitmap = BitmapUtils.scaleImSmallBitmap(leftBitmap, 0);
                    flag = true;
                }
            }
            return flag;
        } catch (OutOfMemoryError e) {
            pageSize++;
            System.gc();
            showToastById(com.garsadex.procuratorate.R.string.dataloaderror);
            e.printStackTrace();
            return flag;
        }
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity decodeScaledPicture(String,Bitmap[])
    public boolean decodeScaledPicture(String path, Bitmap[] bitmaps) {
        // The same decoding into the caller's array: index 1 gets the scaled picture and index 0
        // its small copy. An array shorter than 2 throws IllegalArgumentException, and an empty
        // path returns false.
        boolean flag = false;
        try {
            if (!TextUtils.isEmpty(path)) {
                if (bitmaps.length < 2) {
                    throw new IllegalArgumentException("the bitmaps length must be 2");
                }
                BitmapUtils.PictureSize size = new BitmapUtils.PictureSize();
                byte[] data = readScaledPicture(path);
                if (data != null) {
                    bitmaps[1] = BitmapUtils.decodeByteArray(data, 0, data.length);
                    Log.i(ImChatActivity.TAG, "scale bitmap path:" + path + "  before length:" + new File(path).length() / 1024 + " after length:" + data.length / 1024);
                    bitmaps[0] = BitmapUtils.scaleImSmallBitmap(bitmaps[1], 0);
                    flag = true;
                }
            }
            return flag;
        } catch (OutOfMemoryError e) {
            pageSize++;
            System.gc();
            showToastById(com.garsadex.procuratorate.R.string.dataloaderror);
            e.printStackTrace();
            return flag;
        }
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity handleGalleryResult(Intent)
    public boolean handleGalleryResult(Intent galleryData) {
        // Resolves the picked picture's path with getGalleryBitmap and stores it in picturePath
        // before decoding it like the camera path.
        boolean flag = false;
        try {
            picturePath = BitmapUtils.getGalleryBitmap(this, galleryData);
            if (!TextUtils.isEmpty(picturePath)) {
                BitmapUtils.PictureSize size = new BitmapUtils.PictureSize();
                byte[] data = readScaledPicture(picturePath);
                if (data != null) {
                    leftBitmap = BitmapUtils.decodeByteArray(data, 0, data.length);
                    Log.i(ImChatActivity.TAG, "scale bitmap path:" + picturePath + "  before length:" + new File(picturePath).length() / 1024 + " after length:" + data.length / 1024);
                    rightBitmap = BitmapUtils.scaleImSmallBitmap(leftBitmap, 0);
                    flag = true;
                }
            }
        } catch (OutOfMemoryError e) {
            handleCameraPicture();
            e.printStackTrace();
        }
        return flag;
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity onScroll(AbsListView,int,int,int)
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Any scroll while the details bar is open collapses it; hideNotifyPanel sets
        // isScrollIdle, so later calls do nothing until the bar is shown again.
        if (!isScrollIdle) {
            hideNotifyPanel();
        }
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity onFirstVisibleChanged(int)
    @Override
    public void onFirstVisibleChanged(int firstVisibleItemPosition) {
        // Only an actual change of the first visible row makes the UI handler redraw the list.
        if (this.firstVisible != firstVisibleItemPosition) {
            uiHandler.sendEmptyMessage(2);
            this.firstVisible = firstVisibleItemPosition;
        }
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity onFailedMessageClick(Object)
    @Override
    public void onFailedMessageClick(final Object item) {
        // Offers resend and delete. Resend sets SENDING, redraws and sends again with false as the
        // second argument where a first send passes true; pictures go back through the upload
        // path. Anything that is not a user message is treated as a group message.
        String[] strs = {getString(com.garsadex.procuratorate.R.string.resend),
                getString(com.garsadex.procuratorate.R.string.delete)};
        AlertDialogs.showSelectDialog(this, getString(com.garsadex.procuratorate.R.string.operation), strs,
                new MoaSelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int which, String btn) {
                        switch (which) {
                            case 0://重新发送
                                if (item instanceof IMUserChatMessage) {
                                    IMUserChatMessage msg = (IMUserChatMessage) item;
                                    msg.sendStatus = SendStatus.SENDING;
                                    contentAdapter.notifyDataSetChanged();
                                    UserChatRequest userChatReq = new UserChatRequest();
                                    userChatReq.message = msg;
                                    // The content type is read from the first content only.
                                    if (msg.contents.get(0).contentType == IMContentType.PICTURE) {
                                        new MessageSender().sendUserPicture(userChatReq, false, new picSendHandle());
                                    } else {
                                        new MessageSender().sendUserMessage(userChatReq, new SendResultCallback(0));
                                    }
                                } else {
                                    IMGroupChatMessage gMsg = (IMGroupChatMessage) item;
                                    GroupChatRequest groupChatReq = new GroupChatRequest();
                                    gMsg.sendStatus = SendStatus.SENDING;
                                    IMChatContent content = gMsg.contents.get(0);
                                    contentAdapter.notifyDataSetChanged();
                                    groupChatReq.message = gMsg;
                                    if (content.contentType == IMContentType.PICTURE) {
                                        new MessageSender().sendGroupPicture(groupChatReq, false, new picSendHandle());
                                    } else {
                                        new MessageSender().sendGroupMessage(groupChatReq, false, new SendResultCallback(1));
                                    }
                                }
                                break;
                            case 1://删除信息
                                deleteMessage(item);
                                break;
                            default:
                                break;
                        }
                    }
                });
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity deleteMessage(Object)
    public void deleteMessage(Object item) {
        // The row leaves the screen first, then the user or group table by local id; on a database
        // error it is gone from the screen only.
        messages.remove(item);
        contentAdapter.notifyDataSetChanged();
        try {
            if (item instanceof IMUserChatMessage) {
                IMUserChatMessage chatMsg = (IMUserChatMessage) item;
                UserMessageDao.INSTANCE.deleteById(chatMsg.getId());
            } else if (item instanceof IMGroupChatMessage) {
                IMGroupChatMessage cmsg = (IMGroupChatMessage) item;
                GroupMessageDao.INSTANCE.deleteById(cmsg.getId());
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity dispatchTouchEvent(MotionEvent)
    /**
     * 点击周围空隙消除dialog
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Any touch removes the notepad hint view from the window before normal dispatch;
            // failures, Errors included, are ignored.
            if (alertDialog != null) {
                getWindowManager().removeView(alertDialog.getView());
                alertDialog = null;
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
        return super.dispatchTouchEvent(ev);
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity onScrollStateChanged(AbsListView,int)
    @Override
    public void onScrollStateChanged(AbsListView absListView, int newState) {
        // Acts only when scrolling stops with the first row at the top. Discussions ask the
        // handler thread for older server history (7), guarded by historyLoading; other group
        // chats and user chats read 20 older local messages and prepend them here on the main
        // thread.
        if (newState == SCROLL_STATE_IDLE) {
            if (messages == null) {
                messages = new ArrayList<IMBaseChatMessage>();
            }
            if (listView.getFirstVisiblePosition() == 0) {
                //历史消息要重新滚回原来的地方
                if (group != null) {
                    if (chatType == ChatTargetType.GROUP && historyEnd) {
                        if (!historyLoading) {
                            historyLoading = true;
                            handler.sendEmptyMessage(7);
                        }
                    } else {
                        try {
                            int existCount = 0;
                            for (IMBaseChatMessage chat : messages) {
                                if (chat instanceof IMGroupChatMessage) {
                                    existCount++;
                                }
                            }
                            // existCount counts only real group messages, so time blocks do not
                            // shift it: with 23 messages and 3 blocks listed it passes 23.
                            List<IMGroupChatMessage> groupChatMessages = new GroupMessageDao().queryHistory(group.serverId, existCount, 20L);
                            if (CollectionUtils.isNotEmpty(groupChatMessages)) {
                                prependGroupMessages(groupChatMessages);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    if (contact != null) {
                        try {
                            int existCount = 0;
                            for (IMBaseChatMessage chat : messages) {
                                if (chat instanceof IMUserChatMessage) {
                                    existCount++;
                                }
                            }
                            List<IMUserChatMessage> userChatMessages = new UserMessageDao().queryHistory(contact.getServerId(), existCount, 20L);
                            if (CollectionUtils.isNotEmpty(userChatMessages)) {
                                prependUserMessages(userChatMessages);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        } catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity prependGroupMessages(List<IMGroupChatMessage>)
    public void prependGroupMessages(List<IMGroupChatMessage> groupChatMessages) {
        List<IMBaseChatMessage> chatMessages = new ArrayList<IMBaseChatMessage>();
        for (IMGroupChatMessage groupChat : groupChatMessages) {
            chatMessages.add(groupChat);
        }
        prependMessages(chatMessages);
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity prependUserMessages(List<IMUserChatMessage>)
    public void prependUserMessages(List<IMUserChatMessage> userChatMessages) {
        List<IMBaseChatMessage> chatMessages = new ArrayList<IMBaseChatMessage>();
        for (IMUserChatMessage userChat : userChatMessages) {
            chatMessages.add(userChat);
        }
        prependMessages(chatMessages);
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity prependMessages(List<IMBaseChatMessage>)
    public void prependMessages(List<IMBaseChatMessage> chatMessages) {
        // Builds the rows to put in front: a time block always comes first, then another whenever
        // a message is more than 300000 ms after the last block, so times 0, 120000 and 360000 get
        // blocks before 0 and 360000. A message older than the one before it is added without a
        // block check.
        List<IMBaseChatMessage> tempArray = new ArrayList<IMBaseChatMessage>();
        if (CollectionUtils.isNotEmpty(chatMessages)) {
            long lastBarValue = getLastTimeBlockTime();
            for (int i = 0; i < chatMessages.size(); i++) {
                if (i == 0) {
                    IMBaseChatMessage firstChat = chatMessages.get(i);
                    ImTimeBlockMessage block = new ImTimeBlockMessage();
                    block.blockTime = firstChat.getCreatedTime();
                    lastBarValue = firstChat.getCreatedTime();
                    tempArray.add(block);
                    tempArray.add(firstChat);
                } else {
                    IMBaseChatMessage currentChat = chatMessages.get(i);
                    IMBaseChatMessage previousChat = chatMessages.get(i - 1);
                    if (currentChat.getCreatedTime() < previousChat.getCreatedTime()) {
                        tempArray.add(currentChat);
                    } else {
                        // 与上一个时间条相隔超过5分钟时插入新的时间条
                        if (currentChat.getCreatedTime() - lastBarValue > 300000L) {
                            ImTimeBlockMessage block = new ImTimeBlockMessage();
                            block.blockTime = currentChat.getCreatedTime();
                            tempArray.add(block);
                            lastBarValue = currentChat.getCreatedTime();
                        }
                        tempArray.add(currentChat);
                    }
                }
            }
        }
        // The rows go in at index 0, and selecting position tempArray.size() keeps the previously
        // first row in view.
        messages.addAll(0, tempArray);
        contentAdapter.notifyDataSetChanged();
        if (tempArray.size() > 0) {
            listView.setSelection(tempArray.size());
        }
    }

	// ---- merged from ImChatActivity.3.java: M ImChatActivity getLastTimeBlockTime()
    public long getLastTimeBlockTime() {
        // Returns the created time of the nearest time block from the end, or 0 when the list
        // holds none.
        ImTimeBlockMessage block = null;
        for (int j = messages.size() - 1; j >= 0; j--) {
            IMBaseChatMessage mes_ = messages.get(j);
            if (mes_ instanceof ImTimeBlockMessage) {
                block = (ImTimeBlockMessage) mes_;
                Log.i(TAG, "near time block:" + block.blockTime);
                break;
            }
        }
        return block == null ? 0 : block.getCreatedTime();
    }

	// ---- merged from ImChatActivity.4.java: F ImChatActivity unreadCount
    // 未读的消息数
    private int unreadCount = 0;

	// ---- merged from ImChatActivity.4.java: F ImChatActivity bottomLayout
    // 底部输入的区域
    private LinearLayout bottomLayout;

	// ---- merged from ImChatActivity.4.java: F ImChatActivity attachmentPanel
    private LinearLayout attachmentPanel;

	// ---- merged from ImChatActivity.4.java: F ImChatActivity expressionIcon
    private ImageView expressionIcon;

	// ---- merged from ImChatActivity.4.java: F ImChatActivity attachmentIcon
    private ImageView attachmentIcon;

	// ---- merged from ImChatActivity.4.java: F ImChatActivity viewStates
    int[] viewStates = new int[4];

	// ---- merged from ImChatActivity.4.java: M ImChatActivity switchStatus(ChatMode,boolean)
    public void switchStatus(ChatMode mode, boolean notify) {
        // Applies a mode by toggling the input bar, edit bar and join bar and storing chatMode;
        // notify redraws the list so rows show or drop their selection. Edit also hides the title
        // views through saveViewVisibility and wires the confirm button, while Chat, Voice and
        // ChatMenuPop clear the selection and restore those views.
        switch (mode) {
            // 编辑模式
            case Edit:
                bottomLayout.setVisibility(View.GONE);
                editBar.setVisibility(View.VISIBLE);
                attachmentPanel.setVisibility(View.GONE);
                chatMode = mode;
                // 刷新
                if (notify) {
                    contentAdapter.notifyDataSetChanged();
                }
                // 确认的按钮显示
                editConfirmButton.setVisibility(View.VISIBLE);
                hintLabel.setVisibility(View.INVISIBLE);

                saveViewVisibility();
                // Confirm leaves Edit for NotInDiscuss when the user is not in the job-related
                // group and for Chat otherwise, and shows the unread label again in non-discussion
                // chats with unread messages.
                editConfirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 确认
                        changeChatMode(chatType == ChatTargetType.GROUP && group.type == GroupType.JOB_RELATED && !isDiscussJoined ? ChatMode.NotInDiscuss : ChatMode.Chat);
                        if (unreadCount > 0 && !historyEnd) {
                            hintLabel.setVisibility(View.VISIBLE);
                        }
                    }
                });
                break;
            // 聊天的模式
            case Chat:
                bottomLayout.setVisibility(View.VISIBLE);
                editBar.setVisibility(View.GONE);
                attachmentPanel.setVisibility(View.GONE);
                contentAdapter.clearSelection();
                chatMode = mode;
                editConfirmButton.setVisibility(View.INVISIBLE);
                restoreViewVisibility();
                // A joined discussion gets the settings icon on the right title button and shows
                // the avatar container.
                if (chatType == ChatTargetType.GROUP && historyEnd && isDiscussJoined) {
                    keyboardIcon.setImageResource(R.drawable.title_setting);
                    keyboardIcon.setVisibility(View.VISIBLE);
                    chatContainer.setVisibility(View.VISIBLE);
                    notepadTitleButton.setVisibility(View.INVISIBLE);
                }
                if (notify) {
                    contentAdapter.notifyDataSetChanged();
                }
                break;
            // 录音模式
            case Voice:
                bottomLayout.setVisibility(View.GONE);
                editBar.setVisibility(View.GONE);
                attachmentPanel.setVisibility(View.GONE);
                contentAdapter.clearSelection();
                chatMode = mode;
                if (notify) {
                    contentAdapter.notifyDataSetChanged();
                }
                editConfirmButton.setVisibility(View.INVISIBLE);
                restoreViewVisibility();
                break;
            case ChatMenuPop:
                bottomLayout.setVisibility(View.GONE);
                editBar.setVisibility(View.GONE);
                attachmentPanel.setVisibility(View.GONE);
                contentAdapter.clearSelection();
                chatMode = mode;
                if (notify) {
                    contentAdapter.notifyDataSetChanged();
                }
                editConfirmButton.setVisibility(View.INVISIBLE);
                restoreViewVisibility();
                break;
            case NotInDiscuss:
                bottomLayout.setVisibility(View.GONE);
                editBar.setVisibility(View.GONE);
                // attachmentPanel is bound to the join bar (chat_join_in_discuss); only this mode
                // shows it.
                attachmentPanel.setVisibility(View.VISIBLE);
                contentAdapter.clearSelection();
                chatMode = mode;
                editConfirmButton.setVisibility(View.INVISIBLE);
                keyboardIcon.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                if (notify) {
                    contentAdapter.notifyDataSetChanged();
                }
                break;
            default:
                Log.e(TAG, "illegalargment on switchActivityStatus");
                break;
        }
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity changeChatMode(ChatMode)
    public void changeChatMode(ChatMode mode) {
        // Every mode change through here redraws the list.
        switchStatus(mode, true);
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity getChatMode()
    public ChatMode getChatMode() {
        return chatMode;
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity openLocationPicker()
    private void openLocationPicker() {
        // Request code 2; the picked location comes back in the "loc" extra.
        ActivityRouter.Location.open(this, 2, "");
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity onAttachmentTypeSelected(AttachmentFragment.AttachmentType)
    @Override
    public void onAttachmentTypeSelected(AttachmentFragment.AttachmentType attachment) {
        // PICTURE opens the picker with request 10023, CAMERA uses request 3, MOVIE opens the
        // person chooser for up to 2 people and LOCATE the location picker; each of these then
        // closes the attachment panel. PHONE calls the contact's only number, lists several
        // numbers in a dialog, or calls the job number when the list is empty, and leaves the
        // panel open.
        switch (attachment) {
            case PICTURE:

                ActivityRouter.Picture.open(this, 5, 5, 10023);
                hideAttachmentPanel();
                break;
            case CAMERA:
                openCamera();
                hideAttachmentPanel();
                break;
            case MOVIE:
                ChooserParamHolder.ChooserParamBuilder builder = new ChooserParamHolder.ChooserParamBuilder();
                builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setActivity(this).setMaxSelectCount(2).setSingleChoice(false)
                        .setShowSelected(true);
                Intent intent = new Intent(this, CommonChooseActivity.class);
                intent.putExtra("choose_param", builder.build());
                intent.putExtra("animType", true);
                startActivity(intent);
                hideAttachmentPanel();
                break;
            case LOCATE:
                openLocationPicker();
                hideAttachmentPanel();
                break;
            case PHONE:
                if (contact != null) {
                    Contact.ContactBlob blob = contact.getContactBlob();
                    if (blob != null) {
                        List<PhoneType> phoneList = blob.phoneTypeList;
                        if (CollectionUtils.isNotEmpty(phoneList)) {
                            if (phoneList.size() == 1) {
                                PhoneUtils.call(this, phoneList.get(0).value);
                            } else {
                                List<String> phones = new ArrayList<String>();
                                for (PhoneType phone : phoneList) {
                                    phones.add(phone.value);
                                }
                                ListDialog dialog = new ListDialog(this, phones);
                                dialog.getWindow().getAttributes().dimAmount = 0.5f;
                                dialog.setOnItemSelectListener(new ListDialog.OnItemSelectListener() {

                                    @Override
                                    public void onItemSelected(int position, String phone) {
                                        PhoneUtils.call(ImChatActivity.this, phone);
                                    }
                                });
                                dialog.show();
                            }
                        } else {
                            PhoneUtils.call(this, contact.getJobNumber());
                        }
                    }
                }
            default:
                break;
        }
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity hideAttachmentPanel()
    public void hideAttachmentPanel(){
        hidePanel(PanelType.ATTACHMENT, false);
        panelType = PanelType.NONE;
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity onVoiceRecorded(String,long)
    @Override
    public void onVoiceRecorded(String filePath, long duration) {
        // Stores the file and duration the send methods read, re-enables input, and sends a VOICE
        // message to the group when no contact is set.
        voiceFile = new File(filePath);
        Log.i(TAG, "voice size:" + (voiceFile.length() / 1024));
        voiceDuration = duration;
        setInputEnabled(true);
        if (contact == null) {
            sendGroupContent(IMContentType.VOICE);
        } else {
            sendChatContent(IMContentType.VOICE);
        }
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity setCancelTextVisible(boolean)
    @Override
    public void setCancelTextVisible(boolean visible) {
        cancelText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

	// ---- merged from ImChatActivity.4.java: F ImChatActivity cancelText
    private TextView cancelText;

	// ---- merged from ImChatActivity.4.java: M ImChatActivity sendTransformedMessages()
    // 转发过来的消息
    private void sendTransformedMessages() {
        // Forwards the messages passed in the transform_messages extra through ChatMessageSender,
        // one sender per message, then clears the extra so a later refresh does not send them
        // again.
        List<IMBaseChatMessage> mMessages = getIntent().getParcelableArrayListExtra("transform_messages");
        if (mMessages != null && mMessages.size() > 0) {
            ChatMessageSender.ChatContext params = new ChatMessageSender.ChatContext();
            params.adapter = contentAdapter;
            params.messages = messages;
            params.activity = this;
            params.listView = listView;
            params.contact = contact;
            params.group = group;
            for (IMBaseChatMessage m : mMessages) {
                if (contact != null) {// 个人的
                    new ChatMessageSender(params, new picSendHandle(), null, lastMessage).sendUserMessage(m);
                } else if (group != null) {// 群聊的
                    new ChatMessageSender(params, new picSendHandle(), null, lastMessage).sendGroupMessage(m);
                } else {
                    AppLogger.info(TAG, "mContactData and mGroupData is null");
                }
            }
        }
        // 送了就置为空
        getIntent().putParcelableArrayListExtra("transform_messages", null);
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity onExpressionSelected(String)
    @Override
    public void onExpressionSelected(String expressionId) {
        // "del" removes the last input unit and "send" sends the text; any other id is an emoji,
        // which moves to the front of the recent list and is inserted at the cursor as [e]id[/e]
        // displayed through an ImageSpan of drawable emoji_id.
        if (expressionId.equals("del")) {
            Log.i(TAG, "delete!");
            deleteLastInput();
        } else if (expressionId.equals("send")) {
            if (TextUtils.isEmpty(inputEditText.getText().toString())) {
                Toast.makeText(this, R.string.content_not_null, Toast.LENGTH_SHORT).show();
            } else {
                if (contact != null) {
                    sendChatContent(IMContentType.TXT);
                } else {
                    sendGroupContent(IMContentType.TXT);
                }
            }
        } else {
            List<String> histories = RecentEmojiStore.load(this);

            if (!histories.contains(expressionId)) {
                // With 20 entries already, the last is dropped before the new id goes to the
                // front; an id already present is only moved, so the list stays at 20 or fewer.
                if (histories.size() >= 20) {
                    histories.remove(histories.size() - 1);
                }
            } else {
                histories.remove(expressionId);
            }
            histories.add(0, expressionId);

            RecentEmojiStore.save(this, histories);

            String emojiStr = "emoji_" + expressionId;
            // The drawable is looked up by name in the com.garsadex.pocket package.
            int resId = getResources().getIdentifier(emojiStr, "drawable", "com.garsadex.pocket");
            String emotStr = "[e]" + expressionId + "[/e]";
            Spannable span = Spannable.Factory.getInstance().newSpannable(emotStr);
            Drawable drawable = getResources().getDrawable(resId);
            drawable.setBounds(0, 0, getResources().getDimensionPixelOffset(R.dimen.express_width_small),
                    getResources().getDimensionPixelOffset(R.dimen.express_width_small));
            ImageSpan imgSpan = new ImageSpan(drawable, emojiStr);
            span.setSpan(imgSpan, 0, emotStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            inputEditText.getEditableText().insert(inputEditText.getSelectionStart(), span);
        }
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity deleteLastInput()
    public void deleteLastInput() {
        // Deletes one unit from the end: a whole emoji when the span at the end of the getSpans
        // array ends at the text's end, otherwise one character.
        Editable e = inputEditText.getText();
        if (e.length() > 0) {
            ImageSpan[] spans = e.getSpans(0, inputEditText.length(), ImageSpan.class);
            // 删除图片
            if (spans.length > 0) {
                int end = e.getSpanEnd(spans[spans.length - 1]);
                // 图片在最后
                if (end == e.length()) {
                    int start = e.getSpanStart(spans[spans.length - 1]);
                    e.removeSpan(spans[spans.length - 1]);
                    e.delete(start, end);
                    // 不再最后
                } else {
                    e.delete(e.length() - 1, e.length());
                }
                // 删除文本
            } else {
                e.delete(e.length() - 1, e.length());
            }
        }
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity goBack()
    // 返回上一层
    public void goBack() {
        // Non-discussion chats start the tab screen at index 0 with from_where set and do not
        // finish here; discussions simply finish.
        if (!historyEnd) {
            Intent intent = new Intent(this, MoaFragmentTabActivity.class);
            intent.putExtra("index", 0);
            intent.putExtra("from_where", "from_im_activity"); // 设置来源标记位
            startActivity(intent);
        } else {
            finish();
        }
    }

	// ---- merged from ImChatActivity.4.java: F ImChatActivity card
    private String card;

	// ---- merged from ImChatActivity.4.java: M ImChatActivity updateGroupNotifyType()
    // 修改群组通知设置
    private void updateGroupNotifyType() {
        // Runs on the handler thread after the join button (code 12). A locally deleted group
        // record is marked undeleted first; with no local record the screen refreshes and shows
        // workdiscuss_group_not_exist. Otherwise the user's notify type is sent: NO_PUSH for
        // notification discussions, PUSH for other kinds, null when discussKind is unset.
        List<ContactGroup> contactGroups = new ArrayList<>();
        ContactGroup cGroup = new ContactGroup();
        cGroup.contactServerId = MoaApplication.getInstance2().getCurrentUserId();
        cGroup.relatedSId = group.getServerId();
        cGroup.owner = MoaApplication.getInstance2().getCurrentContact();
        cGroup.groupInfo = group;
        contactGroups.add(cGroup);
        // 本地关联关系存在，解除状态
        GroupService groupService = new GroupService();
        Group gOld = groupService.findById(group.serverId);
        if (gOld != null && gOld.isDelete == IsDelete.YES) {
            gOld.isDelete = IsDelete.NO;
            groupService.updateGroup(gOld);
        }
        if (gOld == null) {
            onRefresh();
            showToastById(R.string.workdiscuss_group_not_exist);
        } else {
            try {
                new ContactListLoader().updateNotifyType(contactGroups,
                        discussKind == null ? null : discussKind == Constants.Discuss.Kind.NOTIFICATION ? ContactGroup.GroupNotifyType.NO_PUSH
                                : ContactGroup.GroupNotifyType.PUSH, new ResultHandler() {
                            @Override
                            public <T> void onResult(ResultCallback.CallbackResult<T> result) {
                                // Results that arrive after the screen is finishing are ignored,
                                // and the progress dialog is left as it is.
                                if (isFinishing()) {
                                    return;
                                }
                                onRefresh();
                                if (!result.isError) {
                                    // 更新本地
                                    GroupService service = new GroupService();
                                    Group g = service.findById(group.serverId);
                                    if (g != null) {
                                        g.reciverMsg = discussKind == null ? null : discussKind == Constants.Discuss.Kind.NOTIFICATION ? ContactGroup.GroupNotifyType.NO_PUSH
                                                : ContactGroup.GroupNotifyType.PUSH;
                                        if (service.updateGroup(g) <= 0) {
                                            AppLogger.info(TAG, "update group reciverMsg status failed, g.serverId =  " + g.serverId);
                                        }
                                    }
                                    GroupService gService = new GroupService();
                                    gService.syncGroup(group, new ResultHandler() {
                                        @Override
                                        public <T> void onResult(ResultCallback.CallbackResult<T> result) {
                                            if (result.isError) {
                                            } else {
                                            }
                                        }
                                    });
                                    isDiscussJoined = true;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            changeChatMode(ChatMode.Chat);
                                        }
                                    });

                                } else {
                                    showError(new ErrorHandler().getErrorMessage(ImChatActivity.this, result.errorCode));
                                }
                            }
                        });
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity forwardMessages(List<IMBaseChatMessage>)
    public void forwardMessages(List<IMBaseChatMessage> mMessages) {
        // Collects the selected messages into one share: texts, phones, cards, links and notices
        // become text blocks separated by blank lines, pictures become file entries, and the last
        // location wins. Voice and notepad messages are skipped, and only the first content of
        // each message is read.
        StringBuffer textInputs = new StringBuffer(); // 内容拼接
        ArrayList<String> shareFiles = new ArrayList<String>(); // 转发的图片列表
        String locateUrl = "";
        for (IMBaseChatMessage chatMessage : mMessages) {
            IMChatContent mChatContent = chatMessage.getContents().get(0);
            if (mChatContent.contentType == IMContentType.VOICE || mChatContent.contentType == IMContentType.NOTE) {
                continue;
            }
            switch (mChatContent.contentType) {
                case TXT:
                case PHONE:
                    textInputs.append(mChatContent.text + "\n\n");
                    break;
                case PICTURE:
                    shareFiles.add(mChatContent.text);
                    break;
                case LOCATION:
                    locateUrl = mChatContent.location;
                    break;
                case CT_USER_CARD:
                    ShareJsonParser.ShareUserCard cardInfo = ShareJsonParser.parseShareCard(mChatContent.text);
                    if (cardInfo == null) {
                        textInputs.append(mChatContent.text + "\n\n");
                    } else {
                        // A parsed card becomes its name on one line, then department and
                        // position, followed by a blank line.
                        textInputs.append(cardInfo.name + "\n" + cardInfo.departmentName + " " + cardInfo.position + "\n\n");
                    }
                    break;
                case CT_USER_LINK:
                    ShareJsonParser.ShareLink link = ShareJsonParser.parseShareLink(mChatContent.text);
                    if (link != null) {
                        String url = link.title + "\n" + link.url;
                        textInputs.append(url + "\n\n");
                    } else {
                        textInputs.append(mChatContent.text + "\n\n");
                    }
                    break;
                case CT_USER_NOTICE:
                    ShareJsonParser.ShareNotify n = ShareJsonParser.parseShareNotify(mChatContent.text);
                    if (n == null) {
                        textInputs.append(mChatContent.text + "\n\n");
                    } else {
                        textInputs.append(n.title + "\n\n");
                    }
                    break;
                default:
                    break;
            }
        }
        // The group server id is read here, so this expects group to be set.
        ActivityRouter.Share.send(this, textInputs.toString(), locateUrl, shareFiles, group.getServerId());
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity setButtonsEnabled(boolean)
    public void setButtonsEnabled(boolean flag) {
        // Enables or disables the three edit-bar buttons and fades them to full or 20 percent
        // opacity over 500 ms.
        editBarDelete.setEnabled(flag);
        cameraIcon.setEnabled(flag);
        cameraIcon2.setEnabled(flag);
        if (flag) {
            com.nineoldandroids.view.ViewPropertyAnimator.animate(editBarDelete).alpha(1.0f).setDuration(500L);
            com.nineoldandroids.view.ViewPropertyAnimator.animate(cameraIcon).alpha(1.0f).setDuration(500L);
            com.nineoldandroids.view.ViewPropertyAnimator.animate(cameraIcon2).alpha(1.0f).setDuration(500L);
        } else {
            com.nineoldandroids.view.ViewPropertyAnimator.animate(editBarDelete).alpha(0.2f).setDuration(500L);
            com.nineoldandroids.view.ViewPropertyAnimator.animate(cameraIcon).alpha(0.2f).setDuration(500L);
            com.nineoldandroids.view.ViewPropertyAnimator.animate(cameraIcon2).alpha(0.2f).setDuration(500L);
        }
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity disableInput()
    public void disableInput() {
        setInputEnabled(false);
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity enableInput()
    public void enableInput() {
        setInputEnabled(true);
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity setInputEnabled(boolean)
    public void setInputEnabled(boolean enabled) {
        // The list frame is clickable exactly when input is disabled, the reverse of the buttons
        // and text field.
        inputArea.setClickable(!enabled);
        actionButton.setClickable(enabled);
        keyboardIcon.setClickable(enabled);
        attachmentIcon.setClickable(enabled);
        expressionIcon.setClickable(enabled);
        emojiButton.setClickable(enabled);
        inputEditText.setEnabled(enabled);
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity getContentAdapter()
    public ChatContentAdapter<?> getContentAdapter() {
        return contentAdapter;
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity getGroup()
    @Override
    public Group getGroup() {
        return group;
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity getContact()
    @Override
    public Contact getContact() {
        return contact;
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity onLoaderReset(Loader<Object>)
    @Override
    public void onLoaderReset(Loader<Object> loader) {

    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity onLoadFinished(Loader<Object>,Object)
    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader<Object> loader, Object result) {
        // For loader 0, totalUnread sums the positive unread counts of all chats except this one
        // and is shown on the badge: an ImListVO for this chat is skipped, while MsgItemVo entries
        // always count, so others at 3 and 5 with this chat at 2 give 8.
        switch (loader.getId()) {
            // 消息
            case 0:
                if (result != null) {
                    List<Object> items = (List<Object>) result;
                    totalUnread = 0;
                    for (Object item : items) {
                        if (item instanceof MsgItemVo) {
                            MsgItemVo vo = (MsgItemVo) item;
                            if (vo.unreadCount > 0) {
                                totalUnread = totalUnread + vo.unreadCount;
                            }
                        } else if (item instanceof ImListVO) {
                            ImListVO vo = (ImListVO) item;
                            if (group != null && vo.group != null && (group.equals(vo.group))
                                    || (contact != null && vo.contact != null && contact.equals(vo.contact))) continue;
                            if (vo.unreadCount > 0) {
                                totalUnread = totalUnread + vo.unreadCount;
                            }
                        }
                    }
                    refreshUnread();
                }
                break;
        }
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity updateUnreadCount(int)
    // 消息未读数字提醒
    public void updateUnreadCount(int num) {
        // Shows the count, written as "99+" above 99, outside Edit mode and only in non-discussion
        // chats; in Edit mode the count is still stored for the confirm button.
        if (hintLabel != null) {
            unreadCount = num;
            if (chatMode != ChatMode.Edit) {
                hintLabel.setVisibility(num > 0 && !historyEnd ? View.VISIBLE : View.GONE);
                hintLabel.setText((num > 99 ? "99+" : num) + "");
            }
        }
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity onNewIntent(Intent)
    @Override
    protected void onNewIntent(Intent intent) {
        // An accepted intent replaces the current one and is then checked for a chooser result.
        super.onNewIntent(intent);
        if (!isSourceAccepted(intent.getStringExtra("from_activity"))) {
            return;
        }
        setIntent(intent);
        handleChooseResult(intent);
    }

	// ---- merged from ImChatActivity.4.java: M ImChatActivity handleChooseResult(Intent)
    // 处理各类来源的
    public void handleChooseResult(Intent intent) {
        // Acts only when has_choose_type is 1 and extension_tag is 2: the first contact picked in
        // the roster chooser is sent as a card, with slashes removed from the department, and the
        // chooser is cleared afterwards.
        int hasChoseResult = intent.getIntExtra("has_choose_type", 0);
        if (hasChoseResult == 1) {
            int extensionTag = intent.getIntExtra("extension_tag", -1);
            switch (extensionTag) {
                // 用户
                case 2:

                    List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelected();
                    if (CollectionUtils.isNotEmpty(contacts)) {
                        Contact contact = contacts.get(0);
                        String department = contact.getDepartment();
                        if (department == null) {
                            department = "";
                        }
                        String post = contact.getPost();
                        if (post == null) {
                            post = "";
                        }

                        String name = contact.getName();
                        if (name == null) {
                            name = "";
                        }
                        try {
                            ShareJsonParser.ShareUserCard uc = new ShareJsonParser.ShareUserCard();
                            uc.sid = contact.getServerId();
                            uc.name = name;
                            uc.departmentName = department.replaceAll("/", "");
                            uc.position = post;
                            uc.thumbLabel = contact.thumbLabel;
                            cardJson = new Gson().toJson(uc);
                            if (chatType == ChatTargetType.USER) {
                                sendChatContent(IMContentType.CT_USER_CARD);
                            } else {
                                sendGroupContent(IMContentType.CT_USER_CARD);
                            }
                        } catch (NumberFormatException e) {
                            showToastById(R.string.user_decode_error);
                        }
                    } else {
                        AppLogger.info(TAG, "choose user fail!");
                    }
                    MoaApplication.getInstance2().getRosterChooser().clear();
                    break;
                default:
                    break;
            }
        }
    }

	// ---- merged from ImChatActivity.5.java: F ImChatActivity editBarLayout
    private LinearLayout editBarLayout;

	// ---- merged from ImChatActivity.5.java: F ImChatActivity titleRightButton
    private ImageView titleRightButton;

	// ---- merged from ImChatActivity.5.java: F ImChatActivity location
    int[] location = new int[4];

	// ---- merged from ImChatActivity.5.java: M ImChatActivity loadRelatedInfo(String,boolean)
    public void loadRelatedInfo(final String json, final boolean expand) {
        // Reads a group's relatedInfo JSON: a notify key fills the details bar from a
        // notification, and processId with taskInstId and taskOrigin fill it from a workflow;
        // discussKind is set to match. The header then toggles the bar, loading again expanded
        // when no click target was wired yet.
        if (isBlank(json)) {
            AppLogger.info(TAG, "load title detail the json is empty;");
        } else {
            try {
                JSONObject jo = new JSONObject(json);
                if(jo.has("notify")){
                    loadNotifyInfo(jo,expand);
                    discussKind = Constants.Discuss.Kind.NOTIFICATION;
                }else if(jo.has("processId") && jo.has("taskInstId") && jo.has("taskOrigin") ){
                    loadWorkflowInfo(jo,expand);
                    discussKind = Constants.Discuss.Kind.WORKFLOW;
                }else{
                    Log.e(TAG, "relatedinfo error:" + json);
                }
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(bottomBar.getVisibility() ==View.INVISIBLE){
                    if(hasRelatedInfo){
                        showNotifyPanel();
                    }else{
                        loadRelatedInfo(json,true);
                    }
                }else{
                    hideNotifyPanel();
                }
            }
        });
    }

	// ---- merged from ImChatActivity.5.java: M ImChatActivity hideNotifyPanel()
    public void hideNotifyPanel() {
        // Collapses the details bar by sliding it up its own height, turns the arrow to 180
        // degrees and hides the bar when the animation ends; a group chat also syncs its group
        // info on a new thread.
        isScrollIdle = true;
        if(bottomBar.getVisibility() != View.INVISIBLE){
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // only a group chat has a room to sync; a private chat has no group
                        if (group != null) {
                            syncChatRoom();
                        }
                    }
                }).start();
            } catch (OutOfMemoryError e) {
            }
            com.nineoldandroids.view.ViewPropertyAnimator.animate(arrowImage).rotation(180f);
            com.nineoldandroids.animation.ObjectAnimator chatAnimation = com.nineoldandroids.animation.ObjectAnimator.ofFloat(bottomBar,
                    "translationY", new float[]{0, -bottomBar.getHeight()});
            chatAnimation.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                    bottomBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                }
            });
            chatAnimation.start();
        }
    }

	// ---- merged from ImChatActivity.5.java: M ImChatActivity syncChatRoom()
    public void syncChatRoom() {
        new ChatSyncService().syncGroupInfo(group.getServerId());
    }

	// ---- merged from ImChatActivity.5.java: M ImChatActivity showNotifyPanel()
    public void showNotifyPanel(){
        // The bar is made visible first, then slides from minus its height to 0 while the arrow
        // turns back to 0 degrees.
        isScrollIdle = false;
        if(bottomBar.getVisibility() != View.VISIBLE){
            bottomBar.setVisibility(View.VISIBLE);
            com.nineoldandroids.view.ViewPropertyAnimator.animate(arrowImage).rotation(0);
            com.nineoldandroids.animation.ObjectAnimator chatAnimation = com.nineoldandroids.animation.ObjectAnimator.ofFloat(bottomBar,
                    "translationY", new float[]{-bottomBar.getHeight(), 0});
            chatAnimation.addListener(new com.nineoldandroids.animation.Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationRepeat(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationEnd(com.nineoldandroids.animation.Animator animation) {
                }

                @Override
                public void onAnimationCancel(com.nineoldandroids.animation.Animator animation) {
                }
            });
            chatAnimation.start();
        }
    }

	// ---- merged from ImChatActivity.5.java: M ImChatActivity loadNotifyInfo(JSONObject,boolean)
    public void loadNotifyInfo(JSONObject jo,final boolean expand) throws JSONException {
        // Fetches the notification named by the notify key, then its creator's contact, and on the
        // UI thread shows "name: plain content" in up to two lines and wires the bar to the
        // notification detail. A blank or non-numeric createdBy ends the chain with a log line. If
        // the bar has no height yet it is made visible directly instead of animated.
        discussDetailsTextLine2.setVisibility(View.GONE);
        hasRelatedInfo = false;
        long notifyId = jo.getLong("notify");
        new NotifyMessageLookup().loadNotification(notifyId, new RequestEvent(){
            @Override
            public <T> void onEvent(RequestEvent.EventResult<T> result) {
                if(result.hasError){
                    Log.i(TAG,"load notify error:"+result.error);
                }else{
                    final Notification notification = (Notification) result.data;
                    if(notification == null){
                        Log.e(TAG,"notification is null");
                    }else{
                        String createdBy = notification.getCreatedBy();
                        if(isBlank(createdBy)){
                            AppLogger.info(TAG, "notification:" + notification.getNotifyId()+" create by is empty");
                        }else{
                            try{
                                long contactId = Long.parseLong(createdBy);
                                Set<Long> contactIds = new HashSet<Long>();
                                contactIds.add(contactId);
                                ContactService.loadContacts(contactIds, new ResultHandler() {
                                    @Override
                                    public <T> void onResult(ResultCallback.CallbackResult<T> result) {
                                        if(!result.isError){
                                            List<Contact> contacts = (List<Contact>) result.dataList;
                                            if(contacts != null && contacts.size() > 0){
                                                Contact contact = contacts.get(0);
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (!isFinishing()) {
                                                            arrowImage.setVisibility(View.VISIBLE);
                                                            if(expand){
                                                                if(bottomBar.getHeight()==0){
                                                                    bottomBar.setVisibility(View.VISIBLE);
                                                                }else{
                                                                    showNotifyPanel();
                                                                }
                                                            }else{
                                                                com.nineoldandroids.view.ViewPropertyAnimator.animate(arrowImage).rotation(180f);
                                                            }
                                                            if(notification!=null){
                                                                String content =  contact.getName()+": "+RichTextCodec.toPlainText(notification.getContent());
                                                                discussDetailsText.setSingleLine(false);
                                                                discussDetailsText.setMaxLines(2);
                                                                discussDetailsText.setText(content);
                                                                showNotifyDetail(notification);
                                                            }
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                });
                            }catch(NumberFormatException e){
                                Log.i(TAG,"create by id:"+createdBy);
                            }
                        }
                    }
                }
            }
        });
    }

	// ---- merged from ImChatActivity.5.java: M ImChatActivity showNotifyDetail(Notification)
    public void showNotifyDetail(final Notification notification){
        // The detail screen gets this class's simple name, the same string as TAG.
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouter.Notify.openDetail(ImChatActivity.this, notification.getNotifyId(), ImChatActivity.class.getSimpleName(), false);
            }
        });
        hasRelatedInfo = true;
    }

	// ---- merged from ImChatActivity.5.java: M ImChatActivity loadWorkflowInfo(JSONObject,boolean)
    public void loadWorkflowInfo(final JSONObject jo,final boolean expand) throws  JSONException{
        // Fills the bar from the info array: one entry goes on the first line (up to two lines,
        // second line hidden); two or more fill both lines from the first two entries and ignore
        // the rest. An empty array leaves the text untouched, but the bar's click is still wired.
        hasRelatedInfo = false;
        JSONArray jsonArray = jo.getJSONArray("info");
        if (jsonArray.length() > 0) {
            // info只有一项时只显示discussDetailsText
            if (jsonArray.length() == 1) {
                String text = jsonArray.getString(0);

                if (text == null) {
                    text = "";
                }

                discussDetailsText.setSingleLine(false);
                discussDetailsText.setMaxLines(2);
                discussDetailsText.setText(RichTextCodec.toPlainText(text));
                discussDetailsTextLine2.setVisibility(View.GONE);
                // info的length()==2时只要显示discussDetailsText、discussDetailsTextLine2
            } else if (jsonArray.length() == 2) {
                String firstText = jsonArray.getString(0);

                if (firstText == null) {
                    firstText = "";
                }

                String readableText = RichTextCodec.toPlainText(firstText);
                discussDetailsText.setText(readableText);
                String secondText = jsonArray.getString(1);
                String readableSecondText = RichTextCodec.toPlainText(secondText);
                discussDetailsTextLine2.setText(readableSecondText);
                // info的length()>2时只要显示discussDetailsText、discussDetailsTextLine2
            } else {
                String firstText = jsonArray.getString(0);
                if (firstText == null) {
                    firstText = "";
                }
                discussDetailsText.setText(RichTextCodec.toPlainText(firstText));

                String secondText = jsonArray.getString(1);
                if (secondText == null) {
                    secondText = "";
                }
                discussDetailsTextLine2.setText(RichTextCodec.toPlainText(secondText));
            }

            arrowImage.setVisibility(View.VISIBLE);

            int height = bottomBar.getHeight();
            if(expand){
                if(height==0){
                    bottomBar.setVisibility(View.VISIBLE);
                }else{
                   showNotifyPanel();
                }
            }else{
                com.nineoldandroids.view.ViewPropertyAnimator.animate(arrowImage).rotation(180f);
            }
        }
        showWorkflowDetail(jo);
    }

	// ---- merged from ImChatActivity.5.java: M ImChatActivity showWorkflowDetail(JSONObject)
    public void showWorkflowDetail(final JSONObject jo) throws JSONException{
        // getString throws JSONException when any of the three keys is missing, so the click is
        // then never set.
        final String processId = jo.getString("processId");
        final String taskOrigin = jo.getString("taskOrigin");
        final String taskInstId = jo.getString("taskInstId");
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityRouter.Workflow.openTask(ImChatActivity.this,processId,taskInstId,taskOrigin,true, "enter_from_assist");
            }
        });
        hasRelatedInfo = true;
    }

	// ---- merged from ImChatActivity.5.java: C ImChatActivity.picSendHandle 
    /*
     * 图片发送的callback
     */
    private class picSendHandle implements MessageSendObserver {

        @Override
        public void onMessageSaved(IMBaseChatMessage msg) {
            Log.i(TAG,"message save id:"+msg.getId());
        }

        @Override
        public void OnMsgSendCallback(IMBaseChatMessage msg) {

        }

        @Override
        public void onReadyToSend(IMBaseChatMessage msg) {
            // Once the picture is uploaded it goes out as a normal message: user messages report
            // through SendResultCallback(0), group messages through SendResultCallback(1).
            if (msg instanceof IMUserChatMessage) {
                UserChatRequest request = new UserChatRequest();
                request.message = (IMUserChatMessage) msg;
                new MessageSender().sendUserMessage(request, new SendResultCallback(0));
            } else if (msg instanceof IMGroupChatMessage) {
                GroupChatRequest sendMsgRequest = new GroupChatRequest();
                sendMsgRequest.message = (IMGroupChatMessage) msg;

                new MessageSender().sendGroupMessage(sendMsgRequest, false, new SendResultCallback(1));
            }
        }

        @Override
        public void onPictureCompressed(final IMBaseChatMessage msg, File oUrl, String tUrl) {
            // The upload starts with the compressed file and thumbnail URL, the list redraws, and
            // the held bitmaps are recycled.
            pictureUploader.upload(msg, oUrl, tUrl);

            uiHandler.sendEmptyMessage(2);
            if (rightBitmap != null && !rightBitmap.isRecycled()) {
                rightBitmap.recycle();
            }
            if (leftBitmap != null && !leftBitmap.isRecycled()) {
                leftBitmap.recycle();
            }

        }

        @Override
        public void onSendFailed(IMBaseChatMessage msg) {
            // The failure shows at once in memory and is stored on the handler thread through code
            // 2.
            msg.sendStatus = SendStatus.FAILURE;
            Message message = handler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putParcelable("chatmessage", msg);
            message.setData(bundle);
            message.what = 2;
            handler.sendMessage(message);
        }

    }

	// ---- merged from ImChatActivity.5.java: C ImChatActivity.ViewOnClickListener 
    private class ViewOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Chooses the action by view id for every button wired in ChatDataLoader.onStart.
            switch (v.getId()) {

                // 加入讨论
                case R.id.chat_join_in_discuss:
                    // Joining needs the network; the join itself runs on the handler thread as
                    // code 12.
                    if(!NetChangeReciver.isNetworkAvailable()) {
                        showToastById(R.string.network_is_not_currently_available);
                        return;
                    }
                    showLoading(R.string.workdiscuss_joining_in);
                    handler
                            .sendEmptyMessage(12);
                    break;
                case R.id.imgbtn_title_left:
                    ActivityUtils.hideKeyboard(ImChatActivity.this);

                    // In Edit mode the left title button only leaves Edit; otherwise it saves the
                    // draft and goes back.
                    if (chatMode == ChatMode.Edit) {
                        changeChatMode(ChatMode.Chat);
                        return;
                    } else {
                        saveDraft();
                        goBack();
                    }
                    break;
                case R.id.imgbtn_title_right:
                    titleRightButton.setOnClickListener(null);
                    break;

                // 录音按钮
                case R.id.imgbtn_send_voice:
                    switchPanel(PanelType.VOICERECORD);
                    scrollToBottom();
                    break;
                // 文字发送消息
                case R.id.btn_send_content:
                    if (TextUtils.isEmpty(inputEditText.getText()
                            .toString())) {
                        Toast.makeText(ImChatActivity.this,
                                R.string.content_not_null,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (contact != null) {
                        sendChatContent(IMContentType.TXT);
                    } else {
                        sendGroupContent(IMContentType.TXT);
                    }
                    break;
                case R.id.imgbtn_send_menu:
                    switchPanel(PanelType.ATTACHMENT);
                    break;
                case R.id.imgbtn_send_express:
                    switchPanel(PanelType.EXPRESSION);
                    break;
                // 底部 "选择状态下"的处理
                case R.id.edit_bar_notepad:
                    // Counts voice and notepad messages in the selection. If there are any, a
                    // dialog says they are left out, and confirming forwards the whole selection
                    // when other messages exist, or just clears the selection when only those
                    // kinds were picked; with none, forwarding starts at once.
                    final List<IMBaseChatMessage> selected = (List<IMBaseChatMessage>) contentAdapter.getSelectedMessages();
                    final List<IMBaseChatMessage> msgList = new ArrayList<IMBaseChatMessage>();
                    int voiceCount = 0;
                    int notepadCount = 0;
                    // 从选中的消息中，统计录音和记事本消息的条数
                    for (IMBaseChatMessage m : selected) {
                        if (((IMChatContent) m.getContents().get(0)).contentType == IMContentType.VOICE) {
                            voiceCount++;
                            msgList.add(m);
                        } else if (((IMChatContent) m.getContents().get(0)).contentType == IMContentType.NOTE) {
                            notepadCount++;
                            msgList.add(m);
                        }
                    }

                    final int voices = voiceCount;
                    final int notepads = notepadCount;
                    final View.OnClickListener forwardListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (voices+notepads < selected.size()) {
                                forwardMessages(selected);
                            } else {
                                contentAdapter.clearSelection();
                                setEditBarVisible(false);
                                contentAdapter.notifyDataSetChanged();
                            }
                        }
                    };

                    if (voiceCount > 0 && notepadCount <= 0) {// 有录音
                        String msg = getString(R.string.im_alert_voice_can_not_add_notepad);
                        AlertDialogs.showConfirmDialog(ImChatActivity.this,msg, getString(R.string.confirm),forwardListener);
                    } else if (voiceCount > 0 && notepadCount > 0) {
                        String msg = getString(R.string.im_alert_notepad_voice_can_not_add);
                        AlertDialogs.showConfirmDialog(ImChatActivity.this,msg, getString(R.string.confirm),forwardListener);
                    } else if (voiceCount <= 0 && notepadCount > 0) {
                        String msg = getString(R.string.im_alert_notepad_can_not_add);
                        AlertDialogs.showConfirmDialog(ImChatActivity.this,msg, getString(R.string.confirm),forwardListener);
                    } else { // 没有录音
                        forwardMessages(selected);
                    }
                    break;
                case R.id.edit_bar_send_mail:
                    // Exports the selection to mail through ChatMailExporter: after confirmation
                    // voice and notepad messages are removed from the list, and each picture's
                    // content gets the local path of its original file, found from the file key in
                    // its JSON.
                    final List<IMBaseChatMessage> selectedList = (List<IMBaseChatMessage>) contentAdapter.getSelectedMessages();
                    final List<IMBaseChatMessage> voiceList = new ArrayList<IMBaseChatMessage>();
                    final List<IMBaseChatMessage> notepadList = new ArrayList<IMBaseChatMessage>();
                    int count = 0;
                    int notepFadCount = 0;
                    // 从选中的消息中，统计录音和记事本消息的条数
                    for (IMBaseChatMessage m : selectedList) {
                        if (m.getContentType() == IMContentType.VOICE) {
                            count++;
                            voiceList.add(m);
                        } else if (m.getContentType() == IMContentType.NOTE) {
                            notepFadCount++;
                            notepadList.add(m);
                        }
                        // 判断是不是图片消息，是的话就从本地加载原图保返回消息里
                        if (m.getContentType() == IMContentType.PICTURE) {
                            IMChatContent chatContent = (IMChatContent) m.getContents().get(0);
                            try {
                                ImJsonParser.ImPictureOrFile pic = new Gson()
                                        .fromJson(
                                                chatContent.text,
                                                ImJsonParser.ImPictureOrFile.class);
                                String picturePath = ImageWorker.getOriginalFile(
                                        PictureInfo.Type.IMAGE,
                                        pic.getFileKey()).getAbsolutePath();
                                chatContent.originalPicturePath = picturePath;
                            } catch (JsonSyntaxException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // 判断当前选中的有没有录音
                    if (count <= 0 && notepFadCount <= 0) { // 没有，直接进行转发
                        if (group != null) {
                            ChatMailExporter.exportGroupChatToMail(ImChatActivity.this, selectedList);
                        } else if (contact != null) {
                            ChatMailExporter.exportUserChatToMail(ImChatActivity.this, selectedList);
                        }
                    } else {
                        final  int voiceCounts = count;
                        final  int notepFadCounts = notepFadCount;
                        final View.OnClickListener sendMailListerer = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (voiceCounts + notepFadCounts < selectedList.size()) {// 有录音，但不是只有录音
                                    selectedList.removeAll(voiceList);
                                    selectedList.removeAll(notepadList);
                                    if (group != null) { // 群聊转发
                                        ChatMailExporter.exportGroupChatToMail(ImChatActivity.this, selectedList);
                                    } else if (contact != null) { // 私聊转发
                                        ChatMailExporter.exportUserChatToMail(ImChatActivity.this, selectedList);
                                    }
                                } else {
                                    contentAdapter.clearSelection();
                                    setEditBarVisible(false);
                                    contentAdapter.notifyDataSetChanged();
                                }
                            }
                        };

                        if (count > 0 && notepFadCount <= 0) {
                            String msg = getString(R.string.im_alert_voice_can_not_add_mail);
                            AlertDialogs.showConfirmDialog(ImChatActivity.this,msg, getString(R.string.confirm), sendMailListerer);
                        } else if (count <= 0 && notepFadCount > 0) {
                            String msg = getString(R.string.notepad_mail_alert);
                            AlertDialogs.showConfirmDialog(ImChatActivity.this,msg, getString(R.string.confirm), sendMailListerer);
                        } else if (count > 0 && notepFadCount > 0) {
                            String msg = getString(R.string.im_alert_notepad_voice_can_not_add_mail);
                            AlertDialogs.showConfirmDialog(ImChatActivity.this,msg, getString(R.string.confirm), sendMailListerer);
                        }
                    }

                    break;
                // 删除消息
                case R.id.edit_bar_delete:
                    String msg = getString(R.string.delete_message_alert);
                    AlertDialogs.showChoiceDialog(ImChatActivity.this,msg,
                            getString(R.string.yes), getString(R.string.no),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Private messages are deleted when no group is set, group
                                    // messages otherwise; either way the screen returns to Chat.
                                    if (group == null) {
                                        contentAdapter
                                                .deleteSelectedMessages(ChatContentAdapter.MessageCategory.Private_Message);
                                    } else if (contact == null) {
                                        contentAdapter
                                                .deleteSelectedMessages(ChatContentAdapter.MessageCategory.Group_Message);
                                    }
                                    changeChatMode(ChatMode.Chat);
                                }
                            });
                    break;
                default:
                    break;
            }
        }

    }

	// ---- merged from ImChatActivity.6.java: F ImChatActivity chatHandler
	private Handler chatHandler = new ChatMessageHandler();

	// ---- merged from ImChatActivity.6.java: C ImChatActivity.ChatMessageHandler 
	/**
	 * im聊天的处理类
	 */
	private class ChatMessageHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread: -3 closes any panel and scrolls down, -2 scrolls down, 0
			// and 1 send the pending picture or location, 2 redraws, 3 redraws and scrolls.
			switch (msg.what) {
				case -3: {
					switchPanel(PanelType.NONE);
					scrollToBottom();
				}
					break;
				case -2: {
					scrollToBottom();
				}
					break;
				case 0: {
					if (contact != null) {
						sendChatContent(IMContentType.PICTURE);
					} else {
						sendGroupContent(IMContentType.PICTURE);
					}

				}
					break;
				case 1: {
					if (contact != null) {
						sendChatContent(IMContentType.LOCATION);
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
					contentAdapter.notifyDataSetChanged();
					scrollToBottom();
				}
					break;
				case 4: {
					if (!isFinishing()) {
						// Adds only rows not already in messages; job-related groups then attach
						// the adapter here and ask for server history (9), while other chats
						// finish through refreshMessages.
						ArrayList<IMBaseChatMessage> chatmsgs = msg.getData().getParcelableArrayList("messages");
						if (messages != null) {
							for (IMBaseChatMessage imBaseChatMessage : chatmsgs) {
								if (!messages.contains(imBaseChatMessage)) {
									messages.add(imBaseChatMessage);
								}
							}
						}

						if (chatType == ChatTargetType.GROUP && group != null && group.type == GroupType.JOB_RELATED) {
							if (messages != null && messages.size() <= 0) {
								// An empty discussion sets hasHistory so that code 8 later makes
								// the list visible again through resetHistoryState.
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
					if (group != null && group.getServerId() > 0) {
						if (chatPresenter != null) {
							chatPresenter.loadMembers();
						}
					}
				}
					break;
				// Prepends older rows from the end of the batch so each goes to index 0 and the
				// batch keeps its order, skipping duplicates. Discussions save the first visible
				// position and the second child's top, and the list is reselected past the new
				// rows so the view stays put: 5 new rows with position 0 visible select row 6.
				case 7: {
					ArrayList<IMBaseChatMessage> msgs = msg.getData().getParcelableArrayList("messages");
					if (msgs != null) {

						int count = 0;
						for (int i = msgs.size() - 1; i >= 0; i--) {
							IMBaseChatMessage chatMessage = msgs.get(i);
							if (!messages.contains(chatMessage)) {
								messages.add(0, chatMessage);
								count++;
							}
						}
						if (historyEnd) {

							firstVisiblePosition = listView.getFirstVisiblePosition();
							if (listView.getChildCount() > 1) {
								firstVisibleTop = listView.getChildAt(1).getTop();
							}
						}
						contentAdapter.notifyDataSetChanged();
						listView.setSelectionFromTop(count + firstVisiblePosition + 1, firstVisibleTop);
						// Clearing historyLoading allows the next pull for older history.
						historyLoading = false;
					}
				}
					break;
				// Applies server history. With an empty screen and a failed load (arg1 -1) only a
				// retry label is shown and the mode is left alone; otherwise the mode follows
				// membership, a non-empty result replaces the list, and job-related groups sync
				// messages on a thread from the last result's created time.
				case 8: {
					if (!isFinishing()) {
						final ArrayList<IMBaseChatMessage> histroyMessages = msg.getData().getParcelableArrayList("messages");

						if (hasHistory) {
							hasHistory = false;
							resetHistoryState();
						}
						int netState = msg.arg1;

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
						if (histroyMessages != null && histroyMessages.size() > 0) {
							messages.clear();
							messages.addAll(histroyMessages);
						}

						contentAdapter.notifyDataSetChanged();
						listView.setSelection(messages.size() - 1);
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

	// ---- merged from ImChatActivity.6.java: C ImChatActivity.ImChatReceiver 
	public class ImChatReceiver extends BroadcastReceiver {
		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {

			// Single-chat broadcasts carry the message in a USER or GROUP extra; one missing its
			// time, sender, target or contents is logged and dropped.
			if (intent.getAction().equals(BroadcastActions.IM_USER_CHAT)) {
				if (contact != null) {
					IMUserChatMessage userMessage = intent.getParcelableExtra("USER");

					if (userMessage == null || userMessage.getCreatedTime() == 0 || userMessage.from == null
							|| userMessage.to == null || !CollectionUtils.isNotEmpty(userMessage.contents)) {
						Log.e("ImChatActivity", "chat message error");
						return;
					}
					Contact fromContact = userMessage.getFromContact();
					Contact toContact = userMessage.getToContact();
					// Taken before adding, so it names the row that was last until now.
					int visibleIndex = messages.size() - 1;

					// Accepted only when this contact is the sender or receiver: it is appended
					// behind a time block, marked read on the handler thread, and followed by the
					// list only if the last row was in view.
					if (contact.getServerId() == toContact.getServerId() || contact.getServerId() == fromContact.getServerId()) {
						if (!messages.contains(userMessage)) {
							addTimeBlock(userMessage);
							messages.add(userMessage);
							handler.sendEmptyMessage(1);
							contentAdapter.notifyDataSetChanged();
							if (listView.getLastVisiblePosition() == visibleIndex) {
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
									listView.smoothScrollToPositionFromTop(contentAdapter.getCount(), 0);
								} else {
									listView.setSelection(contentAdapter.getCount());
								}
							}
						}
					}
				} else {
					final IMGroupChatMessage groupMessage = intent.getParcelableExtra("GROUP");
					if (groupMessage == null || !CollectionUtils.isNotEmpty(groupMessage.contents) || groupMessage.getCreatedTime() == 0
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
								if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
									listView.smoothScrollToPositionFromTop(contentAdapter.getCount(), 0);
								} else {
									listView.setSelection(contentAdapter.getCount());
								}
							}
							// Discussions also sync messages from this message's time on a new
							// thread.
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
					// Appends new rows from the database, keeps the newest in view when the list
					// was at its end, and marks read on a new thread.
					chatPresenter.loadNewMessages();
					// 如果当前listView刚好在最后一条，收到新的消息，保持最新消息可见
					if (listView.getLastVisiblePosition() == contentAdapter.getCount() - 1) {
						scrollToBottom();
					}

					new Thread(new Runnable() {

						@Override
						public void run() {
							chatPresenter.sendHandlerMessage();
						}
					}).start();

				}
			} else if (intent.getAction().equals(BroadcastActions.ACTION_SEND_STATUS_REFRESH)) {
				// 重新从数据库读取仍在发送中的消息的状态
				for (int i = 0; i < messages.size(); i++) {

					// Each row still SENDING is checked against the database: a different stored
					// status is copied in, and a row SENDING in both places is marked FAILURE and
					// stored through handler code 2.
					IMBaseChatMessage msg = messages.get(i);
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

					// The redraw and the isResumed reset run once for every row, inside the loop.
					contentAdapter.notifyDataSetChanged();
					isResumed = false;
				}
			}
		}
	}

	// ---- merged from ImChatActivity.6.java: C ImChatActivity.SendResultCallback 
	public class SendResultCallback implements SendResultListener {
		// 0: 单聊, 1: 群聊
		private int sourceType;

		public SendResultCallback(int sourceType) {
			this.sourceType = sourceType;
		}

		@Override
		public void onSendResult(long createTime, int result) {
			// A result of 1 means success and any other value failure. The outcome is broadcast
			// with the create time, then the first row with that create time takes the status;
			// group results also drop it from the uploader's pending list, and a redraw follows in
			// every case.
			SendStatus status;
			if (result == 1) {
				status = SendStatus.SUCCESS;
			} else {
				status = SendStatus.FAILURE;
			}
			Intent intent = new Intent();
			intent.setAction(BroadcastActions.ACTION_IM_SEND_RESULT);
			intent.putExtra("create_time", createTime);
			intent.putExtra("im_send_result", status.toString());
			sendBroadcast(intent);
			switch (sourceType) {
				case 0: {
					for (IMBaseChatMessage message : messages) {
						// Rows are matched by created time, not by id.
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

	// ---- merged from ImChatActivity.6.java: C ImChatActivity.ChatDataLoader 
	class ChatDataLoader extends ActivityLifecycleListener {

		/**
		 * Shared key-value store; its im_first_login flag decides whether the notepad hint is
		 * still due.
		 */
		private final PreferenceStore preferences = MoaApplication.getInstance2().getKvStore();
		/** The first-login prompt of the notepad is still to be shown. */
		private boolean loginPending = !preferences.getBoolean("im_first_login");
		/** The intent could not be used and the screen is closing. */
		private boolean finishRequested;

		/** Reads the group again after it changed and refreshes the title. */
		public void refreshGroup() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refreshTitle();
				}
			});
		}

		/** Syncs the group and its members from the server, then shows the member avatars. */
		public void loadMembers() {
			if (group == null) {
				return;
			}
			new GroupService().syncGroup(group, new com.garsadex.pocket.common.callback.Callback() {
				@Override
				public <T> void deliver(CallbackInfo<T> info) {
					if (!info.error && !isFinishing()) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								refreshGroupAvatars();
							}
						});
					}
				}
			});
		}

		public ChatDataLoader(Activity activityParam) {
			super(activityParam);
		}

		@Override
		public void initFromIntent(Intent intent) {
			// Reads the chat target from the intent. Group chats take the entity, the discussion
			// flags and kind, re-read the group by local id and close the screen when a normal
			// group chat has no valid group; job-related groups also check membership (13). User
			// chats need a Contact entity with a positive server id, and both kinds call
			// MoaPushService.subscribe with the target's server id.
			parseChatType(intent);
			pictureUploader = PictureUploader.getInstance();
			if (chatType == ChatTargetType.GROUP) {
				String kind = intent.getStringExtra("extra_discuss_type");
				historyEnd = intent.getBooleanExtra("extra_discuss", false);
				if (kind != null) {
					discussKind = Constants.Discuss.Kind.valueOf(kind);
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
					// An opened discussion infers discussKind from the relatedInfo keys the same
					// way loadRelatedInfo does.
					if (historyEnd && group.type == GroupType.JOB_RELATED && group.relatedInfo != null) {
						try {
							JSONObject json = new JSONObject(group.relatedInfo);
							if (json.has("notify")) {
								discussKind = Constants.Discuss.Kind.NOTIFICATION;
							} else if (json.has("processId") && json.has("taskInstId") && json.has("taskOrigin")) {
								discussKind = Constants.Discuss.Kind.WORKFLOW;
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
						// The parcelled group is replaced by the stored row; a null row leaves
						// group null, which the next check handles.
						group = new GroupDao().queryById(group.getId());
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}

				if ((group == null || group.getServerId() <= 0) && !historyEnd) {
					ImChatActivity.this.showToastById(R.string.group_not_exist);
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
					// A contact with a server id of 0 or less shows data_error and closes the
					// screen.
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

			// Outside a discussion, a missing target shows data_error and closes the screen;
			// otherwise normal chats reload their entity through code 6.
			if (!historyEnd && group == null && contact == null) {
				ImChatActivity.this.showToastById(R.string.data_error);
				ImChatActivity.this.finish();
			} else {
				if (!historyEnd) {
					handler.sendEmptyMessage(6);
				}
			}

		}

		/**
		 * Looks up the draft with the same type mapping as fillDraft; with no target the type
		 * stays null and the id 0.
		 */
		public Draft getDraft() {
			Draft result = null;
			Integer type = null;
			long targetSid = 0;
			if (contact != null) {
				type = DraftType.Chat_Contact;
				targetSid = contact.getServerId();
			} else if (group != null) {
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
			if ("group".equals(chatTypeTemp)) {
				chatType = ChatTargetType.GROUP;
			} else if ("contact".equals(chatTypeTemp)) {
				chatType = ChatTargetType.USER;
			}
		}


        /**
         * 向handler发送消息1
         */
        public void sendHandlerMessage() {
            handler.sendEmptyMessage(1);
        }

        @Override
        public void initViews() {
            // Finds and wires the views; the view id given to each field is the guide to what it
            // is. Discussions hide the input bar and the delete and notepad buttons, and a
            // discussion still without a group hides the chat area until the group arrives.
            TouchFeedbackListener lis = new TouchFeedbackListener();
            actionButton = (ImageButton) findViewById(R.id.imgbtn_title_left);
            actionButton.setOnTouchListener(lis);
            // 初始化标题右侧按钮
            keyboardIcon = (ImageView) findViewById(R.id.imgbtn_title_right);
            keyboardIcon.setOnTouchListener(lis);

            bottomLayout = (LinearLayout) findViewById(R.id.chat_bar);
            if (historyEnd) {
                bottomLayout.setVisibility(View.GONE);
            }
            attachmentIcon = (ImageView) bottomLayout.findViewById(R.id.imgbtn_send_menu);
            attachmentIcon.setOnTouchListener(new TouchFeedbackListener());
            expressionIcon = (ImageView) bottomLayout.findViewById(R.id.imgbtn_send_voice);
            expressionIcon.setOnTouchListener(new TouchFeedbackListener());

            addButton = (Button) bottomLayout.findViewById(R.id.btn_send_content);

            // 讨论详情
            bottomBar = (LinearLayout) findViewById(R.id.linear_discuss_details);
            discussDetailsText = (TextView) findViewById(R.id.tv_discuss_details_content);
            discussDetailsTextLine2 = (TextView) findViewById(R.id.tv_discuss_details_content_line2);

            attachmentPanel = (LinearLayout) findViewById(R.id.chat_join_in_discuss);

            inputEditText = (ChatEditText) findViewById(R.id.edttxt_content);

            centerTitleText = (TextView) findViewById(R.id.txt_title_center);


            keyboardLayout = (KeyboardListenLinearLayout) findViewById(R.id.linear_keyboard);

            editBar = (LinearLayout) findViewById(R.id.chat_edit_bar);
            editBarDelete = (ImageView) findViewById(R.id.edit_bar_delete);
            editBarDelete.setOnTouchListener(lis);
            cameraIcon = (ImageView) findViewById(R.id.edit_bar_send_mail);
            cameraIcon.setOnTouchListener(lis);

            listView = (ListView) findViewById(android.R.id.list);

            cameraIcon2 = (ImageView) findViewById(R.id.edit_bar_notepad);
            cameraIcon2.setOnTouchListener(lis);

            headerLayout = (RelativeLayout) findViewById(R.id.relative_center_container);

            arrowImage = (ImageView) findViewById(R.id.img_open);

            emojiButton = (ImageView) findViewById(R.id.imgbtn_send_express);

            cancelText = (TextView) findViewById(R.id.txt_cancel);

            inputArea = (FrameLayout) findViewById(R.id.frame_list);

            hintLabel = (TextView) findViewById(R.id.msg_item_num);

            editConfirmButton = (Button) findViewById(R.id.btn_leftbutton);

            errorLayout = (RelativeLayout) findViewById(R.id.im_title);

            avatarHolder = new ChatAvatarHolder();
            avatarHolder.leftIcon = (ImageView) findViewById(R.id.img_left);
            avatarHolder.leftIcon.setOnTouchListener(lis);
            avatarHolder.rightIcon = (ImageView) findViewById(R.id.img_right);
            avatarHolder.rightIcon.setOnTouchListener(lis);
            avatarHolder.centerIcon = (ImageView) findViewById(R.id.img_center);
            avatarHolder.centerIcon.setOnTouchListener(lis);
            avatarHolder.moreIcon = (ImageView) findViewById(R.id.img_more);
            avatarHolder.moreIcon.setOnTouchListener(lis);

            chatContainer = (LinearLayout) findViewById(R.id.linear_chat_container);
            groupChatContainer = (FrameLayout) findViewById(R.id.frame_groupchat_container);
            notepadTitleButton = (ImageView) findViewById(R.id.img_title_notepad);
            notepadTitleButton.setOnTouchListener(lis);

            // The fragment is built with the group known at this point, which is null for a
            // discussion still without one.
            attachmentFragment = AttachmentFragment.newInstance(group, historyEnd, false, false, true);
            voiceRecordFragment = new VoiceRecordFragment();

            // The notepad button shows for groups other than IM_GROUP and hides for one-to-one
            // chats.
            if (group != null && group.type != GroupType.IM_GROUP) {
                cameraIcon2.setVisibility(View.VISIBLE);
            } else {
                cameraIcon2.setVisibility(View.GONE);
            }

            if (chatType == ChatTargetType.GROUP && historyEnd) {
                editBarDelete.setVisibility(View.GONE);
                cameraIcon2.setVisibility(View.GONE);
            } else {
                editBarDelete.setVisibility(View.VISIBLE);
            }
            // Widens the tap area of the left title button and the notepad button.
            expandTouchArea(errorLayout, actionButton);
            expandTouchArea(errorLayout, notepadTitleButton);
            actionButton2 = (TextView) findViewById(R.id.tv_touch_to_retry);

            if (chatType == ChatTargetType.GROUP && historyEnd && group == null) {
                groupChatContainer.setVisibility(View.INVISIBLE);
                actionButton.setVisibility(View.VISIBLE);
                chatContainer.setVisibility(View.INVISIBLE);
                bottomLayout.setVisibility(View.GONE);
                editBar.setVisibility(View.GONE);
                attachmentPanel.setVisibility(View.GONE);
            }
        }

        /**
         * 安排首次登录提示的显示
         */
        public void scheduleNotepadAlert() {
            // Shows the notepad hint 2 s later, only while it has not been shown before.
            if (loginPending) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showNotepadAlert();
                    }
                }, 2000);
            }
        }


        /**
         * The hint is recorded as shown before the dialog is built, so a failure is not retried;
         * any Exception or Error is only logged.
         */
        private void showNotepadAlert() {
            if (!isFinishing()) {
                loginPending = false;
                preferences.putBoolean("im_first_login", true);
                try {
                    if (alertDialog == null) {
                        alertDialog = new NotepadAlertDialog(ImChatActivity.this);
                        alertDialog.setMessage(getString(R.string.notepad_alert));
                        alertDialog.setOffset(false, 40, 33);
                    }
                } catch (Exception e) {
                    AppLogger.info("imChatActivity", e.toString());
                } catch (Error e) {
                    AppLogger.info("imChatActivity", e.toString());
                }
            }
        }


        /**
         * Lays out the title for the chat kind: IM groups show the member count and avatars, with
         * the retry label reused to open the member grid; job-related groups show the name, a
         * settings button for members and the details bar; other groups show the name, a team
         * detail button and the notepad hint; contacts show the name and a detail button. Deleted
         * groups hide the title buttons.
         */
        @Override
        public void refreshTitle() {
            Drawable drawable = getResources().getDrawable(R.drawable.ear_model);
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources()
                    .getDisplayMetrics());
            drawable.setBounds(0, 0, width, width);
            centerTitleText.setCompoundDrawablePadding(5);
            if (earpieceMode) {
                centerTitleText.setCompoundDrawables(null, null, drawable, null);
            }
            if (group != null) {
                if (group.type == GroupType.IM_GROUP) {// 群聊群

                    groupChatContainer.setVisibility(View.VISIBLE);
                    chatContainer.setVisibility(View.GONE);
                    // For a group with 12 members the title reads the group_chat text followed by
                    // "(12)".
                    centerTitleText.setText(getString(R.string.group_chat) + "(" + group.memberCount + ")");
                    refreshGroupAvatars();

                    showActionButton(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(ImChatActivity.this, GroupChatGridActivity.class);
                            i.putExtra("gid", group.getServerId());
                            startActivity(i);
                        }
                    });

                    // A deleted IM group hides the avatar container and returns early, skipping
                    // the deleted check at the end.
                    if (group.isDelete() == IsDelete.YES) {
                        groupChatContainer.setVisibility(View.INVISIBLE);
                        return;
                    }
                } else if (group.type == GroupType.JOB_RELATED) {
                    Log.i("Mission", "初始化title");

                    groupChatContainer.setVisibility(View.INVISIBLE);
                    chatContainer.setVisibility(View.VISIBLE);

                    boolean inGroup = isDiscussJoined; //在讨论组内

                    if (!inGroup) {
                        chatContainer.setVisibility(View.INVISIBLE);
                        keyboardIcon.setVisibility(View.INVISIBLE);
                    } else {
                        keyboardIcon.setImageResource(R.drawable.title_setting);
                        keyboardIcon.setVisibility(View.VISIBLE);
                        chatContainer.setVisibility(View.VISIBLE);
                    }

                    actionButton.setVisibility(View.VISIBLE);
                    notepadTitleButton.setVisibility(View.INVISIBLE);

                    centerTitleText.setText(group.getName());

                    keyboardIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDiscussSetting();
                        }
                    });

                    // Runs only while isFirstStart is still true, on a thread that asks whether
                    // the group was loaded before and expands the bar when it was.
                    if (fromDiscussList && group != null && isFirstStart) {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                final ChatSyncService chatService = new ChatSyncService();
                                if (chatService.isLoaded(group.getServerId())) {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            loadRelatedInfo(group.relatedInfo, true);
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        public void run() {
                                            loadRelatedInfo(group.relatedInfo, false);
                                        }
                                    });
                                }
                            }
                        }, "loadTitleDetail").start();
                    }

                } else {
                    keyboardIcon.setImageResource(R.drawable.icon_im_team);
                    groupChatContainer.setVisibility(View.GONE);
                    chatContainer.setVisibility(View.VISIBLE);

                    // 组织频道详情
                    keyboardIcon.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (group != null) {
                                Intent i = new Intent(ImChatActivity.this, TeamDetailActivity.class);
                                i.putExtra("extra_team_group_id", group.getServerId());
                                startActivity(i);
                            }
                        }
                    });

                    centerTitleText.setText(group.getName());
                    centerTitleText.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                        }
                    });

                    notepadTitleButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ActivityRouter.teamRouter.openTeamDetail(ImChatActivity.this, group.getServerId());
                        }
                    });
                    scheduleNotepadAlert();
                }

                if (group.isDelete() == IsDelete.YES) {
                    notepadTitleButton.setVisibility(View.INVISIBLE);
                    keyboardIcon.setVisibility(View.INVISIBLE);
                }

            } else if (contact != null) {
                groupChatContainer.setVisibility(View.GONE);
                chatContainer.setVisibility(View.VISIBLE);
                centerTitleText.setText(contact.getName());
                notepadTitleButton.setVisibility(View.GONE);

                keyboardIcon.setImageResource(R.drawable.im_person_chat);
                keyboardIcon.setVisibility(View.VISIBLE);

                keyboardIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (contact.pidType == PidType.PUBLIC) {
                            Intent detailIntent = new Intent(ImChatActivity.this, PublicAccountDetailActivity.class);
                            detailIntent.putExtra("contact", contact);
                            detailIntent.putExtra("serverid", contact.getServerId());
                            startActivity(detailIntent);
                        } else {
                            Intent i = new Intent(ImChatActivity.this, GroupSingleChatActivity.class);
                            i.putExtra("contact", contact);
                            startActivity(i);
                        }
                    }
                });

                // Public accounts hide the avatars and the notepad button.
                if (contact.pidType == PidType.PUBLIC) {
                    hideTitleButtons();
                }

            } else {
                if (chatType == ChatTargetType.GROUP && historyEnd) {
                    centerTitleText.setText(defaultTitle);
                }
            }
        }

        /**
         * Request code 1; a RESULT_OK back makes onActivityResult finish this screen.
         */
        final void openDiscussSetting() {
            Intent intent = new Intent(ImChatActivity.this, WorkDiscussSettingActivity.class);
            intent.putExtra("extra_gid", group.getServerId());
            intent.putExtra("extra_return_to_main", fromDiscussList);
            startActivityForResult(intent, 1);
        }

        /**
         * 增大view的点击区域大小
         *
         * @param touchView 用于post任务的布局
         * @param view      指定目标view
         */
        public <T extends View> void expandTouchArea(final RelativeLayout touchView, final T view) {
            // Posted so the view has been laid out; the hit area then grows 60 px up and down and
            // 100 px left and right and is handed to the parent. A view holds a single
            // TouchDelegate, so a later call for another child of the same parent replaces this
            // one.
            touchView.post(new Runnable() {
                public void run() {
                    Rect bounds = new Rect();

                    view.getHitRect(bounds);
                    bounds.top -= 60;
                    bounds.bottom += 60;
                    bounds.left -= 100;
                    bounds.right += 100;

                    TouchDelegate touchDelegate = new TouchDelegate(bounds, view);

                    if (View.class.isInstance(view.getParent())) {
                        ((View) view.getParent()).setTouchDelegate(touchDelegate);
                    }

                }
            });

        }

        public void hideTitleButtons() {
            avatarHolder.setVisibility(View.GONE);
            notepadTitleButton.setVisibility(View.GONE);
        }



        /**
         * 刷新群组成员头像
         */
        public void refreshGroupAvatars() {
            if (avatarLoader == null) {
                avatarLoader = getImageCache();
            }
            // Shows up to three group member avatars, taken from the end of the list after sorting
            // with ContactOrderComparator. The last member goes to the first slot, the one before
            // it to the second, and so on.
            try {
                List<Contact> contacts = new ContactDao().queryGroupMembers(group.getServerId());

                Collections.sort(contacts, new ContactOrderComparator(group));
                if (contacts.size() >= 3) {
                    for (int i = 0; i < 3; i++) {
                        Contact contact = contacts.get(contacts.size() - 1 - i);
                        PictureInfo pictureInfo = PictureInfo.newContactSmall(contact.getThumbLabel());
                        switch (i) {
                        case 0:
                            avatarLoader.displayImage(pictureInfo, contact.name, avatarHolder.leftIcon);
                            break;
                        case 1:
                            avatarLoader.displayImage(pictureInfo, contact.name, avatarHolder.centerIcon);
                            break;
                        case 2:
                            avatarLoader.displayImage(pictureInfo, contact.name, avatarHolder.rightIcon);
                            break;
                        default:
                            break;
                        }
                    }
                } else {
                    for (int i = 0; i < contacts.size(); i++) {
                        Contact contact = contacts.get(contacts.size() - 1 - i);
                        PictureInfo pictureInfo = PictureInfo.newContactSmall(contact.thumbLabel);
                        switch (i) {
                        case 0:

                            avatarLoader.displayImage(pictureInfo, contact.name, avatarHolder.leftIcon);

                            break;
                        case 1:

                            avatarLoader.displayImage(pictureInfo, contact.name, avatarHolder.centerIcon);
                            break;
                        case 2:

                            avatarLoader.displayImage(pictureInfo, contact.name, avatarHolder.rightIcon);
                            break;
                        default:
                            break;
                        }
                    }

                    // With fewer than three members the empty slots are filled with a white circle
                    // after 500 ms; two members leave the right slot white, one member the center
                    // and right slots.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (contacts.size() == 2) {
                                avatarHolder.rightIcon.setImageResource(R.drawable.shape_circle_white_no_stroke);
                            } else if (contacts.size() == 1) {
                                avatarHolder.centerIcon.setImageResource(R.drawable.shape_circle_white_no_stroke);
                                avatarHolder.rightIcon.setImageResource(R.drawable.shape_circle_white_no_stroke);
                            }

                        }
                    }, 500);// 500毫秒后用白色圆形填充空缺的头像位
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        /**
         * messages and the adapter are created together here; discussions do not attach the
         * adapter yet, uiHandler code 4 does once the first page is in. The draft is read last.
         */
        @Override
        public void onCreate(Activity activity) {
            // 初始化adapter
            messages = new ArrayList<IMBaseChatMessage>();
            contentAdapter = new ChatContentAdapter<IMBaseChatMessage>(ImChatActivity.this, messages);
            avatarLoader = getImageCache();
            contentAdapter.setAvatarLoader(avatarLoader);
            contentAdapter.setImageFetcher(imageLoader);
            contentAdapter.setPictureUploader(pictureUploader);

            // The loading footer is added only if the list has none yet.
            if (listView.getFooterViewsCount() <= 0) {
                addLoadingFooter();
            }
            if (!historyEnd) {
                listView.setAdapter(contentAdapter);
            }

            // 注册到adpter
            contentAdapter.setActionListener(ImChatActivity.this);

            if (!historyEnd)
                scrollToBottom();

            // 加载草稿
            draft = getDraft();
        }

        /**
         * 加载“正在加载” ‘ui
         */
        public void addLoadingFooter() {
            View view = LayoutInflater.from(ImChatActivity.this).inflate(R.layout.view_list_footer, listView, false);
            view.setClickable(true);
            listView.addFooterView(view);
        }

        /**
         * Loads one page of 20 rows with time blocks for the current target; an invalid target or
         * chatType gives an empty list. page is passed on as the msgId argument of the DAO query.
         */
        public List<IMBaseChatMessage> queryMessagesPage(int page) {
            switch (chatType) {
            case USER:
                    if (contact != null && contact.getServerId() > 0) {
                        return queryUserMessages(page);
                    }
                    break;
                case GROUP:
                    if (group != null && group.getServerId() > 0) {
                        return queryGroupMessages(page);
                    }
                    break;
                default:
                    AppLogger.info(TAG, "illegal argument on execute queryData");
                    break;
            }
            return new ArrayList<IMBaseChatMessage>();
        }

        /**
         * Redraws, moves to the end, forwards any messages passed in the intent once a valid
         * target exists, and marks read on a new thread.
         */
        public void refreshMessages() {

            if (contentAdapter != null) {

                contentAdapter.notifyDataSetChanged();
            }
            if (listView != null)
                listView.setSelection(messages.size());
            if (contact != null && contact.serverId > 0 || group != null && group.getServerId() > 0) {
                sendTransformedMessages();
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // 数据库操作，去掉当前的红点
                    Log.i(TAG, "updateMsgReadState");
                    chatPresenter.sendHandlerMessage();
                }
            }, "ImChatActivity").start();
        }

        /**
         * 加载新会话
         */
        public void loadNewMessages() {
            // Reads messages newer than the local id of the last row, drops those already shown,
            // adds time blocks and appends them; job-related groups are left out.
            List<IMBaseChatMessage> queryed = new ArrayList<IMBaseChatMessage>();
            if (group != null && group.getServerId() > 0 && group.type != GroupType.JOB_RELATED)
                try {
                    long lastId = 0;
                    if (messages.size() > 0) {
                        lastId = messages.get(messages.size() - 1).getId();
                    }

                    // This local list shadows the activity's messages field; the screen's list is
                    // reached as ImChatActivity.this.messages.
                    List<IMGroupChatMessage> messages = new GroupMessageDao().queryNewMessages(lastId, group.getServerId());

                    for (Iterator<IMGroupChatMessage> iterator = messages.iterator(); iterator.hasNext();) {
                        IMGroupChatMessage message = iterator.next();
                        if (ImChatActivity.this.messages.contains(message))
                            iterator.remove();
                    }

                    if (CollectionUtils.isNotEmpty(messages)) {
                        AppLogger.info(TAG, "queryNewsData:" + messages);
                        queryed = addTimeBlocks(messages);
                        AppLogger.info(TAG, "queryNewsData after add TimeBlock:" + queryed);
                    }
                } catch (SQLException exception) {
                    exception.printStackTrace();
                }
            else if (contact != null && contact.getServerId() > 0)
                try {
                    long lastId = 0;
                    if (messages.size() > 0) {
                        lastId = messages.get(messages.size() - 1).getId();
                    }
                    List<IMUserChatMessage> messages = new UserMessageDao().queryNewMessages(lastId, contact.getServerId());
                    for (Iterator<IMUserChatMessage> iterator = messages.iterator(); iterator.hasNext();) {
                        IMUserChatMessage message = iterator.next();
                        if (ImChatActivity.this.messages.contains(message))
                            iterator.remove();
                    }

                    if (CollectionUtils.isNotEmpty(messages)) {
                        AppLogger.info(TAG, "queryNewsData:" + messages);
                        queryed = addTimeBlocks(messages);
                        AppLogger.info(TAG, "queryNewsData after add TimeBlock:" + queryed);
                    }
                } catch (NumberFormatException exception) {
                    exception.printStackTrace();
                } catch (SQLException exception) {
                    exception.printStackTrace();
                }
            if (contentAdapter != null) {
                ImChatActivity.this.messages.addAll(queryed);
                contentAdapter.notifyDataSetChanged();
            }

        }

        /**
         * Continues the existing time blocks: the message at index 0 gets a block when there is no
         * earlier block or it is over 300000 ms after it, later messages follow the same rule
         * against the last block, and an out-of-order message is added without a check. With a
         * block at 10:00 and new messages at 10:03 and 10:06, only 10:06 gets a block.
         */
        public List<IMBaseChatMessage> addTimeBlocks(List<? extends IMBaseChatMessage> queryed) {
            List<IMBaseChatMessage> withTimeBlocks = new ArrayList<IMBaseChatMessage>();

            long preBlockTime = 0;
            for (int i = messages.size() - 1; i >= 0; i--) {// 往前找，获取已有的时间线
                IMBaseChatMessage message = messages.get(i);
                if (message instanceof ImTimeBlockMessage) {
                    preBlockTime = ((ImTimeBlockMessage) message).blockTime;
                    AppLogger.info(TAG, "get preBlockTime:" + preBlockTime);
                    break;
                }
            }
            for (int i = 0; i < queryed.size(); i++) {
                IMBaseChatMessage message = queryed.get(i);
                if (!isDisplayable(message)) {
                    continue;
                }
                if (i == 0) {
                    // 时间线为0，或者新读取到的消息大于5分钟，添加时间线
                    if (preBlockTime == 0 || message.getCreatedTime() - preBlockTime > 5 * 60 * 1000) {
                        ImTimeBlockMessage timeBlockMessage = new ImTimeBlockMessage();
                        preBlockTime = message.getCreatedTime();
                        timeBlockMessage.blockTime = preBlockTime;
                        withTimeBlocks.add(timeBlockMessage);
                        withTimeBlocks.add(message);
                    } else {
                        withTimeBlocks.add(message);
                    }
                } else {
                    IMBaseChatMessage preChatMessage = queryed.get(i - 1);
                    // 如果前面的消息时间戳小于后面的时间戳，则将它添加到队列的最后面
                    if (message.getCreatedTime() < preChatMessage.getCreatedTime()) {
                        withTimeBlocks.add(message);
                        continue;
                    }
                    if (message.getCreatedTime() - preBlockTime > 5 * 60 * 1000) {
                        ImTimeBlockMessage timeBlockMessage = new ImTimeBlockMessage();
                        timeBlockMessage.blockTime = message.getCreatedTime();
                        withTimeBlocks.add(timeBlockMessage);
                        preBlockTime = message.getCreatedTime();
                    }
                    withTimeBlocks.add(message);
                }
            }
            return withTimeBlocks;
        }

        /**
         * 过滤掉不需要现实在聊天窗口的消息
         */
        public boolean isDisplayable(IMBaseChatMessage msg) {
            // A SYSTEM message shows only when its first content has systemContent text; one with
            // no contents falls through to the checks below. Other messages need a sender, a group
            // or recipient, and contents.
            if (msg.getContentType() == IMContentType.SYSTEM) {
                List<IMChatContent> contents = msg.contents;
                if (CollectionUtils.isNotEmpty(contents)) {
                    return TextUtils.isEmpty(contents.get(0).systemContent) == false;
                }
            }

            if (msg instanceof IMGroupChatMessage) {
                IMGroupChatMessage message = (IMGroupChatMessage) msg;
                if (message.from != null && message.group != null && CollectionUtils.isNotEmpty(message.contents)) {
                    return true;
                }
            } else if (msg instanceof IMUserChatMessage) {
                IMUserChatMessage message = (IMUserChatMessage) msg;
                if (message.from != null && message.getTo() != null && CollectionUtils.isNotEmpty(message.contents)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * Used for a freshly loaded page, so a block always goes before index 0 instead of
         * continuing the list's blocks. A row still SENDING after 30 seconds with no upload task
         * asks the handler thread (code 3) to sync sent messages, naming an earlier message or
         * null when it is first; isResumed then blocks further requests.
         */
        public List<IMBaseChatMessage> resendAndAddTimeBlocks(List<? extends IMBaseChatMessage> queryed) {
            List<IMBaseChatMessage> withTimeBlocks = new ArrayList<IMBaseChatMessage>();

            long preBlockTime = 0;

            for (int i = 0; i < queryed.size(); i++) {
                IMBaseChatMessage message = queryed.get(i);
                if (!isDisplayable(message)) {
                    continue;
                }
                if (message.sendStatus == SendStatus.SENDING) {
                    if (pictureUploader.getUploadTasks().get(message) == null && System.currentTimeMillis() - message.getCreatedTime() > 30 * 1000 && !isResumed) {
                        if (i != 0) {
                            isResumed = true;
                            int index = i - 1;
                            IMBaseChatMessage chatMessage = queryed.get(index);
                            while (chatMessage instanceof ImTimeBlockMessage) {
                                if (index > 0) {
                                    chatMessage = queryed.get(index);
                                    index--;
                                }
                            }
                            Message resendRequest = handler.obtainMessage();
                            Bundle data = new Bundle();
                            data.putParcelable("chatmessage", chatMessage);
                            resendRequest.what = 3;
                            resendRequest.setData(data);
                            resendRequest.sendToTarget();
                        } else {
                            Message resendRequest = handler.obtainMessage();
                            Bundle data = new Bundle();
                            data.putParcelable("chatmessage", null);
                            resendRequest.what = 3;
                            resendRequest.setData(data);
                            resendRequest.sendToTarget();
                        }
                    }
                }

                if (i == 0) {
                    // 第一条消息前总是添加时间线
                    ImTimeBlockMessage timeBlockMessage = new ImTimeBlockMessage();
                    preBlockTime = message.getCreatedTime();
                    timeBlockMessage.blockTime = preBlockTime;
                    withTimeBlocks.add(timeBlockMessage);
                    withTimeBlocks.add(message);
                } else {
                    IMBaseChatMessage preChatMessage = queryed.get(i - 1);
                    // 如果前面的消息时间戳小于后面的时间戳，则将它添加到队列的最后面
                    if (message.getCreatedTime() < preChatMessage.getCreatedTime()) {
                        withTimeBlocks.add(message);
                        continue;
                    }
                    if (message.getCreatedTime() - preBlockTime > 5 * 60 * 1000) {
                        ImTimeBlockMessage timeBlockMessage = new ImTimeBlockMessage();
                        timeBlockMessage.blockTime = message.getCreatedTime();
                        withTimeBlocks.add(timeBlockMessage);
                        preBlockTime = message.getCreatedTime();
                    }
                    withTimeBlocks.add(message);
                }
            }
            return withTimeBlocks;
        }

        /**
         * 查询用户消息
         */
        public List<IMBaseChatMessage> queryUserMessages(long msgId) {
            // For public accounts this also sets lastMessage from the loaded page.
            List<IMBaseChatMessage> queryed = new ArrayList<IMBaseChatMessage>();
            try {
                // 从磁盘读取IM消息
                List<IMUserChatMessage> budMessages = new UserMessageDao().queryMessages(contact.serverId, msgId, 20);

                // 如果是公共号,记录公共号发来的消息
                if (contact != null && contact.pidType == PidType.PUBLIC) {
                    for (IMUserChatMessage chatMessage : budMessages) {
                        if (chatMessage.from.equals(contact) && chatMessage.fromDid != 0) {
                            lastMessage = chatMessage;
                            break;
                        }
                    }
                }

                List<IMBaseChatMessage> withTimeBlocks = resendAndAddTimeBlocks(budMessages);
                queryed.addAll(withTimeBlocks);
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
            } catch (SQLException exception) {
                exception.printStackTrace();
            }
            return queryed;
        }

        /**
         * 查询群聊消息
         */
        public List<IMBaseChatMessage> queryGroupMessages(long msgId) {
            List<IMBaseChatMessage> queryed = new ArrayList<IMBaseChatMessage>();
            try {

                List<IMGroupChatMessage> budMessages = new GroupMessageDao().queryMessages(group.serverId, msgId, 20);
                // 统一添加时间线
                List<IMBaseChatMessage> withTimeBlocks = resendAndAddTimeBlocks(budMessages);
                queryed.addAll(withTimeBlocks);
            } catch (NumberFormatException exception) {
                exception.printStackTrace();
            } catch (SQLException exception) {
                exception.printStackTrace();
            }
            return queryed;
        }

        /**
         * Asks the server for 20 messages before the server id of the first row that has a content
         * type. The list is filled in reverse order from inside the callback, so it holds results
         * only if the callback runs before loadHistoryBefore returns.
         */
        public List<IMBaseChatMessage> loadOlderMessages() {
            final List history = new ArrayList<IMBaseChatMessage>();

            if (chatHistoryLoader == null) {
                chatHistoryLoader = new ChatHistoryLoader();
            }
            long lastMsgId = 0;
            // 以第一条有效消息的服务器id为起点，向服务器获取更早的数据
            if (messages != null && messages.size() > 0) {
                for (IMBaseChatMessage msg : messages) {
                    if (msg != null && msg.getContentType() != null) {
                        lastMsgId = msg.msgServerId;
                        break;
                    }
                }
            }

            chatHistoryLoader.loadHistoryBefore(group.serverId, 20, lastMsgId, new ResultHandler() {
                @Override
                public <T> void onResult(ResultCallback.CallbackResult<T> result) {
                    if (!result.isError) {
                        ArrayList<T> nhistory = (ArrayList<T>) result.data;
                        if (nhistory != null) {
                            for (int i = nhistory.size() - 1; i >= 0; i--) {
                                T obj = nhistory.get(i);
                                history.add(obj);
                            }
                        }
                    }
                }
            }, false);
            return history;
        }

        public void loadHistory(final ResultCallback callback) {
            if (chatHistoryLoader == null) {
                chatHistoryLoader = new ChatHistoryLoader();
            }

            // Requests 20 messages of server history for the group and hands the outcome to the
            // caller's callback.
            chatHistoryLoader.loadHistory(group.serverId, 20, callback, false);

        }

        @Override
        public void onResume(Activity activity) {
            // 恢复草稿
            if (draft != null) {

                // With a draft present, text kept in onStop wins over it; otherwise the draft is
                // formatted back into the input and the send button replaces the voice button.
                if (pendingText.length() > 0) {
                    inputEditText.setText(pendingText);
                    pendingText = "";
                } else {
                    inputEditText.setText(TextFormatter.format(draft.content, ImChatActivity.this, false));
                    addButton.setVisibility(View.VISIBLE);
                    expressionIcon.setVisibility(View.GONE);
                }

            }

        }

        @Override
        public void onStart(Activity activity) {

            clickListener = new ViewOnClickListener();
            actionButton.setOnClickListener(clickListener);

            attachmentIcon.setOnClickListener(clickListener);
            expressionIcon.setOnClickListener(clickListener);
            addButton.setOnClickListener(clickListener);
            editBarDelete.setOnClickListener(clickListener);
            cameraIcon.setOnClickListener(clickListener);
            cameraIcon2.setOnClickListener(clickListener);
            emojiButton.setOnClickListener(clickListener);
            attachmentPanel.setOnClickListener(clickListener);

            keyboardLayout.setOnKeyboardStateChangedListener(ImChatActivity.this);
            inputEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Whitespace-only text counts as empty, so the voice button shows instead of
                    // send.
                    if (s.toString().replaceAll(" ", "").replaceAll("\n", "").length() <= 0) {
                        addButton.setVisibility(View.GONE);
                        expressionIcon.setVisibility(View.VISIBLE);

                    } else {
                        addButton.setVisibility(View.VISIBLE);
                        expressionIcon.setVisibility(View.GONE);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            // 监听图片上传进度
            pictureUploader.setUploadListener(new PictureUploader.PictureUploadListener() {
                @Override
                public void onProgress(final IMBaseChatMessage message, final int progress) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Progress is written into the message instance held in messages,
                            // found by equals, and the list redraws.
                            if (messages.indexOf(message) != -1) {
                                IMBaseChatMessage baseChatMessage = messages.get(messages.indexOf(message));
                                IMChatContent chatContent = (IMChatContent) baseChatMessage.getContents().get(0);
                                chatContent.progress = progress;
                                contentAdapter.notifyDataSetChanged();
                            }
                        }
                    });
                }
            });

            // The activity is the list's scroll listener, which drives older-history loading and
            // collapsing the details bar.
            listView.setOnScrollListener(ImChatActivity.this);
            listView.setOnTouchListener(new ChatTouchListener());
        }

	}
}
