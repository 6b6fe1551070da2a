/*
 * Manages the member list for ACL privilege type 27 on top of BasePrivilegeActivity, which
 * supplies the adapter, headline view, showContacts and deleteClickListener. loadData asks
 * AclRequest for the members. deliver turns the reply into server ids, fetches their Contact
 * records through ContactService and fills the adapter. Contacts picked in the shared roster
 * chooser are added through handleIntent and addMembers, and handleContact arms a listener that
 * removes one member. Each add or remove reply passes checkResponse on the UI thread before the
 * adapter changes.
 */
package com.garsadex.pocket.store.activity.setting;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.AclPrivilege;
import com.garsadex.pocket.acl.net.AclItem;
import com.garsadex.pocket.acl.net.AclResponse;
import com.garsadex.pocket.acl.service.AclRequest;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.activity.BasePrivilegeActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class SmsGSendPrivilegeActivity extends BasePrivilegeActivity implements Callback {
	public static final String TAG = SmsGSendPrivilegeActivity.class.getSimpleName();

	@Override
	public void loadData() {
		showError("");
		AclRequest request = new AclRequest();
		request.queryMembers(27, this);
	}

	/**
	 * If the highlight string is not found, the method returns without setting any headline text.
	 * Otherwise, for a match starting at index 4 of length 3, the colour span covers characters 4
	 * to 6 (end index 7, exclusive).
	 */
	public void highlightHeadline() {
		String headline = getString(R.string.privilege_manage_headline_sms_group_send, "");
		String hlk = getString(R.string.privilege_bulk_sms);
		SpannableString spStr = new SpannableString(headline);
		int start = 0;
		int end = 0;
		if (headline.contains(hlk)) {
			start = headline.indexOf(hlk);
			end = start + hlk.length();
		} else {
			return;
		}
		spStr.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.headline_yellow)),
				start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		headlineView.setText(spStr);
	}

	@Override
	public <T> void deliver(CallbackInfo<T> info) {
		// Replies arriving after the activity is finishing or destroyed are dropped; all UI work
		// below is posted with runOnUiThread.
		if (isFinishing() || isActivityDestroyed())
			return;
		if (info.error) {
			ActivityUtils.runOnUiThread(this, new Runnable() {
				@Override
				public void run() {
					onRefresh();
					showContacts(false, null);
				}
			});
		} else {
			final List<Long> memberIds = new ArrayList<Long>();
			AclResponse response = (AclResponse) info.data;
			List<AclItem> list = new ArrayList<AclItem>();
			if (response != null) {
				if (response.items != null)
					list = response.items;

			}
			// Only the first item of the reply is examined; an item of another privilege type is
			// handled like an error reply, with onRefresh and showContacts(false, null).
			if (list.size() > 0 && list.get(0).memberIds != null) {
				if (list.get(0).privilegeType != 27) {
					ActivityUtils.runOnUiThread(this, new Runnable() {
						@Override
						public void run() {
							onRefresh();
							showContacts(false, null);
						}
					});
					return;
				}
				memberIds.addAll(list.get(0).memberIds);
			}

			if (memberIds.size() > 0) {
				// A HashSet drops duplicate ids before the contacts are loaded.
				HashSet<Long> ids = new HashSet<Long>(memberIds);

				ContactService.loadContacts(ids, new Callback() {
					@Override
					public <T> void deliver(final CallbackInfo<T> info) {
						try {
							if (info != null && !info.error && info.dataList != null) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										List<Contact> contacts = (List<Contact>) info.dataList;
										adapter.setContacts(contacts);
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

				});
			}

			// This runs without waiting for loadContacts, so it shows what the adapter holds now;
			// the loaded contacts reach the adapter later through setContacts.
			ActivityUtils.runOnUiThread(this, new Runnable() {
				@Override
				public void run() {
					onRefresh();
					highlightHeadline();
					showContacts(true, adapter.getContacts());
				}
			});

		}
	}

	/**
	 * Must be called on the UI thread because it calls onRefresh and may show a toast; returns
	 * true only for a non-null, error-free reply while the activity is alive.
	 */
	public boolean checkResponse(CallbackInfo info) {
		if (isFinishing() || isActivityDestroyed())
			return false;

		onRefresh();
		if (info == null) {
			return false;
		}
		if (info.error) {
			new ErrorMessages().showErrorToast(this, info.errorCode);
			return false;
		}
		return true;
	}

	private void addMembers(List<Long> memberIds, final List<Contact> contacts) {
		if (memberIds != null) {
			showError("");
			AclRequest request = new AclRequest();

			request.addMembers(memberIds, 27, new Callback() {
				@Override
				public <T> void deliver(final CallbackInfo<T> info) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (checkResponse(info)) {
								// New contacts are put first and the existing ones appended, so
								// adding [C] to [A, B] gives [C, A, B].
								contacts.addAll(adapter.getContacts());
								adapter.setContacts(contacts);
								showContacts(true, contacts);
							}
						}
					});
				}
			});
		}
	}

	@Override
	public void handleContact(final Contact contact) {
		if (contact == null)
			return;

		// Nothing is removed here. Each call replaces deleteClickListener with one that, when
		// clicked, removes this contact's serverId on the server. The clicked view's tag must hold
		// the Integer adapter position to drop locally.
		deleteClickListener = new OnClickListener() {

			@Override
			public void onClick(final View view) {
				Callback callback = new Callback() {
					@Override
					public <T> void deliver(final CallbackInfo<T> info) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (checkResponse(info)) {
									if (view.getTag() != null) {
										int position = (Integer) (view.getTag());
										adapter.removeContactAt(position);
										if (adapter.getContacts().size() == 0) {
											showContacts(true, adapter.getContacts());
										}
									}
								}
							}
						});
					}
				};
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showProgress(R.string.privilege_manage_removing);
					}
				});
				// 创建acl请求对象
				AclRequest request = new AclRequest();
				request.removeMember(contact.serverId, callback, new int[]{27});
			}
		};
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void handleIntent(Intent intent) {

		// Only intents with has_choose_type equal to 1 are treated as a member selection.
		if (intent == null || intent.getIntExtra("has_choose_type", -1) != 1) {
			AppLogger.error("add member failure", "add member failure");
			return;
		}
		List<Contact> contacts = new ArrayList<Contact>();
		List<Contact> list = MoaApplication.getInstance2().getRosterChooser().getSelectedContacts();
		if (list != null) {
			for (Contact contact : list) {
				ModelUtil.fillSpellAndAcronym(contact);
			}
			// The selection is copied into contacts before the shared chooser is cleared, so this
			// method keeps its own list afterwards.
			contacts.addAll(list);
		}

		MoaApplication.getInstance2().getRosterChooser().clear();

		List<Long> ids = new ArrayList<Long>();
		for (Contact contact : contacts) {
			ids.add(contact.serverId);
		}

		List<AclPrivilege> privs = new ArrayList<AclPrivilege>();
		AclPrivilege aclPrivilege = new AclPrivilege();
		aclPrivilege.privilegeType = 27;
		privs.add(aclPrivilege);
		addMembers(ids, contacts);
		// RESULT_OK is set right away, before the server answers addMembers.
		setResult(RESULT_OK);
	}

	@Override
	protected void refreshActionButton() {
		super.refreshActionButton();
		setResult(RESULT_OK);
	}

}
