/*
 * Shows the members and settings of the group chat whose server id arrives in the "gid" extra, and
 * lets the user add or remove members, toggle message notification, convert the chat to a group or
 * quit it. onCreate loads the group from the local database, or from the server when it is absent.
 * refreshMembers then fills the sorted contacts list, and initViews builds the title bar, the grid
 * and the chat-record presenter. The grid has one cell per member (at most 50), an add cell and,
 * for the owner, a delete cell. The inDeleteMode flag is shared by the touch, long-click and back
 * handlers.
 */
package com.garsadex.pocket.IM.activity.groupchat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.ChatNavigator;
import com.garsadex.pocket.IM.dao.GroupChatMessageDaoImpl;
import com.garsadex.pocket.IM.dao.MessageCacheDaoImpl;
import com.garsadex.pocket.IM.pojo.EntityConvert;
import com.garsadex.pocket.IM.pojo.MessageCache;
import com.garsadex.pocket.IM.presenter.ChatRecordPresenter;
import com.garsadex.pocket.IM.presenter.PushPresenter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.anim.AnimationEndListener;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.MainIntentManager;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.callback.AddMembersTask;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.ContactGroup.GroupNotifyType;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.uin.widget.FormTips;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GroupChatGridActivity extends BaseImageCacheActivity implements OnClickListener {

    private static final String TAG = "GroupChatGridActivity";

    /**
     * Members shown in the grid, sorted with ContactOrderComparator. refreshMembers builds it, a
     * successful removal in delete mode shrinks it, and the add chooser receives it so that
     * current members are excluded.
     */
    private List<Contact> contacts;
    /**
     * Server id of the group taken from the "gid" extra; it is -1 when the extra is missing.
     */
    private long groupId;
    /**
     * Current group, replaced by each load. It is read for the owner check, the notify setting and
     * the member limit, and views are built only once it is non-null.
     */
    private Group group;
    private GroupDao groupDao;

    private GridLayout gridLayout;
    private LayoutInflater layoutInflater;
    private TextImageNormalForm changeToTeamForm;
    private FormTips changeToTeamTips;

    private Button cancelButton;
    private RelativeLayout newMsgAlertLayout;
    private CheckBox notifyCheckBox;
    /** * 服务   */
    private GroupService2 groupService;
    private AddMembersTask groupMemberService;
    /**
     * Created in initViews, so it stays null until the group has loaded and the views exist;
     * onCreate checks for that before calling it.
     */
    private ChatRecordPresenter chatRecordPresenter;

    /**
     * One listener shared by every head image. It tells member cells from the add and delete cells
     * by the tag that bindGridItem sets.
     */
    OnTagClickListener tagClickListener = new OnTagClickListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_group_chat);
        groupService = new GroupService2();
        groupMemberService = new AddMembersTask();
        layoutInflater = LayoutInflater.from(this);
        // When the group is in the local database it is loaded here synchronously. Otherwise group
        // stays null and the server-fetch callback does the view setup later.
        readGroupIdAndLoad();
        if (group != null) {
            initViews();
        }
        // The presenter only exists if initViews ran above, so this is skipped while a server
        // fetch is still pending.
        if (chatRecordPresenter != null) {
            chatRecordPresenter.loadStatus();
            chatRecordPresenter.setDataToChat(group);
        }
    }

    
    public void readGroupIdAndLoad() {
		// Falls back to -1 when the caller passed no "gid".
		groupId = getIntent().getLongExtra("gid", -1);
		groupDao = new GroupDao();
		loadGroup();
	}

	/**
     * 根据groupid加载群组
     */
    public void loadGroup() {
		try {
			// Local lookup by server id; a null result means the group must be fetched from the
			// server.
			group = groupDao.queryByServerId(groupId);
			if (group == null) {
				// The progress dialog is shown only for the server fetch and is dismissed first
				// thing in its callback, on both the error and the success path.
				ProgressDialogUtils.createProgress(this, R.string.loading);
				// 从服务端加载
				new GroupService2().fetchGroup(groupId, new RequestSingleCallbackImpl() {
					@Override
					public void onResult(CallbackInfo<?> callbackInfo) {
						ProgressDialogUtils.dismissProgress();
						if (callbackInfo.error) {
							showToastById(R.string.group_not_exist);
						} else {
							// The fetched group replaces the field, but refreshMembers then
							// reloads it by groupId through groupService.
							group = (Group) callbackInfo.data;
							refreshMembers();
							if (group != null) {
								initViews();
								// chatRecordPresenter was created by the initViews call just
								// above, which is why these calls come after it.
								chatRecordPresenter.loadStatus();
								chatRecordPresenter.setDataToChat(group);
							}
						}
					}
				});
			} else {
				refreshMembers();
			}
		} catch (SQLException e) {
			// A database failure is only logged, so group stays null and onCreate builds no views.
			AppLogger.logException(TAG, e);
		}
	}
    
    @Override
    public void onBackPressed() {
        // Back first leaves delete mode; only a second back press leaves the screen.
        if(inDeleteMode) {
            hideDeleteButtons();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * * 刷新成员列表   */
    public void refreshMembers() {
    	// Local members are read before the group is reloaded; their count is compared with the
    	// group's recorded memberCount below.
    	final List<Contact> mems = groupMemberService.getLocalMembers(groupId);
        group = groupService.getGroup(groupId);		// 加载数据库
		// For a deleted group the method returns before contacts is rebuilt, so contacts keeps its
		// previous value, which is null on the first load.
		if (group.isDelete == IsDelete.YES) { // if this group is deleted
			AppLogger.info(TAG,
					" group is delete ; group = "
							+ group.toString());
			return;
		}
		final int n = mems.size();
		if (NetChangeReciver.isNetworkAvailable()) {
			// Server work starts only when the local member count differs from memberCount. For
			// example, 5 local members against a recorded 7 start a refresh, while equal counts
			// leave the grid to the caller.
			if (n != group.memberCount) { // 群助手的个数不一致了，那么才需要更新
				// 从服务器加载群信息，在加载失败时用数据库里的
				(new BackgroundTask() {
					@Override
					public void run() {
						// A successful refresh copies the server's memberCount into the current
						// group; on an error the stored count is kept.
						groupService.refreshGroup(group, new Callback() {
							@Override
							public <T> void deliver(CallbackInfo<T> info) {
								if (!info.error) { // success 得到新的数据
									Group updateGrp = (Group) info.data;
									if (updateGrp != null) {
										group.memberCount = updateGrp.memberCount;
									}
								}
							}
						});
						// The comparison is repeated with the possibly updated count. For example,
						// if the server also reports 5 members for 5 local ones, no member sync
						// happens.
						if (n != group.memberCount) {
							// 从服务器加载群成员
							(new AddMembersTask()).syncMembers(groupId);
							// After syncing members in the background, the list and the views are
							// rebuilt on the UI thread, because views may only be changed there.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									refreshMembers();
									initViews();
								}
							});
						}
					}
				}).execute();
			}
		} else {
			// Offline, the views are built from local data only, with no server comparison.
			initViews();
		}
        
        // An existing list with fewer than three entries is cleared and reused, and pendingRefresh
        // is set for handleIntent to clear. Otherwise a new list replaces the old one.
        if(contacts != null && contacts.size() < 3) {
            pendingRefresh = true;
            contacts.clear();
        } else {
            contacts = new ArrayList<Contact>();
        }
        
        contacts.addAll(mems);
        try {
        	// A comparator failure is only logged, and the list keeps whatever order the sort left
        	// it in.
        	Collections.sort(contacts, new ContactOrderComparator(group));
        } catch (Exception e) {
        	AppLogger.logException(TAG, e);
        }
    }
    
    public void initViews() {
        // The title bar's left view has the id view_title_left, which onClick handles by
        // finishing.
        TitleBar.create(this, this, this, this, R.string.chat_setting, this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
        
        DisplayMetrics m = getResources().getDisplayMetrics();
        gridLayout = (GridLayout) findViewById(R.id.grid_layout);
        // Four columns, side padding of 1/24 of the screen width and a minimum height of half the
        // screen. On a 1080 px wide screen the padding is 45 px on each side.
        gridLayout.setColumnCount(4);
        gridLayout.setPadding(m.widthPixels / 24, 0, m.widthPixels / 24, 0);
        gridLayout.setMinimumHeight(m.heightPixels / 2);
        
        changeToTeamForm = (TextImageNormalForm) findViewById(R.id.form_change_to_team);
        changeToTeamForm.setName(R.string.set_to_group);
        changeToTeamForm.setOnClickListener(this);
        changeToTeamTips = (FormTips) findViewById(R.id.form_tips_change_to_team);
        
        // Must run after changeToTeamForm and changeToTeamTips are found, because for the owner
        // populateGrid makes both visible.
        populateGrid();
        
        cancelButton = (Button) findViewById(R.id.btn_cancel_group_chat);
        cancelButton.setOnClickListener(this);
        newMsgAlertLayout = (RelativeLayout) findViewById(R.id.new_msg_alert);
        notifyCheckBox = (CheckBox) findViewById(R.id.img_choose);
        newMsgAlertLayout.setOnClickListener(this);
        
        // The checkbox is ticked exactly when the group's notify type is PUSH.
        notifyCheckBox.setChecked(group.reciverMsg == GroupNotifyType.PUSH);
        // Each initViews call creates and binds a new presenter, replacing any earlier one.
        chatRecordPresenter = new ChatRecordPresenter(this);
        chatRecordPresenter.bindView();
    }
    
    public void populateGrid() {
    	// 清理view
        gridLayout.removeAllViews();
        if(contacts != null) {
            // The number of member cells is capped at 50. For example, 73 members give 50 cells,
            // with the add cell as the 51st.
            int limitCount = contacts.size() > 50 ? 50 : contacts.size();
            for (int i = 0; i < limitCount; i++) {
                addGridItem(contacts.get(i % contacts.size()), i);
            }
        }
        // The add cell, tagged -1, is always present whatever the member count or role.
        addGridItem(null, -1);
        // Same test as isOwner: a signed-in user whose id equals groupOwnId gets the delete cell,
        // the dismiss-on-touch handler and the convert-to-group form.
        if(MoaApplication.getInstance2().getCurrentContact() != null
                && MoaApplication.getInstance2().getCurrentUserId() == group.groupOwnId) {
            addGridItem(null, -2);
            // A touch anywhere on the grid ends delete mode. Returning false leaves the event
            // unconsumed, so it still reaches the cells.
            gridLayout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(inDeleteMode) {
                        hideDeleteButtons();
                    }
                    return false;
                }
            });
            
            // Only the owner's branch changes these views; for other users they keep the
            // visibility set by the layout.
            changeToTeamTips.setVisibility(View.VISIBLE);
            changeToTeamForm.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Also gates the long-press that opens delete mode in bindGridItem.
     */
    public boolean isOwner() {
        return MoaApplication.getInstance2().getCurrentContact() != null
            && MoaApplication.getInstance2().getCurrentUserId() == group.groupOwnId;
    }
    
    public void addGridItem(Contact contact, int quickOperate) {
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Each cell is 11/48 of the screen width. At 1080 px a cell is 247 px, so four cells take
        // 988 px and the padding 90 px, which together fit in 1078 px.
        params.width = (metrics.widthPixels * 11) / 48;
        // The grid is passed as parent but attachToRoot is false, so the view is added on the next
        // line with the computed width.
        View view = layoutInflater.inflate(R.layout.item_grid_layout, gridLayout, false);
        bindGridItem(view, contact, quickOperate);
        gridLayout.addView(view, params);
    }
    
    public void bindGridItem(View view, Contact contact, int quickOperate) {
        ImageView img = (ImageView) view.findViewById(R.id.img_head);
        TextView txt = (TextView) view.findViewById(R.id.txt_name);
        img.setOnClickListener(tagClickListener);
        // quickOperate -1 makes the add cell and -2 the delete cell; any other value makes a
        // member cell, which needs a non-null contact.
        switch(quickOperate) {
            case -1:
                img.setTag(quickOperate);
                img.setImageResource(R.drawable.contact_add);
                img.setBackgroundResource(R.drawable.shape_drawable_circle);
                // The 10dp padding is converted to pixels; at a density of 3 this gives 30 px.
                int p2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                img.setPadding(p2, p2, p2, p2);
                txt.setText(R.string.add);
                // Special cells get no long-press handler, so only member cells can open delete
                // mode that way.
                img.setOnLongClickListener(null);
                break;
            case -2:
                img.setTag(quickOperate);
                img.setImageResource(R.drawable.contact_delete);
                img.setBackgroundResource(R.drawable.shape_drawable_circle);
                int p3 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
                img.setPadding(p3, p3, p3, p3);
                txt.setText(R.string.delete);
                img.setOnLongClickListener(null);
                break;
            default:
                // Only the owner can open delete mode by long-press. While already in delete mode
                // the handler returns false and leaves the event unconsumed.
                if(isOwner()) {
                	//图标的长按删除事件
                    img.setOnLongClickListener(new OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            if(inDeleteMode) {
                                return false;
                            } else {
                                showDeleteButtons();
                                return true;
                            }
                        }
                    });
                }
                // The contact tag lets the click listener and the delete-mode loops tell member
                // cells apart from the special ones.
                img.setTag(contact);
                PictureInfo info = PictureInfo.newContactSmall(contact.thumbLabel);
                imageCache.displayImage(info, contact.name, img);

                // Names of five or more characters are cut to three plus "...": "ABCDEFG" becomes
                // "ABC...", while a four-character name is shown whole.
                if (contact.getName().length() >= 5) {
                    txt.setText(contact.getName().substring(0, 3) + "...");
                } else {
                    txt.setText(contact.getName());
                }
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_title_left: // 返回
                finish();
                break;
            case R.id.form_change_to_team: // 转为群组，进入设置
                // Request code 1 is matched in onActivityResult.
                new ChatNavigator().openGroupSettings(this, group, 1);
                break;
            case R.id.new_msg_alert: // 设置接受消息
                ProgressDialogUtils.createProgress(this, R.string.updating);
                
                // The field is flipped before the request so that the new value is sent. The
                // checkbox is flipped only after the server reports success.
                group.reciverMsg = group.reciverMsg == GroupNotifyType.PUSH ? GroupNotifyType.NO_PUSH : GroupNotifyType.PUSH;
                new PushPresenter().updateGroupNotify(group, ApplicationUtils.getServerId(), group.reciverMsg, new RequestSingleCallbackImpl() {
                    @Override
                    public void onResult(CallbackInfo<?> callbackInfo) {
                        ProgressDialogUtils.dismissProgress();
                        if (callbackInfo.error) {
                            new ErrorMessages().showErrorToast(GroupChatGridActivity.this, callbackInfo.errorCode);
                        } else {
                            notifyCheckBox.setChecked(!notifyCheckBox.isChecked());
                        }
                    }
                });
                break;
            case R.id.btn_cancel_group_chat:// 删除群聊
                final MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
                builder.setMessage(getString(R.string.cancel_groupchat_alert));
                builder.setTitle("");
                // The dialog is created before the positive listener is set, so that the listener
                // can dismiss this instance.
                final MoaAlertDialog dialog = builder.create();
                builder.setPositiveListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {//删除并且删除本地的信息
                        	dialog.dismissDialog();
                            ProgressDialogUtils.createProgress(GroupChatGridActivity.this, R.string.deleting_1);
                            Log.i(TAG, "cancel from group chat:" + group);
                            (new AddMembersTask()).removeMember(ApplicationUtils.getCurrentContact(), group, new RequestSingleCallbackImpl() {
                                @Override
                                public void onResult(CallbackInfo<?> callbackInfo) {
                                    ProgressDialogUtils.dismissProgress();
                                    Log.i(TAG, "cancel from group chat callback info:" + callbackInfo.error);
                                    // The quit counts as failed when the error flag is set or when
                                    // the returned data parses to a negative integer.
                                    if (callbackInfo.error || Integer.parseInt(callbackInfo.data.toString()) < 0) {// 退群失败
                                        new ErrorMessages().showErrorToast(GroupChatGridActivity.this, callbackInfo.errorCode);
                                    } else {
                                        try {
                                        	// Local chat messages, the cache entry and the group
                                        	// itself are removed only after the server confirms the
                                        	// quit, and then the app returns to the main screen
                                        	// with "quit_group".
                                        	GroupChatMessageDaoImpl.instance.deleteByToServerId(group.serverId);
                                        	new GroupService2().deleteByServerId(group.serverId);
                                            if(group != null) {
                                                // The cache entry is derived from the group; a null
                                                // conversion means there is no entry to delete.
                                                MessageCache cache = new EntityConvert().groupToCache(group);
                                                if(cache != null) {
                                                    new MessageCacheDaoImpl().delete(cache);
                                                }
                                            }
                                        } catch (SQLException e) {
                                            e.printStackTrace();
                                        }
                                        
                                        (new MainIntentManager()).startFromWhere(GroupChatGridActivity.this, "quit_group");
                                        
                                    }
                                }
                            });
                        } catch (SQLException e1) {
                            e1.printStackTrace();
                        }
                    }
                });
                builder.show();
                break;
            default:
                break;
        }
    }
    
    private class OnTagClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Member cells carry a Contact tag, and the add and delete cells carry Integer tags.
            Object tag = v.getTag();
            if(tag != null) {
                if(tag instanceof Contact) {
                    Contact contact = (Contact) tag;
                    long id = contact != null ? contact.serverId : 0l;
                    RosterNavigator.openPersonDetail(GroupChatGridActivity.this, id);
                }else{
                	// Non-contact tags are parsed back from their string form into -1 or -2.
                	int quickOperate=Integer.parseInt(tag.toString());
                	switch(quickOperate) {
                    case -1:
                        if(inDeleteMode) {
                            hideDeleteButtons();
                        }
                        // Remaining room below 50 members, clamped at 0. A group of 47 allows 3
                        // picks, and one of 52 allows 0.
                        int maxCount = 50 - group.memberCount;
                        maxCount = maxCount < 0 ? 0 : maxCount;
                        // The shared chooser parameters are reset before new ones are built and
                        // passed to the chooser as "choose_param".
                        ChooserParamHolder.resetAll();
                        ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
                        builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL)
                                .setEnabled(true)
                                .setSelectionType(ContactCheckState.TYPE_DISABLE)
                                .setSelectedGroup(group)
                                .setEventType(4)
                                .setActivity(GroupChatGridActivity.this)
                                .setExcludeSelected(true)
                                .setSelectedContacts(contacts)
                                .setMultiChoice(true)
                                .setMaxSelectCount(maxCount);
                        Intent intent = new Intent(GroupChatGridActivity.this, CommonChooseActivity.class);
                        intent.putExtra("choose_param", builder.build());
                        intent.putExtra("animType", true);
                        startActivity(intent);
                        break;
                    // The delete cell toggles delete mode.
                    case -2:
                        if(inDeleteMode) {
                            hideDeleteButtons();
                        } else {
                            showDeleteButtons();
                        }
                        break;
                    default:
                        break;
                	}
                }
            }
        }
    }
    
    /**
     * Set by refreshMembers when it reuses a small list, and cleared in handleIntent.
     */
    private boolean pendingRefresh = false;
    
    /**
     * True while member cells show delete badges. Back, touches, the add cell and the delete cell
     * all read it.
     */
    private boolean inDeleteMode = false;
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child consumed end delete mode before the default handling.
        if(inDeleteMode) {
            hideDeleteButtons();
        }
        return super.onTouchEvent(event);
    }
    
    public void showDeleteButtons() {
        inDeleteMode = true;
        // The loop starts at child 1, so the first cell never gets a badge. The add and delete
        // cells are skipped by the Contact tag check.
        for(int i = 1; i < gridLayout.getChildCount(); i++) {
            final View itemView = gridLayout.getChildAt(i);
            ImageView head = (ImageView) itemView.findViewById(R.id.img_head);
            Object o = head.getTag();
            if(o instanceof Contact) {
                final Contact contact = (Contact) o;
                ImageView img = (ImageView) itemView.findViewById(R.id.img_delete);
                final FrameLayout layout = (FrameLayout) itemView.findViewById(R.id.fl_delete);
                contacts.indexOf(contact);
                // Each badge removes its own member on the server; the member and cell are
                // captured as final locals.
                img.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            ProgressDialogUtils.createProgress(GroupChatGridActivity.this, R.string.deleting_1);
                            Log.i(TAG, "group chat delete contact:" + contact);
                            (new AddMembersTask()).removeMember(contact, group, new RequestSingleCallbackImpl() {
                                @Override
                                public void onResult(CallbackInfo<?> callbackInfo) {
                                    Log.i(TAG, "group chat delete contact callback info:" + callbackInfo.error);
                                	if (callbackInfo.error || Integer.parseInt(callbackInfo.data.toString()) < 0)
                                    {
                                        showToastById(R.string.remove_groupchat_fail);
                                    } else {// 删除这个联系人
                                        // On success both the cell and the list entry are removed,
                                        // keeping the grid and contacts in step. The progress
                                        // dialog is dismissed on both paths.
                                        gridLayout.removeView(itemView);
                                        contacts.remove(contact);
                                    }
                                    ProgressDialogUtils.dismissProgress();
                                }
                            });
                        } catch (SQLException e1) {
                        	AppLogger.logException(TAG, e1);
                        }
                    }
                });
                // The badge is made visible, then scaled from 0 to 1 on both axes at once.
                layout.setVisibility(View.VISIBLE);
                final ObjectAnimator xAnimator = ObjectAnimator.ofFloat(layout, "scaleX", new float[]{0f, 1f});
                final ObjectAnimator yAnimator = ObjectAnimator.ofFloat(layout, "scaleY", new float[]{0f, 1f});
                final AnimatorSet set = new AnimatorSet();
                set.play(yAnimator).with(xAnimator);
                set.start();
            }
        }
    }
    
    public void hideDeleteButtons() {
        inDeleteMode = false;
        // Walks the same cells as showDeleteButtons.
        for(int i = 1; i < gridLayout.getChildCount(); i++) {
            final View itemView = gridLayout.getChildAt(i);
            ImageView head = (ImageView) itemView.findViewById(R.id.img_head);
            Object o = head.getTag();
            if(o instanceof Contact) {
                final FrameLayout layout = (FrameLayout) itemView.findViewById(R.id.fl_delete);
                // The badge stays visible while it shrinks and is set to GONE only when the
                // animation ends.
                layout.setVisibility(View.VISIBLE);
                final ObjectAnimator xAnimator = ObjectAnimator.ofFloat(layout, "scaleX", new float[]{1f, 0f});
                final ObjectAnimator yAnimator = ObjectAnimator.ofFloat(layout, "scaleY", new float[]{1f, 0f});
                final AnimatorSet set = new AnimatorSet();
                AnimationEndListener animationEndListener = new AnimationEndListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        layout.setVisibility(View.GONE);
                    }
                };
                set.addListener(animationEndListener);
                set.play(yAnimator).with(xAnimator);
                set.start();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    public void handleIntent(Intent intent) {
        int type = intent.getIntExtra("has_choose_type", 0);
        // Only has_choose_type 1 reloads the group and rebuilds the grid; any other value,
        // including a missing extra, is ignored.
        if(type == 1) {
            loadGroup();
            // If loadGroup has to go to the server, this rebuild still uses the current contacts.
            gridLayout.removeAllViews();
            populateGrid();
            // Clears the flag set by refreshMembers.
            if(pendingRefresh) {
                pendingRefresh = false;
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 500);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from openGroupSettings. A "success" result opens the team detail
        // for this group and closes this screen.
        if(requestCode == 1 && data != null) {
            String returnString = data.getStringExtra("intent_for_result_return");
            if("success".equals(returnString)) {
                RosterNavigator.openTeamDetail(this, groupId);
                finish();
            }
        }
    }
}
