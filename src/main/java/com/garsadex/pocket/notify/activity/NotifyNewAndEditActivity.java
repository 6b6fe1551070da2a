/*
 * Composes a new notification or edits an existing one: title, rich content with inline images and
 * a location, receivers (groups, contacts or all persons), an optional vote and question, an
 * expire time and attachments. refreshData picks pageMode from the intent extras, then fills the
 * form from a conversation source, from the local database, from the saved draft JSON or from
 * receivers passed in. Receivers live in two forms: Contact/Group lists for the chooser and
 * NoticeUserReceiver/NoticeGroupReceiver lists for sending. resetReceivers converts the first form
 * into the second, and refreshReceiverLists converts the second back. Chooser selection is shared
 * with the chooser screen through MoaApplication and is cleared after a send and on destroy. The
 * title bar's finish button validates the form, then calls updateNotify when the notification
 * already has a server id or buildAndSendNotify otherwise; both end in sendNotify.
 */
package com.garsadex.pocket.notify.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.ImageWorker2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.pojo.RichAttachment;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.dao.NotificationDaoImpl;
import com.garsadex.pocket.notify.model.NotifyRecipients;
import com.garsadex.pocket.notify.model.NotifyRecipients.Recipient;
import com.garsadex.pocket.notify.pojo.Notification;
import com.garsadex.pocket.notify.pojo.Notification.InRangeType;
import com.garsadex.pocket.notify.pojo.Notification.NoticeGroupReceiver;
import com.garsadex.pocket.notify.pojo.Notification.NoticeUserReceiver;
import com.garsadex.pocket.notify.pojo.NotifyDraft;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.notify.reply.VoteService;
import com.garsadex.pocket.notify.richtext.NotifyRichEditText;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder.ChooserParamBuilder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.ui.common.ImageShowFragment;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.BitmapUtils.CompResult;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class NotifyNewAndEditActivity extends BaseActivity implements OnClickListener,ImageShowFragment.OnImageSavedListener {
	
	/**
	 * Conversation source id from the "sid" extra; -1 means none, and any other value selects
	 * pageMode 1 unless receivers were passed in.
	 */
	@SaveInstance
	private long sourceId;
	private boolean loadingRequired;
	private boolean initialized;
	private ImageWorker imageFetcher;
	/**
	 * Local database id from the "notify_id" extra; -1 means none. It selects pageMode 4 when no
	 * receivers and no sid were given.
	 */
	@SaveInstance
	private long notifyId;
	@SaveInstance
	private List<Group> groups;//目标分组
	@SaveInstance
	private List<Contact> contacts;//目标联系人
	@SaveInstance
	private boolean allPersons;//所有人
	private int pageMode;//1.从会话编辑,2.带收件人新建,3.从草稿新建,4.从通知编辑
	
	/**
	 * Loads a notification for a conversation source and exposes a static send used by sendNotify.
	 */
	private FavoriteManager notifyManager;
	/**
	 * Used only in updateNotify, to delete a vote that is no longer attached.
	 */
	private VoteService voteManager;
	//  通知的详情
	private Notification notification;
	
	/**
	 * Receiver lists that are validated, sent and saved in drafts. An all-persons choice is a
	 * single group receiver with gid 1 and no user receivers.
	 */
	private List<NoticeUserReceiver> userReceivers = new ArrayList<NoticeUserReceiver>();
	private List<NoticeGroupReceiver> groupReceivers = new ArrayList<NoticeGroupReceiver>();
	
	private Button questionButton;
	private FrameLayout questionLayout;
	private EditText titleInput;
	private NotifyRichEditText contentInput;
	private Button voteButton;
	private FrameLayout voteLayout;
	private TextView sendTargetText;
	private LinearLayout sendTargetLayout;
	private LinearLayout attachContainer;
	private LinearLayout attachCountLayout;
	private TextView attachCountText;
	private ArrayList<RichAttachment> attachments;
	/**
	 * Shared by the vote editor (1003) and the question editor (1007); each result may overwrite
	 * it, and removing the question resets it to 0.
	 */
	private long expireTime;
	private MoaAlertDialog draftDialog;
	/**
	 * Question text from the question editor, or from a loaded notification or draft; null or
	 * empty means no question.
	 */
	private String question;
	private String location;
	
	private ImageView previewImage;
	private View attachBar;
	
	/**
	 * Set only by loadNotify; syncReceiverNames uses it to copy receiver names, because the
	 * notification's own receiver objects lack them.
	 */
	private NotifyRecipients notifyDetail;

	@Override
	public int getLayoutRes() {
		return R.layout.activity_notify_new_and_edit;
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		// Missing long extras fall back to -1, which refreshData treats as absent.
		sourceId = intent.getLongExtra("sid", -1L);
		groups = intent.getParcelableArrayListExtra("target");
        contacts = intent.getParcelableArrayListExtra("target_contact");
    	// The all-persons choice is not carried in the intent. It is read from the application's
    	// all-members-chosen flag, which the receiver chooser and refreshReceiverLists also set.
    	allPersons = MoaApplication.getInstance2().isAllMembersChosen();
    	notifyId = intent.getLongExtra("notify_id", -1L);
		return super.parseIntentExtras(intent);
	};
	
	@Override
	public void onResume2() {
		// Fresh manager instances and views are set up on each onResume2; the listeners are bound
		// after initViews has looked up the views they use.
		loadingRequired = false;
		notifyManager = new FavoriteManager();
		voteManager = new VoteService();
		imageFetcher = new ImageWorker2(this, false).getImageFetcher();
		initViews();
		bindListeners();
		// pageMode 2 screens are not registered with ActivityUtils; every other mode is, and
		// finish removes the entry again.
		if(pageMode != 2){
			ActivityUtils.addActivity(this);
		}
	}

	@Override
	protected void refreshData() {
		//根据启动类型,确定页面模式
		if(CollectionUtils.isNotEmpty(groups) || CollectionUtils.isNotEmpty(contacts) || allPersons){
			pageMode = 2;
		}else{
			if(sourceId != -1){
				pageMode = 1;
				//从会话页来,默认隐藏软键盘并调整布局大小
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			}else if(notifyId != -1){
				pageMode = 4;
			}else{
				pageMode = 3;
			}
		}
		// The title bar reads pageMode for its title and cancel behaviour, so it is built only
		// after the mode is known.
		initTitleBar();
		if(pageMode == 1){
			if(sourceId != -1){
				loadNotify();
			}
		}else if(pageMode == 2){
			// Receivers arrive as Contact/Group lists and must be converted into receiver objects
			// before validation or sending can see them.
			resetReceivers();
			//刷新收件人文字显示
			refreshReceiverText();
		}else if(pageMode == 3){
			loadDraft();
		}else if(pageMode == 4){
			if(notifyId != -1){
				//从通知编辑进入
				loadNotifyById();
			}
		}
	}
	
	@Override
    public void onSaveInstanceState( Bundle outState, PersistableBundle outPersistantState )
    {
        super.onSaveInstanceState( outState, outPersistantState );
    }
	
	/**
	 * 读取数据库获取通知内容
	 */
	public void loadNotifyById(){
		try {
			// Reads the record by local id. A missing row only shows a toast, and a SQLException
			// is only printed, leaving the form empty.
			notification = new NotificationDaoImpl().findByLocalId(notifyId);
			if(notification != null){
				showNotify();
			}else{
				showCenterToastById(R.string.notify_not_exist);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 根据会话来源id加载通知
	 */
	public void loadNotify(){
		// The listener handles only the LOCALE channel. Errors are dropped silently when the
		// network is down; a deleted notification refreshes and shows a toast, and other error
		// codes go to ErrorMessages.
		notifyManager.load(sourceId, new SendingListener() {
			@Override
			public <T> void deliver(SendingListener.SendingInfo<T> info) {
				// The callback can arrive after the screen has closed; touching views then is
				// avoided.
				if (!CollectionUtils.isActivityAlive(NotifyNewAndEditActivity.this)) {
					return;
				}
				if (info.channel == SendingListener.SendingChannel.LOCALE) {
					if (info.error) {
						if (!NetChangeReciver.isNetworkAvailable()) {
							return;
						}
						if (info.errorCode == ErrorCodes.NOTIFY_DELETED) {
							onRefresh();
							showCenterToastById(R.string.notice_already_deleted);
						} else {
							new ErrorMessages().showError(NotifyNewAndEditActivity.this, info.errorCode);
						}
					} else {
						// When data is null, notification keeps whatever it held before, and only
						// a null notification shows "not exist".
						if(info.data != null){
							notifyDetail = (NotifyRecipients) info.data;
							notification = notifyDetail.notification;
						}
						if(notification == null){
							showCenterToastById(R.string.notify_not_exist);
						}else{
							showNotify();
						}
					}
				}
			}
		});
	}
	
	/**
	 * 显示已有通知详情
	 */
	public void showNotify(){
		// Callers include the load callback, which may run off the UI thread, so every view update
		// is posted to the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {
				titleInput.setText(notification.getTitle());
				titleInput.setSelection(titleInput.getText().length());
				contentInput.setRichText(notification.getContent());
				// 匹配收件人名字
				syncReceiverNames();
				//去掉空的收件人
				removeEmptyReceivers();
				//刷新收件人
				refreshReceiverLists();
				//刷新收件人文字
				refreshReceiverText();
				//显示投票按钮状态
				List<Long> votes = notification.getVoteIds();
				// Only the first vote id counts, and only if positive. The button tag then holds
				// that id as a Long, and later code treats a non-null tag as "has a vote".
				if(votes != null && votes.size() > 0 && votes.get(0) > 0){
					setVoteButtonState(true);
					voteButton.setTag(Long.parseLong(votes.get(0)+""));
				}else{
					setVoteButtonState(false);
					voteButton.setTag(null);
				}
				//问题
				String questionText = notification.getQuestion();
				// An empty question leaves the question button state and the question field
				// untouched.
				if(!TextUtils.isEmpty(questionText)){
					question = questionText;
					setQuestionButtonState(true);
				}
				//有效期
				if(notification.getExpireTime() > 0){
					expireTime = notification.getExpireTime();
				}
				refreshAttachCount();
			}
		});
	}
	
	/**
	 * 匹配收件人名字
	 */
	private void syncReceiverNames(){
		// From here on, the receiver fields refer to the lists returned by the notification's
		// getters.
		userReceivers = notification.getUserReceivers();
		groupReceivers = notification.getGroupReceivers();
		// Without the recipients detail (for example when loaded from the database by id), stored
		// names are kept as they are.
		if(notifyDetail == null){
			return;
		}
		//用户对象缺少姓名字段,从notify detail里拿
		for(NoticeUserReceiver user : userReceivers){
			for(Recipient r : notifyDetail.userReceivers){
				if(user.getUid() == r.id){
					user.setuName(r.name);
					break;
				}
			}
		}
		for(NoticeGroupReceiver user : groupReceivers){
			for(Recipient r : notifyDetail.groupReceivers){
				if(user.getGid() == r.id){
					user.setgName(r.name);
					user.setGroupType(r.type);
					break;
				}
			}
		}
	}
	
	/**
	 * 去掉空的收件人(公司,部门,联系人,已被删除),但不包括全体人员
	 */
	private void removeEmptyReceivers(){
		// The all-persons receiver (gid 1) has no name, so filtering is skipped then; otherwise it
		// would be removed as empty.
		if(!isAllReceiver()){
			if(CollectionUtils.isNotEmpty(groupReceivers)){
				for(int i = 0; i < groupReceivers.size(); i++){
					NoticeGroupReceiver gr = groupReceivers.get(i);
					if(TextUtils.isEmpty(gr.getgName())){
						groupReceivers.remove(i);
						// Stepping the index back after a removal re-checks the element that
						// shifted into slot i. For ["A","",""], i=1 removes one item, and i
						// returns to 1 for the next empty one.
						i--;
					}
				}
			}
			if(CollectionUtils.isNotEmpty(userReceivers)){
				for(int i = 0; i < userReceivers.size(); i++){
					NoticeUserReceiver ur = userReceivers.get(i);
					if(TextUtils.isEmpty(ur.getuName())){
						userReceivers.remove(i);
						i--;
					}
				}
			}
		}
	}
	
	private void refreshAttachCount(){
		// Reads attachments from notification, so notification must be non-null here.
		if(CollectionUtils.isNotEmpty(notification.getAttachments())){
			attachCountLayout.setVisibility(View.VISIBLE);
			attachCountText.setText(""+notification.getAttachments().size());
		}else{
			attachCountLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void initTitleBar() {
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.view_title_left:
					// In edit modes (1 and 4), cancel asks to discard changes; in compose modes,
					// it asks whether to keep a draft.
					if(pageMode == 1 || pageMode == 4){
						showCancelEditDialog();
					}else{
						draftDialog.show();
					}
					break;
				case R.id.view_title_right:
					if (validateInput()) {
						// A server id above 0 means the notification already exists remotely, so
						// it is updated; otherwise a new one is built and sent.
						if(notification != null && notification.getServerId() > 0){
							updateNotify();
						}else{
							buildAndSendNotify();
						}
					}
					break;
				default:
					break;
				}
			}
		};
		if(pageMode == 2 || pageMode == 3){//发布类型
			TitleBarHelper.create(this, this, this, this, R.string.notice_publish_title, listener, TextView.class,R.string.title_cancel,TitleBarHelper.EMPTY,TextView.class,R.string.finish);
		}else{//编辑类型
			TitleBarHelper.create(this, this, this, this, R.string.notice_edit_title, listener, TextView.class, R.string.title_cancel, TitleBarHelper.EMPTY,TextView.class, R.string.finish);
		}
	}
	
	public void initViews() {
		initialized = false;
		// The attachments list is recreated on every initViews, so hasContent and saveDraft see
		// only what was added since.
		attachments = new ArrayList<RichAttachment>();
		voteButton = (Button) findViewById(R.id.btn_has_vote);
		voteLayout = (FrameLayout) findViewById(R.id.fl_has_vote);
		questionButton = (Button) findViewById(R.id.btn_has_question);
		questionLayout = (FrameLayout) findViewById(R.id.fl_has_question);
		sendTargetText = (TextView) findViewById(R.id.ll_sendtarget);
		titleInput = (EditText) findViewById(R.id.title_input);
		contentInput = (NotifyRichEditText) findViewById(R.id.edittxt_input_content);
		sendTargetLayout = (LinearLayout) findViewById(R.id.linear_send_target);
		initDraftDialog();
		initAttachBar();
		// Content width is the display width minus the left/right padding on both sides, e.g. 1080
		// - 2*32 = 1016 px.
		contentInput.setWidth(getWindowManager().getDefaultDisplay().getWidth()-getResources().getDimensionPixelOffset(R.dimen.notify_edit_padding_left_right) * 2);
	}
	
	private void initDraftDialog() {
		draftDialog = new MoaAlertDialog(this);
		draftDialog.setMessage(getResources().getString(R.string.draft_alert));
        draftDialog.setPositiveText(getString(R.string.yes));
        draftDialog.setNegativeText(getString(R.string.no));
        // "No" deletes any stored draft before closing, so reopening in draft mode starts empty.
        draftDialog.setNegativeListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearDraft();
				draftDialog.dismiss();
				finish();
				return;
			}
		});
        // "Yes" stores the current form as the single draft (see saveDraft), then closes.
        draftDialog.setPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveDraft();
				draftDialog.dismiss();
				finish();
				return;
			}
		});
	}
	
	/**
	 * 显示确认放弃修改提示框
	 */
	private void showCancelEditDialog(){
		// Only the positive button has a listener; confirming closes the screen without saving a
		// draft.
		MoaAlertDialog dialog = new MoaAlertDialog(this);
		dialog.setMessage(getString(R.string.notify_cancel_edit_message));
		dialog.setPositiveText(getString(R.string.yes));
		dialog.setNegativeText(getString(R.string.no));
		dialog.setPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				return;
			}
		});
		dialog.show();
	}
	
	public void bindListeners() {
		voteLayout.setOnClickListener(this);
		questionLayout.setOnClickListener(this);
		sendTargetLayout.setOnClickListener(this);
		// The attach bar (camera, gallery, location) is shown only while the content field has
		// focus.
		contentInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					attachBar.setVisibility(View.VISIBLE);
				}else{
					attachBar.setVisibility(View.GONE);
				}
			}
		});
		titleInput.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					// Moving the caret to the start on blur keeps the beginning of a long title
					// visible.
					titleInput.setSelection(0);
				}
			}
		});
		attachCountLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the attachment list with request 1009; its result is applied in
				// onActivityResult. This reads notification, so it needs a loaded notification.
				AppRouter.startAnnexList(NotifyNewAndEditActivity.this, 
						1009, notification.getAttachments());
			}
		});
	}
	
	/**
	 * 设置投票按钮的状态，选中或未选中
	 * 有设定过值的话就为选中，否则为未选中。
	 */
	public void setVoteButtonState(boolean can) {
		// Orange with white text marks the vote as set; grey with dark text marks it as unset. The
		// tag, not this colour, is what other methods read.
		if(can){
			voteButton.setBackgroundResource(R.drawable.shape_btn_orange_solid);
			voteButton.setTextColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
		}else{
			voteButton.setBackgroundResource(R.drawable.shape_btn_grey_solid);
			voteButton.setTextColor(getResources().getColor(R.color.text_color_black_info_2));
		}
	}
	
	public void setQuestionButtonState(boolean can){
		if(can){
			questionButton.setBackgroundResource(R.drawable.shape_btn_orange_solid);
			questionButton.setTextColor(getResources().getColor(com.jalnenix.pullrefresh.R.color.white));
		}else{
			questionButton.setBackgroundResource(R.drawable.shape_btn_grey_solid);
			questionButton.setTextColor(getResources().getColor(R.color.text_color_black_info_2));
		}
	}
	
	/**
	 * 验证用户输入信息是否合法<br/>
	 * title、content、sendtargets是否为空
	 * @return
	 */
	public boolean validateInput() {
		// Checks run in order, and only the first failure shows a toast: title, then content, then
		// receivers. Text is trimmed, so whitespace alone fails.
		boolean flag = true;// 标记验证是否通过，默认通过，不通过则置false
		String title = titleInput.getText().toString().trim();
		String content = contentInput.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			showCenterToastById(R.string.notify_title_not_null);
			flag = false;
		} else if (TextUtils.isEmpty(content)) {
			showCenterToastById(R.string.notify_content_not_null);
			flag = false;
		}else if (userReceivers.size() <= 0 && groupReceivers.size() <= 0) {
			showCenterToastById(R.string.notify_send_circle_not_null);
  			flag = false;
  		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 根据表单值组装一个通知，发送到服务器
	 */
	private void buildAndSendNotify() {
		// Reuses a notification that was loaded but has no server id; otherwise a new one is
		// created.
		if (notification == null) notification = new Notification();
		notification.setContent(contentInput.getText().toString());
		notification.setTitle(titleInput.getText().toString());
		// With all persons, user receivers are emptied and the group list becomes just the gid 1
		// receiver.
		if (!allPersons) {
			notification.setUserReceivers(userReceivers);
            notification.setGroupReceivers(groupReceivers);
		} else {
			userReceivers.clear();
			setAllPersonReceiver();
			notification.setGroupReceivers(groupReceivers);
		}
        notification.setCreatedBy(MoaApplication.getInstance2().getCurrentUserIdString());
        // The tag may hold a Long or other object, so it is parsed through its string form into a
        // one-element vote id list.
        if(voteButton.getTag() != null){
	        List<Long> vids = new ArrayList<Long>();
	        vids.add(Long.parseLong(voteButton.getTag().toString()));
	        notification.setVoteIds(vids);
        }else{
        	notification.setVoteIds(null);
        }
        // An empty question is not written, so a notification reused from a load keeps its earlier
        // question.
        if(!TextUtils.isEmpty(question)){
        	notification.setQuestion(question);
        }
        notification.setExpireTime(expireTime);
		notification.setSendStatus(SendStatus.SENDING);
		notification.setInRangeType(InRangeType.UN_CHECK);
		notification.setCreatedTime(ApplicationUtils.getCurrentTime());
        sendNotify(notification);
	}

	/**
	 * 发送成功后清除一些缓存数据
	 */
	private void clearCaches() {
		// Besides the draft, this resets the application-wide chooser state, so the next chooser
		// opens with nothing selected.
		clearDraft();
        MoaApplication.getInstance2().getPendingGroups().clear();
        MoaApplication.getInstance2().getRosterChooser().clearAll();
        MoaApplication.getInstance2().getPendingContacts().clear();
        MoaApplication.getInstance2().getVisibleGroups().clear();
        MoaApplication.getInstance2().setAllMembersChosen(false);
	}
	
	/**
	 * 收件人是否为全体人员
	 */
	private boolean isAllReceiver(){
		boolean isAllPerson = false;
		for (NoticeGroupReceiver receiver : groupReceivers) {
			// Group id 1 is how setAllPersonReceiver encodes "all persons"; any such receiver in
			// the list makes this true.
			if(receiver.getGid() == 1){
				isAllPerson = true;
				break;
			}
		}
		return isAllPerson;
	}
	
	/**
	 * 是否需要保存草稿
	 */
	public boolean hasContent() {
		// Any non-empty piece of the form (text, a vote tag, attachments or receivers) is enough
		// to keep a draft.
		return contentInput.length() > 0 || titleInput.length() > 0 || voteButton.getTag() != null
				|| attachments.size() > 0 || userReceivers.size() > 0 || groupReceivers.size() > 0;
	}
	
	/**
	 * 保存草稿
	 */
	public void saveDraft() {
	    if (hasContent()) {
	        // Images and the vote id list are left null; the vote is kept as a single voteId
	        // instead, with 0 meaning none.
	        NotifyDraft d = new NotifyDraft();
	        d.setImages(null);
	        d.setVoteIds(null);
	        if(titleInput.length() > 0){
	        	d.setTitle(titleInput.getText().toString());
	        }
	        if(contentInput.length() > 0){
	        	d.setContent(contentInput.getText().toString());
	        }
	        d.setVoteId(voteButton.getTag()==null?0:Long.parseLong(String.valueOf(voteButton.getTag())));
	        d.setQuestion(question);
	        d.setExpireTime(expireTime);
	        d.setAttachments(attachments);
	        d.setUserReceivers(userReceivers);
	        d.setGroupReceivers(groupReceivers);
	        try {
	        	// There is one draft slot: module NOTIFY_DRAFT with an empty key, stored as JSON,
	        	// so each save replaces the previous draft. A SQLException is only printed.
	        	PersonalConfigureService.saveConfigure(ConfigureModule.NOTIFY_DRAFT, new Gson().toJson(d), "");
			} catch (SQLException e) {
				e.printStackTrace();
			}
	    }
	}
	
	public void loadDraft(){
		// Reads the same single slot that saveDraft writes. Malformed JSON leaves draft null, and
		// nothing is applied.
		PersonalConfigure d = PersonalConfigureService.queryConfigure(ConfigureModule.NOTIFY_DRAFT, "");
		NotifyDraft draft = null;
		if(d != null){
			try {
				draft = new Gson().fromJson(d.configureJson, NotifyDraft.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
			if(draft != null){
				applyDraft(draft);
			}
		}
	}
	
	public void applyDraft(NotifyDraft draft){
		//刷新收件人
		if(CollectionUtils.isNotEmpty(draft.getUserReceivers()) || CollectionUtils.isNotEmpty(draft.getGroupReceivers())){
			userReceivers = draft.getUserReceivers();
			groupReceivers = draft.getGroupReceivers();
			refreshReceiverLists();
			refreshReceiverText();
		}
		contentInput.setRichText(draft.getContent());
		titleInput.setText(draft.getTitle());
		titleInput.setSelection(titleInput.getText().length());
		// voteId 0 maps to a grey button and a null tag; any other id sets the tag to that id.
		setVoteButtonState(draft.getVoteId() != 0);
		voteButton.setTag(draft.getVoteId()==0?null:draft.getVoteId());
		question = draft.getQuestion();
		if(!TextUtils.isEmpty(question)){
			setQuestionButtonState(true);
		}
		expireTime = draft.getExpireTime();
	}
	
	/**
	 * 刷新contacts,groups,所有人
	 */
	private void refreshReceiverLists(){
		// Rebuilds the chooser-side state from the receiver objects so that openReceiverChooser
		// preselects the same people. The all-persons case only sets the flags.
		if(isAllReceiver()){
			allPersons = true;
			MoaApplication.getInstance2().setAllMembersChosen(true);
		}else{
			allPersons = false;
			if(userReceivers != null){
				// Each user receiver becomes a Contact with only serverId and name filled.
				contacts = new ArrayList<Contact>();
				for(NoticeUserReceiver r : userReceivers){
					Contact c = new Contact();
					c.serverId = r.getUid();
					c.name = r.getuName();
					contacts.add(c);
				}
			}
			if(groupReceivers != null){
				groups = new ArrayList<Group>();
				for(NoticeGroupReceiver r : groupReceivers){
					Group g = new Group();
					g.serverId = r.getGid();
					g.name = r.getgName();
					g.type = r.getGroupType();
					groups.add(g);
				}
				//只有一个分组的话,要刷新该分组的类型
				if(groups.size() == 1){
					new Thread(new Runnable() {
						@Override
						public void run() {
							GroupService2 service = new GroupService2();
							Group g = service.getGroup(groups.get(0).serverId);
							if(g != null){
								groups.get(0).type = g.type;
							}
						}
					}).start();
				}
			}
		}
	}
	
	/**
	 * 刷新收件人文字
	 */
	private void refreshReceiverText(){
		sendTargetText.setVisibility(View.VISIBLE);
		sendTargetText.setText("");
		// Shows the fixed all-persons text when the gid 1 receiver is present; names are not
		// listed then.
		if(isAllReceiver()){
			sendTargetText.setText(R.string.notify_all_persons);
		}else{
			String receivers = "";
			if (CollectionUtils.isNotEmpty(groupReceivers)) {
				// Groups come first, then users, each followed by "、", and empty names are
				// skipped. Groups "A" and users "B","C" give "A、B、C" once the trailing separator
				// is cut.
				for(int i=0; i<groupReceivers.size(); i++){
					receivers = !TextUtils.isEmpty(groupReceivers.get(i).getgName())?(receivers + groupReceivers.get(i).getgName()+"、"):receivers;
				}
            }
            if (CollectionUtils.isNotEmpty(userReceivers)) {
                for (int i = 0; i < userReceivers.size(); i++) {
                	if(!TextUtils.isEmpty(userReceivers.get(i).getuName())){
                		receivers += userReceivers.get(i).getuName() + "、";
                    }
                }
            }
            if(receivers.endsWith("、")){
            	receivers = receivers.substring(0, receivers.length()-1);
            }
            sendTargetText.setText(receivers);
		}
	}
	
	public void clearDraft(){
		// Removes the same single NOTIFY_DRAFT slot if it exists; nothing happens when no draft is
		// stored.
		PersonalConfigure d = PersonalConfigureService.queryConfigure(ConfigureModule.NOTIFY_DRAFT, "");
		if(d != null){
			PersonalConfigureService.removeConfigure(d);
		}
	}
	
    /**
     * 通过现有的表单值更新通知内容<br/>
     * 仅在{@link #notification}已有服务端id时调用
     */
    private void updateNotify() {
    	String content = contentInput.getText().toString();
    	String title = titleInput.getText().toString();
    	// A null tag becomes vid 0, which below clears the vote ids.
    	long vid = voteButton.getTag()==null?0:Long.parseLong(String.valueOf(voteButton.getTag()));
        notification.setContent(content);
        notification.setTitle(title);
        // When the stored first vote id differs from the button's, the old vote is deleted on the
        // server and the result is ignored. For example, stored 7 and button 9 deletes vote 7 and
        // then stores [9].
        if(CollectionUtils.isNotEmpty(notification.getVoteIds()) && notification.getVoteIds().get(0) != vid){
        	//投票id变了,要通知服务器删除投票
        	voteManager.deleteVote(notification.getVoteIds().get(0), new Callback() {
				@Override
				public <T> void deliver(Callback.CallbackInfo<T> info) {
				}
			});
        }
        if(vid == 0){
        	notification.setVoteIds(null);
        }else{
        	List<Long> ids = new ArrayList<Long>();
        	ids.add(vid);
        	notification.setVoteIds(ids);
        }
        // Receivers are not reassigned here; the notification keeps the receiver lists it already
        // holds.
        notification.setSendStatus(SendStatus.SENDING);
        notification.setQuestion(question);
        notification.setExpireTime(expireTime);
        notification.setInRangeType(InRangeType.UN_CHECK);
        notification.setModifiedTime(System.currentTimeMillis());
        sendNotify(notification);
    }

    /**
     * 发送通知
     * <p>成功后跳转详情,失败提示错误</p>
     */
    public void sendNotify(Notification notification) {
        // Shows progress, then sends through FavoriteManager. The callback is dropped if the
        // screen is finishing or destroyed.
        showProgress(R.string.mission_submit);
        FavoriteManager.send(notification, new Callback() {
            @Override
            public <T> void deliver(final Callback.CallbackInfo<T> info) {
                if (isFinishing() || isActivityDestroyed()) return;
                if(info.error){
                    // Errors are shown from the callback's thread; the success path posts to the
                    // UI thread.
                    new ErrorMessages().showError(NotifyNewAndEditActivity.this, info.errorCode);
                }else{
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success, caches and the draft are cleared before opening the
                            // notification content screen with the id returned in info.data.
                            onRefresh();
                            clearCaches();
                            Long noticeId = (Long) info.data;
                            AppRouter.NotifyIntents.startNotifyContent(NotifyNewAndEditActivity.this, noticeId, NotifyNewAndEditActivity.class.getSimpleName(), true);
                        }
                    });
                }
            }
        });
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. Request codes: 3 camera, 1008 gallery, 1009
		// attachments, 1003 vote editor, 1004 receivers, 1005 location, 1007 question editor.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
            case 3:
            	try {
					// photoPath 在父类里.照片都是保存在里面
					AppLogger.info("NotifyNewAndEditActivity", "拍照结束开始处理图片:" + photoPath);
					handleCapturedPhoto();
				} catch (Exception e) {
					e.printStackTrace();
					showCenterToastById(R.string.imageloaderror);
				}
            	break;
            case 1008:
            	try {
            		handleGalleryResult(data);
				}  catch (Exception e) {
					e.printStackTrace();
					showCenterToastById(R.string.imageloaderror);
				}
            	break;
            case 1009:
            	attachRichAttachments(data.getParcelableArrayListExtra("'data"));
            	break;
			case 1003:
				Bundle extras = data.getExtras();
				// A deleted vote clears the button and tag and skips the expire handling.
				if(extras.getBoolean("isDelete")){
					setVoteButtonState(false);
					voteButton.setTag(null);
					break;
				}
				long vid = extras.getLong("voteId");
				if(vid > 0){
					voteButton.setTag(vid);
					setVoteButtonState(true);
				}
				long etime = extras.getLong("expire", 0);
				// In pageMode 1, a changed expire time is written to the local record at once;
				// other modes keep it until sending.
				if(expireTime != etime){
					expireTime = etime;
					if(pageMode == 1){
						updateExpire();
					}
				}
				break;
            case 1004:
            	Bundle bundle = data.getExtras();
                contacts = (List<Contact>) bundle.getParcelable("target_contact");
                groups = bundle.getParcelableArrayList("target");
                // The all-persons flag comes from the application state, not from the result
                // bundle.
                allPersons = MoaApplication.getInstance2().isAllMembersChosen();
                resetReceivers();
            	refreshReceiverText();
            	break;
            case 1005:
            	location = data.getStringExtra("location");
            	// The location extra is a comma-separated string; its third, first and second
            	// fields are passed to insertGps in that order.
            	contentInput.insertGps(location.split(",")[2], location.split(",")[0], location.split(",")[1]);
        		break;
            case 1007:
            	boolean isDeleteQuestion = data.getBooleanExtra("key_is_delete", false);
            	// Removing the question also resets expireTime to 0; a result with an empty
            	// question text changes nothing.
            	if(isDeleteQuestion){
            		question = null;
            		expireTime = 0;
            		setQuestionButtonState(false);
            	}else{
            		String questionText = data.getStringExtra("key_question");
            		long qetime = data.getLongExtra("key_expire", 0);
            		if(!TextUtils.isEmpty(questionText)){
            			question = questionText;
            			expireTime = qetime;
            			setQuestionButtonState(true);
            		}
            	}
				break;
			}
		}
	}
	
	/**
	 * 附件关联上通知
	 */
	private void attachRichAttachments(ArrayList<RichAttachment> annex){
		// Replaces the notification's attachments with the returned list; notification must be
		// non-null here.
		notification.setAttachments(annex);
		refreshAttachCount();
	}
	
	/**
	 * 更新本地通知的有效期
	 */
	private void updateExpire(){
		try {
			notification.setExpireTime(expireTime);
			// Updates only the local database record, not the server.
			NotificationDaoImpl.instance.updateRecord(notification);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	private void resetReceivers(){
		// Both receiver lists are cleared first, so the rebuilt lists match only the current
		// contacts/groups or all-persons choice.
		groupReceivers.clear();
        userReceivers.clear();
		if(allPersons){
			setAllPersonReceiver();
		}else{
			//设置分组
			fillGroupReceivers();
			//设置联系人
			fillContactReceivers();
		}
	}
	
	private void fillContactReceivers(){
		if(CollectionUtils.isNotEmpty(contacts)){
	        for(Contact contact : contacts){
	        	// Null entries in the chooser lists are skipped.
	        	if(contact != null){
		        	NoticeUserReceiver receiver = new NoticeUserReceiver();
		        	receiver.setUid(contact.getServerId());
		        	receiver.setuName(contact.getName());
		        	userReceivers.add(receiver);
	        	}
	        }
		}
	}
	
	private void fillGroupReceivers(){
		if(CollectionUtils.isNotEmpty(groups)){
			for(Group g : groups){
				if(g != null){
					NoticeGroupReceiver gr = new NoticeGroupReceiver();
					gr.setGid(g.getServerId());
					gr.setgName(g.getName());
					gr.setGroupType(g.type);
					groupReceivers.add(gr);
				}
			}
	    }
	}
	
	/**
	 * 设置全体人员可见
	 */
	private void setAllPersonReceiver(){
		// Any existing group receivers are dropped. The single receiver with gid 1 and no name is
		// what isAllReceiver and validateInput recognise.
		groupReceivers.clear();
		NoticeGroupReceiver receiver = new NoticeGroupReceiver();
        receiver.setGid(1L);
        groupReceivers.add(receiver);
	}
	
    /**
     * 处理拍照的结果
     * 失败有两种可能：1.secard不存在 2.拍照失败，图片不存在，这里只是收纳了相关判断
     * 失败或成功，都无需继续往下执行
     */
    public void handleCapturedPhoto() {
        try {
            // photoPath is set by the base class when the camera starts. An empty path shows a
            // toast; a path whose file does not exist returns without any message.
            if (isEmptyString(photoPath)) {
                Toast.makeText(NotifyNewAndEditActivity.this, R.string.take_pho_err,
                    Toast.LENGTH_SHORT).show();
                System.gc();
                return;
            }
            if (new File(photoPath).exists()) {
                //根据屏幕大小压缩图片到相应尺寸的大小
                CompResult result = BitmapUtils.standarCompressToCache(photoPath);
                if(result == null){
                	showCenterToastById(R.string.image_compress_error);
                	return;
                }
                contentInput.insertImage(result.hash, result.size.width, result.size.height, result.fileSize);
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            showCenterToastById(R.string.memory_low_clean_and_retry);
            e.printStackTrace();
            return;
        }
    }

    /**
     * 处理相册选取图片的结果
     * 失败有两种可能：1.secard不存在 2.图片不存在，这里只是收纳了相关判断
     * 失败或成功，都无需继续往下执行
     */
    public void handleGalleryResult(Intent data) {
        try {
        	List<String> photoPaths = data.getStringArrayListExtra("extra_output_photo_path_selected");
        	// The first selected path replaces photoPath. When the extra holds no paths, photoPath
        	// keeps its previous value and is checked as is.
        	if(photoPaths != null && photoPaths.size() > 0){
        		photoPath = photoPaths.get(0);
        	}
            if (isEmptyString(photoPath) || !new File(photoPath).exists()) {
                Toast.makeText(NotifyNewAndEditActivity.this, R.string.pick_pic_err,
                    Toast.LENGTH_SHORT).show();
                System.gc();
                return;
            }
            if (new File(photoPath).exists()) {
            	//根据屏幕大小压缩图片到相应尺寸的大小
            	CompResult result = BitmapUtils.standarCompressToCache(photoPath);
            	if(result == null){
            		showCenterToastById(R.string.image_compress_error);
            		return;
            	}
            	contentInput.insertImage(result.hash, result.size.width, result.size.height, result.fileSize);
            }
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
            showCenterToastById(R.string.memory_low_clean_and_retry);
            return;
        }
    }

	private void openVoteEditor(){
		Intent intent = new Intent(this, NotifyAddVoteActivity.class);
		intent.putExtra("expire", expireTime);
		if(voteButton.getTag() != null){
			// 514 opens the editor on an existing vote and 513 creates a new one; the tag decides
			// which.
			intent.putExtra("editState", 514);
			//如果是编辑,判断是否绑定投票.判断原理:数据库内容与按钮状态
			try {
	        	if(notification != null){
					// bind_vote is true only if the button's vote id equals the first vote id
					// stored in the database: stored [7] with button 7 gives true, and button 9
					// gives false.
					List<Long> vids =  new NotificationDaoImpl().findByLocalId(notification.getId()).getVoteIds();
					long _vid = Long.parseLong(voteButton.getTag().toString());
					if(!CollectionUtils.isNotEmpty(vids)){
						intent.putExtra("bind_vote", false);
					}else{
						//已绑定的vid与按钮记录的vid不同,则按钮的vid是本地刚建的
						intent.putExtra("bind_vote", _vid == vids.get(0));
					}
				}else{
					intent.putExtra("bind_vote", false);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			// The vote id is sent even if the database lookup threw, in which case bind_vote is
			// left out.
			intent.putExtra("voteId", Long.parseLong(voteButton.getTag().toString()));
		}else{
			intent.putExtra("editState", 513);
		}
		startActivityForResult(intent, 1003);
	}
	
	private void openQuestionEditor(){
		Intent intent = new Intent(this, NotifyAddQuestionActivity.class);
		intent.putExtra("key_question", question);
		intent.putExtra("key_expire", this.expireTime);
		// key_is_bind_question is added only when the editor's question equals the notification's
		// stored one; it is then true if that text is non-empty.
		if(notification != null && notification.getQuestion() != null && notification.getQuestion().equals(question)){
			intent.putExtra("key_is_bind_question", !TextUtils.isEmpty(notification.getQuestion()));
		}
		startActivityForResult(intent, 1007);
	}
	
	public void setAttachDeleteVisibility(int visibility){
		for (int i = 0; i < attachContainer.getChildCount(); i++) {
			attachContainer.getChildAt(i).findViewById(R.id.img_delete).setVisibility(visibility);
		}
	}
	
	public int getAttachDeleteVisibility(){
		// The first child's delete icon stands for all of them. Without children or an icon,
		// INVISIBLE is returned, so hideAttachDeleteIcons does nothing.
		if(attachContainer != null && attachContainer.getChildCount() > 0){
			View view = attachContainer.getChildAt(0);
			view = view.findViewById(R.id.img_delete);
			if(view != null){
				return view.getVisibility();
			}
		}
		return View.INVISIBLE;
	}
	
	/**
	 * 点击空白处隐藏
	 */
	public void hideAttachDeleteIcons(){
		if(getAttachDeleteVisibility() == View.VISIBLE){
			setAttachDeleteVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Any click handled here first hides visible attachment delete icons.
		hideAttachDeleteIcons();
		switch (v.getId()) {
		case R.id.linear_send_target:
			openReceiverChooser();
			break;
		case R.id.fl_has_vote:
			openVoteEditor();
			break;
		case R.id.fl_has_question:
			openQuestionEditor();
			break;
		case R.id.fl_camera:
			AppLogger.info("NotifyNewAndEditActivity", "通知拍照.");
			takePhoto();
			break;
		case R.id.fl_gallery:
			AppRouter.PhotoPickerIntents.startPhotoPickerSingle(this, false, 1008);
			break;
		case R.id.fl_location:
			AppRouter.MiscIntents.startMapShareLocation(this, 1005,
        			getString(R.string.select_location), getString(R.string.ok));
			break;
		default:
			break;
		}
	}
	
	public void openReceiverChooser(){
		ChooserParamBuilder chatParam = new ChooserParamBuilder();
    	// Current selections are pushed into the application-wide chooser state so that the
    	// chooser opens with them selected; with all persons, the chooser lists are emptied
    	// instead.
    	MoaApplication.getInstance2().setAllMembersChosen(allPersons);
    	if(!allPersons){
    		if(contacts != null){
	    		//通知联系人选择器,默认选中联系人.
		    	MoaApplication.getInstance2().getRosterChooser().clear();
		    	MoaApplication.getInstance2().getRosterChooser().addAll(contacts);
    		}
    		if(groups != null){
    			MoaApplication.getInstance2().getPendingGroups().clear();
    			MoaApplication.getInstance2().getPendingGroups().addAll(groups);
    		}
    	}else{
    		MoaApplication.getInstance2().getRosterChooser().clear();
    		MoaApplication.getInstance2().getPendingGroups().clear();
    	}
    	// Started with startActivity, not for a result; the selection returns through onNewIntent.
    	// At most 12 choices are allowed.
    	chatParam.setChooseType(ChooserType.TYPE_CHOOSE_MIX).setEnabled(false).setActivity(this)
    		.setConfirmRequired(false).setMaxNum(12).setTitle(getString(R.string.notice_receiver_chooser_title));
    	Intent intent = new Intent(this, CommonChooseActivity.class);
    	intent.putExtra("choose_param", chatParam.build());
    	startActivity(intent);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleChooseResult(intent);
	}
	
	public void handleChooseResult(Intent intent){
		// Only intents with has_choose_type 1 carry a selection; the chosen contacts, groups and
		// all-persons flag are then read back from MoaApplication.
		if (intent.getIntExtra("has_choose_type", 0) == 1) {
            contacts = new ArrayList<Contact>();
            contacts.addAll(MoaApplication.getInstance2().getRosterChooser().getSelectedContacts());
            groups = new ArrayList<Group>();
            groups.addAll(MoaApplication.getInstance2().getPendingGroups());
            allPersons = MoaApplication.getInstance2().isAllMembersChosen();
            resetReceivers();
            refreshReceiverText();
        }
	}
	
	public void initAttachBar(){
		attachBar = findViewById(R.id.view_attach_bar);
		attachCountLayout = (LinearLayout) findViewById(R.id.ll_has_attach);
		attachCountText = (TextView) findViewById(R.id.txt_has_attach);
		attachContainer = (LinearLayout) findViewById(R.id.linear_attach_content);
		findViewById(R.id.fl_camera).setOnClickListener(this);
		findViewById(R.id.fl_gallery).setOnClickListener(this);
		findViewById(R.id.fl_location).setOnClickListener(this);
	}
	
	@Override
	public void onBackPressed() {
		// Back behaves like the title bar's cancel button: a discard prompt in edit modes, the
		// draft prompt otherwise.
		if(pageMode == 1 || pageMode == 4){//从编辑进入
			showCancelEditDialog();
		}else{
			draftDialog.show();
		}
	}
	@Override
    protected void onSaveInstanceState( Bundle outState)
    {
        super.onSaveInstanceState( outState);
    }
	@Override
	public void finish() {
		// The keyboard is hidden before finishing, and the entry added in onResume2 is removed
		// from ActivityUtils.
		KeyboardUtils2.hideKeyboard(this);
		super.finish();
		ActivityUtils.removeActivity(NotifyNewAndEditActivity.this);
		System.gc();
	}
	
	 @Override
	 protected void onRestoreInstanceState( Bundle savedInstanceState ) {
        super.onRestoreInstanceState( savedInstanceState );
	 }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //activity销毁时也需要清除
        MoaApplication.getInstance2().getPendingGroups().clear();
        MoaApplication.getInstance2().getRosterChooser().clearAll();
        MoaApplication.getInstance2().getPendingContacts().clear();
        MoaApplication.getInstance2().getVisibleGroups().clear();
        MoaApplication.getInstance2().setAllMembersChosen(false);
    }

	@Override
	public void onImageSaved(String hashString, String filePath) {
		File file = new File(filePath);
		if(file.exists()){
			try{
                // Decodes a bitmap bounded by 400x400 for the preview. Out of memory drops the
                // preview reference and shows a toast.
                Bitmap bitmap = BitmapUtils.getSmallBitmap(filePath, 400, 400);
				if (bitmap != null) {
					if(previewImage != null){
						previewImage.setImageBitmap(bitmap);
					}
				}
			}catch (OutOfMemoryError e){
				previewImage = null;
				showCenterToastById(R.string.memory_low_clean_and_retry);
			}
		}
	}
}
