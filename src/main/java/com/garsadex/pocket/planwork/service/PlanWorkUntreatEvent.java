/*
 * Holds a to-do count of pending schedule clock-ins under the planWorkSignatureCountKey cache key.
 * Its change hook marks bit 16 in UntreatEventCache, and clearUntreated resets the count through
 * refreshCount(0).
 */
package com.garsadex.pocket.planwork.service;

import com.garsadex.pocket.IM.activity.untreatevent.UnTreatCountCache;
import com.garsadex.pocket.IM.activity.untreatevent.UntreatEventCache;
import com.garsadex.pocket.action.CacheKeys;

/**
 * 待办中排班待打卡的个数 (同考勤的 WaCounter).
 */
public class PlanWorkUntreatEvent extends UnTreatCountCache {

	@Override
	protected String getCacheKey() {
		return CacheKeys.UntreatKeys.planWorkSignatureCountKey();
	}

	@Override
	protected void onCountChanged() {
		UntreatEventCache.markBit16();
	}

	/** 清掉个数 (flag 为待办模块的标记). */
	public void clearUntreated(int flag) {
		refreshCount(0);
	}
}
