/*
 * Shows the reminder time for the one-tap reminder item and lets the user pick a new one from a
 * single-select list. The choices come from the reminder store controller as two parallel lists,
 * values and labels, and the item's value holds the label text. While no label is set, the saved
 * interval is fetched, matched against the values and its label written to the item. A choice
 * returned with request code 257 is written the same way. Both paths write through saveInterval,
 * which finds the item and refreshes the list.
 */
package com.garsadex.pocket.store.activity.controller.productused.enterprise;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.callback.DataListCallback;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.store.activity.ProductInUseListActivity;
import com.garsadex.pocket.store.activity.ProductInUseListActivity.ViewHolder;
import com.garsadex.pocket.store.activity.controller.NotifyRemindStoreController;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.ProductUsedSubController;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.filter.Filter;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一键提醒
 *
 */
public class NotifyRemindController extends ProductUsedSubController {

	// 是否已加载保存的提醒时间
	private boolean timeLoaded = false;

	//所有可选的定时时间
	private ArrayList<Long> remindIds = new ArrayList<Long>();
	/**
	 * Entries at the same index in remindIds and remindLabels describe the same interval;
	 * loadSavedInterval relies on this pairing to turn a value into its label.
	 */
	private ArrayList<Serializable> remindLabels = new ArrayList<Serializable>();

	public NotifyRemindController(ProductInUseListActivity activity, ProductUsedView contentView) {
		super(activity, contentView);
		// Replaces the empty initial lists, so both are filled before any bind.
		remindIds = NotifyRemindStoreController.buildIntervalValues();
		remindLabels = NotifyRemindStoreController.buildIntervalLabels(activity);
	}

	@Override
	public void bindItem(final ProductInUseListActivity.ViewHolder h, final ServerItemInfo info) {
		super.bindItem(h, info);
		if (contentView.isEnabled()) {
			h.setSecondClickable(true);
			h.setSecondVisibility(View.VISIBLE);
			h.setSecondName(R.string.notify_remind_store_time_set_label);
			h.setSecondClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the label currently shown, so the picker can start with it selected.
					String selected = h.getSecondValue();
					AppRouter.SelectIntents.startSingleSelect(activity, activity.getString
							(R.string.notify_remind_store_setting_title), remindLabels, 1, selected, new NotifyRemindStoreController
							.IntervalSelectCallback(),
							null, AppRouter.SelectIntents.ButtonType.IMAGE_BUTTON, R.drawable.new_back_btn, false, null, 0, null,
							25, TextUtils.TruncateAt.END, false, false, 257);
				}
			});
			// A null or non-String value shows the formatted default interval. timeLoaded becomes
			// true only when a load succeeds, so each bind before that starts another load.
			if (info.value != null && info.value instanceof String) {
				h.setSecondValue((String) info.value);
			} else {
				h.setSecondValue(TimeUtils.formatInterval(NotifyRemindStoreController.defaultInterval));
				if (!timeLoaded) {
					loadSavedInterval();
				}
			}
		} else {
			h.setSecondClickable(false);
			h.setSecondVisibility(View.GONE);
		}
	}

	/**
	 * 加载已保存的提醒时间
	 */
	public void loadSavedInterval() {

		FavoriteManager.loadRemindInterval(new DataListCallback<Long>() {
			@Override
			public void onSuccess(Long time, List<Long> favoriteIds) {
				timeLoaded = true;
				// A missing saved time falls back to the default before matching.
				if (time == null) {
					time = NotifyRemindStoreController.defaultInterval;
				}
				// Linear search by Long equality. For example, if the time equals remindIds at
				// index 2, the label at index 2 is saved. With no match nothing is written, and
				// the row keeps showing the default.
				for (int index = 0; index < remindIds.size(); index++) {
					Long ci = remindIds.get(index);
					if (ci.equals(time)) {
						final int finalIndex = index;
						// saveInterval is posted to the UI thread because it refreshes the list.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								saveInterval((String) remindLabels.get(finalIndex));
							}
						});

						break;
					}
				}
			}

			@Override
			public void onError(int errCode) {
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Non-OK results are left to the base controller.
		if (resultCode != Activity.RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
			case 257:
				// The picker's chosen label, under "selectedInterval", is stored as the display
				// text unchanged.
				saveInterval(data.getStringExtra("selectedInterval"));
				break;
		}
	}

	/**
	 * 保存定时时间
	 * @param showText 定时显示的文字内容
	 */
	private void saveInterval(String showText) {
		// Finds the item by its reminder function type rather than using a bound item, so
		// callbacks that hold no item can still update it. If no such item exists, nothing
		// changes.
		ServerItemInfo info = activity.findItem(new Filter<ServerItemInfo>() {
			@Override
			public boolean matches(ServerItemInfo o) {
				if (o.product != null && o.product.getFunction() == ProductType.NOTIFY_REMIND) {
					return true;
				}
				return false;
			}
		});
		if (info != null) {
			info.value = showText;
			activity.notifyDataChanged();
		}
	}
}
