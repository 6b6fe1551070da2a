/*
 * Counter for field-work drafts that are signed in but not yet signed out, cached under the
 * one-time draft count key; every count change calls UntreatEventCache.markBit1.
 */
package com.garsadex.pocket.legwork.permission2;

import com.garsadex.pocket.IM.activity.untreatevent.UnTreatCountCache;
import com.garsadex.pocket.IM.activity.untreatevent.UntreatEventCache;
import com.garsadex.pocket.action.UntreatKeys;

/**
 * 未处理的外勤：已签到、尚未签退的外勤草稿数。
 */
public class LegWorkUntreatEvent extends UnTreatCountCache {

    @Override
    protected String getCacheKey() {
        return UntreatKeys.onetimesDraftCountKey();
    }

    @Override
    protected void onCountChanged() {
        UntreatEventCache.markBit1();
    }
}
