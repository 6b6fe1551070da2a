/*
 * Alerts the user to a new message with the notification ringtone and a short vibration, each
 * checked against the device's ringer mode on its own: sound plays only in normal mode, while
 * vibration runs in any mode except silent.
 */
package com.garsadex.pocket.notify;

import android.content.Context;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.garsadex.pocket.log.AppLogger;

/**
 * 新消息的提示音和振动；静音和振动模式下不响铃
 */
public class NotificationHelper {
    /**
     * Vibrator pattern of alternating off and on durations in milliseconds: no delay, buzz 200,
     * pause 100, buzz 200.
     */
    private static final long[] VIBRATE_PATTERN = {0, 200, 100, 200};

    public static void playSoundAndVibrate(Context context, Uri ringtoneUri) {
        playSound(context, ringtoneUri);
        vibrate(context);
    }

    public static void playSound(Context context, Uri ringtoneUri) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audio != null && audio.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            return;
        }
        // A null URI falls back to the system's default notification sound.
        Uri uri = ringtoneUri != null ? ringtoneUri : RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        try {
            Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
            if (ringtone != null) {
                ringtone.play();
            }
        } catch (Exception e) {
            AppLogger.error("NotificationHelper", "play ringtone failed", e);
        }
    }

    public static void vibrate(Context context) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Vibrate mode still vibrates here; only silent mode returns.
        if (audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            // Repeat index -1 plays the pattern once without looping.
            vibrator.vibrate(VIBRATE_PATTERN, -1);
        }
    }
}
