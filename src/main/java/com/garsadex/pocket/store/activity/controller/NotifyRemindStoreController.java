/*
 * Drives the remind-interval row of a store detail screen. The constructor builds two parallel
 * lists of 25 entries each: interval values in milliseconds and their labels. Index 0 means no
 * reminder and index i means i units. isAvailable reads the stored interval from FavoriteManager,
 * makes the controller unavailable when it is negative, and otherwise shows the matching label. A
 * click opens a single-select list of the labels; IntervalSelectCallback saves the chosen value
 * and returns its label under request code 4097 for onActivityResult to display.
 */
package com.garsadex.pocket.store.activity.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.notify.reply.FavoriteManager;
import com.garsadex.pocket.store.activity.BaseStoreDetailActivity;
import com.garsadex.pocket.store.activity.controller.base.EnterpriseServiceController;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.widget.StoreDetailTextView;
import com.garsadex.pocket.uin.common.AbsListSelectActivity;
import com.garsadex.pocket.uin.common.SingleSelectActivity;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NotifyRemindStoreController extends EnterpriseServiceController implements View.OnClickListener {

    /**
     * Set once when the class first loads, from whether the application is initialized at that
     * moment; later changes to that state do not alter it.
     */
    public static long defaultInterval;

    private ArrayList<Long> intervalValues = new ArrayList<Long>();

    private ArrayList<Serializable> intervalLabels = new ArrayList<Serializable>();

    static {
        // 间隔单位：一分钟或一小时
        if (MoaApplication.getInstance2().getInitialized()) {
            defaultInterval = 60000L;
        } else {
            defaultInterval = 3600000L;
        }
    }

    public NotifyRemindStoreController(Product product, BaseStoreDetailActivity activity) {
        super(product, activity);
        intervalValues = buildIntervalValues();
        intervalLabels = buildIntervalLabels(activity);
    }

    /**
     * Index i holds i units, so with the hour unit index 3 is 10800000 and index 24 is 86400000;
     * the order must match buildIntervalLabels because values and labels are paired by index.
     */
    public static ArrayList<Long> buildIntervalValues() {
        ArrayList<Long> intervalValues = new ArrayList<Long>();
        intervalValues.add(0L);
        for (long i = 1; i <= 24; i++) {
            intervalValues.add(i * defaultInterval);
        }
        return intervalValues;
    }

    /**
     * Label i is formatted with the number i, so it names a count of units, not milliseconds.
     */
    public static ArrayList<Serializable> buildIntervalLabels(Context context) {
        ArrayList<Serializable> intervalLabels = new ArrayList<Serializable>();
        intervalLabels.add(context.getString(R.string.notify_remind_store_no_remind));
        for (int i = 1; i <= 24; i++) {
            intervalLabels.add(context.getString(R.string.notify_remind_store_remind_time_format, i));
        }
        return intervalLabels;
    }

    @Override
    protected boolean showsSecondItem() {
        return true;
    }

    @Override
    public void onFormReady(TextImageNormalForm iform) {
        iform.setName(R.string.notify_remind_store_time_set_label);
        iform.setOnClickListener(this);
        // Placeholder text from the default unit; isAvailable can overwrite it with the label of
        // the stored interval.
        String defaultIntervalText = TimeUtils.formatDuration(defaultInterval);
        iform.setValue(defaultIntervalText);
    }

    @Override
    public void bindDetail(StoreDetailTextView detailTextView, Product product, boolean ignoreOnsale) {
        super.bindDetail(detailTextView, product, ignoreOnsale);
    }

    @Override
    public boolean isAvailable() {
        Long interval = FavoriteManager.getRemindInterval();
        // A missing stored interval falls back to one unit; a negative one makes the controller
        // unavailable.
        if (interval == null) {
            interval = defaultInterval;
        } else if (interval < 0) {
            return false;
        }
        // indexOf compares by Long value, so only exact multiples 0 to 24 of the unit match; for
        // example 7200000 with the hour unit gives position 2 and its label. Any other value
        // leaves the form text unchanged.
        int position = intervalValues.indexOf(interval);
        if (position > -1) {
            String intervalDisplay = (String) intervalLabels.get(position);
            this.periodForm.setValue(intervalDisplay);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // The current label is passed as the preselected item, so the list opens on the interval
        // already shown.
        String selectedInterval = periodForm.getValueTrim().toString();
        ArrayList<Serializable> selectedList = null;
        AppRouter.SelectIntents.startSingleSelect(activity, activity.getString(R.string.notify_remind_store_setting_title),
               intervalLabels, 1, selectedInterval, new IntervalSelectCallback(), selectedList,
                AppRouter.SelectIntents.ButtonType.IMAGE_BUTTON, R.drawable.new_back_btn, false,
                null, 0, null, 25, TextUtils.TruncateAt.END, false, false,
                4097);
    }

    /**
     * Static, so it holds no controller reference; it rebuilds the value list itself and hands the
     * chosen label back through the activity result.
     */
    public static class IntervalSelectCallback implements SingleSelectActivity.ItemActionListener {

        @Override
        public boolean canSelect(AbsListSelectActivity listActivity) {
            return true;
        }

        @Override
        public boolean onSelect(final AbsListSelectActivity activity, final List<Serializable> itemList, final Serializable selected,
                Serializable context) {
            activity.showProgress(R.string.submitting);
            int position = itemList.indexOf(selected);
            long selectedInterval = NotifyRemindStoreController.defaultInterval;
            // A selection not found in itemList falls back to one unit rather than to zero.
            if (position != -1) {
                selectedInterval = NotifyRemindStoreController.buildIntervalValues().get(position);
            }
            FavoriteManager.setRemindInterval(selectedInterval, new ResultCallback<Void>() {

                @Override
                public void onSuccess(Void result, List<Void> others) {
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            activity.onRefresh();
                            Intent intent = new Intent();
                            // The label, not the millisecond value, is returned; onActivityResult
                            // shows it as it is.
                            intent.putExtra("selectedInterval", (String) selected);
                            activity.setResult(Activity.RESULT_OK, intent);
                            activity.finish();
                        }
                    });
                }

                @Override
                public void onError(int errorCode) {
                    new ErrorMessages().showError(activity, errorCode);
                }
            });
            return true;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 4097 from onClick is handled; the label from the result extra replaces
        // the row value.
        if (requestCode == 4097) {
            if (resultCode == Activity.RESULT_OK) {
                String selectedInterval = data.getStringExtra("selectedInterval");
                this.periodForm.setValue(selectedInterval);
            }
        }
    }
}
