/*
 * Holds a to-do count of schedule exceptions under the planWorkLateCountKey cache key. Its change
 * hook marks bit 32 in UntreatEventCache, and clearUntreated resets the count through
 * refreshCount(0).
 */
package com.garsadex.pocket.planwork.service;

import com.garsadex.pocket.IM.activity.untreatevent.UnTreatCountCache;
import com.garsadex.pocket.IM.activity.untreatevent.UntreatEventCache;
import com.garsadex.pocket.action.CacheKeys;

/**
 * 待办中排班待说明的异常打卡 (草稿) 的个数 (同考勤的 WaDraftCounter).
 */
public class PlanWorkDraftUntreatEvent extends UnTreatCountCache {

	@Override
	protected String getCacheKey() {
		return CacheKeys.UntreatKeys.planWorkLateCountKey();
	}

	@Override
	protected void onCountChanged() {
		UntreatEventCache.markBit32();
	}

	/** 清掉个数 (flag 为待办模块的标记). */
	public void clearUntreated(int flag) {
		refreshCount(0);
	}
}
