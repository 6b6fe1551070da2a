/*
 * Manages the contact list of one privilege. loadData reads the privilege's members from
 * AclRequest and resolves them to contacts through ContactService. handleIntent adds contacts
 * picked in the roster chooser, and handleContact arms a listener that removes one member. Network
 * results arrive in callbacks and are moved onto the UI thread before they touch the adapter or
 * the refresh state. The adapter's contact list is the shared state that loading, adding and
 * removing all read and replace.
 */
package com.garsadex.pocket.notify.activity;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.net.AclItem;
import com.garsadex.pocket.acl.net.AclResponse;
import com.garsadex.pocket.acl.pojo.AclPrivilege;
import com.garsadex.pocket.acl.service.AclRequest;
import com.garsadex.pocket.app.dao.AppDaoImpl;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class PrivilegeManageActivity extends BasePrivilegeActivity {

	private AclRequest aclService = new AclRequest();
	private AppDaoImpl appService = AppDaoImpl.INSTANCE;
	public static final String TAG = PrivilegeManageActivity.class.getSimpleName();

	/**
	 * Reads app 1 from the local DAO. A null result empties the headline, which hides the view; a
	 * SQLException leaves info as the new App, so the headline text is still used.
	 */
	public void updateHeadline() {
		App info = new App();
		try {
			info = appService.getAppById(1L);
		} catch (SQLException e) {
			e.printStackTrace();

		}
		String hanlineStr = null;
		if (info != null) {
			hanlineStr = getString(R.string.privilege_manage_headline_notify);
		} else {
			hanlineStr = "";
		}
		String keyWord = getResources().getString(R.string.privilege_notify);
		Spannable spannable = new SpannableString(hanlineStr);
		// Only the first occurrence of the keyword is coloured, from its start to start plus its
		// length.
		if (hanlineStr.contains(keyWord)) {
			int start = hanlineStr.indexOf(keyWord);
			int end = start + keyWord.length();
			spannable.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.headline_yellow)), start, end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		if (TextUtils.isEmpty(hanlineStr)) {
			headlineView.setVisibility(View.GONE);
		} else {
			headlineView.setText(spannable);
		}
	}

	@Override
	public void loadData() {
		showError("");
		aclService.queryPrivileges(new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				// Callbacks arriving after the activity is closing or destroyed are dropped.
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}

				if (info.error) {
					ActivityUtils.runOnUiThread(PrivilegeManageActivity.this, new Runnable() {

						@Override
						public void run() {
							onRefresh();
							showContacts(false, null);

						}
					});
				} else {
					List<Long> serverIds = new ArrayList<Long>();
					AclResponse rs = (AclResponse) info.data;
					List<AclItem> ais = new ArrayList<AclItem>();
					if (rs != null && rs.items != null) {
						ais = rs.items;
					}
					// Only the first AclItem counts. When it has member ids but a type other than
					// 1, showContacts gets false and no contacts are loaded.
					if (ais.size() > 0 && ais.get(0).memberIds != null) {
						if (ais.get(0).type != 1) {
							ActivityUtils.runOnUiThread(PrivilegeManageActivity.this, new Runnable() {

								@Override
								public void run() {
									onRefresh();
									showContacts(false, null);

								}
							});

							return;
						}

						serverIds.addAll(ais.get(0).memberIds);
					}
					// 搜索联系人
					if (serverIds.size() > 0) {
						// Contacts for the member ids load in the background. The adapter is
						// updated on the UI thread when they arrive, and an error, a null list or
						// an exception leaves it unchanged.
						ContactService.loadContacts(new HashSet<Long>(serverIds), new Callback() {

							@SuppressWarnings("unchecked")
                            @Override
							public <T> void deliver(CallbackInfo<T> info) {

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

					// Runs without waiting for loadContacts, so showContacts receives whatever the
					// adapter holds at this moment.
					ActivityUtils.runOnUiThread(PrivilegeManageActivity.this, new Runnable() {

						@Override
						public void run() {
							onRefresh();
							updateHeadline();
							showContacts(true, adapter.getContacts());
						}
					});
				}
			}
		});
	}

	/**
	 * Returns early when either list is null. The request runs on a new thread. On success the
	 * chosen contacts come first and the adapter's current ones follow, so chosen A, B and
	 * existing C give A, B, C.
	 */
	private void addMembers(final List<Long> serverIds, final List<AclPrivilege> privileges, final List<Contact> contacts) {
		if (serverIds == null || privileges == null) {
			return;
		}
		showError("");
		new Thread(new Runnable() {

			@Override
			public void run() {
				aclService.addContacts(serverIds, new Callback() {

					@Override
					public <T> void deliver(CallbackInfo<T> info) {
						if (isFinishing() || isActivityDestroyed()) {
							return;
						}
						if (info == null) {
							return;
						}

						if (info != null && info.error) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									onRefresh();
								}
							});

							// checkError is called on the callback's thread, after onRefresh has
							// been posted to the UI thread.
							ErrorMessages em = new ErrorMessages();
							em.checkError(PrivilegeManageActivity.this, info.errorCode);

						} else {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									contacts.addAll(adapter.getContacts());
									adapter.setContacts(contacts);
									showContacts(true, contacts);
									onRefresh();
								}
							});
						}
					}
				});
			}
		}).start();

	}

	/**
	 * Handles the delete action of a contact; the add action is handled by
	 * {@code handleIntent}.<br>
	 * 
	 * @see BasePrivilegeActivity#handleContact
	 * @see #handleIntent
	 */
	@Override
	public void handleContact(final Contact contact) {
		if (contact == null) {
			return;
		}
		// Nothing is removed here; the listener is stored in deleteClickListener, and removal
		// starts when it is clicked.
		deleteClickListener = new View.OnClickListener() {

			@Override
			public void onClick(final View view) {
				showProgress(R.string.privilege_manage_removing);
				// The server call uses the contact's serverId. The adapter row to remove comes
				// from the clicked view's tag, which must hold an Integer position.
				aclService.removeContact(contact.serverId, new Callback() {

					@Override
					public <T> void deliver(final CallbackInfo<T> info) {
						if (isFinishing() || isActivityDestroyed()) {
							return;
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// A null result only ends the refresh; an error replaces the
								// progress text with the localized error.
								if (info == null) {
									onRefresh();
								} else {
									if (info.error) {
										updateLoadingMessage(getLocalizedString(info.errorCode));
									} else {
										onRefresh();
										if (view.getTag() != null) {
											int position = (Integer) view.getTag();

											adapter.removeContactAt(position);
											// When the last row is removed, showContacts is called
											// with the empty list.
											if (adapter.getContacts().size() == 0) {
												showContacts(true, adapter.getContacts());
											}
										}
									}
								}
							}
						});
					}
				});
			}
		};
	}

	/**
	 * Handles the add action for the chosen contacts; the delete action is
	 * handled by {@code handleContact}.<br>
	 * 
	 * @see BasePrivilegeActivity#handleIntent
	 * @see #handleContact
	 */
	@Override
	public void handleIntent(Intent inte) {
		// Only an intent whose has_choose_type extra is 1 adds members; a missing extra reads as
		// -1 and is logged.
		if (inte != null && inte.getIntExtra("has_choose_type", -1) == 1) {
			List<Contact> list = new ArrayList<Contact>();
			List<Contact> chooseList = MoaApplication.getInstance2().getRosterChooser().getChosenContacts();
			if (chooseList != null) {
				for (Contact contact : chooseList) {
					ModelUtil.fillSpellAndAcronym(contact);
				}

				// The chosen contacts are copied into list before the chooser is cleared, so
				// clearing cannot empty what addMembers receives.
				list.addAll(chooseList);
			}

			(MoaApplication.getInstance2().getRosterChooser()).clear();
			List<Long> ids = new ArrayList<Long>();
			List<AclPrivilege> privileges = new ArrayList<AclPrivilege>();
			// One id and one privilege of type 1 are built per chosen contact, in the same order.
			for (Contact contact : list) {
				ids.add(contact.serverId);
				AclPrivilege privilege = new AclPrivilege();
				privilege.type = 1;
				privileges.add(privilege);
			}
			addMembers(ids, privileges, list);
		} else {
			AppLogger.info("add member failure", "add member failure");
		}
	}

}
