/*
 * Handles a battery-change broadcast by turning the reported level and scale into one number. It
 * then hands that number to the upload helper's battery setter and ignores every other action.
 */
package com.garsadex.pocket.worktrack.event;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Bundle;

import com.garsadex.pocket.worktrack.sync.WtUploadHelper;

/**
 * 电量收集接收
 */
public class WtPowerBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            Bundle b = intent.getExtras();
            int level = b.getInt(BatteryManager.EXTRA_LEVEL);
            int scale = b.getInt(BatteryManager.EXTRA_SCALE);
            // A zero scale would divide by zero, so that broadcast is dropped.
            if (scale == 0) {
                return;
            }
            // Integer division runs before rounding. For example, level 57 with scale 100 gives
            // 570/100 = 5, so the stored value is 0.5f.
            float batteryPercentage = Math.round(level * 10 / scale) / 10.0f;
            WtUploadHelper.updateBatteryPercentage(batteryPercentage);
        }
    }
}
