/*
 * Shows one group's details and the actions on it, for a group id read from the launching intent.
 * onCreate loads the local group through GroupService2 and asks the server for a fresh copy,
 * redrawing only when the server copy has a higher version. Each onResume calls refreshDetail,
 * which rereads the group and fills every row, switching the layout between owner and ordinary
 * member. All clicks first check that a group is loaded and not deleted. The dismiss and exit
 * dialogs call the services, and on success returnToPrevious picks the destination from the main
 * tab saved at creation.
 */
package com.garsadex.pocket.roster.activity.team;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IM.handler.MessageCacheService;
import com.garsadex.pocket.IM.presenter.ChatRecordPresenter;
import com.garsadex.pocket.IM.presenter.PushPresenter;
import com.garsadex.pocket.MainTabs;
import com.garsadex.pocket.MainTabs.Tab;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.bitmapfun.PictureInfo;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.MainIntentManager;
import com.garsadex.pocket.roster.RosterNavigator;
import com.garsadex.pocket.roster.activity.team.create.CreateModifyTeamActivity;
import com.garsadex.pocket.roster.activity.team.show.ChangeTeamMemberActivity;
import com.garsadex.pocket.roster.activity.team.show.ShowTeamActivity;
import com.garsadex.pocket.roster.callback.AddMembersTask;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.roster.service.GroupService2;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.uin.widget.TextCheckNormalForm;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;

/**
 * 群组详情界面。显示群头像、群名称、群成员个数、消息接收状态、群类型以及群主。
 * 群主可以修改群信息、修改群类型和解散群，普通成员可以查看群主和退出群。
 */
public class TeamDetailActivity extends BaseImageCacheActivity implements View.OnClickListener {
	private TitleBar titleBar; // 顶部导航条
	private RelativeLayout teamStatusLayout; // 群属性的布局
	private TextView teamStatusText;// 群属性

	private RelativeLayout adminLayout;// 针对普通用户，显示群主控件的布局
	private ImageView adminPhoto;// 群主头像
	private TextView adminName;// 群主名称

	private ImageView teamPhoto; // 群组头像
	private TextView teamName; // 群名称
	private TextImageNormalForm memberForm;// 群内成员

	private TextView modifyInfoText;// 修改群信息
	private TextCheckNormalForm pushForm;// 接收消息

	private Button logoutButton;// 解散或者退出群

	private ChatRecordPresenter chatRecordPresenter;// 聊天记录presenter

	private MoaAlertDialog alertDialog;// 解散或退出群的确认框

	/**
	 * Read from MainTabs.selectedTab once in onCreate, so later changes to the selected tab do not
	 * affect where returnToPrevious goes.
	 */
	private MainTabs.Tab entrySource;// 进入本页面时所在的主界面标签

	/**
	 * Taken from the "extra_team_group_id" extra and left at 0 when it is missing. A value of 0 or
	 * less skips view binding and service creation.
	 */
	private long teamGroupId;
	/**
	 * Only created when the id is positive. It stays null otherwise, and refreshDetail then treats
	 * the group as missing.
	 */
	private GroupService2 teamService;
	/**
	 * Replaced on each refreshDetail and read by every click handler and callback. Null, or a
	 * deleted flag, makes the handlers show the dismissed toast.
	 */
	private Group group;
	/**
	 * Filled asynchronously by the refreshContact callback and may still be null when the admin
	 * row is clicked.
	 */
	private Contact adminContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageCacheLoader.setLoadingImageForActivity(this);
		setContentView(R.layout.activity_team_detail);

		readExtras();

		// Saved here so that the exit and dismiss flows can return to the tab the user came from.
		entrySource = MainTabs.selectedTab;

		// With no valid id only the toast is shown. onResume still calls refreshDetail, which
		// finds teamService null and shows the same toast again.
		if (teamGroupId <= 0) {
			showToastById(R.string.team_dismissed);
		} else {
			bindViews();
			teamService = new GroupService2();
			group = teamService.getGroup(teamGroupId);
			// The server refresh runs only for a group that exists locally and is not marked
			// deleted.
			if (group != null && group.isDelete == IsDelete.NO) {
				// Captured for the callback to compare against. For example, local version 3 and
				// server version 4 cause a redraw, while a server version of 3 leaves the screen
				// unchanged.
				final int oldVersion = group.version;
				teamService.refreshGroup(group, new Callback() {

					@Override
					public <T> void deliver(CallbackInfo<T> result) {
						if (result.error)
							return;
						Group nowGroup = (Group) result.data;
						if (nowGroup != null && nowGroup.version > oldVersion) {
							// The redraw is posted to the UI thread because views are touched.
							// refreshDetail rereads the group from teamService instead of using
							// nowGroup.
							if (!isFinishing()) {
								TeamDetailActivity.this.runOnUiThread(new Runnable() {
									@Override
									public void run() {

										refreshDetail();
									}
								});
							}
						}
					}

				});
			}
		}

	}

	/**
	 * 获取得到上个页面传过来的数据
	 */
	private void readExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			teamGroupId = intent.getLongExtra("extra_team_group_id", 0);
		}

	}

	/**
	 * 页面控件绑定
	 */
	private void bindViews() {
		adminLayout = (RelativeLayout) findViewById(R.id.admin_layout);
		modifyInfoText = (TextView) findViewById(R.id.modify_info_tv);
		teamName = (TextView) findViewById(R.id.team_name);
		teamStatusText = (TextView) findViewById(R.id.team_status_tv);
		teamStatusLayout = (RelativeLayout) findViewById(R.id.team_status_layout);
		memberForm = (TextImageNormalForm) findViewById(R.id.form_team_member);
		pushForm = (TextCheckNormalForm) findViewById(R.id.form_team_push);
		logoutButton = (Button) findViewById(R.id.btn_logout);
		teamPhoto = (ImageView) findViewById(R.id.team_photo);

		adminPhoto = (ImageView) findViewById(R.id.admin_photo);
		adminName = (TextView) findViewById(R.id.admin_name);

		// The back button on the title bar simply finishes this screen.
		titleBar = TitleBar.create(this, this, this, this, R.string.title_null,
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						TeamDetailActivity.this.finish();
					}

				}, ImageButton.class, R.drawable.new_back_btn);
		titleBar.hideBottomLine();
		titleBar.setBackgroundColor2(this.getResources().getColor(com.jalnenix.pullrefresh.R.color.white));

		// These views share the single onClick switch below. The admin row gets its own listener
		// because it works without the group checks.
		teamStatusLayout.setOnClickListener(this);
		memberForm.setOnClickListener(this);

		modifyInfoText.setOnClickListener(this);
		logoutButton.setOnClickListener(this);
		pushForm.setOnClickListener(this);

		teamPhoto.setOnClickListener(this);

		adminLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Falls back to id 0 when the owner contact has not been delivered yet.
				long adminId = (adminContact != null) ? adminContact.serverId : 0;
				RosterNavigator.openPersonDetail((Context) TeamDetailActivity.this, adminId);
			}
		});

		// The presenter is created here, so refreshDetail must only reach chatRecordPresenter
		// after bindViews has run. It does, because group is null whenever teamService is null.
		chatRecordPresenter = new ChatRecordPresenter(this);
		chatRecordPresenter.bindView();
	}

	/**
	 * 获取更细的数据和显示
	 */
	private void refreshDetail() {
		// teamService is null when onCreate rejected the id, and that path ends in the dismissed
		// toast.
		group = teamService != null ? teamService.getGroup(teamGroupId) : null;
		if (group != null) {
			PictureInfo pic = PictureInfo.newGroupSmall(group.thumbLabel);
			imageCache.displayImage(pic, teamPhoto);
			// 第一个字段,获取社交圈群主详细
			try {
				// The owner contact comes back through the callback. The photo is set directly,
				// while the name is posted to the UI thread. A null result leaves both the admin
				// photo and the admin name as they were.
				ContactService.refreshContact(group.groupOwnId, new Callback() {
					@Override
					public <T> void deliver(CallbackInfo<T> result) {
						adminContact = (Contact) result.data;
						if (adminContact != null) {
							PictureInfo contactPic = PictureInfo.newContactSmall(adminContact.thumbLabel);
							imageCache.displayImage(contactPic, adminContact.name, adminPhoto);
						}
						if (adminContact != null) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									adminName.setText(adminContact.getName());
								}
							});
						}
					}
				}, false);
			} catch (SQLException e) {
				e.printStackTrace();
			}

			// 第二个字段显示名字
			teamName.setText(group.getName());
			// 第三个字段显示群成员个数
			int count = group.memberCount;
			memberForm.setNameIcon(R.drawable.icon_team_member);
			memberForm.setNameEnabled(true);
			memberForm.setName(R.string.team_member);
			// The member count is formatted into the persons_count string, so 5 members render
			// through that resource with the argument 5.
			memberForm.setValue(getString(R.string.persons_count, count));
			memberForm.setBottomDividerIndent(true);
			memberForm.showBottomDivider(true);
			chatRecordPresenter.showIcon(R.drawable.chat_cloud_group_detail);
			chatRecordPresenter.loadStatus();
			chatRecordPresenter.setDataToChat(group);

			// 第四个字段消息接收状态
			pushForm.setName(R.string.groupreciver);
			pushForm.setNameIcon(R.drawable.icon_msg_push);
			pushForm.setNameIconEnabled(true);
			pushForm.setValue("");
			// A notify value that is neither PUSH nor NO_PUSH leaves the switch image unchanged.
			if (group.reciverMsg == ContactGroup.GroupNotifyType.PUSH) {
				pushForm.setCheckRes(R.drawable.switch_open);
			} else if (group.reciverMsg == ContactGroup.GroupNotifyType.NO_PUSH) {
				pushForm.setCheckRes(R.drawable.switch_shut);
			}
			// Tapping the switch itself toggles the setting, just as tapping the whole row does
			// through onClick.
			pushForm.setOnCheckClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (group == null) {
						showToastById(R.string.team_dismissed);
					} else {
						toggleReceiveMsg();
					}

				}
			});
			// 第五个字段群类型
			if (group.type == GroupType.CUSTOMER) {
				teamStatusText.setText(R.string.secret);
			} else if (group.type == GroupType.AUTHENTICATION) {
				teamStatusText.setText(R.string.groupon);
			} else {
				AppLogger.error("TeamDetailActivity", "illegal team status argument");
			}

			// 第六个字段群主。对群主和非群主显示的内容要区分，分别是修改群信息和显示群主
			if (MoaApplication.getInstance2().getCurrentUserId() == group.groupOwnId) {
				// 如果群主是当前用户，就显示修改群信息，隐藏群主栏
				adminLayout.setVisibility(View.GONE);
				modifyInfoText.setVisibility(View.VISIBLE);
				logoutButton.setText(R.string.dismiss_team);
				teamStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.contents_arrow, 0);
			} else {
				adminLayout.setVisibility(View.VISIBLE);
				modifyInfoText.setVisibility(View.GONE);
				logoutButton.setText(R.string.exit_team);
				teamStatusText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}

		} else {
			showToastById(R.string.team_dismissed);
		}
	}

	@Override
	public void onClick(View v) {
		// Every action needs a loaded group that is not flagged deleted. Otherwise any click only
		// shows the dismissed toast.
		if (group != null && group.isDelete() != IsDelete.YES) {
			switch (v.getId()) {
			/** 点击解散或者退出群 **/
			case R.id.btn_logout: {
				if (group == null) {
					showToastById(R.string.team_dismissed);
				} else {
					// 如果当前是群主的话
					if (MoaApplication.getInstance2().getCurrentUserId() == group.groupOwnId) {
						showDismissDialog();
					} else {
						showExitDialog();
					}
				}

			}
				break;
			// 查看大头像
			case R.id.team_photo: {
				if (group != null && group.isDelete != IsDelete.YES) {
					// With no thumbnail label there is nothing to show full size, so a toast is
					// shown and the handler returns.
					if (TextUtils.isEmpty(group.thumbLabel)) {
						Toast.makeText(this, R.string.user_have_not_photo, Toast.LENGTH_SHORT).show();
						return;
					}
					ArrayList<String> labels = new ArrayList<String>();
					labels.add(group.thumbLabel);
					// The image viewer gets a one-element label list and starts at index 0.
					AppRouter.MiscIntents.startImageShow(this, labels, true, PictureInfo.Type.CONTACT.name(), 0);
					ActivityUtils.applyTransition(this);
				}
			}
				break;
			case R.id.modify_info_tv: {
				if (group == null) {
					showToastById(R.string.team_dismissed);
				} else {
					// Opens the edit screen in Modify mode for this group's server id, and tags
					// the source as this screen.
					Intent intent = new Intent(TeamDetailActivity.this, CreateModifyTeamActivity.class);
					intent.putExtra("extra_create_or_modify",
							CreateModifyTeamActivity.CreateMode.Modify.toString());
					intent.putExtra("extra_team_group_id", group.getServerId());
					intent.putExtra("extra_from", "TeamDetailActivity");
					startActivity(intent);

				}

			}

				break;
			case R.id.form_team_member: {
				if (group == null) {
					showToastById(R.string.team_dismissed);
				} else {
					// Opens the member screen in AddMember mode for this group's server id.
					Intent intent = new Intent(this, ChangeTeamMemberActivity.class);
					if (group != null) {
						intent.putExtra("extra_team_member_action",
								ChangeTeamMemberActivity.MemberAction.AddMember.toString());
						intent.putExtra("extra_team_id", group.getServerId());
						startActivity(intent);
					}
				}
			}
				break;
			case R.id.form_team_push: {
				if (group == null) {
					showToastById(R.string.team_dismissed);
				} else {

					toggleReceiveMsg();
				}

			}
				break;
			case R.id.team_status_layout: {
				if (group == null) {
					showToastById(R.string.team_dismissed);
				} else {
					// Only the owner can open the type screen, which matches the arrow shown in
					// refreshDetail. A click from anyone else does nothing.
					if (group != null && group.groupOwnId == MoaApplication.getInstance2().getCurrentUserId()) {
						Intent intent = new Intent(this, TeamStatusActivity.class);
						intent.putExtra("extra_team_group_server_id",
								group.getServerId());
						startActivity(intent);
					}

				}

			}
				break;
			default: {

			}
				break;
			}
		} else {
			showToastById(R.string.team_dismissed);
		}
	}

	/**
	 * 点击解散群时，展示的dialog
	 * */
	private void showDismissDialog() {
		MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
		builder.setMessage(getString(R.string.dismiss_team_tip, group.name));
		builder.setNegativeText(getString(R.string.no));
		builder.setPositiveText(getString(R.string.yes));
		builder.setPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog is closed before the progress indicator appears.
				dismissDialog4();
				try {
					showProgress(R.string.dismissing);

					GroupService2 service = new GroupService2();
					service.deleteGroup(group, new Callback() {

						@Override
						public <T> void deliver(CallbackInfo<T> result) {
							// Results that arrive after the screen is finishing or destroyed are
							// dropped.
							if (isFinishing() || isActivityDestroyed())
								return;
							// A null result only refreshes and leaves the screen in place.
							if (result == null) {
								onRefresh();
								return;
							}
							if (result.error) {
								updateLoadingMessage(getLocalizedString(result.errorCode));
							} else {
								// A null data value is mapped to -1, which shows delete_err. A
								// code of 1 means success and navigates back. Any other code
								// changes nothing here.
								final int resultCode = (result.data == null) ? -1
										: ((Integer) result.data);
								if (resultCode == -1) {
									showLoadingResource(R.string.delete_err);
								} else if (resultCode == 1) {
									onRefresh();
									returnToPrevious();
								}
							}

						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Kept in alertDialog so that dismissDialog4 can close it.
		alertDialog = builder.create();
		builder.show();
	}

	private void returnToPrevious() {
		if (this == null || isFinishing()) {
			return;
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// From the team list, CLEAR_TOP with SINGLE_TOP brings the existing
				// ShowTeamActivity to the front and removes the screens above it. From the message
				// tab, the main screen opens at index 0 with "show_team". Any other source just
				// finishes this screen.
				if (Tab.TEAM_LIST == entrySource) {
					Intent intent = new Intent(TeamDetailActivity.this, ShowTeamActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					return;
				} else if (Tab.MESSAGE == entrySource) {
					new MainIntentManager().startAtIndex(TeamDetailActivity.this, 0,
							"show_team");
					return;
				} else {
					finish();
				}
			}
		});

	}

	private void dismissDialog4() {
		// Dismisses only a dialog that exists and is showing, and does nothing while the activity
		// is finishing.
		if (!this.isFinishing() && (null != alertDialog) && alertDialog.isShowing()) {
			alertDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissDialog4();
	}

	/**
	 * 如果不是群主，就显示退出群
	 */
	private void showExitDialog() {
		MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
		builder.setMessage(getString(R.string.exit_team_tip, group.name));
		builder.setNegativeText(getString(R.string.no));
		builder.setPositiveText(getString(R.string.yes));
		builder.setPositiveListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDialog4();
				try {
					showProgress(R.string.exiting_2);
					// Leaving the group runs only when both the current contact and the group are
					// present.
					Contact contact = MoaApplication.getInstance2().getCurrentContact();
					if (null != contact && group != null) {
						AddMembersTask task = new AddMembersTask();
						task.removeMember(contact, group, new Callback() {
							@Override
							public <T> void deliver(CallbackInfo<T> result) {
								if (isFinishing() || isActivityDestroyed())
									return;
								if (result == null) {
									onRefresh();
									return;
								}
								if (result.error) {
									updateLoadingMessage(getLocalizedString(result.errorCode));
								} else {
									final int resultCode = (result.data == null) ? -1
											: ((Integer) result.data);
									if (resultCode == -1) {
										showLoadingResource(R.string.delete_err);
									} else if (resultCode == 1) {
										// After a successful exit the cached message data for this
										// group is updated before navigating away.
										MessageCacheService cacheService = new MessageCacheService();
										cacheService.updateGroupCache(group);
										returnToPrevious();
										onRefresh();
									}
								}
							}
						});
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		alertDialog = builder.create();
		builder.show();
	}

	/**
	 * 切换是否接收群消息通知的状态
	 */
	private void toggleReceiveMsg() {
		// The in-memory value is flipped before the server call, and that new value is what gets
		// sent. The success callback paints the switch from it, so PUSH becomes NO_PUSH and shows
		// switch_shut.
		if (group != null) {
			if (group.reciverMsg == ContactGroup.GroupNotifyType.PUSH) {
				group.reciverMsg = ContactGroup.GroupNotifyType.NO_PUSH;
			} else if (group.reciverMsg == ContactGroup.GroupNotifyType.NO_PUSH) {
				group.reciverMsg = ContactGroup.GroupNotifyType.PUSH;
			}
			PushPresenter pushPresenter = new PushPresenter();
			pushPresenter.updateGroupNotify(group, ApplicationUtils.getServerId(), group.reciverMsg,
					new Callback() {
						@Override
						public <T> void deliver(CallbackInfo<T> result) {
							if (result == null) {
								return;
							}
							if (result.error) {
								// A failed update shows an error toast for the returned error
								// code.
								new ErrorMessages().showErrorToast(TeamDetailActivity.this,
										result.errorCode);
							} else {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (group != null) {
											if (group.reciverMsg == ContactGroup.GroupNotifyType.NO_PUSH) {
												pushForm.setCheckRes(R.drawable.switch_shut);
											} else if (group.reciverMsg == ContactGroup.GroupNotifyType.PUSH) {
												pushForm.setCheckRes(R.drawable.switch_open);
											}
										}
									}
								});
							}
						}
					});
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws from the stored group every time the screen returns, for example after the edit
		// or member screens close.
		refreshDetail();
	}
}
