/*
 * Shows the notes of one group, whose id comes from the intent, in a pull-to-refresh list. The
 * first ten notes come from the local database, and a network refresh of ten follows when
 * DataRefreshService reports the group as due; pulling down refreshes, and pulling up loads the
 * next ten. Refresh and load-more share the notes list and the isRefreshMode, refreshInProgress
 * and loadMoreInProgress flags with HasMoreCallback. A pull made while the other kind of request
 * runs is held in pendingPullDown or pendingPullUp, and PullStateHandler starts it when the first
 * request finishes. NoteListAdapter builds each row and handles delete, resend, like, copy,
 * forwarding to IM and expanding long text. Send results arrive through FileNetService callbacks
 * and the ACTION_NOTE_SENT broadcast and change the status shown in the row.
 */
package com.garsadex.pocket.notepad.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.datarefresh.pojo.DataRefresh;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notepad.model.NoteLikeRequest;
import com.garsadex.pocket.notepad.model.NoteViewData;
import com.garsadex.pocket.notepad.pojo.Note;
import com.garsadex.pocket.notepad.storage.NoteStorage;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.ui.widget.CusListView;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.image.BitmapLoader;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.TextViewUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.filenet.service.FileNetService;
import com.garsadex.pocket.utils.filenet.service.NotifyStatus;
import com.garsadex.pocket.utils.filenet.service.ObjectKey;
import com.garsadex.pocket.utils.filenet.service.NotifyListener.NotifyPayload;
import com.garsadex.pocket.utils.filenet.upload.UploadInfo;
import com.garsadex.pocket.utils.task.TaskCallback;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

/**
 * 记事本列表页面
 * 
 */
public class NotepadListActivity extends BaseImageCacheActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshBase.OnRefreshListener<ListView> {

	/** 日志标记 */
	static final String LOG_TAG = NotepadListActivity.class.getSimpleName();

	/** 动作：发送结果已返回 */
	public static final String ACTION_NOTE_SENT = AppConstants2.ACTION_PREFIX + ".NOTE_SENT";

	// 请求码
	private static final int INT_REQUEST_CODE_NEW = 1432;

	/** 标题栏 */
	private TitleBar titleBar;
	/** 更新标签的时间格式 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/** 上次更新时间 */
	private long lastUpdateTime;
	/** 记事本列表控件 */
	private CusListView noteListView;
	/** 包含列表视图的上拉刷新视图 */
	PullListView pullListView;
	/** 无记事本时显示的文本视图 */
	private TextView emptyView;
	/** 点击重试的文本视图 */
	private TextView retryView;

	/** 数据存储接口 */
	private NoteStorage noteService;

	/** 群 Id */
	private long groupId;

	/** 群文件夹主管的 server ID */
	private long managerId;

	/** 群是否已被删除 */
	private boolean managerDeleted;

	/** 是否是第一次启动的旗标 */
	private boolean isActive;

	/** 记事本列表视图的适配器 */
	BaseAdapter adapter;
	/** 发送失败的图标 */
	private Drawable sendFailIcon;
	/** 发送中的图标 */
	private Drawable sendingIcon;

	/** 发送失败的文本颜色 */
	private int failedTextColor;
	/** 发送中的文本颜色 */
	private int sendingTextColor;

	/** 记事本列表 */
	List<NoteViewData> notes;
	/** 展开状态信息 */
	private HashMap<NoteViewData, Boolean> expandStates;
	/** 行数信息 */
	private HashMap<NoteViewData, Integer> lineCounts;

	/** 发送结果广播 */
	private SendStatusReceiver sendStatusReceiver;
	/** 等待发送结果的记事本 */
	private Note editingNote;

	/** Handler */
	private Handler handler = new Handler();

	/** 有新记事本时是否应该滚到列表首部 */
	private boolean needScrollToTop;

	/** 上拉加载中 */
	boolean loadMoreInProgress;
	/** 刷新中 */
	boolean refreshInProgress;
	/** 是否是刷新模式 */
	boolean isRefreshMode = true;

	/** 在拉起动作之前有正在进行的刷新/加载任务 */
	private boolean pendingPullUp;
	/**
	 * Set when a pull-down arrives during a load-more; PullStateHandler.onPullDownStart clears it
	 * and starts the refresh after HasMoreCallback finishes that load.
	 */
	private boolean pendingPullDown;

	/** 状态切换监听器 */
	PullStateListener pullStateListener;

	/** 文本框可用的宽度 */
	private int contentWidth;

	/** 服务器时间与本地时间的偏移 */
	private long serverTimeOffset;

	/** 缺省的头像图片 */
	private Bitmap defaultAvatar;

	/** 图片加载器 */
	private ImageWorker imageWorker;

	/** 文字与图片的上边距 */
	private int picturesTopSpace;
	/** 图片容器右边距 */
	private int marginRight;
	/** 内容文本距上方的间距 */
	private int textTopSpace;

	/**
	 * Order matters here. readIntentGid sets groupId, which loadGroupManager, loadLastRefreshTime
	 * and loadNotesFromDb all read. initViews creates noteService and the list view, so it must
	 * run before the adapter is attached and before the database load.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.w(LOG_TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// Added to the local clock when rows format their relative times.
		this.serverTimeOffset = ApplicationUtils.getServerTimeOffset();
		initDimens();

		pullStateListener = new PullStateHandler();
		notes = new LinkedList<NoteViewData>();
		imageCache.setEnabled(true);
		ImageWorker2 util = new ImageWorker2(this, true);
		util.setLoadingImageForActivity(this);
		imageWorker = util.getImageFetcher();
		setContentView(R.layout.activity_notepad_list);
		// 控件初始化
		readIntentGid();
		initViews();
		adapter = new NoteListAdapter();
		this.noteListView.setAdapter(adapter);
		sendStatusReceiver = new SendStatusReceiver();
		registerSendReceiver();
		// 加载数据并同步
		initResources();
		loadGroupManager();
		loadLastRefreshTime();
		loadNotesFromDb(false);
		// While this is true, handleNewNote only clears it and does not insert the note; onStop
		// clears it as well.
		isActive = true;
	}

	/**
	 * 初始化外边距、内边距等维度
	 */
	private void initDimens() {
		marginRight = getResources().getDimensionPixelSize(
				R.dimen.note_margin_right_recount);
		textTopSpace = getResources().getDimensionPixelSize(
				R.dimen.note_space_text_content_up);
		picturesTopSpace = getResources().getDimensionPixelSize(
				R.dimen.note_space_pictures_top);
	}

	/**
	 * 获取该群文件夹的主管
	 */
	private void loadGroupManager() {
		// Loads the group on a new thread. The callback sets managerId and managerDeleted, where
		// managerDeleted records whether the group is marked deleted; getView reads both to decide
		// who may delete a sent note. The screen is closed when the load fails or the owner id is
		// not positive.
		new Thread(new Runnable() {
			@Override
			public void run() {
				GroupService2 groupService = new GroupService2();
				groupService.loadGroup(groupId, new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> result) {
						if (!result.error) {
							Group group = (Group) result.data;
							managerId = group.groupOwnId;
							managerDeleted = group.isDelete == IsDelete.YES;
							if (managerId <= 0) {
								AppLogger
										.info(LOG_TAG,
												"getGroupManager: The server id of the manager of the group is <= 0");
								finish();
							}
						} else {
							AppLogger
									.info(LOG_TAG,
											"getGroupManager: Errors occur when query the group manager");
							finish();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Removes the receiver registered in onCreate and recycles the shared default avatar, if
	 * getView created one.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterSendReceiver();
		if (defaultAvatar != null && !defaultAvatar.isRecycled()) {
			defaultAvatar.recycle();
		}
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Rows are rebound each time the screen starts, so the relative times and send states are
		// recomputed.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

		// handleNewNote sets this flag so the list jumps to its first row after returning from the
		// editor.
		if (needScrollToTop) {
			noteListView.setSelection(0);
			needScrollToTop = false;
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		isActive = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Image loading is paused in onPause and resumed here, so it only runs while the screen is
		// in the foreground.
		imageWorker.setPaused(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageWorker.setPaused(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Only a successful result from the new-note screen is handled; cancelled results and
		// other request codes are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case INT_REQUEST_CODE_NEW:
				handleNewNote(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads the saved note by the id the editor returned (0 when the extra is missing) and watches
	 * its upload if it is still sending. It then inserts the note into notes: a failed note goes
	 * to the top, and any other note goes before the first row that has not failed, or at the end
	 * if every row failed. Example: for statuses [FAILURE, FAILURE, SUCCESS], a sending note lands
	 * at index 2.
	 */
	private void handleNewNote(Intent intent) {
		needScrollToTop = true;
		long newNoteId = intent.getLongExtra("extra_new_note_id",
				0);
		// A new note turns load-more back on, in case an empty page had turned it off.
		pullListView.onPullUpRefreshComplete();
		pullListView.setHasMoreData(true);
		// 从 Note 获取 NoteViewData
		Note note = noteService.getNote((int) newNoteId);
		final NoteViewData viewData = NoteViewData.NoteViewDataMapper.fromNote(note);
		AppLogger.info(LOG_TAG,
				"onNewIntent: note send status : " + viewData.sendStatus.toString());
		// 注册文件状态监听
		if (viewData.sendStatus == SendStatus.SENDING) {
			// FileNetService reports upload progress for this note id, and updateSendResult
			// applies it to the row.
			final ObjectKey key = new ObjectKey();
			key.id = Long.valueOf(viewData.id).intValue();
			key.type = ObjectKey.ObjectType.NOTE;
			FileNetService.getInstance().register(key, new TaskCallback() {
				@Override
				public void onResult(Object result) {
					if (result != null) {
						NotifyPayload payload = (NotifyPayload) result;
						if (payload != null) {
							NotifyStatus status = payload.status;
							updateSendResult(key.id, status);
						}
					}
				}
			});
		}
		// Right after onCreate the note is not inserted here; only the flag is cleared.
		if (isActive) {
			isActive = false;
		} else {
			if (viewData.sendStatus != SendStatus.FAILURE) {
				for (int i = 0; i < notes.size(); i++) {
					if (notes.get(i).sendStatus == SendStatus.FAILURE) {
						continue;
					} else {
						notes.add(i, viewData);
						adapter.notifyDataSetChanged();
						setEmptyViewVisible(this.notes.size() > 0 ? false
								: true);
						return;
					}
				}
				notes.add(viewData);
				adapter.notifyDataSetChanged();
				setEmptyViewVisible(this.notes.size() > 0 ? false : true);
			} else {
				notes.add(0, viewData);
				adapter.notifyDataSetChanged();
				setEmptyViewVisible(this.notes.size() > 0 ? false : true);
			}

		}
	}

	/**
	 * 从 Intent 中获取群 ID
	 */
	private void readIntentGid() {
		// 0 means no group id was passed, and the screen is closed.
		this.groupId = getIntent().getLongExtra("extra_gid", 0);
		if (this.groupId == 0) {
			AppLogger.info(LOG_TAG, "getIntentData: mGid is 0");
			finish();
		}
	}

	/**
	 * 初始化各种资源
	 */
	private void initResources() {
		Resources res = getResources();
		sendFailIcon = res.getDrawable(R.drawable.msg_send_fail);
		int sideLength = res
				.getDimensionPixelSize(R.dimen.note_list_sending_icon_edge);
		sendFailIcon.setBounds(0, 0, sideLength, sideLength);

		sendingIcon = res.getDrawable(R.drawable.ago_no);
		sendingIcon.setBounds(0, 0, sideLength, sideLength);

		failedTextColor = res.getColor(R.color.note_send_failed_text_color);
		sendingTextColor = res.getColor(R.color.note_sending_text_color);

		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The width left for note text is the screen width minus the item's left padding, right
		// padding and right margin. Example: a 1080 px screen with 30, 30 and 40 px leaves 980.
		// getView sizes and measures the content text with this width.
		contentWidth = metrics.widthPixels
				- res.getDimensionPixelSize(R.dimen.note_item_padding_left)
				- res.getDimensionPixelSize(R.dimen.note_item_padding_right_real)
				- res.getDimensionPixelSize(R.dimen.note_margin_right_recount);

		// Per-note caches for the adapter: whether long text is expanded, and how many lines the
		// text measures, so measuring is done once per note.
		expandStates = new HashMap<NoteViewData, Boolean>();
		lineCounts = new HashMap<NoteViewData, Integer>();
	}

	/**
	 * 控件初始化
	 */
	@SuppressWarnings("deprecation")
	private void initViews() {
		noteService = new NoteStorage();
		this.initTitleBar();
		this.emptyView = (TextView) findViewById(R.id.tv_empty_view);
		this.retryView = (TextView) findViewById(R.id.tv_touch_to_retry);
		this.retryView.setOnClickListener(this);
		this.pullListView = (PullListView) findViewById(R.id.pull_view_notes);
		this.noteListView = (CusListView) this.pullListView.getRefreshableView();
		this.noteListView.setBackgroundColor(0xfcfaf8);
		this.noteListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		noteListView.setLayoutParams(params);
		pullListView.setOnRefreshListener(this);
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(true);
	}

	/**
	 * 标题栏初始化
	 */
	private void initTitleBar() {
		this.titleBar = TitleBar.create(this, this, this, this,
				R.string.note_pad, this, ImageButton.class, Integer.valueOf(R.drawable.new_back_btn), TitleBar.LEFT_MARKER,
				ImageButton.class, Integer.valueOf(R.drawable.title_add));
	} 

	/**
	 * 从本地数据库中加载记事本
	 * @param checkUpdate 是否要检查记事本是否需要更新
	 */
	private void loadNotesFromDb(final boolean checkUpdate) {
		// 获取记事本并显示
		final long gid = this.groupId;
		// Reads the first ten local notes of the group (offset 0, limit 10). On success the list
		// is replaced with them on the UI thread. Then a network refresh of ten starts if the
		// group is due; otherwise, with no notes, the retry view is shown when offline and the
		// empty view when online. A database error is only logged.
		this.noteService.queryLocalNotes(gid, 0L, 10L, new Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void deliver(CallbackInfo<T> result) {
				if (!result.error) {
					List<NoteViewData> dataList = NoteViewData.NoteViewDataMapper.fromNotes((List<Note>) result.dataList);
					final List<NoteViewData> viewDataList = dataList;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Clearing first makes a repeated load replace the rows instead of
							// duplicating them.
							notes.clear();
							notes.addAll(0, viewDataList);
							setEmptyViewVisible(false);
							adapter.notifyDataSetChanged();
							if (new DataRefreshService().shouldRefreshEk(groupId)) {
								if (notes.size() <= 0)
									showError("");
								// These are the same flags a pull-down sets, so HasMoreCallback
								// treats the reply as a refresh and a pull-up made meanwhile is
								// deferred.
								isRefreshMode = true;
								refreshInProgress = true;
								loadNotesFromNetwork(10);
							} else {
								if (notes.size() == 0) {
									if (!NetChangeReciver.isNetworkAvailable()) {
										setRetryViewVisible(true);
									} else {
										setEmptyViewVisible(true);
									}
								}
							}
						}
					});

					// 异步查询并设置联系人
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Contacts for the same notes are looked up 500 ms after the list is
							// posted.
							loadContacts(viewDataList);
						}
					}, 500);
				} else {
					AppLogger.info(LOG_TAG, "Errors occur when query notes from local database.");
				}
			}
		});
	}

	/**
	 * 异步查询并设置联系人
	 */
	private void loadContacts(List<NoteViewData> noteViewDataList) {
		// 映射联系人序列号至记事本项
		final Map<Long, Set<NoteViewData>> contactNotes = new HashMap<Long, Set<NoteViewData>>();
		// Groups the notes that still lack a contact by author server id, so each author is
		// queried once and every note by that author gets the result. Example: three notes by
		// author 7 and one by author 9 give {7: three notes, 9: one note} and a query for {7, 9}.
		for (NoteViewData vd : noteViewDataList) {
			// 只收集尚未装配联系人的记事本
			if (vd.contact != null) {
				continue;
			}
			long serverId = vd.authorId;
			Set<NoteViewData> viewDataSet = contactNotes.get(serverId);
			if (viewDataSet == null) {
				viewDataSet = new HashSet<NoteViewData>();
				contactNotes.put(serverId, viewDataSet);
			}
			viewDataSet.add(vd);
		}

		// There is nothing to look up when every note already has a contact or the list is empty.
		if ((contactNotes == null) || (contactNotes.size() <= 0)) {
			return;
		}
		Set<Long> serverIds = new HashSet<Long>(contactNotes.keySet());
		ContactService.loadContacts(serverIds, new Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void deliver(CallbackInfo<T> result) {
				// Contacts are set on the UI thread. An author missing from the reply keeps a null
				// contact, and a failed query changes nothing.
				if (!result.error) {
					final List<T> contacts = result.dataList;
					runOnUiThread(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							if ((contacts != null) && (contacts.size() > 0)) {
								for (Contact contact : (List<Contact>) contacts) {
									Set<NoteViewData> noteViewDataSet = contactNotes
											.get(contact.serverId);

									if (noteViewDataSet != null) {
										for (NoteViewData vd : noteViewDataSet) {
											vd.contact = contact;
										}
									}
								}
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 显示或隐藏无记事本提示控件
	 * 
	 * @param visible
	 *            显示旗标
	 */
	void setEmptyViewVisible(final boolean visible) {
		// Posts to the UI thread, so background callbacks may call it; nothing happens once the
		// activity is finishing.
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (visible) {
						emptyView.setVisibility(View.VISIBLE);
					} else {
						emptyView.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * 显示或隐藏点击重试提示控件
	 * 
	 * @param visible
	 *            显示旗标
	 */
	void setRetryViewVisible(final boolean visible) {
		// Follows the same threading and finishing rule as setEmptyViewVisible.
		if (!isFinishing()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (visible) {
						retryView.setVisibility(View.VISIBLE);
					} else {
						retryView.setVisibility(View.GONE);
					}
				}
			});
		}
	}

	/**
	 * 安全合并记事本列表 尽量不移动原列表里的项，只用新的数据替代与之对应的原项，之后再额外追加列表末尾
	 * @param newNotes 新记事本列表
	 */
	void mergeNotes(List<NoteViewData> newNotes) {
		// Keeps the leading rows whose sid matches the new list at the same position, and updates
		// only their like count and liked flag. It then removes every old row after that point and
		// appends the new rows from there. Example: old sids [5,4,3,2] and new [5,4,9] keep 5 and
		// 4, remove 3 and 2, and append 9. Kept rows stay the same objects, so their cached line
		// counts and expansion states remain.
		int borderIndex = notes.size() < newNotes.size() ? notes.size() : newNotes.size();
		int i = 0;
		for (i = 0; i < borderIndex; i++) {
			if (notes.get(i).getSid() == newNotes.get(i).getSid()) {
				notes.get(i).likeCount = newNotes.get(i).likeCount;
				notes.get(i).liked = newNotes.get(i).liked;
			} else {
				break;
			}
		}
		// Removes from the end so the indexes still to be visited stay valid.
		for (int j = notes.size() - 1; j >= i; j--) {
			notes.remove(j);
		}
		for (int k = i; k < newNotes.size(); k++) {
			notes.add(newNotes.get(k));
		}
	}

	/**
	 * 从网络获取记事本列表
	 */
	private void loadNotesFromNetwork(final int limit) {
		// A refresh asks from offset 0. A load-more asks from the current row count, so the page
		// continues after the rows already shown. Example: 10 rows with limit 10 requests rows 10
		// to 19. Each reply is handled by its own HasMoreCallback.
		long offset = 0;
		if (!isRefreshMode) {
			offset = notes.size();
		}
		if (!isRefreshMode && offset < 0) { // 防过界
			return;
		}
		noteService.queryRemoteNotes(groupId, offset, limit, new HasMoreCallback(this));
	}

	/**
	 * 读取上次更新时间并设置更新标签
	 */
	private void loadLastRefreshTime() {
		// Uses the stored refresh record of the group, or the current time when there is none. On
		// a database error the message is logged and the label is not set.
		try {
			DataRefreshService drService = new DataRefreshService();
			DataRefresh dr = drService.findEk(groupId);
			if (dr == null) {
				lastUpdateTime = System.currentTimeMillis();
			} else {
				lastUpdateTime = dr.getUpdatedTime();
			}
			updateLastUpdatedLabel();
		} catch (SQLException e) {
			e.printStackTrace();
			AppLogger.info(LOG_TAG, "setLastAutoUpdateTime: SQLException occurs when query update time");
		}
	}

	/**
	 * 更新最后更新完成的标签
	 */
	final void updateLastUpdatedLabel() {
		// Sets lastUpdateTime to the time of this call before formatting, so the label shows when
		// this method ran; HasMoreCallback calls it after every refresh.
		this.lastUpdateTime = System.currentTimeMillis();
		String timeString = formatTime(lastUpdateTime);
		pullListView.setLastUpdatedLabel(timeString);
	}

	/**
	 * 根据给定的毫秒数格式化相应的时间
	 * 
	 * @param milliseconds
	 *            待格式化的毫秒数
	 * @return 相应的时间字符串,例如：05-27 15:15
	 */
	private String formatTime(long milliseconds) {
		String ret = "";
		// A time of 0 gives an empty label instead of a formatted date.
		if (0 == milliseconds) {
			return ret;
		}
		ret = this.dateFormat.format(new Date(milliseconds));
		return ret;
	}

	/**
	 * 上传记事本中的文件
	 */
	private void sendNoteFiles(int id)
	{
		// Requires editingNote to be set, as resendNote does. Builds one upload entry per picture
		// by pairing pictureInfos and picturePaths by index, with LinkedHashSet keeping their
		// order. When there are no infos or the two lists differ in length, no entries are added,
		// but the status watch and the upload call still run with the empty set.
		Set<UploadInfo> filePathSet = new LinkedHashSet<UploadInfo>();
		List<TransTypeJsonParser.TransTypePicture> sendPics = editingNote.pictureInfos;
		List<String> pictureNames = editingNote.picturePaths;

		if (sendPics != null && sendPics.size() == pictureNames.size())
		{
			for (int i = 0; i < sendPics.size(); i++)
			{
				UploadInfo fileInfo = new UploadInfo();
				fileInfo.reportType = 1;
				fileInfo.key = sendPics.get(i).getFileKey();
				fileInfo.path = pictureNames.get(i);
				fileInfo.height = sendPics.get(i).getHeight();
				fileInfo.width = sendPics.get(i).getWidth();
				fileInfo.size = sendPics.get(i).getSize();
				filePathSet.add(fileInfo);
			}
		}

		final ObjectKey key = new ObjectKey();
		key.id = Long.valueOf(editingNote.id).intValue();
		key.type = ObjectKey.ObjectType.NOTE;
		FileNetService.getInstance().register(key, new TaskCallback() {
			@Override
			public void onResult(Object result) {
				if (result != null) {
					NotifyPayload payload = (NotifyPayload) result;
					if (payload != null) {
						NotifyStatus status = payload.status;
						updateSendResult(key.id, status);
					}
				}
			}
		});

		FileNetService.getInstance().uploadFiles(filePathSet, editingNote);
	}

	/**
	 * 重发指定id的记事本
	 * 
	 * @param id
	 *            待重发的记事本项的ID
	 */
	private void resendNote(long id) {
		// Marks the stored note as sending, with a creation time on the server clock (local time
		// plus offset). It saves the note, marks the matching row, and uploads the files through
		// sendNoteFiles using editingNote. Ids are narrowed to int for storage.
		editingNote = noteService.getNote((int) id);
		editingNote.sendStatus = SendStatus.SENDING;
		editingNote.setCreatedTime(System.currentTimeMillis()
				+ ApplicationUtils.getServerTimeOffset());
		noteService.updateNote(editingNote, (int) id);
		for (NoteViewData data : notes) {
			if (data.id == id) {
				data.sendStatus = SendStatus.SENDING;
				break;
			}
		}
		sendNoteFiles(0);
	}

	/**
	 * 删除指定id的记事本
	 * 
	 * @param id
	 *            待删除的记事本id
	 */
	private void removeNoteById(final long id) {
		// Runs on the UI thread because deleteNote can be called from a network callback; only the
		// first row with the id is removed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ListIterator<NoteViewData> iter = notes.listIterator();
				while (iter.hasNext()) {
					if (iter.next().id == id) {
						iter.remove();
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		});
	}

	/**
	 * 删除本地和数据库中的指定的记事本
	 * 
	 * @param id
	 *            待删除的记事本id
	 */
	private void deleteNote(long id) {
		// Removes the local record first and then the row, without a server request.
		noteService.deleteLocalNote((int) id);
		removeNoteById(id);
	}

	/**
	 * 进入联系人详情
	 * 
	 * @param personId
	 *            联系人服务器id
	 */
	private void openContact(long personId) {
		RosterNavigator.openPersonDetail((Context) NotepadListActivity.this, personId);
	}

	/**
	 * Builds an IM note message from the row and opens the forward screen. The location is split
	 * on commas and used only when it has at least three parts, read as address, latitude and
	 * longitude; "Office,22.5,113.9" gives address Office, latitude 22.5 and longitude 113.9.
	 */
	private void forwardNoteToIm(NoteViewData noteViewData) {
		ImJsonParser.ImNoteVO note = new ImJsonParser.ImNoteVO();
		note.setContent(noteViewData.content);
		note.setGid(noteViewData.gid);
		if (!TextUtils.isEmpty(noteViewData.location)) {
			String[] arr = noteViewData.location.split(",");
			if (arr != null && arr.length >= 3) {
				ImJsonParser.ImLocation location = new ImJsonParser.ImLocation();
				location.setAddress(arr[0]);
				location.setLatitude(arr[1]);
				location.setLongitude(arr[2]);
				note.setLocation(location);
			}
		}
        // Only the first picture is attached, and picNum carries the total count.
        if (noteViewData.pictures != null && noteViewData.pictures.size() > 0) {
        	TransTypeJsonParser.TransTypePicture pic = noteViewData.pictures.get(0);
        	ImJsonParser.ImPictureOrFile p = new ImJsonParser.ImPictureOrFile();
        	p.setFileKey(pic.getFileKey());
        	p.setHeight(pic.getHeight());
        	p.setWidth(pic.getWidth());
        	p.setSize(pic.getSize());
            note.setPicture(p);
            note.setPicNum(noteViewData.pictures.size());
        } else {
        	note.setPicNum(0);
        }
		note.setSid(noteViewData.getSid());
		IMBaseChatMessage msg = ImMessageBuilder.buildNoteMessage(note);
		msg.setContentType(IMContentType.NOTE);
		ArrayList<IMBaseChatMessage> forwardMsgList = new ArrayList<IMBaseChatMessage>();
		forwardMsgList.add(msg);
		AppRouter.ChatIntents.startTransformChat(this, forwardMsgList);
	}

	/**
	 * 更新点赞状态导致的计数变化
	 * 
	 * @param noteId
	 *            记事本ID
	 * @param likeState
	 *            点赞状态
	 */
	private void updateLike(final long noteId, final boolean likeState) {
		// On a new thread, sets liked on every row with this sid and moves its count by one. The
		// adapter is not notified, because the row's click handler has already updated the view.
		new Thread() {
			@Override
			public void run() {
				super.run();
				for (NoteViewData data : notes) {
					if (data.getSid() == noteId) {
						data.liked = likeState;
						if (likeState) {
							data.likeCount++;
						} else {
							data.likeCount--;
						}
					}
				}
			}
		}.start();
	}

	/**
	 * 通知adapter发送结果
	 * 
	 * @param result
	 *            发送结果，成功或失败
	 */
	private void updateSendResult(int id, NotifyStatus result) {
		// Changes only the first row with the local id. SUCCESS and FAILED set the status, and any
		// other NotifyStatus leaves it unchanged but still redraws.
		AppLogger.info(LOG_TAG, "notifyAdapter :   result = " + result.toString());
		for (int i = 0; i < notes.size(); i++) {
			NoteViewData data = notes.get(i);
			if (id == data.id) {
				if (result == NotifyStatus.SUCCESS) {
					data.sendStatus = SendStatus.SUCCESS;
				} else if (result == NotifyStatus.FAILED) {
					data.sendStatus = SendStatus.FAILURE;
					// A failed row moves up to the first earlier index whose note has not failed
					// or was created before it, so failed notes stay on top, newest first.
					// Example: [F(t=9), S, S, X(t=5)] with X failing skips index 0 (failed and
					// newer) and moves X to index 1.
					for (int j = 0; j < i; j++) {
						NoteViewData note1 = notes.get(j);
						if (note1.sendStatus == SendStatus.FAILURE
								&& data.getCreatedDate().getTime() <= note1.getCreatedDate().getTime()) {
							continue;
						} else {
							notes.remove(i);
							notes.add(j, data);
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left: {
			finish();
			break;
		}
		// Both right-hand title views open the new-note editor; its result returns to
		// onActivityResult under INT_REQUEST_CODE_NEW.
		case R.id.view_title_right: {
			AppRouter.NoteIntents.startNewNote(this, "", this.groupId,
					INT_REQUEST_CODE_NEW);
			ActivityUtils.applyTransition(NotepadListActivity.this);
			break;
		}
		case R.id.view_title_right2: {
			AppRouter.NoteIntents.startNewNote(this, "", this.groupId, INT_REQUEST_CODE_NEW);
			ActivityUtils.applyTransition(NotepadListActivity.this);
			break;
		}
		// Retry starts a refresh of ten with the same flags as a pull-down.
		case R.id.tv_touch_to_retry: {
			isRefreshMode = true;
			refreshInProgress = true;
			setRetryViewVisible(false);
			showError("");
			loadNotesFromNetwork(10);
			break;
		}
		default: {
			break;
		}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * 注册发送结果广播接收器
	 */
	private void registerSendReceiver() {
		// Registered in onCreate and paired with unregisterSendReceiver in onDestroy.
		if (sendStatusReceiver == null) {
			return;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_NOTE_SENT);
		registerReceiver(sendStatusReceiver, filter);
	}

	/**
	 * 注销发送结果广播接收器
	 */
	private void unregisterSendReceiver() {
		if (sendStatusReceiver == null) {
			return;
		}
		unregisterReceiver(sendStatusReceiver);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 加载更多进行中时，待其完成后再刷新
		if (loadMoreInProgress) {
			pendingPullDown = true;
		} else {
			pullListView.onPullUpRefreshComplete();
			// Both flags are set before the request, so HasMoreCallback treats the reply as a
			// refresh and a pull-up made meanwhile is deferred.
			refreshInProgress = true;
			isRefreshMode = true;
			loadNotesFromNetwork(10);
		}
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// 刷新进行中时，待其完成后再加载更多
		if (refreshInProgress) {
			pendingPullUp = true;
		} else {
			// isRefreshMode false makes loadNotesFromNetwork use the row count as the offset and
			// makes HasMoreCallback append the reply.
			loadMoreInProgress = true;
			isRefreshMode = false;
			loadNotesFromNetwork(10);
		}
	}

	/**
	 * 刷新/加载完成后执行被推迟的拉动操作
	 */
	private class PullStateHandler implements PullStateListener {

		@Override
		public void onPullUpStart() {
			// HasMoreCallback calls this after each refresh; it acts only when a pull-up was
			// deferred during that refresh.
			if (pendingPullUp) {
				isRefreshMode = false;
				loadMoreInProgress = true;
				pendingPullUp = false;
				loadNotesFromNetwork(10);
			}
		}

		@Override
		public void onPullDownStart() {
			// HasMoreCallback calls this after each load-more; it acts only when a pull-down was
			// deferred during that load.
			if (pendingPullDown) {
				isRefreshMode = true;
				refreshInProgress = true;
				pendingPullDown = false;
				pullListView.onPullUpRefreshComplete();
				loadNotesFromNetwork(10);
			}
		}
	}

	/**
	 * 接收记事本发送结果的广播
	 */
	private class SendStatusReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// onReceive runs on the main thread here, so notes is changed directly. Both known
			// statuses replace the row with the note's id by a fresh object read from storage:
			// success replaces only the first match and turns load-more back on, and failure
			// replaces every match. A missing or unknown status is only logged.
			if (intent.getAction().equals(ACTION_NOTE_SENT)) {
				String status = intent.getStringExtra("EXTRA_NOTE_SEND_STATUS");
				int noteId = intent.getIntExtra("extra_note_id", 0);
				if (SendStatus.SUCCESS.toString().equals(status)) {
					NoteViewData viewData = NoteViewData.NoteViewDataMapper.fromNote(noteService.getNote(noteId));
					for (int i = 0; i < notes.size(); i++) {
						if (notes.get(i).id == noteId) {
							notes.remove(i);
							notes.add(i, viewData);
							adapter.notifyDataSetChanged();
							break;
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pullListView.setHasMoreData(true);
						}
					});
					return;
				}
				if (SendStatus.FAILURE.toString().equals(status)) {
					NoteViewData viewData = NoteViewData.NoteViewDataMapper.fromNote(noteService.getNote(noteId));
					for (int i = 0; i < notes.size(); i++) {
						if (notes.get(i).id == noteId) {
							notes.remove(i);
							notes.add(i, viewData);
							adapter.notifyDataSetChanged();
						}
					}
					adapter.notifyDataSetChanged();
				} else {
					AppLogger.info(LOG_TAG, "onReceive: Unknown status.");
				}
			}
		}
	}

	/**
	 * 记事本列表的适配器
	 */
	private class NoteListAdapter extends BaseAdapter {

		private LayoutInflater inflater = LayoutInflater.from(NotepadListActivity.this);

		public NoteListAdapter() {
		}

		@Override
		@SuppressLint("NewApi")
		public View getView(int position, View convertView, ViewGroup parent) {
			System.nanoTime();
			// A row's child views are found once per inflated view and kept in a ViewHolder set as
			// its tag. Because recycled rows keep the visibility and listeners of their previous
			// note, each branch below must set them again.
			if (convertView == null) {
				ViewHolder newHolder = new ViewHolder();
				convertView = this.inflater.inflate(R.layout.view_notepad_item, null);
				newHolder.rootLayout = (LinearLayout) convertView.findViewById(R.id.ll_notepad_item_root);
				newHolder.likeText = (TextView) convertView.findViewById(R.id.tv_like);
				newHolder.likeIcon = (ImageView) convertView.findViewById(R.id.iv_like);
				newHolder.likeArea = (RelativeLayout) convertView.findViewById(R.id.rl_like_touchable_area);
				newHolder.pictureLayout = (FlexiblePictureLayout) convertView.findViewById(R.id.gl_picture_holder);
				newHolder.pictureLayout.setImageWorker(imageWorker);
				newHolder.picturesContainer = (FrameLayout) convertView.findViewById(R.id.fl_pictures_container);
				newHolder.authorName = (TextView) convertView.findViewById(R.id.tv_author_name);
				newHolder.authorHead = (ImageView) convertView.findViewById(R.id.iv_author_head);
				newHolder.locationText = (TextView) convertView.findViewById(R.id.tv_location);
				newHolder.contentText = (TextView) convertView.findViewById(R.id.tv_text_content);
				newHolder.contentText.setWidth(contentWidth);
				newHolder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
				newHolder.showSwitch = (TextView) convertView.findViewById(R.id.tv_text_show_switch);
				newHolder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
				newHolder.deleteButton = (ImageButton) convertView.findViewById(R.id.ib_delete);
				newHolder.sendStatusText = (TextView) convertView.findViewById(R.id.tv_send_status);
				newHolder.resendText = (TextView) convertView.findViewById(R.id.tv_resend);
				newHolder.deleteText = (TextView) convertView.findViewById(R.id.tv_delete);
				newHolder.separator = (ImageView) convertView.findViewById(R.id.iv_separator);
				convertView.setTag(newHolder);
			}
			final ViewHolder holder = (ViewHolder) convertView.getTag();
			// The last row hides its separator.
			if (position == notes.size() - 1) {
				holder.separator.setVisibility(View.GONE);
			} else {
				holder.separator.setVisibility(View.VISIBLE);
			}
			final NoteViewData data = notes.get(position);
			Contact contact = data.contact;
			if (contact != null) {
				// The avatar keeps the author's server id in its tag for the click handler.
				holder.authorHead.setTag(Long.valueOf(contact.getServerId()));
				holder.authorHead.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Long tag = (Long) v.getTag();
						openContact(tag.longValue());
					}
				});
				PictureInfo info = PictureInfo.newContactSmall(contact.getThumbLabel());
				if (info != null) {
					imageCache.displayImage(info, contact.name, holder.authorHead);
				}
				holder.authorName.setText(contact.getName());
				// && binds before ||, so the group manager may delete regardless of
				// managerDeleted, while the author may delete only when managerDeleted is false;
				// notes that are not sent never show the button.
				long myId = MoaApplication.getInstance2().getCurrentUserId();
				// 作者本人（群未删除时）或群主管可以删除已发送的记事本
				if ((contact.getServerId() == myId && !managerDeleted || myId == managerId)
						&& data.sendStatus == SendStatus.SUCCESS) {
					holder.deleteButton.setVisibility(View.VISIBLE);
					holder.deleteButton.setTag(data);
					holder.deleteButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final NoteViewData tag = (NoteViewData) v.getTag();
							final MoaAlertDialog dialog = new MoaAlertDialog(NotepadListActivity.this);
							dialog.setMessage(NotepadListActivity.this.getResources()
									.getString(R.string.confirm_to_delete_note));
							dialog.setNegativeText(NotepadListActivity.this.getResources()
									.getString(R.string.no));
							dialog.setPositiveText(NotepadListActivity.this.getResources()
									.getString(R.string.yes));
							dialog.setPositiveListener(new View.OnClickListener() {
								@Override
								public void onClick(View button) {
									if (dialog.isShowing()) {
										dialog.dismiss();
									}
									// Looks up the view tagged with this note (the delete button)
									// and disables it until the server replies.
									View itemView = noteListView.findViewWithTag(tag);
									if (itemView != null) {
										itemView.setEnabled(false);
									}
									// A non-positive id is never sent to the server; only a log
									// entry is made.
									if (tag.id <= 0) {
										AppLogger.info(LOG_TAG,
												"getView: The server id of the note to be delete is null or <= 0");
									} else {
										noteService.deleteRemoteNote(tag.id, groupId, new Callback() {
											@Override
											public <T> void deliver(CallbackInfo<T> result) {
												if (!NotepadListActivity.this.isFinishing()) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															View deletedView = noteListView.findViewWithTag(tag);
															if (deletedView != null) {
																deletedView.setEnabled(true);
															}
														}
													});
													// On success the local record and row are removed;
													// when fewer than ten rows remain, one more note is
													// loaded as a load-more. Example: 10 rows minus one
													// leaves 9, so offset 9 and limit 1 are requested.
													if (!result.error) {
														deleteNote(tag.id);
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																// 不足一页时补充加载一条
																if (notes.size() < 10) {
																	isRefreshMode = false;
																	loadMoreInProgress = true;
																	loadNotesFromNetwork(1);
																}
															}
														});
													} else {
														showToast(getString(R.string.network_is_not_currently_available));
													}
												}
											}
										});
									}
								}
							});
							dialog.setNegativeListener(new View.OnClickListener() {
								@Override
								public void onClick(View button) {
									dialog.dismiss();
								}
							});
							if (!dialog.isShowing()) {
								dialog.show();
							}
						}
					});
				} else {
					holder.deleteButton.setVisibility(View.GONE);
				}
			} else {
				AppLogger.info(LOG_TAG, "getView: Contact is null");
				holder.deleteButton.setVisibility(View.GONE);
				holder.authorHead.setOnClickListener(null);
				// The default avatar is decoded and rounded once and then shared by every row
				// without a contact; onDestroy recycles it.
				if (defaultAvatar == null) {
					Bitmap bitmap = BitmapLoader.decodeResource(getResources(),
							R.drawable.ic_user_default_small);
					if (bitmap != null) {
						defaultAvatar = BitmapUtils.getRoundedCornerBitmap(bitmap);
					}
				}
				if (defaultAvatar != null) {
					holder.authorHead.setImageBitmap(defaultAvatar);
				}
				holder.authorName.setText(R.string.someone);
			}

			// 发送状态
			SendStatus status = data.sendStatus;
			// The resend and delete handlers read the local note id from these tags when clicked.
			holder.resendText.setTag(Long.valueOf(data.id));
			holder.deleteText.setTag(Long.valueOf(data.id));
			if (status == SendStatus.SUCCESS) {
				holder.timeText.setVisibility(View.VISIBLE);
				// The creation time is compared with the current time on the server clock.
				holder.timeText.setText(TimeUtils.formatRelative(data.getCreatedDate().getTime(),
						serverTimeOffset + System.currentTimeMillis()));
				holder.sendStatusText.setVisibility(View.GONE);
				holder.resendText.setVisibility(View.GONE);
				holder.deleteText.setVisibility(View.GONE);
			} else {
				holder.timeText.setVisibility(View.GONE);
				holder.sendStatusText.setVisibility(View.VISIBLE);
				if (status == SendStatus.SENDING) {
					holder.sendStatusText.setTextColor(sendingTextColor);
					holder.sendStatusText.setText(R.string.sending);
					holder.sendStatusText.setCompoundDrawablePadding(5);
					holder.sendStatusText.setCompoundDrawables(sendingIcon, null, null, null);
					holder.resendText.setVisibility(View.GONE);
					holder.deleteText.setVisibility(View.GONE);
				} else if (status == SendStatus.FAILURE) {
					holder.sendStatusText.setTextColor(failedTextColor);
					holder.sendStatusText.setText(R.string.send_fail);
					holder.sendStatusText.setCompoundDrawablePadding(5);
					holder.sendStatusText.setCompoundDrawables(sendFailIcon, null, null, null);
					holder.resendText.setVisibility(View.VISIBLE);
					holder.deleteText.setVisibility(View.VISIBLE);
					// Resend switches the row to the sending look at once, then resendNote updates
					// the stored note and the row data.
					holder.resendText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							holder.sendStatusText.setTextColor(sendingTextColor);
							holder.sendStatusText.setCompoundDrawables(sendingIcon, null, null, null);
							holder.sendStatusText.setText(R.string.sending);
							holder.resendText.setVisibility(View.GONE);
							holder.deleteText.setVisibility(View.GONE);
							resendNote(((Long) holder.resendText.getTag()).longValue());
						}
					});
					holder.deleteText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(NotepadListActivity.this);
							builder.setMessage(NotepadListActivity.this.getResources()
									.getString(R.string.confirm_to_delete_note));
							builder.setPositiveText(NotepadListActivity.this.getResources()
									.getString(R.string.yes));
							builder.setNegativeText(NotepadListActivity.this.getResources()
									.getString(R.string.no));
							builder.setPositiveListener(new View.OnClickListener() {
								@Override
								public void onClick(View button) {
									// Deletes the local record and row only.
									deleteNote(((Long) holder.deleteText.getTag()).longValue());
								}
							});
							builder.show();
						}
					});
				}
			}

			// 位置
			LinearLayout.LayoutParams contentParams = (LinearLayout.LayoutParams) holder.contentText.getLayoutParams();
			String address = data.address;
			// The address decides the text's top margin: with an address the text sits directly
			// below it, and without one it gets textTopSpace.
			boolean hasLocation = !TextUtils.isEmpty(address);
			if (hasLocation) {
				holder.locationText.setText(address);
				holder.locationText.setTag(data.location);
				holder.locationText.setVisibility(View.VISIBLE);
				holder.locationText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tag = (String) v.getTag();
						AppRouter.MediaIntents.startMapShareLocation(NotepadListActivity.this, "", tag);
					}
				});
				contentParams.setMargins(0, 0, marginRight, 0);
			} else {
				holder.locationText.setVisibility(View.GONE);
				contentParams.setMargins(0, textTopSpace, marginRight, 0);
			}

			// 文本内容
			String content = data.content;
			boolean hasContent = !TextUtils.isEmpty(content);
			if (!hasContent) {
				holder.contentText.setVisibility(View.GONE);
				holder.showSwitch.setVisibility(View.GONE);
				// Without text, a long press on the row offers only forwarding; it returns false,
				// so the press is not marked as consumed.
				holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						new MoaSelectDialog(NotepadListActivity.this, R.string.operation,
								new int[] { R.string.transform }, new MoaSelectDialog.OnItemSelectedListener() {
							@Override
							public void onItemSelected(int which, String text) {
								if (which == 0) {
									forwardNoteToIm(data);
								}
							}
						}, new MoaSelectDialog.ExtraItem[0]).show();
						return false;
					}
				});
			} else {
				holder.contentText.setVisibility(View.VISIBLE);
				holder.contentText.setText(content, TextView.BufferType.NORMAL);
				// The long-press handlers read the text back through the holder tag, so a recycled
				// row copies its current note.
				holder.content = content;
				holder.contentText.setTag(holder);
				holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						final String text = ((ViewHolder) v.getTag()).content;
						new MoaSelectDialog(NotepadListActivity.this, R.string.operation,
								new String[] { getString(R.string.copy), getString(R.string.transform) },
								new MoaSelectDialog.OnItemSelectedListener() {
							@Override
							public void onItemSelected(int which, String item) {
								if (which == 0) {
									TextViewUtils.copyText(text);
								} else if (which == 1) {
									forwardNoteToIm(data);
								}
							}
						}, new MoaSelectDialog.ExtraItem[0]).show();
						return true;
					}
				});
				holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						final String text = ((ViewHolder) v.getTag()).content;
						new MoaSelectDialog(NotepadListActivity.this, R.string.operation,
								new String[] { getString(R.string.copy), getString(R.string.transform) },
								new MoaSelectDialog.OnItemSelectedListener() {
							@Override
							public void onItemSelected(int which, String item) {
								if (which == 0) {
									TextViewUtils.copyText(text);
								} else if (which == 1) {
									forwardNoteToIm(data);
								}
							}
						}, new MoaSelectDialog.ExtraItem[0]).show();
						return false;
					}
				});
				// The line count is measured once per note at contentWidth and then cached in
				// lineCounts.
				Integer lineCount = lineCounts.get(data);
				if (lineCount == null) {
					lineCount = TextViewUtils.measureLineCount(holder.contentText, contentWidth);
					lineCounts.put(data, lineCount);
				}
				// 超过 6 行时可展开/收起
				if (lineCount.intValue() > 6) {
					// A note not seen before starts collapsed, and its state is stored; the click
					// handler below relies on that entry when it unboxes expandStates.get(data).
					Boolean expanded = expandStates.get(data);
					if (expanded != null && expanded) {
						holder.contentText.setMaxLines(Integer.MAX_VALUE);
						holder.showSwitch.setText(R.string.show_text_part);
						expandStates.put(data, true);
					} else {
						holder.contentText.setMaxLines(6);
						holder.showSwitch.setText(R.string.show_all_text);
						expandStates.put(data, false);
					}
					holder.showSwitch.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Boolean newState;
							if (expandStates.get(data)) {
								newState = false;
								holder.showSwitch.setText(R.string.show_all_text);
								holder.contentText.setMaxLines(6);
							} else {
								newState = true;
								holder.showSwitch.setText(R.string.show_text_part);
								holder.contentText.setMaxLines(Integer.MAX_VALUE);
							}
							expandStates.put(data, newState);
						}
					});
					holder.showSwitch.setVisibility(View.VISIBLE);
				} else {
					holder.showSwitch.setVisibility(View.GONE);
				}
			}

			// 图片
			LinearLayout.LayoutParams containerParams = (LinearLayout.LayoutParams) holder.picturesContainer.getLayoutParams();
			// Pictures get no top margin only when there is an address but no text; otherwise
			// picturesTopSpace separates them from what is above.
			if (hasLocation && !hasContent) {
				containerParams.setMargins(0, 0, 0, 0);
			} else {
				containerParams.setMargins(0, picturesTopSpace, 0, 0);
			}
			holder.picturesContainer.setLayoutParams(containerParams);
			final List<TransTypeJsonParser.TransTypePicture> pictures = data.pictures;
			List<String> picturePaths = data.picturePaths;
			if (pictures != null && pictures.size() > 0) {
				System.nanoTime();
				// Clears the pictures left from a previous note before adding this note's
				// pictures.
				holder.pictureLayout.removeAll();
				holder.picturesContainer.setVisibility(View.VISIBLE);
				// A single picture is shown at free size, and two or more use fixed-size cells;
				// clicking any picture opens the viewer at its index with the whole list.
				if (pictures.size() == 1) {
					holder.pictureLayout.setImageSizeFree(true);
					ImJsonParser.ImPictureOrFile file = AttachmentConverter.toPictureFile(pictures.get(0));
					BitmapUtils.getThumbSize(file.getWidth(), file.getHeight());
					holder.pictureLayout.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {
						@Override
						public void onClick(int index, String key, List<String> list) {
							AppRouter.MediaIntents.startImageShow(NotepadListActivity.this,
									new ArrayList<String>(AttachmentConverter.toPictureStrings(pictures)), true, index);
						}
					});
					holder.pictureLayout.add(file);
				} else {
					holder.pictureLayout.setImageSizeFree(false);
					for (int k = 0; k < pictures.size(); k++) {
						System.nanoTime();
						holder.pictureLayout.add(AttachmentConverter.toPictureFile(pictures.get(k)));
						holder.pictureLayout.setOnPictureClicListener(new FlexiblePictureLayout.OnPictureClickListener() {
							@Override
							public void onClick(int index, String key, List<String> list) {
								AppRouter.MediaIntents.startImageShow(NotepadListActivity.this,
										new ArrayList<String>(AttachmentConverter.toPictureStrings(pictures)), true,
										index);
							}
						});
					}
				}
			} else {
				holder.picturesContainer.setVisibility(View.GONE);
			}

			// 点赞
			LikeState likeState = new LikeState();
			// The like state is copied into a LikeState kept on likeText. A click toggles that
			// copy and the view directly; updateLike then applies the change to notes, and
			// likeNote sends it to the server.
			likeState.liked = data.liked;
			likeState.count = data.likeCount;
			holder.likeText.setTag(likeState);
			holder.likeArea.setTag(holder);
			if (likeState.liked) {
				holder.likeIcon.setImageResource(R.drawable.like_note);
			} else {
				holder.likeIcon.setImageResource(R.drawable.not_like);
			}
			if (likeState.count > 0) {
				holder.likeText.setText("" + likeState.count);
				holder.likeText.setVisibility(View.VISIBLE);
			} else {
				holder.likeText.setText("");
				holder.likeText.setVisibility(View.GONE);
			}
			// Only sent notes can be liked.
			if (data.sendStatus != SendStatus.SUCCESS) {
				holder.likeArea.setOnClickListener(null);
			} else {
				holder.likeArea.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewHolder tag = (ViewHolder) v.getTag();
						LikeState state = (LikeState) tag.likeText.getTag();
						// Example: liked with count 3 becomes not liked with count 2; a count of 0
						// hides the number.
						if (state.liked) {
							holder.likeIcon.setImageResource(R.drawable.not_like);
							state.liked = false;
							state.count--;
						} else {
							holder.likeIcon.setImageResource(R.drawable.like_note);
							state.liked = true;
							state.count++;
						}
						if (state.count > 0) {
							holder.likeText.setText("" + state.count);
							holder.likeText.setVisibility(View.VISIBLE);
						} else {
							holder.likeText.setText("");
							holder.likeText.setVisibility(View.GONE);
						}
						tag.likeText.setTag(state);
						final boolean liked = state.liked;
						updateLike(data.getSid(), liked);
						noteService.likeNote(data.getSid(), groupId, liked, new Callback() {
							@Override
							public <T> void deliver(CallbackInfo<T> result) {
								// 失败时记录请求以便重试
								if (result.error && result.errorCode != CommonConstants.ErrorCodes.LIKE_REJECTED
										&& result.errorCode != CommonConstants.ErrorCodes.LIKE_NOT_ALLOWED) {
									// Rejected and not-allowed errors are final and are not
									// queued. Any other failure is serialized and stored for retry
									// under the note-like protocol code; a serialization or
									// database error is only printed.
									NoteLikeRequest request = new NoteLikeRequest(data.getSid(), groupId, liked);
									try {
										byte[] bytes = DatabaseUtils.serialize(request);
										new FailedRequestManager().addRequest(
												CommonConstants.ProtocolCodes.NOTE_LIKE,
												FailedRequest.OperateDetailType.UPDATE, bytes);
									} catch (IOException e) {
										e.printStackTrace();
									} catch (SQLException e) {
										e.printStackTrace();
									}
									AppLogger.info(LOG_TAG, "getView: cannot like note");
								}
							}
						});
					}
				});
			}
			return convertView;
		}

		@Override
		public int getCount() {
			return notes.size();
		}

		@Override
		public Object getItem(int position) {
			return notes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids change when rows are inserted or removed.
			return position;
		}

		/** 点赞状态 */
		private class LikeState {
			public boolean liked;
			public int count;
		}

		private class ViewHolder {
			public LinearLayout rootLayout;
			public ImageView authorHead;
			public TextView authorName;
			public TextView timeText;
			public TextView locationText;
			public TextView contentText;
			public TextView showSwitch;
			public FlexiblePictureLayout pictureLayout;
			public FrameLayout picturesContainer;
			public ImageView likeIcon;
			public TextView likeText;
			public RelativeLayout likeArea;
			public ImageButton deleteButton;
			public TextView sendStatusText;
			public TextView resendText;
			public TextView deleteText;
			public ImageView separator;
			public String content;
		}
	}

	/**
	 * 刷新/加载完成时的回调
	 */
	interface PullStateListener {
		/**
		 * HasMoreCallback calls onPullUpStart after a refresh and onPullDownStart after a
		 * load-more.
		 */
		void onPullUpStart();

		void onPullDownStart();
	}

}
