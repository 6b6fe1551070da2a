/*
 * Untreated count cache for the WA draft count saved by UntreatedWaUpdater. Values are stored
 * under the attendance late count key, and the change hook calls UntreatEventCache.markBit8.
 */
package com.garsadex.pocket.workattendance.api;

import com.garsadex.pocket.IM.activity.untreatevent.UnTreatCountCache;
import com.garsadex.pocket.IM.activity.untreatevent.UntreatEventCache;
import com.garsadex.pocket.action.CacheKeys;

public class WaDraftCounter extends UnTreatCountCache {
    @Override
    protected String getCacheKey() {
        return CacheKeys.UntreatKeys.attendanceLateCountKey();
    }

    @Override
    protected void onCountChanged() {
        UntreatEventCache.markBit8();
    }

    public void saveCount(int count) {
        updateCount(count);
    }
}
