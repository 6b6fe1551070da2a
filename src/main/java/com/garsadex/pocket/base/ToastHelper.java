/*
 * Wraps an activity so a short database-error toast can be requested from any thread;
 * showDatabaseError posts the toast through runOnUi onto the activity's UI thread.
 */
package com.garsadex.pocket.base;

import android.app.Activity;
import android.widget.Toast;

import com.garsadex.procuratorate.R;

public class ToastHelper {

    protected Activity activity;

    public ToastHelper(Activity activity) {
        this.activity = activity;
    }

    public void runOnUi(Runnable runnable) {
        activity.runOnUiThread(runnable);
    }

    public void showDatabaseError() {
        runOnUi(new Runnable() {

            @Override
            public void run() {
                Toast.makeText(activity, R.string.databaseerror, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
