/*
 * Shows the permission records for one permission type and lets the user add members, change a
 * member's departments and contacts, or delete members. The type comes from the "data" intent
 * extra, and the records are loaded through LegWorkPermissionService. Adding and editing both open
 * CommonChooseActivity, and the choices come back through onNewIntent. There, chooseMode decides
 * how the roster chooser and pending groups held by MoaApplication are read. Every change goes to
 * the server through savePermissions, and the adapter list is patched locally only when the reply
 * succeeds. memberAction switches the list and title bar between normal mode and delete mode, and
 * closing the page is blocked while in delete mode.
 */
package com.garsadex.pocket.acl.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.SendingListener;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.vo.ChangeType;
import com.garsadex.pocket.legwork.permission2.LegWorkPermissionService;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.legwork.vo.LegWorkPermissionVo;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.ChooserType;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.chooser.ContactCheckState;
import com.garsadex.pocket.roster.activity.chooser.fragments.ChooserFragmentFactory;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 权限记录列表，支持添加、修改和删除成员的权限
 */
public class LegWrkPermissionRecordActivity extends BaseFragmentActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Two list modes: AddMember is normal browsing, while DeleteMember shows a delete icon on each
	 * row, ignores row clicks and blocks finish and back.
	 */
	public enum MemberAction {
		AddMember, DeleteMember
	}

	protected MemberAction memberAction = MemberAction.AddMember;
	/**
	 * Stays -1 until a chooser is opened. openMemberChooser sets it to 1 and onItemClick sets it
	 * to 2, and handleIntent reads it to decide what the returned choices mean.
	 */
	protected int chooseMode = -1;
	/**
	 * Index of the row being edited. On a successful TYPE_MODIFY save, the row at this index is
	 * removed before the updated copy is added, so it must still point at the same record.
	 */
	protected int selectedPosition = -1;

	protected TitleBar titleBar;
	protected LinearLayout dataContainer;
	protected TextView emptyView;
	protected StringListPopup menuPopup;
	protected LegWorkPermission.PermissionType permissionType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_legwork_permission_record);
		initPermissionType();
		initViews();
		updateTitleText();
		loadPermissions();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The chooser is opened with startActivity rather than for a result, so its choices are
		// handled from the new intent it delivers.
		handleIntent(intent);
	}

	protected ListView listView;
	public PermissionAdapter adapter;

	protected void initViews() {
		titleBar = TitleBar
				.create(this, this, this, this, R.string.leg_wrk_manager_permission_title, this, ImageButton.class,
						R.drawable.new_back_btn, TitleBar.LEFT_MARKER, ImageButton.class, R.drawable.menu_shrink,
						TextView.class, R.string.privilege_finish);
		// Normal mode starts with the menu item on and the finish item off. Delete mode swaps
		// these two states, and the finish click swaps them back.
		titleBar.setRightState(0x01);
		titleBar.setRight2State(0);
		listView = (ListView) findViewById(android.R.id.list);
		emptyView = (TextView) findViewById(R.id.try_load);
		dataContainer = (LinearLayout) findViewById(R.id.data_container);

		adapter = new PermissionAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// 菜单
		String items[] = { getString(R.string.admin_add_member), getString(R.string.remove_member) };
		menuPopup = new StringListPopup(this, items);
		menuPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Restores the collapsed icon whenever the popup closes, undoing the expanded icon
				// set when it is shown from onClick.
				titleBar.setRightItemResource(0, R.drawable.menu_shrink);
			}
		});
		menuPopup.setItemSelectListener(new StringListPopup.ItemSelectListener() {

			@Override
			public void onItemSelected(int position, String item) {
				switch (position) {
					case 0:
						memberAction = MemberAction.AddMember;
						openMemberChooser();
						break;
					case 1:
						// Redrawing makes getView show the delete icons. The back button is hidden
						// and the finish item replaces the menu until the user leaves delete mode.
						memberAction = MemberAction.DeleteMember;
						// 显示删除界面
						adapter.notifyDataSetChanged();
						titleBar.hideLeftItem(0);
						titleBar.setRight2State(1);
						titleBar.setRightState(0);
						break;
					default:
						break;
				}
				titleBar.setRightItemResource(0, R.drawable.menu_shrink);
				menuPopup.dismiss();
			}
		});
	}

	protected void initPermissionType() {
		Serializable permissionType = getIntent().getSerializableExtra("data");
		// If the extra is missing, the customer permission type is used.
		this.permissionType = ((permissionType == null) ? LegWorkPermission.PermissionType.PERMISSION_CUSTOMER
				: (LegWorkPermission.PermissionType) permissionType);
	}

	/**
	 * Three outcomes: success with rows fills the adapter; success with an empty or null list
	 * shows a no-permission text that cannot be clicked; failure shows a retry text whose click
	 * reloads through onClick.
	 */
	protected void showPermissions(boolean isSuccess, List<LegWorkPermissionVo> permissions) {
		if (isSuccess) {
			if (permissions == null || permissions.size() == 0) {
				dataContainer.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
				emptyView.setText(R.string.no_permission);
				emptyView.setOnClickListener(null);
			} else {
				dataContainer.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				adapter.setItems(permissions);
			}
		} else {
			dataContainer.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText(R.string.touch_the_screen_to_retry);
			emptyView.setOnClickListener(this);
		}
	}

	/**
	 * The server call is made first. When the reply arrives, onRefresh runs on the UI thread in
	 * both outcomes, and the adapter is only patched on success, so a failed save leaves the list
	 * unchanged.
	 */
	protected void savePermissions(final List<LegWorkPermissionVo> permissions, final ChangeType changeType) {
		showProgress(R.string.commiting);
		LegWorkPermissionService.setLegWorkPermission(LegWorkPermissionVo.toPermissions(permissions), changeType,
				permissionType, new Callback() {

					@Override
					public <T> void deliver(final CallbackInfo<T> info) {
						// Replies that arrive after the page is closing are dropped, so no view is
						// touched on a finished activity.
						if (isFinishing() || isActivityDestroyed()) {
							return;
						}
						ActivityUtils.runOnUiThread(LegWrkPermissionRecordActivity.this, new Runnable() {

							@Override
							public void run() {
								onRefresh();
								if (info.error) {
									ErrorMessages errorMessages = new ErrorMessages();
									errorMessages.showErrorToast(LegWrkPermissionRecordActivity.this, info.errorCode);
								} else {
									if (changeType == ChangeType.TYPE_DEL) {
										adapter.removeItems(permissions);
										// After the last row is deleted, the empty state is shown
										// instead of an empty list.
										if (adapter.getItems().size() == 0) {
											showPermissions(true, adapter.getItems());
										}
									} else if (changeType == ChangeType.TYPE_MODIFY) {
										adapter.removeItem(selectedPosition);
										adapter.addItems(permissions);
									} else if (changeType == ChangeType.TYPE_ADD) {
										// Rows whose contact matches an added record are replaced,
										// so each contact keeps a single record. Example: the list
										// holds A and B and the user adds B and C; the old B is
										// removed, and the new B and C are added and sorted with
										// A.
										List<LegWorkPermissionVo> replaced = new ArrayList<LegWorkPermissionVo>();
										for (LegWorkPermissionVo row : adapter.getItems()) {
											for (LegWorkPermissionVo added : permissions) {
												if (row != null && added != null && row.contact != null
														&& row.contact.equals(added.contact)) {
													replaced.add(row);
													break;
												}
											}
										}
										adapter.removeItems(replaced);
										adapter.addItems(permissions);
									}
								}
							}
						});
					}
				});
	}

	/**
	 * Clears the shared chooser state before opening it. Contacts that already own a record with
	 * groups or contacts are passed as the selected contacts.
	 */
	public void openMemberChooser() {
		this.chooseMode = 1;
		MoaApplication.getInstance2().getRosterChooser().reset();
		ChooserParamHolder.resetAll();
		ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
		builder.setChooseType(ChooserType.TYPE_CHOOSE_PERSON_NORMAL).setMode(0).setShowSelf(false)
				.setSingleChoice(false).setActivity(this).setTitle(getString(R.string.privilege_choose_member))
				.setShowLabels(false).setSelectionType(ContactCheckState.TYPE_DISABLE)
				.setSelectedContacts(getSelectedContacts()).setPermissionType(this.permissionType);
		Intent intent = new Intent(this, CommonChooseActivity.class);
		intent.putExtra("choose_param", builder.build());
		intent.putExtra("animType", true);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.view_title_left:
				closePage();
				break;
			case R.id.try_load:
				emptyView.setVisibility(View.GONE);
				loadPermissions();
				break;
			case R.id.view_title_right:
				titleBar.setRightItemResource(0, R.drawable.menu_expand);
				View rightMenu = v;
				// Right-aligns the popup under the menu button. Example: a 300 px popup and a 100
				// px button give -300 + 100 - 14 = -214, which puts the popup's right edge 14 px
				// left of the button's right edge.
				int offset = -(menuPopup.getWidth()) + rightMenu.getWidth() - 14;
				menuPopup.showAsDropDown(rightMenu, offset, 0);
				break;
			case R.id.view_title_right2:
				// The finish item leaves delete mode: it restores the menu and back button and
				// redraws the rows without delete icons.
				titleBar.setRight2State(0);
				titleBar.setRightState(1);
				titleBar.showLeftItem(0);
				memberAction = MemberAction.AddMember;
				adapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void finish() {
		// Ignored in delete mode. Otherwise it resets the shared chooser before finishing, so the
		// next chooser does not start with stale contacts.
		if (this.memberAction != MemberAction.DeleteMember) {
			MoaApplication.getInstance2().getRosterChooser().reset();
			super.finish();
			ActivityUtils.onActivityFinish(this);
		}
	}

	/**
	 * Same guard as finish, but it calls the superclass finish directly, so
	 * ActivityUtils.onActivityFinish is not called on this path.
	 */
	public void closePage() {
		if (this.memberAction != MemberAction.DeleteMember) {
			MoaApplication.getInstance2().getRosterChooser().reset();
			super.finish();
		}
	}

	@Override
	public void onBackPressed() {
		closePage();
	}

	public void handleIntent(Intent intent) {

		// Only intents marked with has_choose_type 1 are handled; any other new intent is ignored.
		int from = intent.getIntExtra("has_choose_type", 0);
		if (from == 1) {
			if (this.chooseMode == 1) {
				dataContainer.setVisibility(View.VISIBLE);
				emptyView.setVisibility(View.GONE);
				List<Contact> chooseContact = new ArrayList<Contact>();
				chooseContact.addAll(MoaApplication.getInstance2().getRosterChooser().getContacts());
				List<LegWorkPermissionVo> tmp_permissions = new ArrayList<LegWorkPermissionVo>();
				// orderId comes from the first non-null record the user did not choose again, and
				// it is passed to fromContacts for the new records. It stays 0 when the list is
				// empty or every row was chosen again. Example: rows A with order 5 and B with
				// order 3, chosen B and C, gives orderId 5.
				int orderId = 0;
				// 排除已经存在的联系人
				if (adapter.getItems() != null && adapter.getItems().size() > 0) {
					for (LegWorkPermissionVo vo : adapter.getItems()) {
						if (chooseContact.contains(vo.contact)) {
							tmp_permissions.add(vo);
						}
					}
					List<LegWorkPermissionVo> remaining = new ArrayList<LegWorkPermissionVo>(adapter.getItems());
					remaining.removeAll(tmp_permissions);
					for (int i = 0; i <= remaining.size() - 1; i++) {
						if (remaining.get(i) != null) {
							orderId = remaining.get(i).orderId;
							break;
						}
					}
				}

				// The matched rows were only needed to keep them out of the orderId lookup. The
				// list is rebuilt from every chosen contact, and matching rows are replaced later
				// in the TYPE_ADD branch.
				tmp_permissions.clear();
				tmp_permissions.addAll(LegWorkPermissionVo.fromContacts(chooseContact, orderId));
				MoaApplication.getInstance2().getRosterChooser().reset();
				// save to server
				savePermissions(tmp_permissions, ChangeType.TYPE_ADD);
			} else if (this.chooseMode == 2) {
				List<Group> choosedDepts = new ArrayList<Group>();
				List<Contact> choosedPersons = new ArrayList<Contact>();
				choosedDepts.addAll(MoaApplication.getInstance2().getPendingGroups());
				choosedPersons.addAll(MoaApplication.getInstance2().getRosterChooser().getContacts());

				int size = adapter.getItems().size();
				// If the edited row no longer exists, the pending groups are cleared and nothing
				// is saved.
				if (size <= this.selectedPosition) {
					MoaApplication.getInstance2().getPendingGroups().clear();
					return;
				}

				// Choosing all members collapses the departments into one group with serverId 1.
				// getView and onItemClick treat that group as all members.
				if (ChooserFragmentFactory.isAllMembersChosen()) {
					Group group = new Group();
					group.setServerId(1L);
					choosedDepts.clear();
					choosedDepts.add(group);
				}

				List<LegWorkPermissionVo> tmp_permissions = new ArrayList<LegWorkPermissionVo>();
				if ((this.selectedPosition > -1) && (adapter.getItems().size() > this.selectedPosition)) {

					// The record is copied so the adapter row stays unchanged until the server
					// accepts the modification.
					LegWorkPermissionVo target = LegWorkPermissionVo.copyOf(adapter.getItems().get(
							this.selectedPosition));
					target.groups = choosedDepts;
					target.contacts = choosedPersons;
					tmp_permissions.add(target);
					savePermissions(tmp_permissions, ChangeType.TYPE_MODIFY);
				}
				// Shared chooser state is cleared after reading, so the next chooser starts empty.
				MoaApplication.getInstance2().getPendingGroups().clear();
				MoaApplication.getInstance2().getRosterChooser().clear();
			}
		}
	}

	/**
	 * Returns the owners of records with at least one group or contact. Owners whose record has
	 * neither are left out.
	 */
	protected List<Contact> getSelectedContacts() {
		List<Contact> contacts = new ArrayList<Contact>();
		List<LegWorkPermissionVo> items = adapter.getItems();
		if (items != null && items.size() > 0) {
			for (LegWorkPermissionVo item : items) {
				if (item != null && (CollectionUtils.isNotEmpty(item.contacts) || CollectionUtils.isNotEmpty(item.groups))) {
					contacts.add(item.contact);
				}
			}
		}
		return contacts;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clicks are ignored in delete mode and for positions past the end of the items list.
		if ((adapter.getItems().size() > position) && (this.memberAction != MemberAction.DeleteMember)) {
			this.selectedPosition = position;
			this.chooseMode = 2;
			ChooserParamHolder.resetAll();
			MoaApplication.getInstance2().getPendingGroups().clear();
			MoaApplication.getInstance2().getRosterChooser().clear();

			List<Group> deptList = adapter.getItems().get(position).groups;
			List<Contact> contactList = adapter.getItems().get(position).contacts;
			ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
			// A record with exactly one group of serverId 1 preloads the chooser with its
			// all-members group. Otherwise the record's own groups and contacts preload it.
			if ((deptList != null) && (deptList.size() == 1) && (deptList.get(0) != null)
					&& (deptList.get(0).serverId == 1L)) {
				MoaApplication.getInstance2().getPendingGroups().add(ChooserFragmentFactory.createAllMembersGroup(this));
			} else {
				if (deptList != null) {
					MoaApplication.getInstance2().getPendingGroups().addAll(deptList);
				}
				if (contactList != null) {
					MoaApplication.getInstance2().getRosterChooser().addAll(contactList);
				}
			}
			builder.setChooseType(ChooserType.TYPE_CHOOSE_CUSTOMIZE).setSingleChoice(false).setActivity(this)
					.setShowLabels(false).setMode(9).setTitle(getString(R.string.select_dept_contact));
			builder.build().enableSearch = true;
			Intent intent = new Intent(this, CommonChooseActivity.class);
			intent.putExtra("choose_param", builder.build());
			intent.putExtra("animType", true);
			startActivity(intent);
		}

	}

	/**
	 * Only the work-report and legwork types change the title. Any other type keeps the title set
	 * in initViews.
	 */
	protected void updateTitleText() {
		if (permissionType != null) {
			if (permissionType == LegWorkPermission.PermissionType.PERMISSION_WRK_REPORT) {
				titleBar.setCenterTextResource(R.string.wrk_report_manager);
			} else if (permissionType == LegWorkPermission.PermissionType.PERMISSION_LEG_WRK) {
				titleBar.setCenterTextResource(R.string.leg_wrk_mamanger_look_setting);
			}
		}
	}

	protected void loadPermissions() {
		// Clears any earlier error text before the request.
		showError("");
		LegWorkPermissionService.getLegWorkPermission(new SendingListener() {

			@Override
			public <T> void deliver(final SendingInfo<T> info) {
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}

				// The reply is converted on the callback thread, and only the view updates are
				// posted to the UI thread. A failed reply ends in the retry state.
				final List<LegWorkPermissionVo> result = new ArrayList<LegWorkPermissionVo>();
				if (!info.error) {
					List<LegWorkPermissionVo> tmp = LegWorkPermissionVo
							.fromPermissions((List<LegWorkPermission>) info.dataList);
					if (CollectionUtils.isNotEmpty(tmp)) {
						result.addAll(tmp);
					}
				}
				ActivityUtils.runOnUiThread(LegWrkPermissionRecordActivity.this, new Runnable() {

					@Override
					public void run() {
						if (info.error) {
							showPermissions(false, null);
						} else {
							showPermissions(true, result);
						}
						onRefresh();
					}
				});
			}
		}, permissionType, true);
	}

	/**
	 * Holds the records behind the list and sorts them after every change using
	 * LegWorkPermissionVo's own ordering. getItems returns this live list, and the activity uses
	 * it for indexes and lookups.
	 */
	public class PermissionAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		private ArrayList<LegWorkPermissionVo> items = new ArrayList<LegWorkPermissionVo>();

		public PermissionAdapter(Context context) {
			this.context = context;
			this.inflater = LayoutInflater.from(this.context);
		}

		public ArrayList<LegWorkPermissionVo> getItems() {
			return items;
		}

		public void setItems(List<LegWorkPermissionVo> items) {
			this.items.clear();
			// Any non-null list replaces the contents and refreshes the view. A null list clears
			// the items without notifying the view.
			if (items != null && items.size() >= 0) {
				this.items.addAll(items);
				Collections.sort(this.items);
				notifyDataSetChanged();
			}
		}

		public void addItems(List<LegWorkPermissionVo> items) {
			if (items != null && items.size() > 0) {
				this.items.addAll(items);
				Collections.sort(this.items);
				notifyDataSetChanged();
			}
		}

		public void removeItem(int position) {
			if (items != null && items.size() > position) {
				items.remove(position);
				Collections.sort(items);
				notifyDataSetChanged();
			}
		}

		public void removeItems(List<LegWorkPermissionVo> tmpItems) {
			if (tmpItems != null && tmpItems.size() > 0) {
				items.removeAll(tmpItems);
				Collections.sort(items);
				notifyDataSetChanged();
			}
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_record_permission, null);
				holder = new ViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.persion_name);
				holder.groupView = (TextView) convertView.findViewById(R.id.persion_group);
				holder.deleteView = (ImageView) convertView.findViewById(R.id.privilege_member_delete);
				holder.shortLine = convertView.findViewById(R.id.record_item_line_short);
				holder.line = convertView.findViewById(R.id.record_item_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The row's position is stored on the delete icon, so a recycled view deletes the
			// record it currently shows.
			holder.deleteView.setTag(position);
			if (memberAction == MemberAction.DeleteMember) {
				View.OnClickListener remove = new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						int i = (Integer) view.getTag();
						List<LegWorkPermissionVo> tmpRemovePermission = new ArrayList<LegWorkPermissionVo>();
						tmpRemovePermission.add(adapter.getItems().get(i));
						savePermissions(tmpRemovePermission, ChangeType.TYPE_DEL);
					}
				};
				holder.deleteView.setVisibility(View.VISIBLE);
				holder.deleteView.setOnClickListener(remove);
			} else {
				holder.deleteView.setVisibility(View.GONE);
			}
			LegWorkPermissionVo vo = items.get(position);
			if (vo != null) {
				// Rows whose owner is null or marked deleted are hidden but still counted, so
				// indexes stay aligned with items.
				if (vo.contact != null && vo.contact.isDelete != IsDelete.YES) {
					convertView.setVisibility(View.VISIBLE);
					if (vo.contact != null && vo.contact.name != null) {
						holder.nameView.setText(vo.contact.name);
					}
					// Departments are joined with "、", with serverId 1 shown as the all-members
					// text, and the contacts that are not deleted are appended after them.
					// Example: groups all and Dept A plus contact C give "all-members text、Dept
					// A、C".
					String groupName = "";
					if (vo.groups != null && vo.groups.size() > 0) {
						if (vo.groups.size() == 1) {
							if (vo.groups.get(0).serverId == 1) {
								groupName = getString(R.string.all_member);
							} else {
								groupName = vo.groups.get(0).name;
							}
						} else {
							for (int j = 0; j < vo.groups.size(); j++) {
								if (j < vo.groups.size() - 1) {
									if (vo.groups.get(j).serverId == 1) {
										groupName += getString(R.string.all_member) + "、";
									} else {
										groupName += vo.groups.get(j).name + "、";
									}
								} else {
									if (vo.groups.get(j).serverId == 1) {
										groupName += getString(R.string.all_member);
									} else {
										groupName += vo.groups.get(j).name;
									}
								}
							}
						}
					}
					if (CollectionUtils.isNotEmpty(vo.contacts)) {
						for (Contact contact : vo.contacts) {
							if (contact != null && contact.isDelete != IsDelete.YES) {
								groupName += (TextUtils.isEmpty(groupName) ? "" : "、") + contact.name;
							}
						}
					}
					holder.groupView.setText(groupName);
				} else {
					convertView.setVisibility(View.GONE);
				}
			}
			// Every row shows the short divider and hides the full one.
			holder.line.setVisibility(View.GONE);
			holder.shortLine.setVisibility(View.VISIBLE);
			return convertView;
		}
	}

	/**
	 * Caches a row's subviews on its convertView so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public TextView nameView;
		public TextView groupView;
		public ImageView deleteView;
		public View shortLine;
		public View line;
	}
}
