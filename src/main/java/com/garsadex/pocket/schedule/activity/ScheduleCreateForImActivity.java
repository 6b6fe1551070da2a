/*
 * Lets schedule creation start from a chat. The group or person id from the launch intent picks a
 * load task, whose contacts become deduplicated candidates. The first resume opens a picker over
 * them, deferred while nothing can be shown. The participants are merged into the ids the base
 * class submits, and a created schedule's id goes back to the caller.
 */
package com.garsadex.pocket.schedule.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.pocket.AppContextHolder;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.common.annotation.FormEntity;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.common.callback.ResultCallback.CallbackResult;
import com.garsadex.pocket.roster.callback.ContactListLoader;
import com.garsadex.pocket.roster.callback.ContactReturnCallback;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.schedule.pojo.ScheduleUiEntity;
import com.garsadex.pocket.utils.CollectionUtils2;
import com.garsadex.pocket.utils.ContactSortComparator;
import com.garsadex.pocket.utils.FilterUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

@FormEntity(value = ScheduleUiEntity.class)
public class ScheduleCreateForImActivity extends ScheduleCreateActivity {

	private long groupId;
	private long personId;
	@SaveInstance
	private boolean hasLoaded;
	private static final int REQUEST_PICK_CONTACT = 10501;
	private final List<Contact> candidates = new ArrayList<Contact>();
	/**
	 * Contacts whose serverIds addParticipants merges into the schedule; replaced wholesale by
	 * each picker choice.
	 */
	private final List<Contact> participants = new ArrayList<Contact>();
	private FilterUtils.Filter2<Contact> pickedFilter;
	private boolean multiSelect = true;
	/**
	 * Set when openPicker finds nothing to show, so the next addContacts reopens it.
	 */
	private boolean pickerPending;

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		super.parseIntentExtras(intent);
		// A missing extra reads as 0, which refreshData treats as absent.
		groupId = intent.getLongExtra("extra_gid", 0);
		personId = intent.getLongExtra("extra_pid", 0);
		return intent;
	}
	
	@Override
	protected void refreshData() {
		super.refreshData();
		// 11：加载群成员；12：加载单个联系人
		if (groupId > 0)
			dispatchAction(11, 0, groupId);
		else if (personId > 0)
			dispatchAction(12, 0, personId);
		else {
			// Reached when both ids are 0 or negative; with both set, the group id wins.
			logError("gid <= 0 && pid <= 0");
			showMessage(getString(R.string.param_error));
			finish();
		}
	};
	
	@Override
	public Object runTask(int purpose, int arg0, Object... args) {
		Object result = null;
		if (purpose == 11) {
			final List<Contact> contacts = new ArrayList<Contact>();
			long gid = (Long) args[0];
			ContactListLoader loader = new ContactListLoader();
			loader.loadContacts(gid, new ResultCallback<Contact>() {
				@Override
				public void onSuccess(Contact data, List<Contact> dataList) {
					if (dataList != null) {
						contacts.addAll(dataList);
						CollectionUtils2.sort(contacts, new ContactSortComparator(AppContextHolder.getContext()));
					}
				}

				@Override
				public void onError(int code) {
					logError("load group members failed: " + code);
				}
			});
			// An empty member list is returned as null, which onTaskResult handles the same way as
			// an empty list.
			if (!contacts.isEmpty()) {
				result = contacts;
			}
		} else if (purpose == 12) {
			long pid = (Long) args[0];
			ContactReturnCallback back = ContactService.getContactReturnCallback(pid);
			// The contact may be null; onTaskResult then adds nothing.
			result = back.contact;
		} else
			result = super.runTask(purpose, arg0, args);
		return result;
	};
	
	@Override
	public void onTaskResult(int purpose, int ext, Object data) {
		if (purpose == 12 || purpose == 11) {
			List<Contact> contacts = new ArrayList<Contact>();
			if (purpose == 12){
				Contact c = (Contact) data;
				if (c != null)
					contacts.add(c);
			} else if (purpose == 11){
				List<Contact> list = (List<Contact>) data;
				if (list != null)
					contacts.addAll(list);
			}
			
			// With no contacts nothing changes, so a pending picker stays pending and multi-select
			// stays on.
			if (!contacts.isEmpty()) {
				addContacts(contacts);
				setPickedFilter(null);
				// Loaded candidates are offered unfiltered for a single choice on the list screen.
				setMultiSelect(false);
			}
		} else
			super.onTaskResult(purpose, ext, data);
	};

	@Override
	public void onResume2() {
		super.onResume2();
		// Opens the picker on the first resume only; later resumes skip it.
		if (!hasLoaded) {
			hasLoaded = true;
			openPicker();
		}
	}

	protected void logError(String msg) {
		AppLogger.error(getLoggingTag(), msg);
	}

	/**
	 * 预载的候选参与人, 按serverId去重
	 */
	protected void addContacts(List<Contact> list) {
		for (Contact c : list) {
			// Duplicates by serverId are dropped, both within the list and against earlier
			// candidates: adding ids 5, 7, 5 leaves two candidates.
			if (c != null && !containsContact(candidates, c.serverId)) {
				candidates.add(c);
			}
		}
		// The picker asked for before the contacts arrived is opened once they are in.
		if (pickerPending) {
			pickerPending = false;
			// Posting defers openPicker until the current main-thread message returns, so when
			// called from onTaskResult on that thread, its setPickedFilter(null) and
			// setMultiSelect(false) apply first.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					openPicker();
				}
			});
		}
	}

	/**
	 * Candidates the picker shows; null shows them all.
	 */
	protected void setPickedFilter(FilterUtils.Filter2<Contact> filter) {
		pickedFilter = filter;
	}

	protected void setMultiSelect(boolean multi) {
		multiSelect = multi;
	}

	/**
	 * Multi-select takes every shown candidate as participant; single select lets the user pick one
	 * from the list screen, the choice arriving in onActivityResult.
	 */
	protected void openPicker() {
		ArrayList<Contact> shown = new ArrayList<Contact>();
		for (Contact c : candidates) {
			if (pickedFilter == null || pickedFilter.matches(c)) {
				shown.add(c);
			}
		}
		// No shown candidates, either none loaded yet or all filtered out, defers the picker to
		// the next addContacts.
		if (shown.isEmpty()) {
			pickerPending = true;
			return;
		}
		if (multiSelect) {
			participants.clear();
			participants.addAll(shown);
		} else {
			IntentManager.MiscIntents.startListContacts(this, shown,
					getString(R.string.schedule_pick_participant), REQUEST_PICK_CONTACT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK_CONTACT) {
			// A cancelled pick or missing data keeps the previous participants.
			if (resultCode == RESULT_OK && data != null) {
				Contact picked = data.getParcelableExtra("extra_contact_selected");
				if (picked != null) {
					participants.clear();
					participants.add(picked);
				}
			}
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void addParticipants(List<Long> participantIds) {
		for (Contact c : participants) {
			// Ids already in the list are not added again: ids [5] with participants 5 and 9
			// become [5, 9].
			if (!participantIds.contains(c.serverId)) {
				participantIds.add(c.serverId);
			}
		}
	}

	private static boolean containsContact(List<Contact> list, long serverId) {
		for (Contact c : list) {
			if (c.serverId == serverId) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void openScheduleDetail(long schedule_sid) {
		// Instead of showing the new schedule, its sid goes back to the launching screen as the
		// result.
		Intent intent = new Intent();
		intent.putExtra("extra_schedule_sid", schedule_sid);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected String getLoggingTag() {
		return "ScheduleCreateForImActivity";
	}
}
