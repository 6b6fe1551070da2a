/*
 * Handles location fixes for NewLegworkActivity in twice-location mode, keeping the most precise
 * fix in the activity's bestLocation and twoTimeDistance. While the best error range stays above
 * 500, each fix counts as a failure, and the first failure starts an 8-second timer that shows the
 * failure view. Past four failures, or while a retry is flagged, the failure view is shown, and
 * the best fix is applied only when the count is exactly five. A fix within range cancels the
 * timer, resolves its address and applies it through NewLegworkActivity.applyLocationUpdate.
 */
package com.garsadex.pocket.legwork.activity;

import android.text.TextUtils;

import com.garsadex.pocket.base.BaseLocationActivity;
import com.garsadex.pocket.location.AddressResolver;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workattendance.api.LocationCache;
import com.garsadex.procuratorate.R;

class NewLegworkActivity$2 implements BaseLocationActivity.LocationCallback {
    final /* synthetic */ NewLegworkActivity activity;
    Runnable timeoutTask;

    NewLegworkActivity$2(NewLegworkActivity this$0) {
        activity = this$0;
        timeoutTask = new Runnable() {
            public void run() {
                showLocationFailure();
            }
        };
    }

    public void locationCallback(final LocationPointInfo locationPointInfo, LocationCache realLoc, double errorRange) {
        AppLogger.info("NewLegworkActivity", "Location callback  一次定位 ? " + activity.isOnceLocation());
        if (!activity.isTwiceLocation()) {
            return;
        }
        AppLogger.info("NewLegworkActivity", "Twice location callback  twoTimeDistance == " + activity.twoTimeDistance + "  mFailedTime == " + activity.mFailedTime);
        // A twoTimeDistance of -1 means no fix is kept yet. Otherwise a fix replaces the best one
        // only when its range is smaller, for example 300 replacing 600.
        if (activity.twoTimeDistance == -1.0d || activity.twoTimeDistance > errorRange) {
            activity.twoTimeDistance = errorRange;
            activity.bestLocation = locationPointInfo;
        }
        if (activity.twoTimeDistance > 500.0d) {
            // The timer is posted only on the first failure, so repeated failures do not stack
            // timers.
            if (activity.mFailedTime == 0) {
                activity.handler.postDelayed(timeoutTask, 8000);
            }
            NewLegworkActivity newLegworkActivity = activity;
            int i = newLegworkActivity.mFailedTime + 1;
            newLegworkActivity.mFailedTime = i;
            if (i > 4 || activity.isRetrying.get()) {
                activity.isRetrying.set(false);
                if (TextUtils.isEmpty(activity.bestLocation.addrStr)) {
                    new AddressResolver(activity.bestLocation.latitude, activity.bestLocation.longitude).resolve(activity, new AddressResolver.AddressCallback() {
                        public void onAddressResolved(String address) {
                            activity.bestLocation.addrStr = address;
                            // The count is checked again when the address arrives, since
                            // mFailedTime may have changed by then.
                            if (5 == activity.mFailedTime) {
                                applyLocation(activity.bestLocation, false);
                            }
                        }
                    });
                } else if (5 == activity.mFailedTime) {
                    applyLocation(activity.bestLocation, false);
                }
                showLocationFailure();
                return;
            }
            return;
        }
        // A fix within 500 cancels any pending failure timer.
        activity.handler.removeCallbacks(timeoutTask);
        if (activity.isRetrying.get()) {
            activity.isRetrying.set(false);
            activity.locationFailView.setVisibility(8);
            activity.relocateView.setVisibility(8);
        }
        // Prefers the cached real location when one is present.
        reverseAddress(realLoc.getRealLocation() != null ? realLoc.getRealLocation() : locationPointInfo);
    }

    final void showLocationFailure() {
        activity.hideLocatingProgress();
        activity.locationFailView.setVisibility(0);
        activity.relocateView.setVisibility(0);
        // Below 1000 the distance is shown with no decimals, for example 640.3 as 640. Otherwise
        // it is shown in thousands with one decimal, for example 1530 as 1.5.
        if (activity.twoTimeDistance < 1000.0d) {
            activity.locationTipText.setText(activity.getString(R.string.location_two_times_sign_out_exception, new Object[]{String.format("%.0f", new Object[]{Double.valueOf(activity.twoTimeDistance)})}));
            return;
        }
        activity.locationTipText.setText(activity.getString(R.string.location_two_times_sign_out_exception2, new Object[]{String.format("%.1f", new Object[]{Double.valueOf(activity.twoTimeDistance / 1000.0d)})}));
    }

    private void reverseAddress(final LocationPointInfo info) {
        if (TextUtils.isEmpty(info.addrStr)) {
            AppLogger.info("NewLegworkActivity", "reverseAddress: lpi.addrStr_h is empty");
            new AddressResolver(info.latitude, info.longitude).resolve(activity, new AddressResolver.AddressCallback() {
                public void onAddressResolved(String address) {
                    AppLogger.info("NewLegworkActivity", "reverseAddress result :  " + address);
                    info.addrStr = address;
                    // Applied only if the activity is still in twice-location mode when the
                    // address arrives.
                    if (activity.isTwiceLocation()) {
                        applyLocation(info, true);
                    }
                }
            });
        } else if (activity.isTwiceLocation()) {
            applyLocation(info, true);
        }
    }

    /**
     * Stores the fix as bestLocation before the activity applies it. addressReverse is true for
     * in-range fixes and false for the fallback after failures.
     */
    final void applyLocation(LocationPointInfo info, boolean addressReverse) {
        activity.bestLocation = info;
        activity.hideLocatingProgress();
        NewLegworkActivity.applyLocationUpdate(activity, addressReverse);
    }
}
