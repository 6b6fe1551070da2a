/*
 * Shows one shared note, identified by the server id and group id passed in the Intent. It first
 * loads the note from local storage on a background thread and binds it to the screen. It then
 * fetches the note from the server when the refresh service reports it stale, when no local copy
 * exists, on pull-down and on tap-to-retry. noteData holds the note currently shown and is
 * replaced by each successful load. The flags isUserRefreshing, shouldShowRefreshError and
 * isLocalNoteLoaded decide whether a failed server load shows a toast, the retry view or the
 * deleted view. Liking is updated on screen at once, and failed like requests are queued for a
 * later retry.
 */
package com.garsadex.pocket.notepad.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImLocation;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImNoteVO;
import com.garsadex.pocket.IM.activity.ImJsonParser.ImPictureOrFile;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.activity.transform.AttachmentConverter;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.CommonConstants;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.listener.TouchFeedbackListener;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.datarefresh.pojo.DataRefresh;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notepad.activity.TransTypeJsonParser.TransTypePicture;
import com.garsadex.pocket.notepad.model.NoteLikeRequest;
import com.garsadex.pocket.notepad.model.NoteViewData;
import com.garsadex.pocket.notepad.pojo.Note;
import com.garsadex.pocket.notepad.storage.NoteStorage;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog.OnItemSelectListener;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog.SelectItem;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout;
import com.garsadex.pocket.uin.widget.FlexiblePictureLayout.OnPictureClickListener;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.ClipboardUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.jalnenix.pullrefresh.ui.PullToRefreshScrollView;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * MOA云笔记详情界面
 *
 */
@SuppressLint("NewApi")
public class NoteViewDetailActivity extends BaseImageCacheActivity implements OnClickListener, OnRefreshListener<ScrollView>{

	private final static String TAG = NoteViewDetailActivity.class.getSimpleName();
	
	/**
	 * Formats the pull-to-refresh "last updated" label as month-day hour:minute.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	private Drawable likeDrawable, notLikeDrawable;
	private TouchFeedbackListener touchListener;
	private ImageWorker imageWorker;
	private ProgressBar loadingBar;
	
	/**
	 * Time of the last update, in epoch milliseconds; formatTime treats 0 as unknown and renders
	 * it as an empty label.
	 */
	private long lastUpdateTime;

	// the server id of the note to be displayed.
	private long noteServerId;
	// the gid
	private long gid;
	// indicate if the note is forwarded by some other folk by others.
	private boolean transmitted;
	// the container view of the layout
	private View noteItemView;
	private ImageView separatorView;
	private PullToRefreshScrollView pullRefreshView;
	private TitleBar titleBar;
	
	private ImageView authorHeadView;
	private TextView authorNameView;
	private TextView timeView;
	private ImageButton deleteButton;
	private TextView locationView;
	private TextView contentView3;
	private FlexiblePictureLayout pictureLayout;
	private FrameLayout picturesContainer;
	private TextView likeCountView;
	private ImageView likeIconView;
	private RelativeLayout likeContainer, likeTouchArea;
	private LinearLayout dataDeletedRoot;
	private TextView retryView;
	
	/**
	 * Replaced whole by each successful local or server load; null means nothing has been loaded,
	 * and bindDataToUI then shows the deleted view.
	 */
	private NoteViewData noteData;
	private NoteStorage noteService;
	
	/**
	 * False for loads started by the activity itself and true for a pull-down; loadNoteFromServer
	 * uses it to avoid swapping to the retry view while the user is refreshing.
	 */
	private boolean isUserRefreshing;
	/**
	 * Set only by a pull-down and cleared by the first failure that reads it, so each pull shows
	 * at most one error toast.
	 */
	private boolean shouldShowRefreshError;
	/**
	 * Once a local copy has been shown, a failed background server load keeps that copy visible
	 * instead of showing the retry view.
	 */
	private boolean isLocalNoteLoaded;
	
	/**
	 * Filled asynchronously from the group's owner id by loadGroupManager.
	 */
	private long managerId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		touchListener = new TouchFeedbackListener();
		ImageWorker2 imageWorkerBuilder = new ImageWorker2(this);
		imageWorkerBuilder.setLoadingImageForActivity(this);
		imageWorker  = imageWorkerBuilder.getImageFetcher();
		setContentView(R.layout.activity_note_view_detail);
		// Order matters: readIntentData sets transmitted before initTitleBar reads it, and
		// initViews creates pullRefreshView before refreshLastUpdateFromDb writes its label.
		readIntentData();
		initViews();
		// Also creates noteService, so it must run before the local load thread below uses it.
		initDrawables();
		loadGroupManager();
		refreshLastUpdateFromDb();
		// The local database query runs off the main thread; its callback posts UI work back
		// through runOnUiThread.
		new Thread(){
			public void run() {
				super.run();
				loadNoteLocally();
			};
		}.start();
	}
	
	/**
	 * Counts onStart calls; see onStart for how it gates rebinding.
	 */
	private int startCount;
	
	/**
	 * 刷新组管理员
	 */
	private void loadGroupManager(){
		// Runs the group lookup on its own thread; a failed lookup or a non-positive owner id
		// finishes the activity.
		new Thread(new Runnable() {
			@SuppressLint("NewApi")
			@Override
			public void run() {
				GroupService2 service = new GroupService2();
				service.loadGroup(gid, new Callback() {
					
					@Override
					public <T> void deliver(CallbackInfo<T> ret) {
						if (!ret.error) {
							Group group = (Group) ret.data;
							managerId = group.getOwnId();
							if (managerId <= 0) {
								AppLogger.info(TAG, "getGroupManager: The " +
										"server id of the manager of the group is <= 0");
								finish();
							}
						} else {
							AppLogger.info(TAG, "getGroupManager: Errors occur when query the group manager");
							finish();
						}
					}
				});
			}
		}).start();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The old value is compared before the increment, so the first two starts (0 and 1) skip,
		// and the third and later starts rebind. The first display comes from loadNoteLocally.
		if (startCount++ > 1) {
			bindDataToUI();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes image loading each time the activity comes back to the foreground.
		imageWorker.setPaused(false);
	}
	
	/**
	 * Get the passing data by {@link Intent}. 
	 */
	private void readIntentData() {
		Intent intent = getIntent();
		// A missing extra defaults to 0, which is treated as invalid and ends the activity.
		noteServerId = intent.getLongExtra("extra_note_server_id", 0L);
		gid = intent.getLongExtra("extra_gid", 0L);
		if (0 == noteServerId) {
			AppLogger.info(TAG, "getIntentData: The note server id is 0");
			finish();
		} else if (0 == gid) {
			AppLogger.info(TAG, "getIntentData: The gid is 0");
			finish();
		} else {
			// Read only when both ids are non-zero; otherwise transmitted keeps its default of
			// false.
			transmitted = intent.getBooleanExtra("extra_transmitted", false);
		}
	}
	
	/**
	 * Initialize some UI widgets and others.
	 */
	private void initViews() {
		pullRefreshView = (PullToRefreshScrollView) findViewById(R.id.pull_view);
		// The note item layout is inflated without a parent and added as the only child of the
		// scroll view, so the note scrolls and can be pulled to refresh.
		noteItemView = LayoutInflater.from(this).inflate(R.layout.view_notepad_item, null);
		noteItemView.setBackgroundColor(Color.WHITE);
		pullRefreshView.getRefreshableView().addView(noteItemView);
		// Only pull-down refresh is used; pull-up loading is turned off.
		pullRefreshView.setPullLoadEnabled(false);
		pullRefreshView.setScrollLoadEnabled(true);
		pullRefreshView.setOnRefreshListener(this);
		separatorView = (ImageView) findViewById(R.id.iv_separator);
		separatorView.setVisibility(View.GONE);
		// These lookups find views inside noteItemView only because it was attached to the window
		// hierarchy a few lines above.
		authorHeadView = (ImageView) findViewById(R.id.iv_author_head);
		authorHeadView.setOnClickListener(this);
		authorNameView = (TextView) findViewById(R.id.tv_author_name);
		timeView = (TextView) findViewById(R.id.tv_time);
		deleteButton = (ImageButton) findViewById(R.id.ib_delete);
		deleteButton.setOnTouchListener(touchListener);
		locationView = (TextView) findViewById(R.id.tv_location);
		contentView3 = (TextView) findViewById(R.id.tv_text_content);
		// The detail screen shows the full text, with no line limit.
		contentView3.setMaxLines(Integer.MAX_VALUE);
		pictureLayout = (FlexiblePictureLayout) findViewById(R.id.gl_picture_holder);
		pictureLayout.setImageWorker(imageWorker);
		picturesContainer = (FrameLayout) findViewById(R.id.fl_pictures_container);
		likeCountView = (TextView) findViewById(R.id.tv_like);
		likeIconView = (ImageView) findViewById(R.id.iv_like);
		likeContainer = (RelativeLayout) findViewById(R.id.rl_like_container);
		likeContainer.setVisibility(View.GONE);
		likeTouchArea = (RelativeLayout) findViewById(R.id.rl_like_touchable_area);
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		dataDeletedRoot = (LinearLayout) findViewById(R.id.ll_data_deleted_root);
		// Resend and delete controls in the shared item layout do not apply on this screen.
		findViewById(R.id.tv_resend).setVisibility(View.GONE);
		findViewById(R.id.tv_delete).setVisibility(View.GONE);
		retryView = (TextView) findViewById(R.id.tv_touch_to_retry);
		retryView.setOnClickListener(this);
		initTitleBar();
		// Runs once: the listener removes itself first so the margin is not recomputed on every
		// frame.
		dataDeletedRoot.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				dataDeletedRoot.getViewTreeObserver().removeOnPreDrawListener(this);
				int[] loc = new int[2];
				dataDeletedRoot.getLocationInWindow(loc);
				DisplayMetrics outMetrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
				ImageView deletedIcon = (ImageView) findViewById(R.id.iv_data_deleted);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) deletedIcon.getLayoutParams();
				// Places the deleted icon near one third of the screen height. For example, with
				// heightPixels 1920 and the root's top at y=300, the margin is 640 − 300 − 90 =
				// 250 px.
				params.topMargin = (outMetrics.heightPixels/3) - loc[1] - 90;
				dataDeletedRoot.invalidate();
				// Returning false cancels this draw pass, so the next pass uses the new margin.
				return false;
			}
		});
	}
	
	
	private void initTitleBar() {
		// The left back button and the right notepad icon are handled in onClick as
		// view_title_left and view_title_right.
		titleBar = TitleBar.create(this, this, this, this, R.string.note_pad,
				this, ImageButton.class, (Integer)R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class, (Integer)R.drawable.icon_im_chat_notepad);
		if (transmitted) {
			// A forwarded note hides the right item, so it cannot open the group's note list.
			titleBar.disableRightItem(0);
			titleBar.hideRightItem(0);
		}
	}
	
	private void initDrawables() {
		if (noteService == null) {
			noteService = new NoteStorage();
		}
		likeDrawable = getResources().getDrawable(R.drawable.like_note);
		// Both like icons get the same 50×50 pixel bounds.
		likeDrawable.setBounds(0, 0, 50, 50);
		notLikeDrawable = getResources().getDrawable(R.drawable.not_like);
		notLikeDrawable.setBounds(0, 0, 50, 50);
	}


	/**
	 * Display a dialog to allow the user to copy the note's content or forward the note to IM.
	 * 
	 * @param showCopy Copy the note's content to clipboard?
	 */
	private void showNoteMenu(final boolean showCopy ) {
		// the menu
		String[] items = null;
		// The item order sets the indexes handled below: with copy, 0 is copy and 1 is forward;
		// without copy, 0 is forward. Keep the two in step.
		if(showCopy){
			items = new String[] { getString(R.string.copy),  getString(R.string.transform) } ;
		}else{
			items = new String[] { getString(R.string.transform) } ;
		}
		new MoaSelectDialog(this, R.string.operation,items , new OnItemSelectListener() {
			@Override
			public void onItemSelected(int which, String value) {
				if(showCopy){
						if(which == 0){	// Copy
							AppLogger.info(TAG, "Copy text content to  clipboard.  Text :  " + noteData.content);
							ClipboardUtils.copy(noteData.content);
						}
						if(which == 1){ // Send to contacts
							sendNoteToIm(noteData);
						}
				}else{
					if(which == 0){ // Send to contacts
						sendNoteToIm(noteData);
					}
				}
			}
		}, new SelectItem[]{}).show();
	}
	
	/**
	 * Forward the note to IM contacts.
	 * 
	 * @param note The note to forward.
	 */
	private void sendNoteToIm(NoteViewData note) {
		ImNoteVO imNote = new ImNoteVO();
		imNote.setContent(note.content);
		imNote.setGid(note.gid);
		if (!TextUtils.isEmpty(note.locationInfo)) {
			// locationInfo is read as "address,latitude,longitude". For example, "Park,31.2,121.4"
			// gives address Park, latitude 31.2 and longitude 121.4; with fewer than three parts,
			// no location is attached.
			String[] positionStringArray = note.locationInfo.split(",");
			if (positionStringArray != null && positionStringArray.length >= 3) {
				ImLocation location = new ImLocation();
				location.setAddress(positionStringArray[0]);
				location.setLatitude(positionStringArray[1]);
				location.setLongitude(positionStringArray[2]);
				imNote.setLocation(location);
			}
		}
		// Only the first picture is carried in the message, while picNum gives the total. For
		// example, four pictures produce picture[0] with picNum 4.
		if(note.pictures != null && note.pictures.size() > 0){
			TransTypePicture picture = note.pictures.get(0);
			ImPictureOrFile picture2 = new ImPictureOrFile();
			picture2.setFileKey(picture.getFileKey());
			picture2.setHeight(picture.getHeight());
			picture2.setWidth(picture.getWidth());
			picture2.setSize(picture.getSize());
			imNote.setPicture(picture2);
			imNote.setPicNum(note.pictures.size());
		}else{
			imNote.setPicNum(0);
		}
		imNote.setSid(note.getServerId());
		IMBaseChatMessage noteMessageItem=ImMessageBuilder.buildNoteMessage(imNote);
		noteMessageItem.setContentType(IMContentType.NOTE);
		ArrayList<IMBaseChatMessage> forwardMsgList = new ArrayList<IMBaseChatMessage>();
		forwardMsgList.add(noteMessageItem);
		// Opens the forward-to-chat flow with a list holding this single note message.
		AppRouter.ChatIntents.startTransformChat(this, forwardMsgList);
	}
	
	/**
	 * 绑定数据到UI上
	 */
	private void bindDataToUI() {
		// If noteData is null, the deleted view is shown.
		if (noteData == null) {
			// A null note means local and server loads produced nothing to show, so the deleted
			// view is shown instead.
			AppLogger.info(TAG, "bindDataToUI: note is null");
			dataDeletedRoot.setVisibility(View.VISIBLE);
		} else {
			Contact author = noteData.author;
			if (author != null) {
				// The head image is loaded through the image cache from the author's thumbnail
				// label.
				PictureInfo headPictureInfo = PictureInfo.newContactSmall(author.getThumbLabel());
				if (headPictureInfo != null) {
					imageCache.displayImage(headPictureInfo, author.name, authorHeadView);
				}
				authorNameView.setText(author.getName());
			} else {
				authorHeadView.setImageResource(R.drawable.ic_user_default);
				authorNameView.setText(R.string.someone);
				AppLogger.info(TAG, "bindDataToUI: author is null");
			}
			
			// "Now" is the device clock corrected by the server time offset, so relative times
			// match server-side creation times.
			timeView.setText(TimeUtils.formatRelative(noteData.getCreatedDate().getTime(),
                    ApplicationUtils.getServerTimeOffset() + System.currentTimeMillis()));
			boolean hasLocation = false, hasText = false;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView3.getLayoutParams();
			// With a location line, the text needs no top margin of its own; without one, the text
			// gets note_space_text_content_up as its top margin.
			if(!TextUtils.isEmpty(noteData.locationName)) {
				hasLocation = true;
				locationView.setText(noteData.locationName);
				locationView.setVisibility(View.VISIBLE);
				locationView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						AppRouter.MiscIntents.startMapShareLocation(NoteViewDetailActivity.this, "", noteData.locationInfo);
					}
				});
				params.setMargins(0, 0, 
						getResources().getDimensionPixelSize(R.dimen.note_margin_right_recount), 0);
			} else {
				locationView.setVisibility(View.GONE);
				params.setMargins(0, 
						getResources().getDimensionPixelSize(R.dimen.note_space_text_content_up),
						getResources().getDimensionPixelSize(R.dimen.note_margin_right_recount), 0);
			}
			if(!TextUtils.isEmpty(noteData.content)) {
				hasText = true;
				contentView3.setVisibility(View.VISIBLE);
				contentView3.setText(noteData.content);
				contentView3.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// The long press on the text is consumed here, so it does not also reach
						// the item view's handler.
						showNoteMenu(true);
						return true;
					}
				});
				noteItemView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showNoteMenu(true);
						return false;
					}
				});
			} else {
				contentView3.setVisibility(View.GONE);
				// Without text, the menu offers forwarding only.
				noteItemView.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						showNoteMenu(false);
						return false;
					}
				});
			}
			// With only a location line above the pictures, they sit directly under it; otherwise
			// they get note_space_pictures_top as top spacing.
			if (hasLocation == true && hasText == false) {
				params = (LinearLayout.LayoutParams) picturesContainer.getLayoutParams();
				params.setMargins(0, 0, 0, 0);
				picturesContainer.setLayoutParams(params);
			} else {
				params = (LinearLayout.LayoutParams) picturesContainer.getLayoutParams();
				params.setMargins(0, 
						getResources().getDimensionPixelSize(R.dimen.note_space_pictures_top),
						0,0);
				picturesContainer.setLayoutParams(params);
			}
			final List<TransTypePicture> pictures = noteData.pictures;
			if (pictures != null && pictures.size() > 0) {
				// Clears earlier pictures so a rebind does not add them a second time.
				pictureLayout.removeAll();
				picturesContainer.setVisibility(View.VISIBLE);
				int size = pictures.size();
				if (size == 1) {
					// A single picture is laid out at its own size instead of in the grid cell
					// size.
					pictureLayout.setImageSizeFree(true);
					ImPictureOrFile pictureData = AttachmentConverter.toPictureFile(pictures.get(0)); 
					BitmapUtils.getThumbSize(pictureData.getWidth(),pictureData.getHeight());
					pictureLayout.setOnPictureClicListener(new OnPictureClickListener() {
						@Override
						public void onClick(int position, String picInfo, List<String> siblings) {
							// Opens the image viewer with every picture of the note, starting at
							// the one tapped.
							AppRouter.MiscIntents.startImageShow(NoteViewDetailActivity.this, new ArrayList<String>(AttachmentConverter.toPictureStrings(pictures)),
									true, position);
						}
					});
					pictureLayout.add(pictureData);
				} else {
					for (int i = 0; i < size; i++) {
						pictureLayout.add(AttachmentConverter.toPictureFile(pictures.get(i)));
						pictureLayout.setOnPictureClicListener(new OnPictureClickListener() {
							@Override
							public void onClick(int position, String picInfo, List<String> siblings) {
								AppRouter.MiscIntents.startImageShow(NoteViewDetailActivity.this, new ArrayList<String>(AttachmentConverter.toPictureStrings(pictures)),
										true, position);
							}
						});
					}
				}
			} else {
				picturesContainer.setVisibility(View.GONE);
				Log.i(TAG, "bindDataToUI: hashCodes null");
			}
			likeContainer.setVisibility(View.VISIBLE);
			// Likes are updated on screen before the server answers. For example, a liked note
			// with count 3 becomes count 2 with the not-like icon, and a count of 0 hides the
			// number.
			likeTouchArea.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (noteData.liked) {
						noteData.likeCount--;
						likeIconView.setImageDrawable(notLikeDrawable);
					} else {
						likeIconView.setImageDrawable(likeDrawable);
						noteData.likeCount++;
					}
					noteData.liked = !noteData.liked;
					if (noteData.likeCount > 0) {
						likeCountView.setText("" + noteData.likeCount);
						likeCountView.setVisibility(View.VISIBLE);
					} else {
						likeCountView.setText("");
						likeCountView.setVisibility(View.GONE);
					}
					// Sends the new liked state, read after the toggle above.
					noteService.likeNote(noteData.getServerId(), gid, noteData.liked, new Callback() {
						
						@Override
						public <T> void deliver(CallbackInfo<T> ret) {
							// On failure, the on-screen state is kept and the request is
							// serialized and stored under NOTE_LIKE/UPDATE so FailedRequestManager
							// can replay it later; serialization or database errors are only
							// printed.
							if (ret.error) {
								NoteLikeRequest updateRequest = new NoteLikeRequest(
										noteData.getServerId(), gid, noteData.liked);
								byte[] data;
								try {
									data = DatabaseUtils.serialize(updateRequest);
									FailedRequestManager retryManager = new FailedRequestManager();
									retryManager.addRequest(CommonConstants.NOTE_LIKE, 
											FailedRequest.OperateDetailType.UPDATE, data);
								} catch (IOException e) {
									e.printStackTrace();
								} catch (SQLException e1) {
									e1.printStackTrace();
								}
							}
						}
					});
				}
			});
			// The initial icon comes from the loaded note's stored liked state.
			if (noteData.liked) {
				likeIconView.setImageDrawable(likeDrawable);
			} else {
				likeIconView.setImageDrawable(notLikeDrawable);
			}
			if (noteData.likeCount > 0) {
				likeCountView.setText("" + noteData.likeCount);
				likeCountView.setVisibility(View.VISIBLE);
			} else {
				likeCountView.setText("");
				likeCountView.setVisibility(View.GONE);
			}
			likeCountView.setVisibility(View.VISIBLE);
		}
		onRefresh();
	}
	
	/**
	 * Reads the stored refresh record keyed by the note's server id; when there is no record, the
	 * label is left unchanged.
	 */
	private void refreshLastUpdateFromDb() {
		DataRefreshService dataRefreshService = new DataRefreshService();
        DataRefresh tmp = null;
		try {
			tmp = dataRefreshService.queryRefresh(noteServerId);
	        if (tmp != null) {
	        	lastUpdateTime = tmp.getUpdatedTime();
	        	updateLastUpdatedLabel();
	        }
		} catch (SQLException e) {
			e.printStackTrace();
			AppLogger.info(TAG, "setLastAutoUpdateTime: SQLException occurs when query update time");
		}
	}
	
	private void updateLastUpdatedLabel() {
		lastUpdateTime = System.currentTimeMillis();
		String lastUpdatedTime = formatTime(lastUpdateTime);
		pullRefreshView.setLastUpdatedLabel(lastUpdatedTime);
	}
	
	private String formatTime(long time) {
		// 0 is the "never updated" value and yields an empty label.
		return 0L == time ? "" : dateFormat.format(new Date(time));
	}
	
	
	/**
	 * 手动刷新，更新
	 */
	private void loadNoteFromServer() {
		// The callback may arrive after the activity is closing, so it first checks for a
		// finishing or destroyed activity and drops the result.
		noteService.queryNoteFromServer(noteServerId, gid, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> ret) {
				if (isFinishing() || isActivityDestroyed()) {
					//界面已经被销毁，不处理数据添加过程
					return;
				}
				if (!ret.error) {
					Note note = (Note) ret.data;
					// Success replaces the shown note, rebinds, stops the refresh animation and
					// stamps the label.
					noteData = NoteViewData.NoteViewDataMapper.fromNote(note);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							bindDataToUI();
							pullRefreshView.onPullDownRefreshComplete();
							updateLastUpdatedLabel();
						}
					});
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							pullRefreshView.onPullDownRefreshComplete();
							onRefresh();
							// Only a user pull arms this toast, and it is cleared here so one pull
							// gives one toast.
							if (shouldShowRefreshError) {
								shouldShowRefreshError = false;
								showCenterToast(new ErrorMessages().resolveErrorString(NoteViewDetailActivity.this, ret.errorCode));
							}
							// A server answer that the note is deleted always wins over the retry
							// view.
							if (ret.errorCode == ErrorCodes.DATA_DELETED) {
								// the data has been deleted, show deleted image to the user
								showDeletedState();
							} else {
								// A background refresh that fails while a local copy is on screen,
								// or while the user is pulling, keeps the current view.
								if (!isUserRefreshing && !isLocalNoteLoaded) {
									// show some view to notify the user to touch to retry
									showRetryState();
								}
							}
						}
					});
				}
			}
		});
	}
	
	/**
	 * Indicate that the data to be loaded is deleted.
	 */
	private void showDeletedState() {
		// Each of the three state methods shows exactly one of the scroll view, the retry view or
		// the deleted root and hides the other two. Each posts to the UI thread, so callbacks on
		// any thread can call it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pullRefreshView.setVisibility(View.GONE);
				retryView.setVisibility(View.GONE);
				dataDeletedRoot.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Indicate that loading data failed and show a view to make the user to touch to retry.
	 */
	private void showRetryState() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pullRefreshView.setVisibility(View.GONE);
				dataDeletedRoot.setVisibility(View.GONE);
				retryView.setVisibility(View.VISIBLE);
			}
		});
	}
	

	private void showContentState() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dataDeletedRoot.setVisibility(View.GONE);
				retryView.setVisibility(View.GONE);
				pullRefreshView.setVisibility(View.VISIBLE);
			}
		});
	}
	
	private void loadNoteLocally() {
		noteService.queryNoteLocally(noteServerId, new Callback() {

			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (!info.error) {
					final Note note = (Note)info.data;
					if (note != null) {
						// Marking the local load lets later server failures keep this copy on
						// screen.
						isLocalNoteLoaded = true;
						noteData = NoteViewData.NoteViewDataMapper.fromNote(note);
						runOnUiThread(new Runnable() {
							public void run() {
								bindDataToUI();
								updateLastUpdatedLabel();
							}
						});
						DataRefreshService dataRefreshService = new DataRefreshService();
						// A server fetch starts only when the refresh service says the cached note
						// is stale; it runs as a non-user refresh.
						if (dataRefreshService.needRefresh(noteServerId)) {
							isUserRefreshing = false;
							loadNoteFromServer();
						}
						// The author may be missing from local contact data; it is fetched by
						// authorId, and the first returned contact is bound on the UI thread.
						if (noteData.author == null) {
							// need to query author.
							Set<Long> authorIds = new HashSet<Long>();
							authorIds.add(noteData.authorId);
							ContactService.loadContacts(authorIds, new Callback() {
								@Override
								public <T> void deliver(CallbackInfo<T> ret) {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (!ret.error) {
												List datas = ret.dataList;
												if (datas != null && datas.size() > 0) {
													Contact author = (Contact) datas.get(0);
													noteData.author = author;
													bindDataToUI();
												}
											}
										}
									});
								}
							});
						}
					} else {
						AppLogger.info(TAG, "localNoteLocally: query locally returns null");
						// No local copy exists, so the server becomes the only source.
						showError("");
						isUserRefreshing = false;
						loadNoteFromServer();
					}
				} else {
					// A database error is only logged; no server load starts in this case.
					AppLogger.info(TAG, "loadNoteLocally: Errors occur when query note from database.");
				}
			}			
		});
	}

	private void openAuthorProfile() {
		// Falls back to uid 0 when neither the note nor its author has been loaded.
		long uid = noteData != null && noteData.author != null ? noteData.author.getServerId() : 0;
		RosterNavigator.openPersonDetail((Context) this, uid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.view_title_right:
			// Opens the note list of the same group and closes this detail screen.
			Intent intent = new Intent(this, NotepadListActivity.class);
			intent.putExtra("extra_gid", gid);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_touch_to_retry:
			// A tapped retry is treated as a non-user refresh without a toast, and the content
			// view comes back before the request starts.
			isUserRefreshing = false;
			shouldShowRefreshError = false;
			showError("");
			showContentState();
			loadNoteFromServer();
			break;
		case R.id.iv_author_head:
			openAuthorProfile();
			break;
		default:
			AppLogger.info(TAG, "onClick: Unknown view is clicked.");
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		// Both flags are set so that a failure shows one toast and leaves the current view in
		// place instead of the retry view.
		isUserRefreshing = true;
		shouldShowRefreshError = true;
		loadNoteFromServer();
	}

	/**
	 * Left empty because pull-up loading is turned off in initViews.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
	}
	
}
