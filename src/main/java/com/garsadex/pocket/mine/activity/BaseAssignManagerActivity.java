/*
 * Shows and edits one privilege assignment: its admins, a single approver, and two description
 * texts. onCreate reads the privilege type and title from the intent, builds the views, then loads
 * an AssignInfo through PrivilegeChecker.loadAssignInfo. The result is kept in a static field, so
 * the nested ApprovalPickAction, which runs inside another activity, works on the same object.
 * Admin additions come back from the contact chooser through onNewIntent, and removals come from
 * MemberLayout; both go through updateContacts, which sends full id lists to the server. An
 * approver change is sent by ApprovalPickAction and returned to onActivityResult as the picked
 * contact.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.acl.vo.AssignInfo;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.base.BaseImageCacheActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.ListContactsWithActionActivity;
import com.garsadex.pocket.uin.common.MemberLayout;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 共用权限
 */
public class BaseAssignManagerActivity extends BaseImageCacheActivity implements View.OnClickListener {
	/**
	 * Static so that ApprovalPickAction, a static nested class with no outer instance, can read
	 * and use it. It is null until loadData delivers data and again after onDestroy.
	 */
	private static AssignInfo assignInfo;
	/**
	 * Read from the "assign_type" extra. If it is null, loadData returns without loading anything.
	 */
	private PrivilegeType assignType;
	private String assignTitle;

	private TitleBar titleBar;
	// 管理员
	protected MemberLayout memberLayout;
	// 审批人
	protected TextView approvalValueView;
	// 权限备注
	protected TextView descriptionView;
	/**
	 * Hidden for the workflow, moment, work-report and work-track types (see initViews).
	 */
	protected View approvalLayout;
	protected View dataLayout;
	protected TextView approvalHintView;
	/**
	 * Shown and enabled only after a failed load; tapping it hides it and calls loadData again.
	 */
	private TextView tryLoadView;
	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_assign);
		// The extras must be read before initViews, because initViews uses assignType for the
		// approver row and assignTitle for the title.
		loadIntentExtras();
		initViews();
		initMemberLayout();
		// loadData is asynchronous, so memberLayout and the other views already exist when
		// renderData runs.
		loadData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		memberLayout.resetClickLock();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping the static data here means the next instance of this screen starts from a fresh
		// load.
		assignInfo = null;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any request code is accepted; the only launcher shown is onClick, which uses 1001.
		// Nothing happens until assignInfo has been loaded.
		if (resultCode == RESULT_OK && null != data && null != assignInfo) {
			Contact contacts = (Contact) data.getParcelableExtra("extra_contact_selected");
			// A missing or empty list is replaced, then cleared, so approvers ends up holding
			// exactly the one picked contact.
			if (!CollectionUtils.isNotEmpty(assignInfo.approvers)) {
				assignInfo.approvers = new ArrayList<Contact>();
			}
			assignInfo.approvers.clear();
			assignInfo.approvers.add(contacts);
			renderData();
		}
	}

	private void loadIntentExtras() {
		assignType = (PrivilegeType) getIntent().getSerializableExtra("assign_type");
		assignTitle = getIntent().getStringExtra("assign_title");
	}

	/**
	 * Works only with the first approver. It does nothing if there are no approvers or if the
	 * first entry is null.
	 */
	private void refreshApprovalView() {
		if (null != assignInfo && CollectionUtils.isNotEmpty(assignInfo.approvers)) {
			Contact contact = assignInfo.approvers.get(0);
			if (null == contact) {
				AppLogger.info("BaseAssignManagerActivity", "refreshApproval contact is null");
				return;
			}
			approvalValueView.setText(contact.name);
			// 首个管理员不是超级管理员时，把当前用户移到管理员列表首位
			if (CollectionUtils.isNotEmpty(assignInfo.admins) && PidType.ADMIN != assignInfo.admins.get(0).pidType) {
				MoaApplication app = MoaApplication.getInstance2();
				Contact approvalContact = app.getCurrentContact();
				assignInfo.admins.remove(approvalContact);
				assignInfo.admins.add(0, approvalContact);
			}
			memberLayout.refresh();
			// The approver is highlighted for every type except workflow, moment and work-report.
			if (assignType != PrivilegeType.PRVLG_MNG_WORKFLOW && assignType != PrivilegeType.PRVLG_MNG_MONMENT
					&& assignType != PrivilegeType.PRVLG_MNG_WORKREPORT) {
				memberLayout.setContactHighlighted(true, contact);
			}
			// This runs after the reorder above, so the contact locked against deletion is whoever
			// now stands first.
			if (CollectionUtils.isNotEmpty(assignInfo.admins)) {
				// 首个管理员不可删除
				ArrayList<Long> serverIds = new ArrayList<Long>();
				serverIds.add(assignInfo.admins.get(0).serverId);
				memberLayout.setUndeletableContacts(new HashSet<Long>(serverIds));
			}

		}
	}

	public void handleNewIntent(Intent intent) {
		// A "has_choose_type" of 1 marks a returned chooser selection. Tag 15 matches the
		// extension tag set on memberLayout in initMemberLayout.
		int type = intent.getIntExtra("has_choose_type", 0);
		// 判断是否有返回类型
		if (type == 1) {
			List<Contact> selectedContactList = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
			int tag = intent.getIntExtra("extension_tag", -1);
			if (tag == 15) {
				// 返回管理员
				if (!CollectionUtils.isNotEmpty(assignInfo.admins)) {
					// A non-null list is needed because a successful add in updateContacts calls
					// admins.addAll.
					assignInfo.admins = new ArrayList<Contact>();
				}
				// Copies the selection into a new list before the chooser is cleared below.
				List<Contact> selectedList = new ArrayList<Contact>();
				selectedList.addAll(selectedContactList);
				updateContacts(selectedList, true);
			}
		}
		// The chooser is cleared on every new intent, whether or not a selection was handled.
		MoaApplication.getInstance2().getRosterChooser().clear();
	}

	public void initViews() {
		titleBar = TitleBar.create(this, this, this, this, R.string.permission_assign_title,
				this, ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER);

		approvalValueView = (TextView) findViewById(R.id.tv_approval_value);
		descriptionView = (TextView) findViewById(R.id.permit_details);
		approvalLayout = findViewById(R.id.rl_approval);
		dataLayout = findViewById(R.id.data_layout);
		approvalHintView = (TextView) findViewById(R.id.approval_hint);
		tryLoadView = (TextView) findViewById(R.id.try_load);
		scrollView = (ScrollView) findViewById(R.id.scroll);

		approvalLayout.setOnClickListener(this);
		tryLoadView.setOnClickListener(this);

		// The approver row is hidden for four types. Only three of them also skip highlighting in
		// refreshApprovalView.
		approvalLayout.setVisibility((assignType != PrivilegeType.PRVLG_MNG_WORKFLOW
				&& assignType != PrivilegeType.PRVLG_MNG_MONMENT
				&& assignType != PrivilegeType.PRVLG_MNG_WORKREPORT && assignType != PrivilegeType.PRVLG_MNG_WORKTRACK) ? View.VISIBLE : View.GONE);

		applyTitle(assignTitle);
	}

	private void applyTitle(String title) {
		titleBar.setCenterTextValue(title);
	}

	private void initMemberLayout() {
		memberLayout = (MemberLayout) findViewById(R.id.ml_member);
		memberLayout.setActivity(BaseAssignManagerActivity.this);
		memberLayout.setImageWorker(imageCache);
		// Tag 15 comes back in the chooser intent and is what handleNewIntent checks for.
		memberLayout.setExtensionTag(15);
		memberLayout.setChooseContactTitle(getString(R.string.title_choose_member));
		memberLayout.setCanSelfDelete(true);
		memberLayout.setItemManager(new MemberLayout.ItemManager() {

			@Override
			public boolean shouldShowDeleteItem(List<Contact> contacts) {
				// The delete item appears only with two or more admins, so the list can't be
				// emptied from the layout.
				return contacts != null && contacts.size() > 1;
			}

			@Override
			public boolean shouldShowAddItem(List<Contact> contacts) {
				return true;
			}
		});
		memberLayout.setContactWatcher(new MemberLayout.ContactWatcher() {

			@Override
			public void onContactRemoved(Contact contact) {
				if (null == contact) {
					AppLogger.info("BaseAssignManagerActivity", "联系人为空");
					return;
				}
				List<Contact> selectContacts = new ArrayList<Contact>();
				selectContacts.add(contact);
				updateContacts(selectContacts, false);
			}

			@Override
			public void onContactAdded(Contact contact) {
			}

			@Override
			public boolean canRemoveContact(Contact contact) {
				if (null == contact) {
					AppLogger.info("BaseAssignManagerActivity", "联系人为空");
					return false;
				}
				// The current user may not remove themselves. A toast explains this and the
				// removal is refused.
				if (contact.serverId == MoaApplication.getInstance2().getCurrentUserId()) {
					showCenterToastById(R.string.remove_admin);
					return false;
				}
				return true;
			}
		});
		memberLayout.setTextSetter(new MemberLayout.TextSetter() {

			@Override
			public String getDeleteText() {
				return "";
			}

			@Override
			public String getAddText() {
				return "";
			}
		});
		// On a fresh start assignInfo is still null, so an empty list is shown until renderData
		// fills in the admins.
		if (assignInfo != null && CollectionUtils.isNotEmpty(assignInfo.admins))
			memberLayout.setContacts(assignInfo.admins);
		else
			memberLayout.setContacts(new ArrayList<Contact>());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
				finish();
				break;
			case R.id.try_load:
				// The retry view is disabled and hidden before reloading, so a load is not started
				// twice. The error branch in loadData turns it back on.
				tryLoadView.setEnabled(false);
				tryLoadView.setVisibility(View.GONE);
				loadData();
				break;
			case R.id.rl_approval:
				ArrayList<Contact> selectedContacts = new ArrayList<Contact>();
				if (CollectionUtils.isNotEmpty(assignInfo.admins)) {
					selectedContacts.addAll(assignInfo.admins);
				}
				// The current admins are passed as the list to choose from. The pick is handled by
				// ApprovalPickAction, and its result returns with request code 1001.
				AppRouter.MiscIntents.startListContactsWithAction(BaseAssignManagerActivity.this, selectedContacts,
						getString(R.string.select_approvel),
						new ApprovalPickAction(assignType), null, 1001);
				break;
		}
	}

	public void loadData() {
		if (null == assignType) {
			AppLogger.info("BaseAssignManagerActivity", "加载管理权限类型 为空");
			return;
		}
		AppLogger.info("BaseAssignManagerActivity", "加载管理权限类型:" + assignType.name());
		showLoading(R.string.load_data);
		PrivilegeChecker.loadAssignInfo(assignType,
				new Callback() {

					@Override
					public <T> void deliver(final Callback.CallbackInfo<T> info) {
						// The callback may arrive off the UI thread, so all view work is posted. A
						// destroyed activity ignores the result.
						runOnUiThread(new Runnable() {
							public void run() {
								if (isActivityDestroyed()) {
									AppLogger.info("BaseAssignManagerActivity", "activity 被销毁");
									return;
								}
								// onRefresh runs before any branch, so it runs the same way for
								// null info, an error or success.
								onRefresh();
								if (info == null) {
									AppLogger.info("BaseAssignManagerActivity", "info 为空");
								} else if (info.error) {
									AppLogger.info("BaseAssignManagerActivity", "load error:" + info.errorCode);
									tryLoadView.setEnabled(true);
									tryLoadView.setVisibility(View.VISIBLE);
									// On failure the content is hidden and only the retry view is
									// left.
									scrollView.setVisibility(View.GONE);
									showCenterToast(new ErrorMessages().resolveErrorString(BaseAssignManagerActivity.this,
											info.errorCode));
								} else if (info.data != null) {
									assignInfo = (AssignInfo) info.data;
									renderData();
								}
							}
						});
					}
				});
	}

	/**
	 * A null assignInfo finishes the activity. Otherwise each section is filled only when its data
	 * is present. An absent approver list leaves the approver view unchanged, while an empty hint
	 * hides its view.
	 */
	public void renderData() {
		if (null == assignInfo) {
			AppLogger.info("BaseAssignManagerActivity", "initData 数据为空");
			finish();
		} else {
			scrollView.setVisibility(View.VISIBLE);
			dataLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(assignInfo.description)) {
				descriptionView.setText(assignInfo.description);
			} else {
				AppLogger.info("BaseAssignManagerActivity", "描述为空");
			}
			if (null != assignInfo.admins) {
				memberLayout.setContacts(assignInfo.admins);
			} else {
				AppLogger.info("BaseAssignManagerActivity", "管理员列表为空");
			}
			if (null != assignInfo.approvers && assignInfo.approvers.size() > 0) {
				refreshApprovalView();
			} else {
				AppLogger.info("BaseAssignManagerActivity", "审批列表为空");
			}
			if (!TextUtils.isEmpty(assignInfo.approvalDescription)) {
				approvalHintView.setText(assignInfo.approvalDescription);
				approvalHintView.setVisibility(View.VISIBLE);
			} else {
				approvalHintView.setVisibility(View.GONE);
				AppLogger.info("BaseAssignManagerActivity", "审批描述为空");
			}
		}
	}

	/**
	 * serverId列表重组<br>
	 * 
	 * @param contactList 联系人列表
	 * @return serverId列表对象
	 */
	private static List<Long> toServerIds(final List<Contact> contactList) {
		// Returns a new, mutable list. Null or empty input gives an empty list, and null entries
		// are skipped.
		List<Long> serverIds = new ArrayList<Long>();
		if (CollectionUtils.isNotEmpty(contactList)) {
			for (Contact tempContact : contactList) {
				if (tempContact != null) {
					serverIds.add(tempContact.serverId);
				}
			}
		}
		return serverIds;
	}

	/**
	 * Builds the complete admin and approver id lists and sends both to the server. For example,
	 * with admins [1,2] and approvers [2], removing contact 2 while the current user is 1 sends
	 * admins [1] and approvers [1]. Local lists change only after the callback.
	 */
	public void updateContacts(final List<Contact> contacts, final boolean add) {
		showProgressMessage(add ? getString(R.string.privilege_manage_adding) : getString(R.string.privilege_manage_removing));
		List<Long> addIds = toServerIds(assignInfo.admins);
		List<Long> approvalIds = toServerIds(assignInfo.approvers);
		if (add) {
			addIds.addAll(toServerIds(contacts));
		} else {
			// A removal acts only on the first contact passed in.
			Contact contact = contacts.get(0);
			if (assignInfo.approvers.contains(contact)) {
				// Long.valueOf makes this call remove(Object); a plain long would widen to nothing
				// and call remove(int index).
				approvalIds.remove(Long.valueOf(contact.serverId));
				approvalIds.add(MoaApplication.getInstance2().getCurrentUserId());
			}
			addIds.remove(Long.valueOf(contact.serverId));
		}
		PrivilegeChecker.updateAssign(assignType, addIds, approvalIds,
				new Callback() {

					@Override
					public <T> void deliver(final Callback.CallbackInfo<T> info) {
						// If the activity has been destroyed, the result is dropped with no local
						// change.
						if (!isActivityDestroyed()) {
							runOnUiThread(new Runnable() {
								public void run() {
									onRefresh();
									if (info.error) {
										AppLogger.info("BaseAssignManagerActivity", "commitData error:" + info.errorCode);
										showCenterToast(new ErrorMessages().resolveErrorString(BaseAssignManagerActivity.this,
												info.errorCode));
										// 删除模块在不删除情况下需要重铺数据源
										if (!add) {
											// A failed removal appends the contacts to admins and
											// redraws only the approver and member views.
											assignInfo.admins.addAll(contacts);
											refreshApprovalView();
										}
									} else {
										if (add) {
											// The chosen contacts are appended to the local list
											// as they are, with no check for ones already present.
											assignInfo.admins.addAll(contacts);
										} else {
											Contact contact = contacts.get(0);
											if (assignInfo.approvers.contains(contact)) {
												assignInfo.approvers.remove(contact);
												assignInfo.approvers.add(MoaApplication.getInstance2().getCurrentContact());
											}
											assignInfo.admins.remove(contact);
										}
										// Both success paths redraw everything through renderData.
										renderData();
									}
								}
							});
						}
					}
				});
	}

	/**
	 * Runs inside the contact list activity, reading the static assignInfo. Picking the current
	 * approver returns at once. Any other pick sends the unchanged admin ids with an approver list
	 * holding only the new contact, then returns that contact with RESULT_OK for onActivityResult.
	 */
	public static class ApprovalPickAction implements ListContactsWithActionActivity.ContactAction {
		private PrivilegeType assignType;

		public ApprovalPickAction(PrivilegeType assignType) {
			this.assignType = assignType;
		}

		@Override
		public void perform(final BaseFragmentActivity activity, List<Contact> contacts, final Contact contact, Serializable extra) {
			if (contact == null) {
				return;
			}
			// -1 marks "no approver yet". Any contact whose serverId differs from it counts as a
			// change.
			long selectedContactId = -1;
			if (CollectionUtils.isNotEmpty(assignInfo.approvers)) {
				Contact tempContact = assignInfo.approvers.get(0);
				selectedContactId = tempContact.serverId;
			}
			if (selectedContactId == contact.serverId) {
				// 未作修改
				Intent intent = new Intent();
				intent.putExtra("extra_contact_selected", contact);
				activity.setResult(RESULT_OK, intent);
				activity.finish();
			} else {
				// 有修改
				activity.showProgress(R.string.mission_modifying);
				PrivilegeChecker.updateAssign(assignType, toServerIds(assignInfo.admins),
						new ArrayList<Long>() {
							{
								add(contact.serverId);
							}
						},
						new Callback() {
							@Override
							public <T> void deliver(final Callback.CallbackInfo<T> info) {
								if (!activity.isActivityDestroyed()) {
									activity.runOnUiThread(new Runnable() {
										public void run() {
											activity.onRefresh();
											// On error the picker stays open and shows a toast, so
											// the user can pick again.
											if (info.error) {
												AppLogger.info("BaseAssignManagerActivity", "modify error:" + info.errorCode);
												activity.showCenterToast(new ErrorMessages().resolveErrorString(activity,
														info.errorCode));
											} else {
												Intent intent = new Intent();
												intent.putExtra("extra_contact_selected", contact);
												activity.setResult(RESULT_OK, intent);
												activity.finish();
											}
										}
									});
								}
							}
						});
			}
		}
	}
}
