/*
 * Shows and edits the contacts blocked from moments. loadData fills blacklist from the server.
 * Removing one contact and adding chosen contacts both send the whole intended list through
 * updateBlacklist, and the local list takes that list only when the server reports success. The
 * list is carried across recreation in the saved instance state under "key_blacks".
 */
package com.garsadex.pocket.moment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.moment.service.MomentService;
import com.garsadex.pocket.notify.activity.BasePrivilegeActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

public class MomentBlacklistActivity extends BasePrivilegeActivity {
	
	/**
	 * Local copy of the server blacklist. Only a successful load or update replaces it, and a
	 * restore appends to it.
	 */
	ArrayList<Contact> blacklist = new ArrayList<Contact>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showTips();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("key_blacks", blacklist);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		ArrayList<Contact> temp = savedInstanceState.getParcelableArrayList("key_blacks");
		if(temp != null) {
			// Appends the saved contacts to whatever the list already holds instead of replacing
			// it.
			blacklist.addAll(temp);
		}
	}
	
	@Override
	public void initViews() {
		super.initViews();
		titleBar.setCenterItemResource(R.string.moment_blacklist);
	}
	
	@Override
	protected int getEmptyTextRes() {
		return R.string.no_black_yet;
	}
	
	@Override
	public void handleContact(final Contact contact) {
		// Builds the delete action for this one contact and stores it in the inherited
		// deleteClickListener.
		deleteClickListener = new View.OnClickListener() {
			public void onClick(View v) {
				ContactTask task = new ContactTask() {
					@Override
					public <T> void deliver(final Callback.CallbackInfo<T> callbackInfo) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (isFinishing() || isActivityDestroyed()) {
									return;
								}
								// onRefresh runs before the error check, so it runs on success and
								// on failure alike.
								onRefresh();
								
								if(callbackInfo.error) {
									new ErrorMessages().showErrorToast(MomentBlacklistActivity.this, callbackInfo.errorCode);
								} else {
									blacklist.clear();
									blacklist.addAll(contacts);
									showContacts(true, blacklist);
								}
							}
						});
					}
				};
				task.contacts = new ArrayList<Contact>();
				task.contacts.addAll(blacklist);
				// List.remove(Object) drops only the first entry equal to contact; the rest of the
				// list is sent unchanged.
				task.contacts.remove(contact);
				submitBlacklist(R.string.moment_black_removing, task);
			}
		};
	}
	
	/**
	 * Carries the list being submitted, so deliver can adopt exactly that list once the server
	 * accepts it.
	 */
	abstract class ContactTask implements Callback {
		public List<Contact> contacts;
	}
	
	private void submitBlacklist(Integer msgRes, ContactTask task) {
		// A null message skips the progress indicator.
		if (msgRes != null) {
			showProgress(msgRes);
		}
		List<Long> ids = null;
        int count = task.contacts.size();
        if (count > 0)
            ids = new ArrayList<Long>(count - 1);
        else
            ids = new ArrayList<Long>();
		// Ids follow the order of task.contacts, so contacts with ids 3 and 8 send [3, 8].
		for(Contact contact : task.contacts) {
			ids.add(contact.serverId);
		}
		MomentService.updateBlacklist(ids, task);
	}
	
	@Override
	public void loadData() {
		MomentService.loadBlacklist(new Callback() {
			@Override
			public <T> void deliver(final Callback.CallbackInfo<T> callbackInfo) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (isFinishing() || isActivityDestroyed()) {
							return;
						}
						// A failed load shows the error state with no data. A successful load with
						// null data keeps the current list but still shows it.
						if (callbackInfo.error) {
							showContacts(false, null);
						} else {
							@SuppressWarnings("unchecked")
							List<Contact> results = (List<Contact>) callbackInfo.dataList;
							if(results != null) {
								blacklist.clear();
								blacklist.addAll(results);
							}
							showContacts(true, blacklist);
						}
					}
				});
			}
		});
	}

	public void showTips() {
		headlineView.setText(R.string.moment_blacklist_tips);
	}

	@Override
	public void handleIntent(Intent intent) {
		// Only a chooser result of type 1 is handled. The chosen contacts are appended to the
		// current list and sent as the new blacklist, and nothing here removes entries that appear
		// in both.
		if(intent.getIntExtra("has_choose_type", 0) == 1) {
			dataContainer.setVisibility(View.VISIBLE);
			tryLoadView.setVisibility(View.GONE);
			
			List<Contact> selectedList = new ArrayList<Contact>();
			selectedList.addAll(MoaApplication.getInstance2().getRosterChooser().getChosenContacts());
			ContactTask task = new ContactTask() {
				@Override
				public <T> void deliver(final Callback.CallbackInfo<T> callbackInfo) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (isFinishing() || isActivityDestroyed()) {
								return;
							}
							onRefresh();
							
							if(callbackInfo.error) {
								new ErrorMessages().showErrorToast(MomentBlacklistActivity.this, callbackInfo.errorCode);
							} else {
								blacklist.clear();
								blacklist.addAll(contacts);
								showContacts(true, blacklist);
							}
						}
					});
				}
			};
			task.contacts = new ArrayList<Contact>();
			task.contacts.addAll(blacklist);
			task.contacts.addAll(selectedList);
			submitBlacklist(R.string.moment_black_adding, task);
		}
	}
	
}
