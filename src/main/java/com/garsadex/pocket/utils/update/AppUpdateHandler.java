/*
 * Shows the update dialog when the user asks for an update. It uses the URL UpdateManager already
 * holds or, if it holds none, the URL and version last saved in the preference store. With no URL
 * at all, a one-button notice is shown. Otherwise the dialog shows the version, and its positive
 * button starts a download. The dismiss listener given to the constructor is set on either dialog.
 */
package com.garsadex.pocket.utils.update;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.update.UpdateManager;
import com.garsadex.pocket.utils.crypto.BytesDigest;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

/**
 * The update the user asks for from the settings: asks to download the newest version found by
 * the last check (or says there is none); the listener hears when the dialog closes.
 */
public class AppUpdateHandler {

    private final Activity activity;
    private final DialogInterface.OnDismissListener dismissListener;

    public AppUpdateHandler(Activity activity, DialogInterface.OnDismissListener dismissListener) {
        this.activity = activity;
        this.dismissListener = dismissListener;
    }

    public void start() {
        // A finishing activity cannot host a dialog, so nothing is shown and the dismiss listener
        // is never called.
        if (activity.isFinishing()) {
            return;
        }
        final UpdateManager updateManager = UpdateManager.getInstance();
        PreferenceStore pStore = MoaApplication.getInstance2().getKvStore();
        // Stored values are copied in only when UpdateManager has no URL of its own; a URL it
        // already holds is left as it is.
        if (TextUtils.isEmpty(updateManager.getUpdateUrl())) {
            String url = pStore.getString("app_update_url");
            if (!TextUtils.isEmpty(url)) {
                updateManager.setUpdateUrl(url);
                // The MD5 of the URL text is stored in UpdateManager next to the URL, together
                // with the version saved under "lastest_version_new".
                updateManager.setUpdateUrlMd5(BytesDigest.md5(url));
                updateManager.setUpdateVersion(pStore.getString("lastest_version_new"));
            }
        }
        MoaAlertDialog dialog;
        if (TextUtils.isEmpty(updateManager.getUpdateUrl())) {
            dialog = new MoaAlertDialog(activity, MoaAlertDialog.ButtonStyle.ONE);
            dialog.setTitle(activity.getString(R.string.update_tip));
            dialog.setMessage(activity.getString(R.string.update_info_empty));
            dialog.setPositiveText(activity.getString(R.string.ok));
        } else {
            dialog = new MoaAlertDialog(activity);
            dialog.setTitle(activity.getString(R.string.update_tip));
            String version = updateManager.getUpdateVersion();
            // A missing version shows an empty message instead of null.
            dialog.setMessage(version == null ? "" : version);
            dialog.setPositiveText(activity.getString(R.string.update));
            dialog.setNegativeText(activity.getString(R.string.cancel));
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The download started from here shows a notification and does not require
                    // Wi-Fi.
                    updateManager.setDownloadNotify(true);
                    updateManager.setMustWifi(false);
                    updateManager.startDownload(null);
                }
            });
        }
        dialog.setOnDismissListener(dismissListener);
        dialog.showDialog();
    }
}
