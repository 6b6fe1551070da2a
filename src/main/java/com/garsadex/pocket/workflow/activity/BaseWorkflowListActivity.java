/*
 * Ties a subclass-supplied broadcast receiver to the activity's start and stop, attaches submitter
 * contacts to workflow entities, toggles an empty-list view, and builds date-range filter items.
 * onStart asks the hooks obtainActions and createReceiver for the actions and the receiver, and
 * onStop unregisters that same receiver. Submitter contacts are filled either one entity at a
 * time, from the local contact store with a fetch fallback, or in one batch lookup over the
 * distinct submitter ids. The date items cover all time, the current year and its twelve months,
 * then the previous year and its twelve months.
 */
package com.garsadex.pocket.workflow.activity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.google.gson.Gson;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.salesopp.SalesOppOptions;
import com.garsadex.pocket.workflow.base.BaseWorkflowActivity;
import com.garsadex.pocket.workflow.parsejson.WorkflowJsonParser;
import com.garsadex.pocket.workflow.pojo.WorkflowEntity;
import com.garsadex.procuratorate.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Base activity for workflow list
 */
public class BaseWorkflowListActivity extends BaseWorkflowActivity {

	/**
	 * Kept so that onStop unregisters the exact instance that onStart registered.
	 */
	protected BroadcastReceiver receiver;
	protected List<String> actions;

	protected Gson gson2 = new Gson();
	protected Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Re-read on every start; the default hook returns null, so nothing is registered unless a
		// subclass overrides both hooks.
		actions = obtainActions();
		if (actions != null && actions.size() > 0) {
			registerActionReceiver(actions);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (actions != null && actions.size() > 0) {
			unregisterActionReceiver(actions);
		}
	}

	/**
	 * Fill in contacts for submit user.
	 */
	protected void fillSubmitContacts(List<WorkflowEntity> list) {
		if (list != null) {
			for (final WorkflowEntity entity : list) {
				if (entity != null) {
					try {
						// submitUser is a string; a non-numeric value throws
						// NumberFormatException, which is caught below, so that entity keeps no
						// contact and the loop goes on.
						long currentId = Long.valueOf(entity.submitUser);
						Contact contact = ContactService.getContact(currentId);
						if (contact != null) {
							entity.submitContact = contact;
						} else {
							// Only reached when the local store has no contact; the entity is
							// filled only from the callback, and only when the delivered data is a
							// non-null Contact.
							ContactService.fetchContact(currentId, new Callback() {
								@SuppressWarnings("unchecked")
								@Override
								public <T> void deliver(Callback.CallbackInfo<T> result) {
									if (result != null) {

										Contact submitter = (Contact) result.data;
										if (submitter != null) {
											entity.submitContact = submitter;
										}
									}
								}
							});
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	/**
	 * 获得发起人详细信息.
	 */
	protected void fillSubmitContactsInBatch(List<WorkflowEntity> list) {
		if (list != null && list.size() > 0) {
			// 发起人信息
			Set<Long> submitUserIds = new HashSet<Long>();
			for (WorkflowEntity entity : list) {
				try {
					long submitUserId = Long.valueOf(entity.submitUser);
					submitUserIds.add(submitUserId);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}

			List<Contact> contactList = WorkflowJsonParser.findContacts(submitUserIds);
			if (contactList != null && contactList.size() > 0) {
				// Every entity is compared with every returned contact; if the lookup yields null
				// or an empty list, no entity is changed.
				for (WorkflowEntity entity : list) {
					for (Contact contact : contactList) {
						try {
							if (Long.valueOf(entity.submitUser).longValue() == contact.serverId) {
								entity.submitContact = contact;
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
				}
			}

		}
	}

	protected void registerActionReceiver(List<String> actions) {
		// The filter matches any of the given actions; registration is skipped entirely when
		// createReceiver returns null.
		IntentFilter filter = new IntentFilter();
		if (actions != null) {
			for (String action : actions) {
				filter.addAction(action);
			}
		}
		receiver = createReceiver();
		if (receiver != null) {
			registerReceiver(receiver, filter);
		}
	}

	/**
	 * Unregisters whatever receiver the last registerActionReceiver call created.
	 */
	protected void unregisterActionReceiver(List<String> actions) {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Returns all actions for receiving broadcast.
	 */
	public List<String> obtainActions() {
		return null;
	}

	/**
	 * Subclass hook; returning null means no receiver is registered.
	 */
	public BroadcastReceiver createReceiver() {
		return null;
	}

	@Override
	public void showNullView() {
		// Looked up on each call, so layouts without this view are tolerated.
		View nullView = findViewById(R.id.tv_null_refresh);
		if (nullView != null) {
			nullView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void hideNullView() {
		View nullView = findViewById(R.id.tv_null_refresh);
		if (nullView != null) {
			nullView.setVisibility(View.GONE);
		}
	}

	/**
	 * 获得时间过滤项
	 */
	public ArrayList<DateRangeItem> getDateRangeItems() {
		String year = getResources().getString(R.string.year);
		String month = getResources().getString(R.string.month);
		getResources().getString(R.string.quater);
		ArrayList<DateRangeItem> items = new ArrayList<DateRangeItem>();
		// The label format appends the localized year word to the four-digit year; sdf2 fixes its
		// locale, so begin and end dates are plain yyyyMMdd digits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy" + year);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyyMMdd", Locale.UK);
		Date date = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		int now = calendar.get(Calendar.YEAR);

		// Keeps the defaults of empty begin and end dates and -1 year and month.
		DateRangeItem item = new DateRangeItem();
		item.label = getResources().getString(R.string.all_time);
		items.add(item);

		// 本年
		item = new DateRangeItem();
		item.label = sdf.format(date) + " " + getResources().getString(R.string.year_all);
		item.year = now;
		// The year item spans January 1 to December 31, for example 20240101 to 20241231.
		calendar.set(now, Calendar.JANUARY, 1, 0, 0, 0);
		item.beginDate = sdf2.format(calendar.getTime());
		calendar.set(now, Calendar.DECEMBER, 31, 0, 0, 0);
		item.endDate = sdf2.format(calendar.getTime());
		items.add(item);

		// 本年每月
		for (int i = 0; i < 12; i++) {
			item = new DateRangeItem();
			item.label = sdf.format(date) + " " + SalesOppOptions.getNumberText(i + 1) + month;
			item.year = now;
			// month uses Calendar's zero-based numbering, so 0 is January.
			item.month = i;
			calendar.set(now, i, 1, 0, 0, 0);
			item.beginDate = sdf2.format(calendar.getTime());
			// getActualMaximum reads the month just set to day 1, so it gives that month's length;
			// for i = 1 in 2024 it is 29, giving 20240229.
			calendar.set(now, i, calendar.getActualMaximum(Calendar.DATE), 0, 0, 0);
			item.endDate = sdf2.format(calendar.getTime());
			items.add(item);
		}

		// Moves the label date back a year so the labels show last year, and now is lowered to
		// match.
		date.setYear(date.getYear() - 1);
		// 去年
		now--;

		// 去年
		item = new DateRangeItem();
		item.label = sdf.format(date) + " " + getResources().getString(R.string.year_all);
		item.year = now;
		calendar.set(now, Calendar.JANUARY, 1, 0, 0, 0);
		item.beginDate = sdf2.format(calendar.getTime());
		calendar.set(now, Calendar.DECEMBER, 31, 0, 0, 0);
		item.endDate = sdf2.format(calendar.getTime());
		items.add(item);

		// 去年每月
		for (int i = 0; i < 12; i++) {
			item = new DateRangeItem();
			item.label = sdf.format(date) + " " + SalesOppOptions.getNumberText(i + 1) + month;
			item.year = now;
			item.month = i;
			calendar.set(now, i, 1, 0, 0, 0);
			item.beginDate = sdf2.format(calendar.getTime());
			calendar.set(now, i, calendar.getActualMaximum(Calendar.DATE), 0, 0, 0);
			item.endDate = sdf2.format(calendar.getTime());
			items.add(item);
		}
		return items;
	}

	/**
	 * List item for the date filter; toString returns the label, so list widgets display it.
	 */
	public class DateRangeItem {
		public String label;
		public String beginDate = "";
		public String endDate = "";
		public int year = -1;
		public int month = -1;

		/**
		 * 获得列表显示文字
		 */
		@Override
		public String toString() {
			return label;
		}
	}
}
