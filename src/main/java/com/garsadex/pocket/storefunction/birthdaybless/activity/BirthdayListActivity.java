/*
 * Shows a 3-column grid of contacts described by a JSON string passed in the "PERSION" extra,
 * titled from the "TITLE" extra. BirthdayListLoadTask parses the JSON into a BirthdayBlessGroup in
 * the background. It refreshes and queries those contacts by id through ContactService and copies
 * each contact's thumbnail label onto the matching item. On the main thread it then binds a
 * BirthdayBlessAdapter to the grid. Loading starts in onLoadFinished2 and runs again from the same
 * extra on retry.
 */
package com.garsadex.pocket.storefunction.birthdaybless.activity;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageButton;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.storefunction.birthdaybless.adapter.BirthdayBlessAdapter;
import com.garsadex.pocket.storefunction.birthdaybless.vo.BirthdayBlessGroup;
import com.garsadex.pocket.storefunction.birthdaybless.vo.BlessContactItem;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.procuratorate.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BirthdayListActivity extends BaseActivity {
	

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		return super.parseIntentExtras(intent);
	}

	@Override
	protected String getLoggingTag() {
		return "BirthdayListActivity";
	}


	@Override
	public int getLayoutRes() {
		return R.layout.gridview_activity;
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
	}

	@Override
	public int getBackgroundColor() {
		return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
	}

	@Override
	public void onRetryClicked() {
		super.onRetryClicked();
		// A retry parses the same intent extra again rather than fetching new data.
		String result = getIntent().getExtras().getString("PERSION");
		new BirthdayListLoadTask(this).start(result);
	}
	
	
	GridView gridView;
	
	@Override
	public void onResume2() {
		super.onResume2();
		
		gridView = (GridView) findViewById(R.id.grid_view);
		gridView.setNumColumns(3);
		String title = getIntent().getExtras().getString("TITLE");
		titleBar.setCenterText(title);
	}
	
	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		String result =  getIntent().getExtras().getString("PERSION");
		new BirthdayListLoadTask(this).start(result);
	}
	
	public class BirthdayListLoadTask extends BackgroundTask<String, Integer, Callback.CallbackInfo<BlessContactItem>> {
		/**
		 * A weak reference does not keep the activity alive, so onPostExecute checks it before
		 * touching the UI.
		 */
		WeakReference<BirthdayListActivity> activityRef;

		public BirthdayListLoadTask(BirthdayListActivity activity) {
			activityRef = new WeakReference<BirthdayListActivity>(activity);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			activityRef.get().showLoadingView();
		}

		@Override
		protected Callback.CallbackInfo<BlessContactItem> doInBackground(String... params) {
			String result = params[0];
			Callback.CallbackInfo<BlessContactItem> info = new Callback.CallbackInfo<BlessContactItem>();
			BirthdayBlessGroup obj = null;
			// Both kinds of parse failure are logged and flag an error, leaving obj null. A fresh
			// group is then used so the contacts field can still be read.
			try {
				obj = new Gson().fromJson(result, BirthdayBlessGroup.class);
			} catch (JsonParseException e) {
				AppLogger.error("exception", e);
				e.printStackTrace();
				info.error = true;
			} catch (Exception e) {
				AppLogger.error("exception", e);
				e.printStackTrace();
				info.error = true;
			}

			if (obj == null) {
				obj = new BirthdayBlessGroup();
			}
			List<BlessContactItem> list = obj.contacts;
			if (list != null) {
				// The set drops duplicate contact ids, so each contact is refreshed and queried
				// once.
				Set<Long> ids = new HashSet<Long>(list.size());
				for (BlessContactItem item : list) {
					ids.add(item.getContact().getId());
				}
				int result2 = ContactService.refreshContacts(ids);
				// A negative refresh result is logged, and thumbnails are still filled from
				// whatever is stored locally.
				if (result2 < 0) {
					AppLogger.error("exception", new IllegalStateException("refreshContacts returned " + result2));
				}

				List<Contact> contacts = ContactService.queryContacts(ids);
				if (contacts != null) {
					// For each stored contact, only the first item with the same id gets its
					// thumbnail label because of the break. With two items for one id, the second
					// keeps its own label.
					for (Contact contact : contacts) {
						for (BlessContactItem item : list) {
							if (contact.serverId == item.getContact().getId()) {
								item.setThumbLabel(contact.getThumbLabel());
								break;
							}
						}
					}
				}
			} else {
				// Without a contacts list the result is flagged as an error, and dataList is set
				// to an empty list rather than null.
				info.error = true;
				list = new ArrayList<BlessContactItem>(0);
			}
			info.dataList = list;
			return info;
		}

	

		@Override
		protected void onPostExecute(Callback.CallbackInfo<BlessContactItem> result) {
			super.onPostExecute(result);

			// If the activity has been collected or is finishing, the result is dropped.
			if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {
				return;
			}

			showRefreshView();
			// On error the progress view is shown. On success it is hidden, and one adapter (mode
			// 1) both supplies the grid and handles its item clicks.
			if (result.error) {
				activityRef.get().setProgressVisible(true);

			} else {
				setProgressVisible(false);
				
				BirthdayBlessAdapter adapter = new BirthdayBlessAdapter(result.dataList, activityRef.get(),1);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(adapter);
			}
		}
	}

}
