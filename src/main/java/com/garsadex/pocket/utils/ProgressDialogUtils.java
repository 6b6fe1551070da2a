/*
 * Keeps at most one app-wide LoadingDialog in a static field. Each show call dismisses the
 * previous dialog before storing a new one, and dismissProgress clears it. The show calls do
 * nothing for a finishing Activity, and every Exception and Error is swallowed.
 */
package com.garsadex.pocket.utils;

import android.app.Activity;

import com.garsadex.pocket.sangforwidget.dialog.LoadingDialog;

public class ProgressDialogUtils {
    private static LoadingDialog progressDialog;

    public static void createProgress(Activity activity, int resId) {
        try {
            if (!activity.isFinishing()) {
                dismissProgress();
                progressDialog = LoadingDialog.showBlockingRes(activity, resId);
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    public static void dismissProgress() {
        try {
            // The field is cleared only when the dialog was showing; a hidden dialog stays
            // referenced until the next show replaces it.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            progressDialog = null;
            e.printStackTrace();
        } catch (Error e) {
            progressDialog = null;
            e.printStackTrace();
        }
    }

    public static void showProgress(Activity context, int strMessageId) {
        try {
            if (!context.isFinishing()) {
                dismissProgress();
                progressDialog = new LoadingDialog(context);
                // A message id of 0 shows an empty message instead of looking up a string.
                if (strMessageId != 0) {
                    progressDialog.setMessage(context.getString(strMessageId));
                } else {
                    progressDialog.setMessage("");
                }
                progressDialog.show();
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
    }
}
