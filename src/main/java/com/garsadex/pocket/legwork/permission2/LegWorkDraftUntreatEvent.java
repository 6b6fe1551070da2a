/*
 * Supplies the cache key and the change hook for a count kept by the UnTreatCountCache base class,
 * and calls UntreatEventCache.markBit2 whenever that count changes.
 */
package com.garsadex.pocket.legwork.permission2;

import com.garsadex.pocket.IM.activity.untreatevent.UnTreatCountCache;
import com.garsadex.pocket.IM.activity.untreatevent.UntreatEventCache;
import com.garsadex.pocket.action.UntreatKeys;

/**
 * 未处理的外勤草稿数（不含已签到待签退的）。
 */
public class LegWorkDraftUntreatEvent extends UnTreatCountCache {

    @Override
    protected String getCacheKey() {
        return UntreatKeys.twoDraftCountKey();
    }

    @Override
    protected void onCountChanged() {
        UntreatEventCache.markBit2();
    }
}
