/*
 * Lists the members who may manage the store and sends additions and removals to the server.
 * loadPrivilegeInfo fetches the assignment for PRVLG_MNG_STORE, keeps it in privilegeData and
 * fills the contact list. commitPrivilegeChange then rebuilds the full member and admin id lists
 * and sends them with updateAssign. Removals come through the listener built in onMemberRemoved,
 * and additions come through the chooser result read in handleIntent.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.vo.AssignInfo;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.activity.BasePrivilegeAdminActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用管理权限成员列表
 */
public class StorePrivilegeActivity extends BasePrivilegeAdminActivity {

	/**
	 * Last assignment from a successful load; its admins list decides whether a removed contact
	 * was an admin.
	 */
	private AssignInfo privilegeData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showPermissionNote();
	}

	@Override
	public void onMemberRemoved(final Contact contact) {
		// The listener is only stored here; it captures this contact, so a later click removes
		// just that one.
		deleteClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<Contact> data = new ArrayList<Contact>();
				data.add(contact);
				commitPrivilegeChange(data, false);
			}
		};
	}

	@Override
	public void loadPrivilegeInfo() {

		showLoading(R.string.load_data);
		PrivilegeChecker.loadAssignInfo(PrivilegeType.PRVLG_MNG_STORE, new Callback() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> void deliver(final CallbackInfo<T> info) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (isActivityDestroyed()) {
							AppLogger.info("StorePrivilegeActivity", "activity 被销毁");
							return;
						}
						onRefresh();
						if (info == null) {
							AppLogger.info("StorePrivilegeActivity", "info 为空");
							return;
						}
						// A failed load shows the list in its failure state with no contacts, and
						// privilegeData keeps any earlier value.
						if (info.error) {
							AppLogger.info("StorePrivilegeActivity", "load error:" + info.errorCode);
							updateContactView(false, null);
						} else {
							if (info.data != null) {
								privilegeData = (AssignInfo) info.data;
								collectAdmins(privilegeData.members);
								updateContactView(true, privilegeData.members);
							} else {
								// A successful reply with no data shows an empty list and leaves
								// privilegeData as it was, so commits stay blocked if no load has
								// yet delivered data.
								updateContactView(true, null);
							}
						}
					}
				});
			}

		});
	}

	public void showPermissionNote() {
		String note = getString(R.string.look_store_permission);
		Spannable spanText = new SpannableString(note);
		String color = getString(R.string.look_store_permission_color);
		// Colors only the first occurrence of the highlight text. For example, note "abcXYZ" with
		// highlight "XYZ" gives start 3 and end 6. If the highlight is absent, the note is shown
		// plain.
		if (note.contains(color)) {
			int indexBg = note.indexOf(color);
			int indexEnd = indexBg + color.length();
			spanText.setSpan(
					new ForegroundColorSpan(getResources().getColor(R.color.headline_yellow)),
					indexBg, indexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		headlineView.setText(spanText);
		headlineView.append("\n"+getString(R.string.look_store_permission_note));
	}

	@Override
	public void handleIntent(Intent data) {
		// Only choose type 1 commits an addition; a missing extra reads as 0 and only clears the
		// chooser.
		int type = data.getIntExtra("has_choose_type", 0);
		if (type == 1) {
			List<Contact> contacts = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
			// The selection is copied into a new list before the chooser is cleared below, and the
			// server reply later adds this list to the adapter.
			List<Contact> members = new ArrayList<Contact>();
			members.addAll(contacts);
			commitPrivilegeChange(members, true);
		}
		MoaApplication.getInstance2().getRosterChooser().clear();
	}

	public void commitPrivilegeChange(final List<Contact> contacts, final boolean add) {
		if (privilegeData == null) {
			return;
		}
		showProgressMessage(add ? getString(R.string.privilege_manage_adding)
				: getString(R.string.privilege_manage_removing));

		// The request carries the whole member set, not a change set: the current adapter contacts
		// plus or minus the changed ones.
		List<Long> others = toServerIds(adapter.getContacts());
		// privilegeData is only set by a successful load in loadPrivilegeInfo, so a change committed before
		// that load finishes is dropped above.
		List<Long> admins = toServerIds(privilegeData.admins);

		if (add) {
			others.addAll(toServerIds(contacts));
		} else {
			Contact contact = contacts.get(0);
			// 移除管理员
			if (privilegeData.admins.contains(contact)) {
				// Boxing selects List.remove(Object), so the id value is removed rather than the
				// element at that index. The current user is then added as admin in place of the
				// removed one.
				admins.remove(Long.valueOf(contact.serverId));
				admins.add(MoaApplication.getInstance2().getCurrentUserId());
			}

			// 移除一般成员
			others.remove(Long.valueOf(contact.serverId));
		}

		PrivilegeChecker.updateAssign(PrivilegeType.PRVLG_MNG_STORE, others, admins, new Callback() {

			@Override
			public <T> void deliver(final CallbackInfo<T> info) {
				if (isActivityDestroyed()) {
					return;
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						onRefresh();
						if (info.error) {
							AppLogger.info("StorePrivilegeActivity", "commitData error:" + info.errorCode);
							showCenterToast(new ErrorMessages().resolveErrorString(
									StorePrivilegeActivity.this, info.errorCode));
							return;
						}

						// The adapter changes only after the server accepts, so a failed request
						// leaves the list as it was.
						if (add) {
							adapter.addContacts(contacts);
						} else {
							Contact contact = contacts.get(0);
							adapter.removeContact(contact);
							updateContactView(true, adapter.getContacts());
						}
					}
				});
			}
		});
	}

	/**
	 * Maps contacts to boxed server ids in order and skips null entries; an empty input gives an
	 * empty list. The result is a new ArrayList, so callers may add to it and remove from it.
	 */
	private List<Long> toServerIds(List<Contact> contacts) {
		List<Long> ids = new ArrayList<Long>();
		if (CollectionUtils.isNotEmpty(contacts)) {
			for (Contact contact : contacts) {
				if (contact != null) {
					ids.add(Long.valueOf(contact.serverId));
				}
			}
		}
		return ids;
	}
}
