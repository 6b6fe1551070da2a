/*
 * Keeps the pending-expense count in an UnTreatCountCache under the expense count key and marks an
 * event bit whenever the count changes. getStoredCount recomputes it on an AsyncJob from locally
 * stored to-do lines, and clearUntreated resets it to zero.
 */
package com.garsadex.pocket.expenses.service;

import com.garsadex.pocket.IM.activity.untreatevent.UnTreatCountCache;
import com.garsadex.pocket.IM.activity.untreatevent.UntreatEventCache;
import com.garsadex.pocket.action.UntreatKeys;
import com.garsadex.pocket.expenses.vo.ExpenseLineVo;
import com.garsadex.pocket.job.AsyncJob;
import com.garsadex.pocket.log.AppLogger;

import java.util.ArrayList;
import java.util.List;

public class ExpenseCountActivity extends UnTreatCountCache {
	@Override
	protected String getCacheKey() {
		return UntreatKeys.expenseCountKey();
	}

	@Override
	protected void onCountChanged() {
		UntreatEventCache.markBit256();
	}

	public void getStoredCount() {
		new AsyncJob() {
			@Override
			public void run() {
				// Only the local store is read; a null list counts as zero.
				List<ExpenseLineVo> lines = ExpenseService.getToDoingExpenseLineLocal().dataList;
				if(lines == null) {
					lines = new ArrayList<ExpenseLineVo>();
				}
				int count = lines.size();
				updateCount(count);
				AppLogger.info("count", "expense count = " + count);
				if(count > 0) {
					// Only the last line's createdTime goes to ensureMinCount, and a null last
					// entry skips that call.
					ExpenseLineVo last = lines.get(count - 1);
					if(last != null)
						ensureMinCount(last.createdTime);
				}
			}
		}.execute();
	}

	/** The user has seen the pending expenses: the count drops to zero. */
	public void clearUntreated(int flag) {
		refreshCount(0);
	}
}
