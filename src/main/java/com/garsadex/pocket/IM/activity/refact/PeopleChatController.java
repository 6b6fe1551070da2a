/*
 * Runs the group-chat screen for one group: it reads the group from the launching intent, reloads
 * it from the local database and then from the server, and sets the title bar from its type and
 * deleted state. Work is encoded as numbered QueryParams types and passed to executeQuery.
 * queryData does the work for each type, and onQueryResult applies results of types 1, 20 and 13
 * to the screen. The group field is shared by every path and is replaced by database reloads,
 * query results and incoming messages. The inner MessageSenderListener turns text, voice, picture,
 * location and card input into type 11 or 12 send queries. Drafts are saved, deleted and looked up
 * through queries keyed by group type and server id.
 */
package com.garsadex.pocket.IM.activity.refact;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.IM.activity.ImMessageBuilder;
import com.garsadex.pocket.IM.activity.groupchat.ContactOrderComparator;
import com.garsadex.pocket.IM.activity.groupchat.GroupChatGridActivity;
import com.garsadex.pocket.IM.activity.refact.sender.GroupMessageSender;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendCallback;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendListener;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.dao.IMGroupChatMessageDao;
import com.garsadex.pocket.IM.handler.ChatMessageSender;
import com.garsadex.pocket.IM.handler.ImSyncHandler;
import com.garsadex.pocket.IM.model.ImPostGroupMsgReq;
import com.garsadex.pocket.IM.model.ImPostMsgReq;
import com.garsadex.pocket.IM.pojo.IMBaseChatMessage;
import com.garsadex.pocket.IM.pojo.IMContentType;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.pojo.IMUserChatMessage;
import com.garsadex.pocket.IM.vo.ListPageVo;
import com.garsadex.pocket.bitmapfun.ImageWorker;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.NoopCallback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.common.pojo.SyncTableStatus;
import com.garsadex.pocket.draft.dao.DraftDao;
import com.garsadex.pocket.draft.pojo.Draft;
import com.garsadex.pocket.job.AsyncJob;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.moapush.service.PushNotificationManager;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.dao.ContactGroupDao;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.sync.service.SyncTableService;
import com.garsadex.pocket.uin.common.AlertPopup;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PeopleChatController extends CommonChatController<Group> {
	
	/**
	 * Current group; null makes most methods return early, and it is replaced by the reload in
	 * readIntentExtras, by onQueryResult and by shouldAddMessage.
	 */
	protected Group group;
	protected IMGroupChatMessageDao chatDao ;
	/**
	 * Set by setUploaderCallback and handed to every type 11 send; null is passed if that method
	 * has not run yet.
	 */
	private MessageSendCallback uploaderCallback;
	
	/**
	 * Onboarding popup; kept so a later touch can remove its view from the window.
	 */
	private AlertPopup notepadAlert; // 记事本 提示

	public PeopleChatController(MoaChatActivity activity, ImageWorker imageWorker) {
		super(activity, imageWorker);
		chatDao = new GroupChatMessageDaoImpl();
		
		// Installs the group-specific listener in the superclass's sender slot, so input from the
		// screen goes to the group send path.
		sender = new MessageSenderListener();
	}
	
	@Override
	public void readIntentExtras(Intent intent){
		super.readIntentExtras(intent);
		group = (Group) intent.getParcelableExtra("entity");
		targetSid = intent.getLongExtra("targetSid", 0);
		orderBy = intent.getLongExtra("orderby", 0);
		titleRightVisible=intent.getBooleanExtra("title_right_visible", true);
		saveDataVisible=intent.getBooleanExtra("save_data_visible", false);
		loadServerData=intent.getBooleanExtra("load_server_data", false);
		
		// The reload runs on a plain thread because it queries the database. Both screen updates
		// are posted back with runOnUiThread because they touch views.
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (group != null) {
							// Reloads by server id. If no row is found, the field becomes null and
							// refreshUi returns at once.
							final Group searchGroup = new GroupDao().queryByServerId(group.serverId);
							PeopleChatController.this.group = searchGroup;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									refreshUi();
								}
							});
							// Only IM groups also fetch fresh info from the server, through type
							// 20, whose result comes back to onQueryResult.
							if (searchGroup != null && searchGroup.type == GroupType.IM_GROUP) {
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										requestGroupInfo();
									}
								});
							}
						}
					} catch (SQLException e) {
						AppLogger.error("exception", e);
					}
				}
			}).start();
		} catch (Exception e2) {
		}
		// Runs at once on the calling thread with the group from the intent, not the reloaded one.
		// A null group here shows a toast and finishes the screen through isGroupLoaded.
		if (!(this instanceof DiscussChatController) && isGroupLoaded()) {
			PushNotificationManager.onTimeElapsed(group.serverId);
		}
	}

	/**
	 * Has side effects: with no group it shows a data-error toast and finishes the activity before
	 * returning false.
	 */
	public boolean isGroupLoaded() {
		boolean flag = true;
		if (group == null) {
			Toast.makeText(activity, R.string.data_error, Toast.LENGTH_SHORT).show();
			activity.finish();
			flag = false;
		}
		return flag;
	}

	@Override
	public Group getEntity() {
		return getGroup();
	}
	public Group getGroup() {
		return group;
	}

	 @Override
	 public void refreshUi() {
		 if (group == null) {
			 return;
		 }
		 if (group.type == GroupType.IM_GROUP) {
			 // Right-side buttons: when titleRightVisible is false both are hidden. Otherwise
			 // saveDataVisible picks either the save-data button or the group menu, never both.
			 if (titleRightVisible) {
				 if(!saveDataVisible){
					 viewHolder.groupMenuButton.setVisibility(View.VISIBLE);
					 viewHolder.saveDataButton.setVisibility(View.GONE);
				 }else{
					 viewHolder.saveDataButton.setVisibility(View.VISIBLE);
					 viewHolder.groupMenuButton.setVisibility(View.GONE);
				 }
			 } else {
				 viewHolder.groupMenuButton.setVisibility(View.GONE);
				 viewHolder.saveDataButton.setVisibility(View.GONE);
			 }
			 
			 viewHolder.teamInfoButton.setVisibility(View.GONE);
			 viewHolder.notepadButton.setVisibility(View.GONE);
			 // For example, memberCount 12 gives the group-chat string followed by "(12)".
			 setTitle(activity.getString(R.string.group_chat) + "("
					 + group.memberCount + ")");
			 viewHolder.memberAvatars.setOnAvatarsClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 Intent intent = new Intent(activity,
							 GroupChatGridActivity.class);
					 intent.putExtra("gid", group.serverId);
					 activity.startActivity(intent);
				 }
			 });
			 // INVISIBLE keeps the button's space in the bar while hiding it. A deleted group also
			 // skips the member lookup, so no avatars are requested.
			 if (group.isDelete() == IsDelete.YES) {
				 viewHolder.groupMenuButton.setVisibility(View.INVISIBLE);
			 } else {
				 requestMemberAvatars();
			 }
		 } else if (group.type != GroupType.JOB_RELATED) {
			 viewHolder.groupMenuButton.setVisibility(View.GONE);
			 viewHolder.teamInfoButton.setImageResource(R.drawable.icon_im_team);
			 viewHolder.memberAvatars.setAvatarsVisibility(View.GONE);
			 setTitle(group.name);
			 viewHolder.teamInfoButton.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 if (group != null) {
						 RosterNavigator.openTeamDetail(activity, group.serverId);
					 }
				 }
			 });
			 viewHolder.notepadButton.setOnClickListener(new View.OnClickListener() {
				 @Override
				 public void onClick(View v) {
					 AppRouter.NoteIntents.startNotepadList(activity, group.serverId);
				 }
			 });
			 // Called before updateButtonVisibility. The guide is only scheduled here and appears
			 // two seconds later.
			 showNotepadGuide();//记事本引导提示
			 updateButtonVisibility();
		 }
	 }
	 
	 /**
	  * A deleted group hides team-info and notepad with INVISIBLE and leaves saveDataButton
	  * untouched. Otherwise it uses the same three-way choice as refreshUi: all hidden, team-info
	  * and notepad, or save-data alone.
	  */
	 public void updateButtonVisibility(){
		 if (group == null) {
			 return;
		 }
		 if (group.isDelete() == IsDelete.YES) {
			 viewHolder.teamInfoButton.setVisibility(View.INVISIBLE);
			 viewHolder.notepadButton.setVisibility(View.INVISIBLE);
		 } else {
			 if (titleRightVisible) {
				 if (!saveDataVisible) {
					 viewHolder.teamInfoButton.setVisibility(View.VISIBLE);
					 viewHolder.notepadButton.setVisibility(View.VISIBLE);
					 viewHolder.saveDataButton.setVisibility(View.GONE);
				 } else {
					 viewHolder.teamInfoButton.setVisibility(View.GONE);
					 viewHolder.notepadButton.setVisibility(View.GONE);
					 viewHolder.saveDataButton.setVisibility(View.VISIBLE);

				 }
			 } else {
				 viewHolder.teamInfoButton.setVisibility(View.GONE);
				 viewHolder.notepadButton.setVisibility(View.GONE);
				 viewHolder.saveDataButton.setVisibility(View.GONE);
			 }
		 }
	 }
	 
	 public boolean isGroupDeleted(){
		 return group != null && group.isDelete() == IsDelete.YES;
	 }
	 
	 @Override
	 public void onDispatchTouchEvent() {
		 try {
			 if ( notepadAlert != null && activity != null && !activity.isFinishing() ) {
				 activity.getWindowManager().removeView(notepadAlert.getView());
				 notepadAlert = null;
			 }
		 } catch (Exception | Error e) {
			 AppLogger.error("CommonChatController", e);
		 }

	 }

	 @Override
	 public void showNotepadGuide() {
		 // new Handler() binds to the calling thread's looper. That is the UI thread when this is
		 // reached from refreshUi.
		 if(firstLoginPending){
			 new Handler().postDelayed(new Runnable(){
				 @Override
				 public void run() {
					 showFirstLoginTip();
				 }
			 }, 2000);
		 }
	 }
	 
	 /**
	  * Shows the notepad guide once. The pending flag is cleared and the "im_first_login"
	  * preference is stored before the popup appears, so a failure while showing it still counts
	  * as shown.
	  */
	 private void showFirstLoginTip() {
		 try {
			 if (activity == null || activity.isFinishing()) {
				 return;
			 }
			 firstLoginPending = false;//进入成功后不再提示了
			 new PreferenceStore(activity).putBoolean("im_first_login", true);
			 
			 // A popup already on screen is kept rather than stacked.
			 if(notepadAlert == null){
				notepadAlert = new AlertPopup(activity);
				notepadAlert.setContent(activity.getString(R.string.notepad_alert));
				notepadAlert.showAt(false, 40, 33);
			}
		 } catch (Exception | Error e) {
			 AppLogger.error("CommonChatController", e);
		 }
	 }

	/**
	 * Type 13: member list for the avatar strip, handled in queryData and then showMemberAvatars.
	 */
	public void requestMemberAvatars() {
		QueryParams params = new QueryParams();
		params.type = 13;
		params.group = group;
		executeQuery(params);
	}

	@Override
	public void requestGroupUserStatus(List messages) {
		QueryParams params = new QueryParams();
		params.type = 24;
		params.group = group;
		params.messages = messages;
		executeQuery(params);
	}

	@Override
	public  QueryResult queryData(QueryParams params){
		QueryResult r = new QueryResult();
		r.type = params.type;
		try{
		switch (params.type) {
			case 1: // 标题信息
				try{
					if(group!=null){
						// Reloads by local row id, not server id. r.group stays null on error, so
						// onQueryResult keeps the current group.
						Group object = new GroupDao().queryById(group.id);
						r.group=object;
					}
				}catch (SQLException e) {
					AppLogger.error("exception", e);
				}
				break;
			case 2: // 消息状态
				// The group's messages are marked read (and its row's unread count cleared) only
				// while the chat is in the foreground. The read position is reported only if rows
				// were marked, no top tip is shown and the chat did not come from server data.
				if(activity.isInForeground()){
					int rows=0;
					try {
						if (group != null) {
							rows = chatDao.deleteByGroupId(group.serverId);
						}
					} catch (Exception e) {
						AppLogger.error("exception", e);
					}
					if(!loadServerData&&!activity.topTipVisible&&rows!=0){
						activity.setUnreadCount(0);
						activity.reportLastGroupRead();
					}
				}
				break;
			case 3: // 查询消息列表
				List<IMBaseChatMessage> imMessagelist = new ArrayList<IMBaseChatMessage>();
				try{
					if (group != null) {
						AppLogger.info("CommonChatController", "查询消息列表:"+params.fromTime);
						// params.limit is the default third argument to queryMessages. A positive
						// targetSid replaces it with findLatestId's result, raised to at least 20.
						// For example, 7 gives 20 and 35 stays 35.
						long startId = params.limit;
						//如果targetSid > 0，需要用到findLatestId方法
						if (targetSid > 0) {
							long latestId = chatDao.findLatestId(group.serverId,  orderBy, (int) targetSid);
							startId = latestId < 20 ? 20 : latestId;
						}
						List<IMGroupChatMessage> listImGroupMsg = chatDao.queryMessages(group.serverId, params.fromTime,startId);
						// Null rows are dropped quietly. Rows that fail isDisplayable are logged
						// and dropped, so the list holds only renderable messages.
						for(IMGroupChatMessage m:listImGroupMsg){
							if(m!=null){
								if(isDisplayable(m)){
									imMessagelist.add(m);
								}else{
									AppLogger.info("CommonChatController", "get error message:"+m.toString());
								}
							}
						}
						r.messages=imMessagelist;
						// Echoes the request's fromTime so the receiver can match this page to the
						// request that asked for it.
						r.id = params.fromTime;
					}
				}catch (Exception e) {
					AppLogger.error("exception", e);
				}
				break;
			case 4:
				if(group!=null){
					List<IMBaseChatMessage> imMessages = new ArrayList<IMBaseChatMessage>();
					try{
						GroupChatMessageDaoImpl dao = new GroupChatMessageDaoImpl();
						// The DAO's list for messages up to params.msgServerId is treated as empty
						// when null. It is then filtered the same way as type 3.
						List<IMGroupChatMessage> result = dao.deleteMessagesUpTo(group.serverId, params.msgServerId);
						if (result == null) {
							result = new ArrayList<IMGroupChatMessage>();
						}
						for(IMGroupChatMessage m:result){
							if(isDisplayable(m)){
								imMessages.add(m);
							}else{
								if(m!=null){
									AppLogger.info("CommonChatController", "get error message:"+m.toString());
								}
							}
						}
						r.messages=imMessages;
					}catch (SQLException e) {
						AppLogger.error("exception", e);
					}
				}
				break;
			case 5: // 发送失败的消息
				IMBaseChatMessage imBaseChatMsg=params.message;
				if (imBaseChatMsg != null && imBaseChatMsg instanceof IMGroupChatMessage) {
					IMGroupChatMessage failureMessage=(IMGroupChatMessage)imBaseChatMsg;
					// The status is set on the caller's object before saving, so the message
					// already says FAILURE even if the write fails. A missing group is filled from
					// this chat so the row is stored under it.
					failureMessage.sendStatus = SendStatus.FAILURE;
					if (failureMessage.group == null) {
						failureMessage.group = group;
					}
					try{
						Long id = ((GroupChatMessageDaoImpl) chatDao).markSendFailure(failureMessage);
						// r.message is set only when the DAO returns a positive id, so a zero or
						// negative id leaves the result empty.
						if (id > 0) {
							r.message=failureMessage;
						}
					}catch(SQLException e){
						AppLogger.error("exception", e);
					}
				}
				break;
			case 6: // 保存草稿
				try{
					Draft saveDraft = params.draft;
					if(saveDraft!=null ){
						long draft = DraftDao.instance.save(saveDraft);
						// A save result of zero or less is only logged. No error reaches the
						// caller.
						if (draft <= 0) {
							AppLogger.info("CommonChatController", "insert draft fail!");
						}
					}
				}catch (SQLException e) {
					AppLogger.error("exception", e);
				}
				break;
			case 7: // 删除草稿
				try {
					Draft draft=params.draft;
					if (draft != null) {
						// Looks up the stored draft by its type and server id before deleting it,
						// so a draft with no row is skipped without a delete.
						Draft del = DraftDao.instance.findDraft(
								draft.draftType, draft.serverId);
						if (del!=null&&DraftDao.instance.delete2(del) == 0) {
							AppLogger.info("CommonChatController", "delete draft fail!");
						}
					}
				} catch (SQLException e) {
					AppLogger.error("exception", e);
				}
				break;
			case 8: // 查询草稿
				// Returns buildResult's object directly, so r and the outer catch are not used for
				// this type.
				return buildResult(params);
			case 9: // 同步消息
				final IMBaseChatMessage param = params.message;
				final long msgServerId;
				// Sync start point: the given message's msgServerId, else column1 of the group's
				// sync status, else 0. For example, a null message and column1 500 pull everything
				// after 500.
				if(param==null&&group!=null){
					SyncTableStatus status = new SyncTableService().getGroupChatStatus(group.serverId);
					if(status!=null){
						msgServerId=status.column1;
					}else{
						msgServerId=0;
					}
				}else if(param!=null){
					msgServerId=param.msgServerId;
				}else{
					msgServerId=0;
				}
				AsyncJob syncJob=new AsyncJob(){
					
					@Override
					public void run() {
						// The group is read when the job runs, not when it is queued, so a group
						// replaced in between is the one synced.
						if(PeopleChatController.this.group!=null){
							new ImSyncHandler().pullMessagesAfter(PeopleChatController.this.group.serverId, msgServerId);
						}
					}
				};
				syncJob.start(null);
				break;
			case 10: // 查询消息状态
				List<IMBaseChatMessage> oldMseeages = params.messages;
				List<IMBaseChatMessage> messageList = new ArrayList<IMBaseChatMessage>();
				// Each message is reloaded by local id. Only those whose stored sendStatus differs
				// get the new status copied in and are returned, so an empty list means nothing
				// changed.
				for (IMBaseChatMessage m : oldMseeages) {
					IMBaseChatMessage imBaseChatMessage = findMessageById(m.id);
					if(imBaseChatMessage!=null&&m.sendStatus != imBaseChatMessage.sendStatus){
						m.sendStatus=imBaseChatMessage.sendStatus;
						messageList.add(m);
					}
				}
				r.messages=messageList;
				break;
			case 11: // 发送消息
				final ImPostMsgReq req=params.request;
				if (req != null) {
					GroupMessageSender sender=new GroupMessageSender();
					// Sending goes through GroupMessageSender, whose progress is reported to
					// uploaderCallback.
					sender.send(req, uploaderCallback);
				} else {
					AppLogger.info("CommonChatController", "message send error!");
					System.gc();
				}
				break;
			// Picture path: the request is queued for resend with the caller's listener. There is
			// no break, so control goes on into case 13 and the member list is loaded into the
			// same result.
			case 12://重新发送消息，之后继续查询群成员
				Log.i("CommonChatController", "TAG_UPDATE_MESSAGE_FAILURE");
				final ImPostMsgReq imPostMsgReq = params.request;
				final MessageSendListener listener = params.listener;
				if(imPostMsgReq!=null){
					GroupMessageSender sender=new GroupMessageSender();
					sender.enqueueResend(imPostMsgReq, listener);
				}else{
					AppLogger.info("CommonChatController", "message send error!");
					System.gc();
				}
			case 13: // 查询群成员
				if (group == null) {
					break;
				}
				Log.i("CommonChatController", "TAG_QUERY_CHAT_MEMBER");
				ContactGroupDao contactGroupDao=new ContactGroupDao();
				List<Contact> list = contactGroupDao.queryGroupMembers(group.serverId);
				// Sorted with params.group, not the field. Members are copied into a new list, so
				// the DAO's list is never handed out.
				Collections.sort(list, new ContactOrderComparator(params.group));
				r.members = new ArrayList<Contact>();
				r.members.addAll(list);
				break;
			case 20: // 加载群信息
				if (group != null) {
					// The callback writes into the shared result r, so the group only reaches
					// onQueryResult if refreshGroup delivers before doQuery returns.
					NoopCallback loadGroupExtCallback = new NoopCallback() {
						@Override
						public <T> void deliver(Callback.CallbackInfo<T> info) {
							if (!info.error && info.data != null) {
								r.group = (Group)info.data;
							}
						}
					};
					GroupService2 service = new GroupService2();
					service.refreshGroup(group, loadGroupExtCallback);
				}
				break;
			case 23: // 保存聊天记录到本地
				if(group!=null){
					// Results of the save are written into r from the callback. On error r.id
					// becomes the requested id and a toast shows if the activity is still alive.
					ChatSaveDataToLocal chatSaveDataToLocal = new ChatSaveDataToLocal(activity);
					Callback callback = new Callback(){

						@Override
						public <T> void deliver(Callback.CallbackInfo<T> callbackFrom) {
							if (callbackFrom.error) {
								r.id = params.id;
								if (activity != null && !activity.isFinishing()) {
									new ErrorMessages().showErrorToast(activity, callbackFrom.errorCode);
								}
							} else {
								ListPageVo page = (ListPageVo)callbackFrom.data;
								List items = page.items;

								List<IMBaseChatMessage> imBaseChatMessages = new ArrayList<IMBaseChatMessage>();
								if (items != null) {
									for (IMGroupChatMessage m : (List<IMGroupChatMessage>) items) {
										if (m != null) {
											if (isDisplayable(m)) {
												imBaseChatMessages.add(m);
											} else {
												AppLogger.info("CommonChatController", "get error message:" + m.toString());
											}
										}
									}
								}
								r.messages = imBaseChatMessages;
								// On success r.id holds the page's total count, not an id.
								r.id = page.total;
							}
						}
					};
					long serverId=getGroup().serverId;
					chatSaveDataToLocal.saveChatToLocal(serverId, params.id, getGroup(),callback);
				} else {
					AppLogger.info("error", "mGroupData is null");
				}
				break;
			case 24: // 查询群成员的消息状态
				Group g = params.group;
				// The callback keeps the messages so a successful status reply can recount their
				// unread numbers. With no group in params, nothing is requested.
				GroupUserStatusCallback callback = new GroupUserStatusCallback();
				callback.messages = params.messages;
				if(g!=null){
					new ChatMessageSender().requestGroupUserStatus(g.serverId, callback);
				}
				break;
			default:
				break;
		}
		}catch (Exception e) {
			AppLogger.error("CommonChatController", e);
		}
		return r;
	}

	public void showMemberAvatars(List<Contact> members){
		// 设置群成员头像
		if ( members != null  ) {
			if ( members.size() >= 3  ) {
				//大于等于三条，直接设置
				for ( int i = 0; i < 3; i++ ) {
					Contact c = members.get(members.size() - 1 - i);
					// The three-or-more branch passes the contact's name to displayImage, while
					// the shorter branch passes only the picture.
					String url  = c.getThumbLabel();
					PictureInfo picInfo = PictureInfo.newContactSmall(url);
					switch ( i ) {
						case 0:
							imageWorker.displayImage(picInfo, c.name, viewHolder.memberAvatars.icon1);
							break;
						case 1:
							imageWorker.displayImage(picInfo, c.name, viewHolder.memberAvatars.icon2);
							break;
						case 2:
							imageWorker.displayImage(picInfo, c.name, viewHolder.memberAvatars.icon3);
							break;
					}
				}
			} else {
				for ( int i = 0; i < members.size(); i++ ) {
					String url  = members.get(members.size() - 1 - i).thumbLabel;
					PictureInfo picInfo = PictureInfo.newContactSmall(url);
					switch ( i ) {
						case 0:
							imageWorker.displayImage(picInfo, viewHolder.memberAvatars.icon1);
							break;
						case 1:
							imageWorker.displayImage(picInfo, viewHolder.memberAvatars.icon2);
							break;
						case 2:
							imageWorker.displayImage(picInfo, viewHolder.memberAvatars.icon3);
							break;
					}
				}
				// With fewer than three members, the unused slots are painted as blank white
				// circles 500 ms after the loads start. For example, two members blank icon3, one
				// member blanks icon2 and icon3, and an empty list changes no slot.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if ( members.size() == 2 ) {
							//只有两条数据的情况
							viewHolder.memberAvatars.icon3.setImageResource(R.drawable.shape_circle_white_no_stroke);
						} else if ( members.size() == 1 ){
							//只有一条数据的情况
							viewHolder.memberAvatars.icon2.setImageResource(R.drawable.shape_circle_white_no_stroke);
							viewHolder.memberAvatars.icon3.setImageResource(R.drawable.shape_circle_white_no_stroke);
						}
					}
				}, 500);
			}

		}
	}

	@Override
	public void onQueryResult(QueryResult qr) {
		switch (qr.type){
		case 1:
		case 20:
			// A null group, for instance from a failed reload or a type 20 callback that has not
			// delivered yet, keeps the current group and title.
			if(qr.group!=null){
				group=qr.group;
				refreshUi();
			}
			break;
		case 13:
			showMemberAvatars(qr.members);
		}
	}

	public void requestGroupInfo() {
		QueryParams params = new QueryParams();
		params.type = 20;
		params.group = group;
		executeQuery(params);
	}

	@Override
	public void setUploaderCallback(MessageSendCallback callback) {
		// The callback is registered with the image worker for the group current at this moment. A
		// group replaced later is not re-registered.
		imageWorker.setCurrentImStateCallback(group, callback);
		uploaderCallback = callback;
	}
	
	/**
	 * 消息发送时callback
	 */
	public class MessageSenderListener extends CommonChatController<Group>.SendCallback{

		@Override
		public void sendText(String text,ArrayList<ImJsonParser.ImAtContactPos> atPeople) {
			if (TextUtils.isEmpty(text)) {
				AppLogger.info("CommonChatController", "发送的消息是空的");
				return;
			}
			if(!canSend()){
				Toast.makeText(activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// The @-mention positions go into the text message built for this group.
			ImPostMsgReq req = ImMessageBuilder.buildGroupMessageWithAt(text, group, IMContentType.TXT,atPeople);
			sendMessage(req,true);
		}

		@Override
		public void sendVoice(File voice, int vtime) {
			if(!canSend()){
				Toast.makeText(activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
				return;
			}
			ImPostMsgReq imPostMsgReq = ImMessageBuilder.buildGroupVoiceMessage(voice, group, vtime);
			sendMessage(imPostMsgReq, true);
		}

		@Override
		public void sendPictures(BitmapUtils.CompResult full, BitmapUtils.CompResult thumb, MessageSendListener listener) {
			if(!canSend()){
				Toast.makeText(activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
				return;
			}
			ImPostMsgReq req=null;
			try {
				req = ImMessageBuilder.buildGroupPairPictureMessage(full, thumb, group);
			} catch (OutOfMemoryError error) {
				System.gc();
				Toast.makeText(activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
			}
			sendPictureMessage(req, listener);
		}

		@Override
		public void sendPicture(BitmapUtils.CompResult cr, int pictureQuality,MessageSendListener listener) {
			if(!canSend()){
				Toast.makeText(activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
				return;
			}
			ImPostMsgReq req=null;
			try {
				req = ImMessageBuilder.buildGroupPictureMessage(cr, pictureQuality, group);
			} catch (OutOfMemoryError error) {
				System.gc();
				Toast.makeText(activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
			}
			// Only group requests carry the msg field, so logging it needs the instanceof check
			// and cast.
			if(req!=null && req instanceof ImPostGroupMsgReq){
				ImPostGroupMsgReq req2 = (ImPostGroupMsgReq) req;
				AppLogger.info("CommonChatController","发送图片:"+req2.msg);
			}
			sendPictureMessage(req, listener);
		}

		@Override
		public void sendLocation(String address) {
			if(!canSend()){
				Toast.makeText(activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
				return;
			}
			ImPostMsgReq req = ImMessageBuilder.buildGroupMessage(address, group, IMContentType.LOCATION);
			sendMessage(req,true);
		}

        @Override
        public void sendUserCard(String employeeSid) {
            if(!canSend()){
                Toast.makeText(activity, R.string.msg_send_error, Toast.LENGTH_SHORT).show();
                return;
            }
            ImPostMsgReq req = ImMessageBuilder.buildGroupMessage(employeeSid, group, IMContentType.CT_USER_CARD);
            sendMessage(req,true);
        }

		/**
		 * Sending needs both a current logged-in contact and a loaded group.
		 */
		public boolean canSend() {
			if(MoaApplication.getInstance2().getCurrentContact()==null||group==null){
				return false;
			}
			return true;
		}
		
		@Override
		public void sendMessage(ImPostMsgReq imPostMsgReq, boolean storeToDraft) {
			// Pending draft text is cleared before the send query is queued, so the input box and
			// the draft store drop the sent text.
			if(activity!=null&&activity.hasDraftText){
				activity.hasDraftText=false;
				activity.clearDraft();
			}
			QueryParams params = new QueryParams();
			params.request = imPostMsgReq;
			params.type = 11;
			PeopleChatController.this.executeQuery(params);
		}
		
		@Override
		public void sendPictureMessage(ImPostMsgReq imPostMsgReq , MessageSendListener listener) {//图片重发时的回调
			QueryParams params = new QueryParams();
			params.request = imPostMsgReq;
			params.type = 12;
			params.listener = listener;
			PeopleChatController.this.executeQuery(params);
		}

	}
	
	/**
	 * Applies per-member status replies to the message list. Both branches push a non-empty status
	 * list into chatVoSender. Only the success branch, with a live activity, also recounts unread
	 * numbers and redraws the list on the UI thread when the count changes.
	 */
	private class GroupUserStatusCallback implements Callback {
		public List<IMBaseChatMessage> messages;
		@Override
		public <T> void deliver(Callback.CallbackInfo<T> callbackFrom) {
			if (callbackFrom.error) {
				AppLogger.info("error->CommonChatController", "errorcode = " + callbackFrom.errorCode);
				List<T> imGroupUserStatusList = callbackFrom.dataList;
				if (imGroupUserStatusList != null && imGroupUserStatusList.size() != 0) {
					activity.chatVoSender.updateUserStatus((List)imGroupUserStatusList);
				} else {
					AppLogger.info("CommonChatController", "imGroupUserStatusList is empty");
				}
			} else if(activity!=null&&!activity.isFinishing()){//请求成功
				List<T> imGroupUserStatusList = callbackFrom.dataList;
				if (imGroupUserStatusList != null && imGroupUserStatusList.size() != 0) {
					activity.chatVoSender.updateUserStatus((List)imGroupUserStatusList);
					GroupChatHelper groupChatHelper = new GroupChatHelper();
					boolean updateUnreadCounts = groupChatHelper.updateUnreadCounts(messages, getGroup(), activity);
					if (updateUnreadCounts) {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								activity.getAdapter().notifyDataSetChanged();
							}
						});
					}
				} else {
					AppLogger.info("CommonChatController", "imGroupUserStatusList is empty");
				}
			}

		}
	}
	
	/**
	 * Returns null both when no row has that id and when the query throws.
	 */
	public IMBaseChatMessage findMessageById(int id) {
		IMGroupChatMessage oldMessage = null;
		try {
			oldMessage = new GroupChatMessageDaoImpl().findMessageById(id);
		} catch (SQLException e) {
			AppLogger.error("exception", e);
		}
		return oldMessage;
	}

	@Override
	public boolean shouldAddMessage(IMBaseChatMessage chatMsg, List messsages) {
		if (chatMsg == null||chatMsg instanceof IMUserChatMessage) {
			return false;
		}
		if (group == null) {
			return false;
		}
		IMGroupChatMessage imp = (IMGroupChatMessage)chatMsg;

		if (!isDisplayable(chatMsg)) {
			Log.i("CommonChatController", "msg:" + chatMsg + " is not valid.");
			return false;
		}
		Group msgGroup = imp.group;
		if (group.serverId == msgGroup.serverId) {
			// Adopts the message's group object so the field follows the copy it carries, for
			// example a newer member count.
			group = msgGroup;
        } else {
			return false;
        }
        // 添加消息时需要判断消息是否已经添加
        int index = -1;
        // List.contains and indexOf rely on IMGroupChatMessage's equals, so equal messages count
        // as duplicates.
        if (index == -1 && messsages.contains(imp)) {
            index = messsages.indexOf(imp);
        }
        if (index == -1) {
			// The time block is appended before the message so any separator sits above it in the
			// list.
			appendTimeBlock(imp, messsages);
			messsages.add( imp);
            activity.notifyAdapterChanged();
            return true;
        }
		return false;
	}

	/**
	 * 聊天/多选编辑模式切换时更新标题栏
	 */
	@Override
	public void applyChatMode(MoaChatActivity.ChatMode mode) {
		// Any mode other than Edit maps to Chat.
		onActivityStatusChanged(mode == MoaChatActivity.ChatMode.Edit
				? MoaChatActivity.ChatActivityStatus.Edit : MoaChatActivity.ChatActivityStatus.Chat);
	}

	/**
	 * 本群的草稿键：草稿类型按群类型(讨论组群聊2、认证团队4、客户团队3、工作讨论5)，serverId为群id
	 */
	@Override
	public Draft getDraft() {
		// No group means no draft key. Group types other than the four listed leave draftType at
		// the Draft default.
		if (group == null) {
			return null;
		}
		Draft draft = new Draft();
		draft.serverId = String.valueOf(group.serverId);
		if (group.type != null) {
			switch (group.type) {
			case IM_GROUP:
				draft.draftType = 2;
				break;
			case AUTHENTICATION:
				draft.draftType = 4;
				break;
			case CUSTOMER:
				draft.draftType = 3;
				break;
			case JOB_RELATED:
				draft.draftType = 5;
				break;
			default:
				break;
			}
		}
		return draft;
	}

	/**
	 * 界面销毁：停止还在进行的查询
	 */
	@Override
	public void releaseResources() {
		cancelQuery();
	}

	@Override
	public IMBaseChatMessage getLastMessage() {
		return null;
	}
	@Override
	public void onInputChanged(Editable editable, ArrayList<ImJsonParser.ImAtContactPos> atContacts) {
		// Uses the same type mapping as getDraft, so save, delete and lookup all use the same row.
		if(group!=null){
			Draft draft = new Draft();
			draft.serverId = String.valueOf(group.serverId);
			draft.atContacts = atContacts;//保存@ 的联系人
			//草稿保存groupType
			if(group.type!= null){
				switch ( group.type) {
				case IM_GROUP:
					draft.draftType = 2;
					break;
				case AUTHENTICATION:
					draft.draftType = 4;
					break;
				case CUSTOMER:
					draft.draftType = 3;
					break;
				case JOB_RELATED:
					draft.draftType = 5;
					break;
				}
			}
			QueryParams params = new QueryParams();
			// Only spaces and newlines are stripped before the emptiness test. "  \n" deletes the
			// draft through type 7, while a tab counts as content and is saved through type 6.
			if (editable.toString().replace(" ","").replace("\n","").length() > 0) {
				draft.content = editable.toString();
				params.type = 6;
			} else {
				params.type = 7;
			}
			params.draft = draft;
			executeQuery(params);
		}
	}
	
	@Override
	public void requestDraft() {
		if (group != null) {
			Draft draft = new Draft();
			long typeServerId = group.serverId;
			//草稿保存groupType
			if(group.type!= null){
				switch ( group.type) {
				case IM_GROUP:
					draft.draftType = 2;
					break;
				case AUTHENTICATION:
					draft.draftType = 4;
					break;
				case CUSTOMER:
					draft.draftType = 3;
					break;
				case JOB_RELATED:
					draft.draftType = 5;
					break;
				}
			}
			
			draft.serverId = String.valueOf(typeServerId);
			QueryParams params = new QueryParams();
			params.type = 8;
			params.draft = draft;
			executeQuery(params);
			return;
		}
		return;
	}
	
	@Override
	public void reportStuckMessage(IMBaseChatMessage message) {
		if (message != null) {
			AppLogger.info("CommonChatController","群聊找到发送中数据前面一个数据，开始同步im消息：id-->"+message.id+"  msgSid-->"+message.msgServerId);
		}else{
			AppLogger.info("CommonChatController","群聊没有找到发送中数据前面有数据，直接同步所有消息");
		}
		QueryParams params = new QueryParams();
		params.type = 9;
		params.message = message;
		executeQuery(params);
	}

	@Override
	public boolean isLoadable() {
		// Has isGroupLoaded's side effect: without a group the screen is finished.
		return isGroupLoaded();
	}

	@Override
	public void onActivityStatusChanged(MoaChatActivity.ChatActivityStatus status) {
		if (status == null) {
			AppLogger.info("error", "ChatActivityStatus is null");
		} else {
			switch (status) {
				case Chat:
					viewHolder.normalTitleView.setVisibility(View.VISIBLE);
					viewHolder.editTitleView.setVisibility(View.INVISIBLE);
					if (group != null) {
						if (group.isDelete() != IsDelete.YES && group.type != GroupType.IM_GROUP) {
							viewHolder.teamInfoButton.setVisibility(View.VISIBLE);
							viewHolder.notepadButton.setVisibility(View.VISIBLE);
							break;
						}
						if (group.isDelete != IsDelete.YES && group.type == GroupType.IM_GROUP) {
							viewHolder.memberAvatars.setAvatarsVisibility(View.VISIBLE);
						}
					}
					break;
				case Edit:
					viewHolder.normalTitleView.setVisibility(View.INVISIBLE);
					viewHolder.editTitleView.setVisibility(View.VISIBLE);
					if (group != null && group.isDelete != IsDelete.YES) {
						if (group.type != GroupType.IM_GROUP) {
							viewHolder.teamInfoButton.setVisibility(View.INVISIBLE);
							viewHolder.notepadButton.setVisibility(View.INVISIBLE);
							break;
						}
						viewHolder.memberAvatars.setAvatarsVisibility(View.INVISIBLE);
					}
					break;
				default:
					break;
			}
		}
	}

    @Override
    public void requestTitleInfo(){
    	QueryParams params=new QueryParams();
    	params.type=1;
    	params.group=group;
    	executeQuery(params);
    }

	@Override
	public void markCurrentChat() {
		MoaApplication.ChatKey appConfig = new MoaApplication.ChatKey();
		if (group != null) {
			appConfig.type = MoaApplication.ChatKey.ChatType.GROUP;
			appConfig.id = group.serverId;
		}
		AppSession.getInstance().appConfig = appConfig;
	}
	
}
