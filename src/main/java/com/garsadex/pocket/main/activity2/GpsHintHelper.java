/*
 * Offers the user a prompt to turn on GPS, at most once while a stored preference flag stays set.
 * showGpsHintOnce reads the flag and sets it at once, then posts a two-second delayed check. Only
 * if the GPS provider is off when that check runs does it build a non-cancelable alert whose
 * negative button opens the location settings.
 */
package com.garsadex.pocket.main.activity2;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.view.View;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

/** GPS开关提示 */
public class GpsHintHelper {
    /**
     * Used for the location service, string resources and the dialog, so it must outlive the
     * two-second delay.
     */
    private Activity activity;

    public GpsHintHelper(Activity activity) {
        this.activity = activity;
    }

    // 判断GPS是否开启，提示用户设置打开GPS
    public void showGpsHintOnce() {
        PreferenceStore store = MoaApplication.getInstance2().getKvStore();
        boolean firstTime = !store.getBoolean("not_to_show_gps_dialog");
        // The flag is written before the delay, so the hint is never offered again even if the
        // activity finishes first or GPS turns out to be on.
        store.putBoolean("not_to_show_gps_dialog", true);
        if (firstTime) {
            // 延迟2秒再显示
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // GPS state is read when the delayed task runs, not when showGpsHintOnce was
                    // called.
                    if (!isGpsEnabled()) {
                        showGpsDialog();
                    }
                }
            }, 2000);
        }
    }

    private boolean isGpsEnabled() {
        boolean enabled = false;
        try {
            // 判断GPS模块是否开启
            LocationManager alm = (LocationManager) activity.getSystemService(
                    Context.LOCATION_SERVICE);
            // A SecurityException leaves enabled false, so a permission failure is treated as GPS
            // being off and the dialog is shown.
            enabled = alm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (SecurityException e) {
        }
        return enabled;
    }

    private void showGpsDialog() {
        // The delayed task can run after the activity has started finishing; showing a dialog then
        // would fail, so it is skipped.
        if (activity.isFinishing()) {
            return;
        }
        try {
            String message = activity.getString(R.string.gps_hint);
            final MoaAlertDialog dialog = new MoaAlertDialog(activity);
            dialog.setMessage(message);
            // Empty title, so only the message text is shown.
            dialog.setTitle("");
            dialog.setPositiveText(activity.getString(R.string.jump));
            // The positive button only closes the dialog.
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();

                }
            });
            dialog.setNegativeText(activity.getString(R.string.work_setting));
            dialog.setNegativeListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The dialog is dismissed before the settings screen is opened.
                    IntentUtils.openLocationSettingsWithFlags(activity, true, true);
                }
            });
            // Back and outside taps do not close it, so the user must press one of the two
            // buttons.
            dialog.setCancelable(false);
            dialog.show();
        } catch (Exception e) {
            AppLogger.logException("exception", e);
        }
    }
}
