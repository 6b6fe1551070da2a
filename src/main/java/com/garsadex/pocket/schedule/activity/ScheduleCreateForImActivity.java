package com.garsadex.pocket.schedule.activity;

import android.content.Intent;

import com.garsadex.pocket.AppContextHolder;
import com.garsadex.pocket.common.annotation.FormEntity;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.callback.ResultCallback.CallbackResult;
import com.garsadex.pocket.roster.callback.ContactListLoader;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.schedule.pojo.ScheduleUiEntity;
import com.garsadex.pocket.utils.CollectionUtils2;
import com.garsadex.pocket.utils.ContactSortComparator;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

@FormEntity(value = ScheduleUiEntity.class)
public class ScheduleCreateForImActivity extends ScheduleCreateActivity {

	private long groupId;
	private long personId;
	@SaveInstance
	private boolean hasLoaded;

	@Override
	protected Intent readIntentExtras(Intent intent) {
		super.readIntentExtras(intent);
		// A missing extra reads as 0, which loadData treats as absent; a group id takes precedence
		// over a person id.
		groupId = intent.getLongExtra("extra_gid", 0);
		personId = intent.getLongExtra("extra_pid", 0);
		return intent;
	}
	
	@Override
	protected void loadData() {
		super.loadData();
		// 11：加载群成员；12：加载单个联系人
		if (groupId > 0)
			requestData(11, 0, groupId);
		else if (personId > 0)
			requestData(12, 0, personId);
		else {
			// With neither id positive there is nothing to preload, so the screen closes instead
			// of opening an empty picker.
			logError("gid <= 0 && pid <= 0");
			showMessage(R.string.param_error);
			finish();
		}
	};
	
	@Override
	protected Object fetchData(int purpose, int arg0, Object... args) {
		Object result = null;
		if (purpose == 11) {
			// The list is filled inside the callback but read right after loadContacts returns, so
			// only contacts delivered by then are used.
			final List<Contact> contacts = new ArrayList<Contact>();
			long gid = (Long) args[0];
			ContactListLoader loader = new ContactListLoader();
			loader.loadContacts(gid, new ResultCallback() {
				@Override
				public <T> void onResult(CallbackResult<T> callbackResult) {
					if (!callbackResult.failed && callbackResult.data != null) {
						contacts.addAll((List<Contact>) callbackResult.data);
						CollectionUtils2.sort(contacts, new ContactSortComparator(AppContextHolder.getContext()));
					}
				}
			});
			// An empty group yields null rather than an empty list, so onDataLoaded adds nothing.
			if (!contacts.isEmpty()) {
				result = contacts;
			}
		} else if (purpose == 12) {
			long pid = (Long) args[0];
			CallbackResult<Contact> back = ContactService.getContactReturnCallback(pid);
			// This may be null when the contact is not found; onDataLoaded skips null.
			result = back.data;
		} else
			result = super.fetchData(purpose, arg0, args);
		return result;
	};
	
	@Override
	protected void onDataLoaded(int purpose, int ext, Object data) {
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
			
			// Picker settings change only when at least one contact was preloaded.
			if (!contacts.isEmpty()) {
				addContacts(contacts);
				setPickedFilter(null);
				setMultiSelect(false);
			}
		} else
			super.onDataLoaded(purpose, ext, data);
	};

	@Override
	protected void onFirstResume() {
		super.onFirstResume();
		// hasLoaded is saved with the instance state, so a recreated activity does not open the
		// picker a second time.
		if (!hasLoaded) {
			hasLoaded = true;
			openPicker();
		}
	}

	@Override
	protected void returnResult(long schedule_sid) {
		Intent intent = new Intent();
		intent.putExtra("extra_schedule_sid", schedule_sid);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	protected String getLogTag() {
		return "ScheduleCreateForImActivity";
	}
}
