/*
 * Shows one contact's legwork records within a single day or a calendar month, fetched in pages
 * from LegWorkRepository. onCreate reads the intent extras, works out the time range and title,
 * and wires the adapter, pull-to-refresh and item clicks; onResume then starts each load. loadData
 * marks fetched records as read on the callback's thread, then on the UI thread either replaces
 * the list or appends unseen records, sorts it and redraws. The items list is shared by the
 * adapter, the inner adapter's getLegWork and the EventBus handler that sets a record's smsSent
 * flag.
 */
package com.garsadex.pocket.legwork.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.report.read.ReportReadMarker;
import com.garsadex.pocket.legwork.PromoSmsHelper;
import com.garsadex.pocket.legwork.permission2.LegWorkRepository;
import com.garsadex.pocket.legwork.vo.LegWorkVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 * Lists one contact's legwork records for a single day or a whole month.
 */
public class LegwrkPersonalActivity extends BaseLegWrkListActivity {

	private List<LegWorkVo> items;
	private LegwrkPersonalAdapter adapter;
	private long dayTime;
	private long contactSid;
	private String contactName;
	private boolean needRefresh;
	private long rangeStart, rangeEnd;

	/***是否是月小结*/
	private boolean showStatics = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Cleared before super.onCreate runs; the first load here is started from onResume
		// instead.
		autoLoad = false;
		super.onCreate(savedInstanceState);

		// Registration lasts until onDestroy, so SMS send results update the list while this
		// screen exists.
		EventBus.getDefault().register(this);
		titleBar.setStyle(0);

		readIntent();
		// Must follow readIntent, because the range and title depend on dayTime, showStatics and
		// contactName.
		initRangeAndTitle();

		items = new ArrayList<LegWorkVo>();
		// The adapter gets the same list instance, so changes to items show after
		// notifyDataSetChanged.
		adapter = new LegwrkPersonalAdapter(this, (List) items);
		adapter.setImageWorker(imageWorker);
		listView.setAdapter(adapter);

		noDataText.setText(R.string.null_legwrk_record);

        pullListView.setPullRefreshEnabled(true);
        pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Load-more is switched back on here because loadData turns it off when a page
                // comes back empty.
                pullListView.setPullLoadEnabled(true);
                loadData(0, 10, false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (CollectionUtils.isNotEmpty(items)) {
                    // The last record's workTime is passed as the paging cursor; a nonzero value
                    // makes loadData append instead of replace.
                    long serverId = items.get(items.size() - 1).workTime;
                    loadData(serverId, 10, false);
                }
            }
        });
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Header rows shift list positions, so they are subtracted to index into items.
				position -= listView.getHeaderViewsCount();

				if (CollectionUtils.isValidIndex(position, items)) {

					LegWorkVo legWorkVo = items.get(position);
					Contact contact = legWorkVo.creator;
					// Records without a creator open nothing, since the detail screen needs the
					// creator's id.
					if (contact != null) {
						Intent intent = new Intent(LegwrkPersonalActivity.this, LegWrkDetailActivity.class);
						intent.putExtra("serverid", legWorkVo.serverId);
						intent.putExtra("pid", contact.serverId);
						startActivity(intent);
					}

				}
			}
		});

		needRefresh = true;
	}

    public void readIntent() {
        Intent intent = getIntent();

		// Missing extras fall back to 0, null and false, which gives a single-day view.
		contactSid = intent.getLongExtra("contact_sid", 0);
        contactName = intent.getStringExtra("contact_name");
        dayTime = intent.getLongExtra("key_day_time", 0);
        showStatics = intent.getBooleanExtra("key_statics", false);
    }

	@Override
	public void onModeLoaded() {
		if (adapter != null)  adapter.notifyDataSetChanged();
	}

	/**
	 * Returns an inclusive range from midnight of dayTime's day to one millisecond before the next
	 * midnight. Milliseconds are not reset, so dayTime 10:15:30.250 gives 00:00:00.250 to
	 * 00:00:00.249 the next day.
	 */
	public long[] getDayRange() {
        Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeUtils.getTimeZone());
        cal.setTimeInMillis(dayTime);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        long rangeStart = cal.getTimeInMillis();
        cal.add(Calendar.DATE, 1);
        long rangeEnd = cal.getTimeInMillis() - 1;
        return new long[]{ rangeStart, rangeEnd };
    }

	/**
	 * Moves to day 1 at midnight, then adds one month; dayTime on 17 March gives 1 March 00:00:00
	 * to just before 1 April 00:00:00, again keeping dayTime's milliseconds.
	 */
	public long[] getMonthRange() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeZone(TimeUtils.getTimeZone());
		cal.setTimeInMillis(dayTime);
		cal.set(Calendar.DATE, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		long rangeStart = cal.getTimeInMillis();
		cal.add(Calendar.MONTH, 1);
		long rangeEnd = cal.getTimeInMillis() - 1;
		return new long[]{ rangeStart, rangeEnd };
	}

    public void initRangeAndTitle() {
        long [] range;
        String title;
        if (showStatics) {
            range = getMonthRange();
            title = TimeUtils.formatMonth(dayTime);
        } else {
            range = getDayRange();
            title = TimeUtils.formatDate(dayTime);
        }

        rangeStart = range[0];
        rangeEnd = range[1];
        // The title reads "name(date)", with the personal_legwrk string used when no contact name
        // was passed.
        titleBar.setCenterText(new StringBuilder().append(TextUtils.isEmpty(contactName) ? getString(R.string.personal_legwrk) : contactName).append("(").append(title).append(")").toString());
    }

	/**
	 * serverId 0 means a fresh load that replaces items; any other value is the cursor for the
	 * next page of count records.
	 */
	public void loadData(final long serverId, final int count, boolean showProgress) {

		if (showProgress) {
			ProgressDialogUtils.showProgress(this, 0);
		}

		LegWorkRepository.loadByContact(contactSid, rangeStart, rangeEnd, count, serverId, false, new Callback() {
			@Override
			public <T> void deliver(final CallbackInfo<T> info) {

                if (!info.error) {
                    // Marking as read happens on the callback's thread before the UI work is
                    // posted, and only when the load succeeded.
                    ReportReadMarker.markRead((List<LegWorkVo>) info.dataList);
                }

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						ProgressDialogUtils.dismissProgress();
						// Both refresh indicators are completed because this method does not know
						// which gesture started it.
						pullListView.onPullDownRefreshComplete();
						pullListView.onPullUpRefreshComplete();

						if (info.error) {
                            AppLogger.info("LegwrkPersonalActivity", "loaddata callbacl:" + info.errorCode);
                            // A failed fresh load shows a tap-to-retry prompt only when nothing is
                            // listed yet; a failed page load shows an error toast instead.
                            if (serverId == 0) {
								if (!CollectionUtils.isNotEmpty(items)) {
									nullFreshText.setText(R.string.touch_the_screen_to_retry);
									nullFreshText.setVisibility(View.VISIBLE);
									nullFreshText.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											nullFreshText.setVisibility(View.GONE);
											// Retrying shows the progress dialog, unlike
											// pull-to-refresh.
											loadData(0, 10, true);
										}
									});
								}
							} else {
                                try {
                                    ErrorMessages msg = new ErrorMessages();
                                    msg.showErrorToast(LegwrkPersonalActivity.this, info.errorCode);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
							}
						} else {
                            List<LegWorkVo> dataList = (List<LegWorkVo>) info.dataList;
							// A null data list is treated as an empty page.
							if (dataList == null) dataList = new ArrayList<LegWorkVo>();
							if (serverId == 0) {
                                items.clear();
								items.addAll(dataList);
								if (dataList.size() == 0) {
                                    noDataText.setVisibility(View.VISIBLE);
                                } else {
                                    noDataText.setVisibility(View.GONE);
                                }
							} else {
                                for (LegWorkVo w : dataList) {
                                    // Records already listed, as decided by LegWorkVo's equals,
                                    // are skipped so overlapping pages do not duplicate rows.
                                    if (!items.contains(w)) {
                                        items.add(w);
                                    }
                                }
							}

                            // An empty page turns off load-more until the next pull-down.
                            if (dataList.size() <= 0) {
                                pullListView.setPullLoadEnabled(false);
                            }

							// Order comes from LegWorkVo's natural ordering, so appended pages and
							// fresh loads end up sorted the same way.
							Collections.sort(items);
							adapter.notifyDataSetChanged();
						}
					}
				});
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloads as many records as are shown, or 10 when none are, so returning to the screen
		// keeps the rows already loaded; only the first resume shows the progress dialog.
		loadData(0, CollectionUtils.isNotEmpty(items) ? items.size() : 10, needRefresh);
		needRefresh = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventBus(PromoSmsHelper.SendResult result) {

		// Returns without doing anything if items is still null.
		if (items == null) return;

		try {
			if (result.success) {
				for (LegWorkVo vo : items) {
					// Only the first record with a matching serverId is flagged, and the list is
					// redrawn even when sending failed.
					if (vo.serverId == result.serverId) {
						vo.smsSent = true;
						break;
					}
				}
			}

			adapter.notifyDataSetChanged();
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only if this activity is still registered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public String getPageName() {
		return null;
	}

	/**
	 * Reads records from the outer items list rather than from a list of its own, returns -1 as
	 * the record length for every position, and does nothing on item button clicks.
	 */
	public class LegwrkPersonalAdapter extends BaseLegwrkListAdapter<LegWorkVo> {

		public LegwrkPersonalAdapter(Activity pContext, List<LegWorkVo> result) {
			super(pContext, result);
		}

		@Override
		public LegWorkVo getLegWork(int position) {
			return items.get(position);
		}

		@Override
		public int getRecordLength(int position) {
			return -1;
		}

		@Override
		public void onClickCallback(int position) {
		}
	}
}
