/*
 * Shows a dialog that the user cannot cancel, with two buttons. The positive button starts the
 * caller's settings intent and logs any failure instead of throwing. The negative button calls the
 * optional listener. Because back and outside touches are ignored, the user must pick one of the
 * two.
 */
package com.garsadex.pocket.workattendance.wedgit.commonUtil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.procuratorate.R;

/**
 * 定位服务 (GPS) 未开时的提示: "去设置" 打开系统的定位设置, "继续" 则照常定位.
 */
public class GpsHintDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public static void show(final Context context, String message, String title, final Intent settingsIntent,
                            final OnConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        // The title is optional; a null or empty title leaves a dialog with only the message.
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        builder.setPositiveButton(R.string.gps_hint_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Any launch failure, such as no activity handling the intent, is caught and
                    // logged so the click never crashes.
                    context.startActivity(settingsIntent);
                } catch (Exception e) {
                    AppLogger.error("GpsHintDialog", e);
                }
            }
        });
        builder.setNegativeButton(R.string.gps_hint_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With a null listener, Continue only closes the dialog.
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }
}
