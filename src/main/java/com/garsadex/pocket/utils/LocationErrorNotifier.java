/*
 * Posts a single auto-cancelling notification with a localized title and text, telling the user
 * that the location could not be obtained for automatic sign-in.
 */
package com.garsadex.pocket.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.garsadex.procuratorate.R;

/**
 * Tells the user, by a notification, that automatic sign-in could not get the location.
 */
public class LocationErrorNotifier {

    /**
     * A fixed ID means a repeated call replaces the notification already shown instead of stacking
     * a second one.
     */
    private static final int NOTIFICATION_ID = 28673;

    private LocationErrorNotifier() {
    }

    public static void notifyLocationError(Context context) {
        String title = context.getString(R.string.utils_location_error_title);
        String text = context.getString(R.string.utils_location_error_text);
        NotificationCompat.Builder b = new NotificationCompat.Builder(context).setAutoCancel(true)
                .setSmallIcon(R.drawable.mipush_small_notification).setContentTitle(title).setContentText(text)
                .setTicker(text).setWhen(System.currentTimeMillis());
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // When the system returns no notification manager, nothing is posted and no error is
        // raised.
        if (nm != null) {
            nm.notify(NOTIFICATION_ID, b.build());
        }
    }
}
