package com.garsadex.pocket.workflow.service;

import com.garsadex.pocket.IM.activity.untreatevent.UnTreatCountCache;
import com.garsadex.pocket.IM.activity.untreatevent.UntreatEventCache;
import com.garsadex.pocket.action.CacheKeys;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workflow.cache.WorkflowCache;

/**
 * The count of unread approvals (tasks waiting for me and copies sent to me) shown among the
 * untreated events; the workflow events are bit 0x80 of the untreated-event refresh flags.
 */
public class UnTreatWorkflowSync extends UnTreatCountCache {

	@Override
	protected String getCacheKey() {
		return CacheKeys.UntreatKeys.workflowCountKey();
	}

	@Override
	protected void onCountChanged() {
		UntreatEventCache.markBit128();
	}

	/** Recounts the unread approvals in the local cache. */
	public void sync() {
		try {
			WorkflowCache cache = WorkflowCache.getInstance();
			long count = cache.countTodo("0") + cache.countCopyTo("0");
			refreshCount((int) count);
		} catch (Exception e) {
			AppLogger.error("UnTreatWorkflowSync", "sync: " + e);
		}
	}

	/** The user has seen the approvals' untreated events. */
	public void clearUntreated(int flag) {
		refreshCount(0);
	}
}
