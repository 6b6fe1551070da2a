/*
 * Shows the app's common dialogs and toasts. The error and message overloads all end in one
 * AlertDialog builder with a single OK button. Each message overload passes a null dismiss
 * listener, and the int overloads resolve the resource string first. The loading calls pass
 * through to ProgressDialogUtils. The photo-selection methods are instance methods that offer a
 * camera or gallery choice to a BaseFragmentActivity and start the matching flow.
 */
package com.garsadex.pocket.common.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.SysUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 常用dialog 工具方法
 */
public class DialogUtils {

    /**
     * The returned dialog is already showing, so the caller can keep it to dismiss it later. The
     * positive button always opens the GPS settings through SysUtils, while the negative button
     * runs the caller's listener, which may be null.
     */
    public static MoaAlertDialog showGpsHintDialog(final Activity act, View.OnClickListener listener) {
        String description = act.getString(R.string.gps_hint);
        MoaAlertDialog dialog = new MoaAlertDialog(act);
        dialog.setMessage(description);
        dialog.setTitle("");
        dialog.setNegativeText(act.getString(R.string.jump));
        dialog.setNegativeListener(listener);
        dialog.setPositiveText(act.getString(R.string.work_setting));
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SysUtils.startGpsSettingActivity(act, true, true);
            }
        });
        // Back and outside touches cannot close it, so one of the two buttons must be chosen.
        dialog.setCancelable(false);
        dialog.showDialog();
        return dialog;
    }

    /**
     * Shows message in a dialog with one OK button; onDismiss (may be null) runs when it closes. Nothing is
     * shown for an Activity that is finishing.
     */
    public static void showErrorDialog(Context context, CharSequence message, DialogInterface.OnDismissListener onDismiss) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(context).setMessage(message)
                .setPositiveButton(android.R.string.ok, null).create();
        dialog.setOnDismissListener(onDismiss);
        dialog.show();
    }

    public static void showErrorDialog(Context context, int messageId, DialogInterface.OnDismissListener onDismiss) {
        // The resource is resolved with the context, so the context must be usable even when it
        // belongs to a finishing Activity that will show nothing.
        showErrorDialog(context, context.getString(messageId), onDismiss);
    }

    /**
     * The same dialog with no dismiss callback, for callers that need no follow-up.
     */
    public static void showMessage(Context context, int messageId) {
        showErrorDialog(context, messageId, null);
    }

    public static void showMessage(Context context, CharSequence message) {
        showErrorDialog(context, message, null);
    }

    public static void showToast(Context context, int messageId) {
        // Unlike the dialogs, the toast has no check for a finishing Activity.
        Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
    }

    /** Shows the app's single blocking progress dialog (messageId 0: no text); dismissProgress closes it. */
    public static void showLoading(Activity activity, int messageId) {
        ProgressDialogUtils.showProgress(activity, messageId);
    }

    public static void dismissProgress() {
        // Closes whatever ProgressDialogUtils is showing; no Activity is needed.
        ProgressDialogUtils.dismissProgress();
    }

    /**
     * 拍照或者选择已有照片
     */
    public void showPhotoSelectDialog(final BaseFragmentActivity activity) {
        // A null path means the gallery picker is started without one.
        showPhotoSelectDialogWithPath(activity, null);
    }

    /**
     * 拍照或者选择已有照片
     */
    public void showPhotoSelectDialogWithPath(final BaseFragmentActivity activity, final String path) {

        // A dialog is never built for an Activity that is finishing.
        if (activity.isFinishing()) {
            return;
        }

        // The order of this list sets the positions that the switch below relies on: 0 is the
        // camera and 1 is the gallery.
        ArrayList<String> values = new ArrayList<String>();
        values.add(activity.getString(R.string.camera));
        values.add(activity.getString(R.string.select_grally));
        MoaSelectDialog dlg = new MoaSelectDialog(activity, R.string.photo, values,
                new MoaSelectDialog.OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int position, String itemValue) {
                        switch (position) {
                            // 拍照
                            case 0:
                                // Taking the photo and handling its result are left to the
                                // Activity.
                                activity.takePhoto();
                                break;
                            // 已有照片
                            case 1:
                                // Both picker calls pass true and 16 unchanged; only the non-empty
                                // path decides which overload runs.
                                if (!TextUtils.isEmpty(path)) {
                                    AppRouter.PhotoPickerIntents.startPhotoPickerSingle(activity,
                                            true, path, 16);
                                } else {
                                    AppRouter.PhotoPickerIntents.startPhotoPickerSingle(activity, true,
                                            16);
                                }
                                break;

                            default:
                                break;
                        }
                    }
                });
        // Cancelling the dialog selects nothing, so neither the camera nor the picker starts.
        dlg.setCancelable(true);
        dlg.showDialog();
    }

}
