/*
 * Map screen that shows customers inside the visible map bounds, filtered by a label set and, when
 * allowed, by an owning contact. Each change of bounds (loadBounds), labels or contact updates the
 * fields and calls restartLocating. restartLocating builds a CustomerMapQuery from the current
 * state and sends it to CustomerService with resultCallback. The callback drops failed results,
 * results that arrive once the activity is finishing or destroyed, and results whose query no
 * longer matches the current state; it then draws the markers on the UI thread. A marker popup can
 * open that customer's details, or navigation from the current center to the marker.
 */
package com.garsadex.pocket.customer.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.IntentManager;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResult;
import com.garsadex.pocket.customer.CustomerLabelFilterLoader;
import com.garsadex.pocket.customer.CustomerMemberFilterLoader;
import com.garsadex.pocket.customer.net.CustomerMapQuery;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.map.CrmMapActivity;
import com.garsadex.pocket.map.CrmMarkerVo;
import com.garsadex.pocket.map.MapUtils;
import com.garsadex.pocket.protobuf.PB_MapPostion;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.ToastUtils;
import com.garsadex.procuratorate.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomerMapModelActivity extends CrmMapActivity implements View.OnClickListener,
		CustomerLabelFilterLoader.LabelSelectedListener, CustomerMemberFilterLoader.ContactSelectedListener {
	private boolean hasPermission;
	private int fromType;
	private FilterBar filterBar;
	protected CustomerLabelFilterLoader filterController;
	private CustomerMemberFilterLoader contactFilter;
	/**
	 * -1 means no contact restriction (all members); otherwise this holds the server id of the
	 * contact whose customers are queried.
	 */
	private long contactId = -1L;
	/**
	 * onLabelSelected copies records into this instance instead of replacing it.
	 */
	private CustomerLabelDoc labelDoc = new CustomerLabelDoc();
	private ExecutorService executor;
	private PB_MapPostion startPosition;
	private PB_MapPostion endPosition;
	private CrmMarkerVo selectedMarker;
	Callback resultCallback = new Callback() {

		@Override
		public <T> void deliver(final Callback.CallbackInfo<T> info) {
			if (isFinishing() || isActivityDestroyed()) {
				return;
			}
			// Failed results are dropped without any message; only OnReturnResult infos carry the
			// query needed for the staleness check.
			if (!info.error) {
				if (info instanceof OnReturnResult) {
					CustomerMapQuery query = (CustomerMapQuery) ((OnReturnResult) info).extra;
					// ignore results of a query that no longer matches the current filter
					if (isQueryChanged(query)) {
						return;
					}
				}
				// showMarkers is posted to the UI thread, so it runs there whichever thread calls
				// deliver.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMarkers(info.dataList);
					}
				});
			}
		}
	};

	@Override
	protected void initViews() {
		findViewById(R.id.location).setOnClickListener(this);
		TitleBar.create(this, this, this, this, R.string.customer_map_model, this, ImageButton.class,
				R.drawable.new_back_btn, TitleBar.LEFT_MARKER);
		// Reads the extras first, because openLocationSettings branches on fromType and
		// hasPermission.
		promptGpsIfNeeded();
		openLocationSettings();

	}

	private void promptGpsIfNeeded() {
		fromType = getIntent().getIntExtra("from_type", 0);
		hasPermission = getIntent().getBooleanExtra("has_permission", false);
		// With the default fromType 0, queries start limited to the current user.
		if (fromType == 0) {
			contactId = ApplicationUtils.getServerId();
		}
	}

	private void openLocationSettings() {
		filterBar = (FilterBar) findViewById(R.id.filter_bar);
		filterBar.setBackgroundColor(0xfffafafa);
		filterBar.setLeftBtnShow(true);
		filterBar.clearFaces();

		filterBar.setCheckController(new FilterBar.CheckController());

		// label filter
		filterController = new CustomerLabelFilterLoader();
		filterController.setActivity(this);
		filterController.setFilterBar(filterBar);
		filterController.setLabelSelectedListener(this);
		// The label filter occupies section index 1 of the filter bar.
		filterBar.addMultiFace(filterController, filterController, 1);
		int index = 1;
		filterBar.setEllipsize(TextUtils.TruncateAt.END, index);
		filterBar.setSectionTitle(R.string.filter, index);
		filterBar.setOnMultipleItemsSelectListener(filterController);

		// The contact filter and its executor are only created here; otherwise both stay null,
		// which onNewIntent and onDestroy check before use.
		if (fromType == 1 || hasPermission) {
			// contact filter
			contactFilter = new CustomerMemberFilterLoader();
			contactFilter.setListener(this);
			executor = Executors.newSingleThreadExecutor();
			contactFilter.setActivity(this);
			// Index 3 is also hardcoded in onContactSelected, and the two must stay equal for the
			// section title to update.
			int contactIndex = 3;
			contactFilter.setFilterIndex(contactIndex);
			contactFilter.setExecutor(executor);
			filterBar.addSingleFace(contactFilter, contactIndex);
			filterBar.setEllipsize(TextUtils.TruncateAt.END, contactIndex);
			Contact curUser = ApplicationUtils.getCurrentContact();
			// fromType 1 starts on all members with no contact restriction; any other case starts
			// on the current user, offers that user as an option, and uses their server id.
			if (fromType == 1) {
				// 全公司
				filterBar.setSectionTitle(R.string.all_member, contactIndex);
				contactId = -1L;
			} else {
				filterBar.setSectionTitle(curUser.getName(), contactIndex);
				contactFilter.enableCurrentUserOption();
				contactId = ApplicationUtils.getServerId();
			}
			contactFilter.bindFilterBar(filterBar);
			filterBar.setOnSingleItemSelectListener(contactFilter);
		}
	}

	@Override
	protected int getMapViewId() {
		return R.id.bmapsView;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_custm_map_model;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			onBackPressed();
			break;
		case R.id.location:
			moveToLocation();
			break;
		// The popup's name text and navigation button reach here because createInfoView sets this
		// activity as their click listener.
		case R.id.name:
			refreshCameraPosition();
			break;
		case R.id.navigation:
			animateToCenter();
			break;
		}
	}

	@Override
	protected void loadBounds(PB_MapPostion topLeft, PB_MapPostion bottomRight) {
		// Bounds are stored before querying; until the first call, restartLocating does nothing,
		// so filter changes made earlier send no request.
		startPosition = topLeft;
		endPosition = bottomRight;
		restartLocating();
	}

	@Override
	public void onLabelSelected(CustomerLabelDoc labelDoc, boolean changed) {
		AppLogger.info("CrmMapActivity", "onLabelSelect" + labelDoc.toString());
		if (changed) {
			this.labelDoc.labelRecords.clear();
			this.labelDoc.labelRecords.addAll(labelDoc.labelRecords);
			restartLocating();
		}
	}

	private void restartLocating() {
		if (startPosition == null || endPosition == null) {
			AppLogger.info("CrmMapActivity", "还未获取的位置，无法请求");
			return;
		}
		CustomerMapQuery query = new CustomerMapQuery(startPosition, endPosition, contactId,
				labelDoc);
		CustomerService.getCustomerByMap(query, resultCallback);
	}

	public boolean isQueryChanged(CustomerMapQuery q) {
		// Any difference in either corner, in the contact id or in the label records counts as a
		// change. For example, a query sent with pid 5 is answered after the user picks all
		// members (contactId -1); 5 != -1, so the stale result is dropped.
		boolean changed = MapUtils.isPositionChanged(q.topLeft, startPosition)
				|| MapUtils.isPositionChanged(q.bottomRight, endPosition) || q.pid != contactId
				|| !CustomerLabelFilterLoader.labelRecordsEqual(q.labelDoc.labelRecords, labelDoc.labelRecords);
		return changed;
	}

	@Override
	public void onContactSelected(boolean changed, Contact contact) {
		AppLogger.info("CrmMapActivity", "onContactSelect changed =" + changed+" contact="+contact);
		if (changed) {
			// A null contact means all members, so the restriction is cleared and the title reset.
			if (contact == null) {
				contactId = -1L;
				filterBar.setSectionTitle(R.string.all_member, 3);
			} else {
				contactId = contact.serverId;
				filterBar.setSectionTitle(contact.name, 3);
			}
			restartLocating();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The intent is forwarded only when the contact filter exists.
		if (contactFilter != null) {
			contactFilter.handleIntent(intent);
		}
	}

	@Override
	protected String getPreferenceKey() {
		return "custm_map_model_skip_setting";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The executor exists only when the contact filter was created.
		if (executor != null) {
			executor.shutdown();
		}
	}

	@Override
	protected void onMarkerInfoClick(Marker marker) {

	}

	private int popupWidth = 0;

	@Override
	protected View createInfoView(CrmMarkerVo marker) {
		// Only the marker whose popup was built last is kept, so the popup's name and navigation
		// clicks act on it.
		this.selectedMarker = marker;
		LayoutInflater inflater = getLayoutInflater();
		View v = inflater.inflate(R.layout.layout_cstm_map_popup, null);
		v.findViewById(R.id.navigation).setOnClickListener(this);
		TextView tv = (TextView) v.findViewById(R.id.name);
		tv.setText(marker.title);
		// Computed once and reused: 60% of the screen width, e.g. 1080 px gives 648 px.
		if (this.popupWidth == 0) {
			this.popupWidth = (int) (ActivityUtils.getScreenSize(this).x * 0.6);
		}
		tv.setMaxWidth(popupWidth);
		tv.setOnClickListener(this);
		return v;
	}

	private void animateToCenter() {
		// Navigation needs both a chosen marker and a known center; without either, only an error
		// toast is shown.
		if (selectedMarker == null || center == null) {
			ToastUtils.show(this, R.string.error_location);
		} else {
			MapUtils.openNavigation(this, center, selectedMarker.position);
		}
	}
	
	private void refreshCameraPosition() {
		// With no marker chosen, the click is ignored.
		if (selectedMarker!=null) {
			IntentManager.CustomerIntents.startCustomerInfo(this, selectedMarker.customerId, false);
		}
	}
}
