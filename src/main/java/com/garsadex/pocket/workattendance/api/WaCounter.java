/*
 * Untreated count cache for the WA count saved by UntreatedWaUpdater. Values are stored under the
 * attendance signature count key, and the change hook calls UntreatEventCache.markBit4.
 */
package com.garsadex.pocket.workattendance.api;

import com.garsadex.pocket.IM.activity.untreatevent.UnTreatCountCache;
import com.garsadex.pocket.IM.activity.untreatevent.UntreatEventCache;
import com.garsadex.pocket.action.CacheKeys;

public class WaCounter extends UnTreatCountCache {
    @Override
    protected String getCacheKey() {
        return CacheKeys.UntreatKeys.attendanceSignatureCountKey();
    }

    @Override
    protected void onCountChanged() {
        UntreatEventCache.markBit4();
    }

    public void saveCount(int count) {
        updateCount(count);
    }
}
