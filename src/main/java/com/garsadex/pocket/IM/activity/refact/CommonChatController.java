/*
 * Base controller for a chat screen. It looks up the title-bar views from the activity, groups
 * them into holders, and runs numbered data queries. Each query is a QueryParams whose int type
 * picks the operation; a QueryTask hands it to the subclass's queryData, then passes the
 * QueryResult to onQueryResult and to any DataLoadCallback. The querying, loadedLocal and
 * loadedNetwork flags decide how paging requests are routed and when they are dropped. It also
 * builds display lists with time blocks at gaps of more than five minutes, and collects messages
 * still in SENDING for a status check.
 */
package com.garsadex.pocket.IM.activity.refact;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.IM.activity.ImDivMessage;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImTimeBlockMessage;
import com.garsadex.pocket.IM.activity.PictureUploader;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendCallback;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendListener;
import com.garsadex.pocket.IM.model.ImPostMsgReq;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMChatContent;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.touch.Com3dTouchListener;
import com.garsadex.pocket.draft.dao.DraftDao;
import com.garsadex.pocket.draft.pojo.Draft;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * T is the type returned by getEntity, and hasGroup tests it against Group. The class implements
 * View.OnClickListener so that bindListeners can register this controller on the back button and
 * the right title container, and onClick tells them apart by view id.
 */
public abstract class CommonChatController<T> implements View.OnClickListener {

	/**
	 * Raw view references, looked up once in initViews. ChatViewHolder and ChatTitleBar point at
	 * these same objects rather than at copies.
	 */
	public static class ChatViews {
		public TextView titleCenter;
		public FrameLayout groupContainer;
		public ImageButton titleLeft;
		public ImageView notepad;
		public ImageView titleRight;
		public Button leftButton;
		public LinearLayout chatContainer;
		public TextView msgItemNum;
		public RelativeLayout centerContainer;
		public LinearLayout rightContainer;
		public ImageViewGroup imageGroup;
	}

	/**
	 * 标题栏右侧操作区
	 */
	public static class TitleActionBar {
		/**
		 * initViews sets this to views.rightContainer. While it is null, setViewVisibility does
		 * nothing.
		 */
		public View view;

		public void setViewVisibility(int visibility) {
			if (view != null) {
				view.setVisibility(visibility);
			}
		}
	}

	/**
	 * 群聊标题上的成员头像(最多三个)
	 */
	public static class MemberAvatars extends ImageViewGroup {
		/**
		 * initViews sets this to views.groupContainer, and the four icons to views.imageGroup's
		 * icons. While container is null, both setters do nothing.
		 */
		public View container;

		public void setAvatarsVisibility(int visibility) {
			if (container != null) {
				container.setVisibility(visibility);
			}
		}

		public void setOnAvatarsClickListener(View.OnClickListener listener) {
			if (container != null) {
				container.setOnClickListener(listener);
			}
		}
	}

	/**
	 * 控制器按聊天类型切换显示的视图
	 */
	public static class ChatViewHolder {
		/**
		 * Several holder fields share one view. titleRightView, titleIcon and teamInfoButton are
		 * all views.titleRight, and saveDataButton is saveDataView, so hiding one through any
		 * field hides them all.
		 */
		public View normalTitleView;// 普通模式的标题
		public TextView editTitleView;// 编辑模式的标题
		public TextView subTitleView;
		public TextView titleTipView;
		public View titleRightView;
		public View saveDataView;// "保存到本地"
		public View saveDataButton;
		public ImageView titleIcon;
		/**
		 * Created inline so initViews can assign titleActionBar.view without creating the object
		 * first; memberAvatars works the same way.
		 */
		public TitleActionBar titleActionBar = new TitleActionBar();
		public View chatModeView;// 输入栏
		public View editModeView;// 编辑栏
		public ImageView groupMenuButton;
		public ImageView teamInfoButton;
		public ImageView notepadButton;
		public MemberAvatars memberAvatars = new MemberAvatars();
	}

	/**
	 * 讨论组使用的标题栏视图
	 */
	public static class ChatTitleBar {
		/**
		 * Each field shares a view with ChatViews (titleView is titleCenter, settingButton is
		 * titleRight, settingLayout is rightContainer). Changes made through the title bar show up
		 * under the other names too.
		 */
		public TextView titleView;
		public View titleLayout;
		public TextView countView;
		public View leftButton;
		public View extraButton;
		public ImageView settingButton;
		public View settingLayout;
	}

	/**
	 * One parameter object serves every query type. Callers set type and only the fields that type
	 * needs, and the subclass's queryData reads them. For example, queryMessages sets type 3,
	 * fromTime and sometimes limit; collectSending sets type 10 and messages.
	 */
	protected static class QueryParams {
		public int type;// 查询类型
		public long fromTime;
		public Contact contact;
		public int lastId;
		public long toTime;
		public IMBaseChatMessage message;
		public Draft draft;
		public Group group;
		public List<IMBaseChatMessage> messages;
		public ImPostMsgReq postReq;
		public CommonChatController.SendCallback sendCallback;// 回调
		/**
		 * queryMessages replaces this only when it is given a limit greater than 0, so a limit of
		 * -1 (as loadMessages(int) passes) keeps 20.
		 */
		public int limit = 20;// 默认值20条
		public long id;// 查询起点的消息id
		public long startId;
		public long msgServerId;
		public long position;// 分页的位置
		public long readMsgId;// 已读到的消息id
		public ImPostMsgReq request;// 要发送的消息
		public MessageSendListener listener;// 图片消息重发的回调
	}

	/**
	 * buildResult copies params.type into type, so onQueryResult and QueryTask.onPostExecute can
	 * tell which request a result answers.
	 */
	protected static class QueryResult {
		public int type;
		public List<IMBaseChatMessage> messages;
		public Draft draft;
		public Contact contact;
		public List<Contact> contacts;
		public Group group;
		public IMBaseChatMessage message;
		public int count;
		public long time;
		public long id;
		public long position;
		public long offset;
		public int resultCode;
		public List<IMBaseChatMessage> data;
		public List<Contact> members;
		public IMBaseChatMessage failedMessage;
	}

	/**
	 * A non-static inner class, so every handler is tied to one controller instance and reached
	 * through getInputHandler. This class never assigns inputHandler itself.
	 */
	public abstract class ChatInputHandler {

		public abstract void onSendMessage(ImPostMsgReq req, SendCallback callback);

		/**
		 * 发送结果回调，由子类实现
		 */
		public abstract void onSendResult(ImPostMsgReq req, boolean sent);

		/**
		 * 发送文本消息
		 * 
		 * @param text
		 *            消息内容
		 */
		public abstract void onTextSend(String text);

		public abstract void onTextSendWithAt(String text, ArrayList<ImJsonParser.ImAtContactPos> atContacts);

		public abstract void onTextSendFailed(String text);

		public abstract void onCompressed(BitmapUtils.CompResult comp, int index, SendCallback callback);

		public abstract void onCompressedPair(BitmapUtils.CompResult comp1, BitmapUtils.CompResult comp2,
				SendCallback callback);

		public abstract void onFileReady(File file, int loc);
	}

	/**
	 * 输入栏的发送动作，由各聊天控制器实现。
	 */
	public abstract class SendCallback {

		/**
		 * atContacts carries the mention positions for text with @-mentions, in the same type
		 * onTextSendWithAt takes.
		 */
		public abstract void sendText(String text, ArrayList<ImJsonParser.ImAtContactPos> atContacts);

		public abstract void sendLocation(String content);

		public abstract void sendUserCard(String content);

		/** 发送语音 */
		public abstract void sendVoice(File voice, int duration);

		/** 发送缩略图和原图 */
		public abstract void sendPictures(BitmapUtils.CompResult thumb, BitmapUtils.CompResult full, MessageSendListener listener);

		/** 发送一张图片 */
		public abstract void sendPicture(BitmapUtils.CompResult picture, int quality, MessageSendListener listener);

		/** 发送消息 */
		public abstract void sendMessage(ImPostMsgReq request, boolean storeToDraft);

		/** 发送(重发)图片消息：先上传图片 */
		public abstract void sendPictureMessage(ImPostMsgReq request, MessageSendListener listener);
	}

	/**
	 * Set through setOnDataLoadCallback. It is called on every query result, after the subclass's
	 * onQueryResult.
	 */
	public interface DataLoadCallback {

		void onDataLoaded(QueryResult result);
	}

	/**
	 * Runs one QueryParams through the subclass's queryData, then delivers the result in
	 * onPostExecute. executeQuery creates a new instance for each query.
	 */
	protected class QueryTask extends BackgroundTask2<QueryParams, Object, QueryResult> {

		@Override
		protected QueryResult doInBackground(QueryParams... params) {
			// With no parameters the result is null, and onPostExecute then passes null to
			// onQueryResult and the callback and clears querying.
			if (params.length <= 0)
				return null;
			// Only the first parameter is used; executeQuery always passes exactly one.
			return queryData(params[0]);
		}

		@Override
		protected void onPostExecute(QueryResult result) {
			super.onPostExecute(result);
			// The subclass sees the result first, so the external DataLoadCallback observes state
			// that onQueryResult has already updated.
			onQueryResult(result);
			if (dataLoadCallback != null) {
				dataLoadCallback.onDataLoaded(result);
			}
			// Only types 3 and 23 set querying, in queryMessages and queryLatest, so only their
			// results (or a null result) clear it. Results of other types leave a running page
			// load marked as busy.
			if (null == result || result.type == 3 || result.type == 23) {
				querying = false;
			}
		}

	}

	/**
	 * Static, so these three threads are shared by every controller instance. Queries from
	 * different chats can run at the same time and finish in any order.
	 */
	private static ExecutorService executor = Executors.newFixedThreadPool(3);
	/** Sending (type 11) runs one message after another, so the server numbers them in the order sent. */
	private static ExecutorService sendExecutor = Executors.newSingleThreadExecutor();
	/**
	 * Also used by buildDisplayList: its progress map tells whether a SENDING message is still
	 * uploading.
	 */
	protected PictureUploader uploader;
	protected MoaChatActivity activity;
	protected ImageWorker imageWorker;
	protected ChatViews views;
	protected ChatViewHolder viewHolder;
	protected ChatTitleBar titleBar;
	protected long chatId;
	/**
	 * Read from the intent in readIntentExtras. When it is non-empty, setTitle shows it and
	 * ignores the title passed in.
	 */
	public String titleText;
	protected int groupMsgCount;
	protected Com3dTouchListener touchListener = new Com3dTouchListener();
	/**
	 * Read once in the constructor. bindListeners uses it to decide whether to show the earpiece
	 * icon.
	 */
	protected boolean earpieceMode = false;
	protected boolean showFirstLoginHint = false;
	protected boolean ready = true;
	/**
	 * Together with loadedNetwork, this routes paging. When loadedLocal is set and loadedNetwork
	 * is not, queryMessages and loadMoreLocal go through queryLatest. When either flag is set,
	 * loadHistoryFromNet only logs.
	 */
	protected boolean loadedLocal;
	/**
	 * Set to true when the save-to-local callback in onClick is delivered. This class never clears
	 * it.
	 */
	protected boolean loadedNetwork;
	protected boolean roam = false;
	protected boolean locked = false;
	/**
	 * Limits stuck-send reports in buildDisplayList. Once it is true, no further stuck message is
	 * reported until collectSending resets it. The branch for the first list item reports without
	 * setting it.
	 */
	private boolean resendHandled = false;
	/**
	 * True while a type 3 or type 23 page query is in flight. queryLatest and queryMessages (when
	 * autoScroll2Top is true) drop new requests while it is set.
	 */
	protected boolean querying = false;
	/**
	 * Set by updateReadState to the server id of the first usable message in the list it is given.
	 */
	protected long lastMsgServerId;
	/** 输入栏的发送动作 */
	protected SendCallback sender;
	/** 打开聊天时要定位的消息(搜索结果等)，0为不定位 */
	protected long targetSid;
	/**
	 * Not read or written in this class.
	 */
	protected long orderBy;
	/** 标题栏右侧按钮是否显示 */
	protected boolean titleRightVisible = true;
	/** 是否显示"保存到本地"按钮(查看云端聊天记录时) */
	protected boolean saveDataVisible;
	/** 是否从服务器加载聊天记录(查看云端聊天记录时) */
	protected boolean loadServerData;
	protected boolean firstLoginPending;
	protected long lastTime;
	/**
	 * Returned by getInputHandler. A subclass must assign it; this class only declares it.
	 */
	protected CommonChatController<T>.ChatInputHandler inputHandler;
	protected DataLoadCallback dataLoadCallback;
	/**
	 * Holds only the task started most recently; cancelQuery can reach no earlier one.
	 */
	private QueryTask queryTask;
	/**
	 * Filled lazily by getResources on first use.
	 */
	private Resources resources;

	/**
	 * Field initializers run before this body, so touchListener already exists when initViews
	 * attaches it. initViews must run before bindListeners, which uses views.titleCenter,
	 * views.titleLeft and views.rightContainer. earpieceMode must be read before bindListeners
	 * checks it.
	 */
	public CommonChatController(MoaChatActivity activity, ImageWorker imageWorker) {
		this.activity = activity;
		initViews();
		uploader = PictureUploader.getInstance();
		earpieceMode = new PreferenceStore(activity).getBoolean("setting_earpiece_model");
		// Negated, so the hint is shown until "im_first_login" has been stored as true.
		showFirstLoginHint = !MoaApplication.getInstance2().getKvStore().getBoolean("im_first_login");
		this.imageWorker = imageWorker;
		bindListeners();
	}

	/**
	 * null、空串或只有空白字符
	 */
	protected static boolean isBlank(String text) {
		// Unlike isEmpty, whitespace counts as blank: isBlank("  ") is true, while isEmpty("  ")
		// is false.
		return text == null || text.trim().length() == 0;
	}

	public boolean isEmpty(String text) {
		return TextUtils.isEmpty(text);
	}

	public abstract boolean isLoadable();

	/**
	 * Missing extras give a null titleText and roam = false.
	 */
	public void readIntentExtras(Intent intent) {
		titleText = intent.getStringExtra("title_center_text");
		roam = intent.getBooleanExtra("is_roam", false);
	}

	public abstract void applyChatMode(MoaChatActivity.ChatMode mode);

	public abstract T getEntity();

	public abstract IMBaseChatMessage getLastMessage();

	public abstract Draft getDraft();

	// 子类覆盖，决定是否应该像列表中添加往消息
	public abstract boolean shouldAddMessage(IMBaseChatMessage message, List<IMBaseChatMessage> list);

	public CommonChatController<T>.ChatInputHandler getInputHandler() {
		return inputHandler;
	}

	public abstract void onInputChanged(Editable s, ArrayList<ImJsonParser.ImAtContactPos> posList);

	public abstract void refreshUi();

	public abstract void releaseResources();

	public void onStart() {
	}

	/** 请求同步数据 **/
	public void requestSync() {
		// Type 18 carries no other fields; queryData decides what a sync does.
		QueryParams param = new QueryParams();
		param.type = 18;
		executeQuery(param);
	}

	/**
	 * 发送单条消息
	 * 
	 * @param message
	 */
	public void sendSingleMessage(IMBaseChatMessage message) {
		// Type 19 passes the single message through param.message.
		QueryParams param = new QueryParams();
		param.message = message;
		param.type = 19;
		executeQuery(param);
	}

	public void onDispatchTouchEvent() {
	}

	public void onSaveState() {
	}

	public boolean hasPendingLoad() {
		return false;
	}

	public void onLoadingChanged(boolean loading) {
	}

	public void onUnreadChanged(int count) {

	}

	public void onChatIdChanged(long chatId) {

	}

	public void onResumeView() {
	}

	public void onRefresh() {

	}

	public void onStop() {
	}

	/**
	 * Type 14, with no other parameters.
	 */
	public void requestRefresh() {
		QueryParams param = new QueryParams();
		param.type = 14;
		executeQuery(param);
	}

	/**
	 * Type 17 sets no draft field, so buildResult does no draft lookup for it.
	 */
	public void requestDraft() {
		QueryParams param = new QueryParams();
		param.type = 17;
		executeQuery(param);
	}

	public abstract void reportStuckMessage(IMBaseChatMessage failed);

	public abstract QueryResult queryData(QueryParams params);

	public abstract void setUploaderCallback(MessageSendCallback callback);

	public void setOnDataLoadCallback(DataLoadCallback dataLoadCallback) {
		this.dataLoadCallback = dataLoadCallback;
	}

	public boolean isEarpieceMode() {
		return earpieceMode;
	}

	public void updateMsgReadState() {
		Log.i("CommonChatController", "update msg readstate");
		// Type 2, with no other parameters.
		QueryParams param = new QueryParams();
		param.type = 2;
		executeQuery(param);
	}

	/**
	 * Empty or null lists change nothing.
	 */
	public void updateReadState(List<IMBaseChatMessage> messages) {
		if (messages == null || messages.size() <= 0) {
			return;
		}
        // Stops at the first non-null message that has a content type, so lastMsgServerId comes
        // from the earliest usable entry in list order. For [null, A with null content type, B, C]
        // it takes B.msgServerId.
        for (IMBaseChatMessage message : messages) {
            if (message == null) {
                continue;
            }
            if (message.getContentType() == null) {
                continue;
            }
            lastMsgServerId = message.msgServerId;
            break;
        }
        // Adds to groupMsgCount across calls and never resets it. A list with two group messages
        // raises it by 2 each time it is passed in. instanceof is false for null entries.
        for (IMBaseChatMessage message : messages) {
            if (message instanceof IMGroupChatMessage) {
                groupMsgCount += 1;
            }
        }
	}

	public void onMessagesAdded(List<IMBaseChatMessage> message) {
	}

	/**
	 * callback called when chat messages are loaded
	 * 
	 * @param from
	 * @param to
	 * @param messages
	 */
	public void onRangeLoaded(long from, long to, List<IMBaseChatMessage> messages) {
	}

	public abstract void onQueryResult(QueryResult result);

	/**
	 * The draft is looked up only when params.draft is set, by its draftType and serverId. If the
	 * lookup throws, the error is logged and result.draft stays null.
	 */
	protected QueryResult buildResult(QueryParams params) {
		QueryResult result = new QueryResult();
		result.type = params.type;

		if (params.draft != null) {
			Draft draft = params.draft;
			try {
				DraftDao draftDao = new DraftDao();
				result.draft = draftDao.findDraft(draft.draftType, draft.serverId);
			} catch (Exception e) {
				AppLogger.error("exception", e);
			}
		}
		return result;
	}

	/**
	 * A null params is ignored. Each call replaces queryTask with a new task. If launching throws,
	 * the error is logged and no onPostExecute follows, so nothing clears querying for that
	 * request.
	 */
	public void executeQuery(QueryParams params) {
		if (null != params) {
			try {
				queryTask = new QueryTask();
				// Above HONEYCOMB, plain execute() would run tasks one after another.
				// executeOnExecutor lets queries use the shared pool in parallel; sends go one by one.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
					queryTask.executeOnExecutor(params.type == 11 ? sendExecutor : executor, params);
				} else {
					queryTask.execute(params);
				}
			} catch (Exception e) {
				AppLogger.error("CommonChatController", e);
			}
		}
	}

	// 收集发送中的消息，请求同步其状态
	public void collectSending(List<IMBaseChatMessage> messages) {
		resendHandled = false;
		List<IMBaseChatMessage> repairList = new ArrayList<IMBaseChatMessage>();
		for (int i = 0; i < messages.size(); i++) {
			IMBaseChatMessage msg = messages.get(i);
			if (msg instanceof ImTimeBlockMessage) {
				continue;
			}
			// Time blocks are skipped before this check. Every other entry in SENDING goes into a
			// type 10 query so queryData can look up its real status.
			if (msg.sendStatus == SendStatus.SENDING) {
				repairList.add(msg);
			}
		}
		if (CollectionUtils.isNotEmpty(repairList)) {
			QueryParams params = new QueryParams();
			params.type = 10;
			params.messages = repairList;
			executeQuery(params);
		}
	}

	/**
	 * The casts must match the widget types in the layout, or a ClassCastException is thrown here.
	 * Each avatar icon and the right container get the shared touchListener; bindListeners later
	 * adds click handling.
	 */
	public void initViews() {
		views = new ChatViews();
		views.titleCenter = (TextView) activity.findViewById(R.id.txt_title_center);
		views.groupContainer = (FrameLayout) activity.findViewById(R.id.frame_groupchat_container);
		views.titleLeft = (ImageButton) activity.findViewById(R.id.imgbtn_title_left);
		views.notepad = (ImageView) activity.findViewById(R.id.img_title_notepad);
		views.titleRight = (ImageView) activity.findViewById(R.id.imgbtn_title_right);

		views.leftButton = (Button) activity.findViewById(R.id.btn_leftbutton);
		views.chatContainer = (LinearLayout) activity.findViewById(R.id.linear_chat_container);
		views.msgItemNum = (TextView) activity.findViewById(R.id.msg_item_num);

		// The icon numbers do not follow screen order: icon1 is img_left, icon2 is img_center,
		// icon3 is img_right and icon4 is img_more.
		views.imageGroup = new ImageViewGroup();
		views.imageGroup.icon1 = (ImageView) activity.findViewById(R.id.img_left);
		views.imageGroup.icon1.setOnTouchListener(touchListener);

		views.imageGroup.icon3 = (ImageView) activity.findViewById(R.id.img_right);
		views.imageGroup.icon3.setOnTouchListener(touchListener);

		views.imageGroup.icon2 = (ImageView) activity.findViewById(R.id.img_center);
		views.imageGroup.icon2.setOnTouchListener(touchListener);

		views.imageGroup.icon4 = (ImageView) activity.findViewById(R.id.img_more);
		views.imageGroup.icon4.setOnTouchListener(touchListener);

		views.centerContainer = (RelativeLayout) activity.findViewById(R.id.relative_center_container);

		views.rightContainer = (LinearLayout) activity.findViewById(R.id.linear_right_3);

		viewHolder = new ChatViewHolder();
		// The holder reuses the view objects found above; findViewById is called here only for
		// views not already looked up.
		viewHolder.normalTitleView = views.centerContainer;
		viewHolder.editTitleView = (TextView) activity.findViewById(R.id.txt_title_edit);
		viewHolder.subTitleView = (TextView) activity.findViewById(R.id.txt_title_sub);
		viewHolder.titleTipView = views.msgItemNum;
		viewHolder.titleRightView = views.titleRight;
		viewHolder.saveDataView = activity.findViewById(R.id.txt_save_data);
		viewHolder.saveDataButton = viewHolder.saveDataView;
		viewHolder.titleIcon = views.titleRight;
		viewHolder.titleActionBar.view = views.rightContainer;
		viewHolder.chatModeView = activity.findViewById(R.id.chat_bar);
		viewHolder.editModeView = activity.findViewById(R.id.chat_edit_bar);
		// groupMenuButton and memberAvatars.icon4 are the same view (img_more).
		viewHolder.groupMenuButton = views.imageGroup.icon4;
		viewHolder.teamInfoButton = views.titleRight;
		viewHolder.notepadButton = views.notepad;
		viewHolder.memberAvatars.container = views.groupContainer;
		viewHolder.memberAvatars.icon1 = views.imageGroup.icon1;
		viewHolder.memberAvatars.icon2 = views.imageGroup.icon2;
		viewHolder.memberAvatars.icon3 = views.imageGroup.icon3;
		viewHolder.memberAvatars.icon4 = views.imageGroup.icon4;

		// The title bar is built last, entirely from views already looked up.
		titleBar = new ChatTitleBar();
		titleBar.titleView = views.titleCenter;
		titleBar.titleLayout = views.centerContainer;
		titleBar.countView = views.msgItemNum;
		titleBar.leftButton = views.titleLeft;
		titleBar.extraButton = views.leftButton;
		titleBar.settingButton = views.titleRight;
		titleBar.settingLayout = views.rightContainer;
		views.rightContainer.setOnTouchListener(touchListener);
	}

	/**
	 * Applies the earpiece icon and registers this controller as the click listener. The
	 * constructor calls it after initViews.
	 */
	public void bindListeners() {
		if (earpieceMode) {// 扬声器/听筒
			Drawable drawable = getResources().getDrawable(R.drawable.ear_model);
			// 19 dp is converted to pixels for the current density; at a density of 2.0 this gives
			// 38 px.
			int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19, getResources()
					.getDisplayMetrics());
			if (drawable != null) {
				// setCompoundDrawables draws a drawable at its current bounds, so without
				// setBounds the icon would have empty bounds and not show.
				drawable.setBounds(0, 0, size, size);
			}
			views.titleCenter.setCompoundDrawablePadding(5);
			views.titleCenter.setCompoundDrawables(null, null, drawable, null);
		}

		// Both listeners lead to onClick, which switches on imgbtn_title_left and linear_right_3.
		views.titleLeft.setOnClickListener(this);
		views.rightContainer.setOnClickListener(this);
	}

	/**
	 * Caches the activity's Resources on first call; later calls return the same object.
	 */
	public Resources getResources() {
		if (resources == null) {
			resources = activity.getResources();
		}
		return resources;
	}

	/**
	 * Returns btn_leftbutton, the same view as titleBar.extraButton.
	 */
	public Button getSendButton() {
		return views.leftButton;
	}

	public TextView getCountView() {
		return views.msgItemNum;
	}

	/**
	 * 从网络中 加载历史数据
	 */
	protected void loadHistoryFromNet(List<IMBaseChatMessage> data) {
		// 防止同时加载本地和网络
		if (loadedLocal || loadedNetwork) {
			// When either load flag is set, this call only logs and starts no query.
			AppLogger.info("CommonChatController", "加载网络数据");
		} else {
			QueryParams params = new QueryParams();
			params.type = 4;
			// lastId is the id of the last entry in data, or 0 for an empty list. For ids 5, 6 and
			// 9 in that order it is 9.
			params.lastId = (data.size() > 0 ? data.get(data.size() - 1).getId() : 0);
			executeQuery(params);
		}
	}

	/**
	 * 查询更多消息
	 * 
	 * @param from2
	 * @param limit
	 * @param autoScroll2Top
	 */
	public void queryMessages(final long from2, int limit, boolean autoScroll2Top) {
		// Duplicates are dropped only when autoScroll2Top is true. With false, a second type 3
		// query can start while one is still running.
		if (autoScroll2Top && querying) {
			AppLogger.info("CommonChatController", "防止重复执行，所以本次查询被过滤");
			return;
		}
		// With only local data loaded, the request goes to queryLatest, which ignores limit and
		// has its own querying guard.
		if (loadedLocal && !loadedNetwork) {
			queryLatest(from2);
		} else {
			querying = true;
			QueryParams params = new QueryParams();
			params.type = 3;
			params.fromTime = from2;
			// A limit of 0 or less keeps the default of 20.
			if (limit > 0) {
				params.limit = limit;
			}
			executeQuery(params);
		}
	}

	/**
	 * 加载更多消息
	 * 
	 * @param pageSize
	 */
	public void loadMoreLocal(int pageSize) {
		// Same routing as queryMessages. The local-only path also clears the title text and always
		// queries from 0.
		if (loadedLocal && !loadedNetwork) {
			activity.setTitleText("");
			queryLatest(0);
		} else {
			queryMessages(pageSize, -1, false);
		}
	}

	/**
	 * 获取最新的消息，查询进行中时不重复执行
	 * 
	 * @param from
	 */
	public void queryLatest(long from) {
		// A request made while querying is set is logged and dropped, not queued.
		if (querying) {
			AppLogger.info("CommonChatController", "isQueryingData = true");
		} else {
			querying = true;
			QueryParams params = new QueryParams();
			// Type 23 results clear querying in QueryTask.onPostExecute.
			params.type = 23;
			params.fromTime = from;
			executeQuery(params);
		}
	}

	/**
	 * 禁用或启用视图
	 * 
	 * @param enabled
	 */
	public void setInputEnabled(boolean enabled) {
		// Only these five views are toggled. rightContainer and the send button keep their current
		// enabled state.
		views.titleLeft.setEnabled(enabled);
		views.notepad.setEnabled(enabled);
		views.groupContainer.setEnabled(enabled);
		views.titleRight.setEnabled(enabled);
		views.chatContainer.setEnabled(enabled);
	}
	/**
	 * 加载失败时显示重试，点击交给listener；默认没有重试条
	 */
	public void showRetry(View.OnClickListener listener) {
	}

	public void hideRetry() {
	}

	/**
	 * 过滤可显示的消息，并按时间间隔插入时间块
	 */
	protected List<IMBaseChatMessage> buildDisplayList(List<? extends IMBaseChatMessage> result, long preBlockTime) {
		// preBlockTime is the time of the last time block already shown (0 for none, as
		// findPreBlockTime returns). It is advanced each time this loop inserts a block.
		List<IMBaseChatMessage> newResult = new ArrayList<IMBaseChatMessage>();

        for (int i = 0, len = result.size(); i < len; i++) {
            IMBaseChatMessage message = result.get(i);
            if (!isDisplayable(message)) {
                continue;
            }
            // A message counts as stuck when it is SENDING, has no entry in the uploader's
            // progress map, and was created more than 30 s ago. Only one is reported while
            // resendHandled is false.
            if (message.sendStatus == SendStatus.SENDING && uploader.getProgressMap().get(message) == null
                    && (System.currentTimeMillis() - message.getCreatedTime()) > 30 * 1000 && !resendHandled) {
                // For a stuck first item, null is reported, and resendHandled is not set.
                if (i == 0) {
                    reportStuckMessage(null);
                } else {
                    int index = i - 1;
                    resendHandled = true;
                    IMBaseChatMessage lastMsg = result.get(index);
                    // Walks back past time blocks to the nearest earlier entry, stopping at index
                    // 0 even if that entry is itself a time block. The reported message is the one
                    // before the stuck one.
                    while (lastMsg instanceof ImTimeBlockMessage && index > 0) {
                        index--;
                        lastMsg = result.get(index);
                    }
                    reportStuckMessage(lastMsg);
                }
            }
            if (i == 0) {
                // With no earlier block, the first message always gets one. For example, with
                // preBlockTime 0 and messages at 0, 120000 and 400000 ms, the output is block(0),
                // msg, msg, block(400000), msg.
                if (preBlockTime == 0) {
                    ImTimeBlockMessage timeBlock = new ImTimeBlockMessage();
                    timeBlock.blockTime = message.getCreatedTime();
                    timeBlock.orderBy = message.orderBy;
                    preBlockTime = message.getCreatedTime();
                    newResult.add(timeBlock);
                    newResult.add(message);
                } else if (message.getCreatedTime() - preBlockTime > 300000) {
                    ImTimeBlockMessage timeBlock = new ImTimeBlockMessage();
                    timeBlock.blockTime = message.getCreatedTime();
                    preBlockTime = message.getCreatedTime();
                    timeBlock.orderBy = message.orderBy;
                    newResult.add(timeBlock);
                    newResult.add(message);
                } else {
                    newResult.add(message);
                }
            } else {
                // previousMsg is taken from the raw input, so it may be an entry this loop skipped
                // as not displayable.
                IMBaseChatMessage previousMsg = result.get(i - 1);
                // A message older than the one before it is added with no block, and preBlockTime
                // does not move.
                if (message.getCreatedTime() < previousMsg.getCreatedTime()) {
                    newResult.add(message);
                } else {
                    if (message.getCreatedTime() - preBlockTime > 300000) {
                        ImTimeBlockMessage timeBlock = new ImTimeBlockMessage();
                        timeBlock.blockTime = message.getCreatedTime();
                        timeBlock.orderBy = message.orderBy;
                        newResult.add(timeBlock);
                        preBlockTime = message.getCreatedTime();
                    }
                    newResult.add(message);
                }
            }
        }
        return newResult;
	}
	public long getLastTime() {
		return lastTime;
	}
	/**
	 * Null gives false. A SYSTEM message with contents is decided only by whether its first
	 * content has non-empty systemContent. A SYSTEM message without contents falls through to the
	 * normal checks. Any other message that is neither a group nor a user message gives false.
	 */
	protected boolean isDisplayable(IMBaseChatMessage message) {
		boolean isValid = false;
		if (null != message) {
			// 系统消息有内容时直接按内容判断，否则继续按普通消息判断
			if (message.getContentType() == IMContentType.SYSTEM) {
				List<IMChatContent> chatList = message.contents;
				if (CollectionUtils.isNotEmpty(chatList)) {
					IMChatContent content = chatList.get(0);
					return !TextUtils.isEmpty(content.systemContent);
				}
			}
			if (message instanceof IMGroupChatMessage) {
				IMGroupChatMessage groupMessage = (IMGroupChatMessage) message;
				isValid = (groupMessage.from != null) && (groupMessage.group != null)
						&& CollectionUtils.isNotEmpty(groupMessage.contents);
			} else if (message instanceof IMUserChatMessage) {
				IMUserChatMessage userMessage = (IMUserChatMessage) message;
				isValid = (userMessage.from != null) && (userMessage.getTo() != null)
						&& CollectionUtils.isNotEmpty(userMessage.contents);
			}
		}
		return isValid;
	}

	/**
	 * 收到一条新消息：由控制器判断是否属于当前会话，属于时控制器把它加入列表
	 *
	 * @return 是否加入了列表
	 */
	public boolean addNewMessage(IMBaseChatMessage message, List<IMBaseChatMessage> list) {
		if (message == null || list == null) {
			return false;
		}
		synchronized (list) {
			return shouldAddMessage(message, list);
		}
	}

	/**
	 * 重新读取聊天对象(联系人或群组)的资料
	 */
	public void refreshGroupInfo() {
		// Type 1, with no other parameters.
		QueryParams param = new QueryParams();
		param.type = 1;
		executeQuery(param);
	}

	/**
	 * 从from开始加载一页消息，from为0时从最新处加载
	 */
	public void loadMessages(int from) {
		// A limit of -1 keeps the default page size of 20, and autoScroll2Top is false, so this
		// call is never dropped as a duplicate.
		queryMessages(from, -1, false);
	}

	/**
	 * 打开聊天时加载消息：默认读本地最新一页
	 */
	public void loadMessages() {
		// Same as loadMessages(int) with from 0, but it asks for 20 explicitly.
		queryMessages(0, 20, false);
	}

	/**
	 * False when getEntity returns null, since instanceof is false for null.
	 */
	public boolean hasGroup() {
		return getEntity() instanceof Group;
	}

	/**
	 * 加载聊天关联的数据(如标题信息)，默认没有
	 */
	public void loadRelatedData() {
	}

	/**
	 * 消息拉取结束，result为拉到的条数
	 */
	public void onMessagesLoaded(int result) {
		// The count is ignored by default; the list is only redrawn.
		refreshMessageList();
	}

	/**
	 * 群gid的消息同步结束
	 */
	public void onSyncFinished(long gid) {
	}

	public void setLoadingMore(boolean flag) {
	}

	/**
	 * 自己是不是这个聊天的成员(能发消息)
	 */
	public boolean isGroupMember() {
		// Defaults to true; subclasses decide real membership.
		return true;
	}

	/**
	 * 加入一页更早的消息
	 */
	public void addMessages(List<IMBaseChatMessage> messages) {
	}

	/** 重绘列表(讨论组的拉取在后台线程调用，所以交给界面线程) */
	public void refreshMessageList() {
		// Can be called from any thread; notifyAdapterChanged always runs on the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.notifyAdapterChanged();
			}
		});
	}

	public void hideDetailTitle() {
	}

	/**
	 * 删除保存的草稿
	 */
	public Draft deleteDraft() {
		// By default there is no draft to delete, so it returns null.
		return null;
	}

	public void showPhoneChooser() {
	}

	/**
	 * 记下正在聊天的私聊对象(其消息不再提醒)
	 */
	public void setCurrentChatUser() {
	}

	/**
	 * 记下正在聊天的群组(其消息不再提醒)
	 */
	public void markCurrentChat() {
	}

	/**
	 * 对方sender已读到msgId：标记列表中自己发出的消息
	 */
	public void markMessagesRead(long sender, long msgId, List<IMBaseChatMessage> messages) {
	}

	public void showNotepadGuide() {
	}

	public void requestGroupUserStatus(List messages) {
	}

	/**
	 * 聊天界面在普通和编辑模式间切换
	 */
	public void onActivityStatusChanged(MoaChatActivity.ChatActivityStatus status) {
	}

	public void requestTitleInfo() {
	}

	/**
	 * 加载列表中最后一条消息之后的新消息(同步结束后，见loadHistoryFromNet)
	 */
	public void loadNewMessages(List<IMBaseChatMessage> data) {
		// The same guard applies: nothing is loaded once loadedLocal or loadedNetwork is set.
		loadHistoryFromNet(data);
	}

	/**
	 * 回到聊天界面时：同步仍在发送中的消息状态并刷新列表
	 */
	public void refreshMessages(List<IMBaseChatMessage> data) {
		// A null list skips the status check but still redraws.
		if (data != null) {
			collectSending(data);
		}
		activity.notifyAdapterChanged();
	}

	/**
	 * 系统消息里的成员名称在显示时生成，重绘列表即可显示新名称
	 */
	public void updateSystemMessageNames(List<IMBaseChatMessage> data) {
		activity.notifyAdapterChanged();
	}

	/**
	 * 如有需要，为新消息在列表末尾添加时间块
	 */
	public void appendTimeBlock(IMBaseChatMessage message, List<IMBaseChatMessage> list) {
		// Only adds a time block; the caller still has to append the message itself, after this
		// call.
		if (list.size() > 0) {
			ImTimeBlockMessage lastBlock = null;
			// Searches from the end for the most recent time block. With none found, a block is
			// always added.
			for (int i = list.size() - 1; i >= 0; i--) {
				IMBaseChatMessage item = list.get(i);
				if (item instanceof ImTimeBlockMessage) {
					lastBlock = (ImTimeBlockMessage) item;
					break;
				}
			}
			// For a last block at 1000000 ms, a message at 1250000 gets no block (gap 250000),
			// while one at 1400000 gets one (gap 400000).
			if (lastBlock == null || message.getCreatedTime() - lastBlock.blockTime > 300000) {
				ImTimeBlockMessage timeBlock = new ImTimeBlockMessage();
				timeBlock.blockTime = message.getCreatedTime();
				timeBlock.orderBy = message.orderBy;
				list.add(timeBlock);
			}
			return;
		}
		// An empty list always starts with a block at the message's time.
		ImTimeBlockMessage timeBlock = new ImTimeBlockMessage();
		timeBlock.blockTime = message.getCreatedTime();
		timeBlock.orderBy = message.orderBy;
		list.add(timeBlock);
	}

	/**
	 * The divider is inserted at the front and takes orderBy from the current first entry. When
	 * the list is empty it takes orderBy from content; if content is also null, nothing is
	 * inserted.
	 */
	protected void insertDivider(List<IMBaseChatMessage> messages, IMBaseChatMessage content, int stringId) {
		if (CollectionUtils.isNotEmpty(messages)) {
			IMBaseChatMessage message0 = messages.get(0);
			ImDivMessage divider = new ImDivMessage(stringId);
			divider.orderBy = message0.orderBy;
			messages.add(0, divider);
		} else {
			if (content != null) {
				ImDivMessage divider = new ImDivMessage(stringId);
				divider.orderBy = content.orderBy;
				messages.add(0, divider);
			}
		}
	}
	/**
	 * 在指定位置插入分割线
	 * 
	 * @param messages
	 * @param message
	 * @param index
	 * @param stringId
	 */
	protected void insertDividerAt(List<IMBaseChatMessage> messages, IMBaseChatMessage message, int index, int stringId) {
		if (messages == null || message == null) {
			return;
		}
		// An index past the end is ignored. An index equal to size appends, and a negative index
		// is clamped to 0.
		if (index > messages.size()) {
			return;
		}
		if (index < 0) {
			index = 0;
		}
		ImDivMessage divider = new ImDivMessage(stringId);
		// orderBy comes from the given message, not from the entries next to the insert position.
		divider.orderBy = message.orderBy;
		messages.add(index, divider);
	}

	public void cancelQuery() {
		if (queryTask != null) {
			// Cancels only the most recent task; earlier queries keep running.
			queryTask.cancel(true);
		}
	}
	/**
	 * 从列表末尾找到最近一个时间块的时间
	 * 
	 * @return
	 */
	public long findPreBlockTime(List<IMBaseChatMessage> allItems) {
		// Returns the blockTime of the last time block. With none it returns 0, which makes
		// buildDisplayList open its output with a new block.
		for (int i = allItems.size() - 1; i >= 0; i--) {
			IMBaseChatMessage itm = allItems.get(i);
			if (itm instanceof ImTimeBlockMessage) {
				long t = ((ImTimeBlockMessage) itm).blockTime;
				AppLogger.info("CommonChatController", "get preBlockTime:" + t);
				return t;
			}
		}
		return 0;
	}

	public TextView getTitleView() {
		return views.titleCenter;
	}
	public void setTitle(String title) {
		// A title passed in from the intent wins over the argument; title is used only when
		// titleText is null or empty.
		if (!TextUtils.isEmpty(titleText)) {
			views.titleCenter.setText(titleText);
		} else {
			views.titleCenter.setText(title);
		}
	}
	public boolean canLoadMore() {
		// Defaults to false; subclasses that page override it.
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgbtn_title_left:
				activity.onBackPressed();
				break;
			case R.id.linear_right_3:
				// 保存到本地
				if (getEntity() == null) {
					AppLogger.info("CommonChatController", "getEntity() is null");
					return;
				}
				ChatSaveDataToLocal saveDataToLocal = new ChatSaveDataToLocal(activity);
				saveDataToLocal.handleCallback(new Callback() {

					@Override
					public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
						// Any delivery sets loadedNetwork, whatever the callback info holds. From
						// then on, queryMessages uses type 3 queries and loadHistoryFromNet only
						// logs.
						loadedNetwork = true;
					}

				});
				saveDataToLocal.saveEntityToLocal(getEntity());
				break;
		}
	}
}
