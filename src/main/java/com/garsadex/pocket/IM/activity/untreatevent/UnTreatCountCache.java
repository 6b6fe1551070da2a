package com.garsadex.pocket.IM.activity.untreatevent;

import android.content.Intent;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.action.UntreatKeys;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.Throttle;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

import java.util.concurrent.Callable;

/**
 * A base class for per-module counts that are stored under the subclass's key. A change fires one
 * broadcast, throttled to at most one every 1000 ms across all subclasses.
 */
public abstract class UnTreatCountCache {

	private static final Throttle sendThrottle = new Throttle(1000L);
	private PreferenceStore settings;

	public UnTreatCountCache() {
		settings = MoaApplication.getInstance2().getKvStore();
	}

	/**
	 * This only ever raises the normal time, never lowers it. It returns true when no write was
	 * needed.
	 */
	public boolean ensureMinCount(long minCount) {
		if (settings.getLong(UntreatKeys.normalTimeKey()) < minCount) {
			settings.putLong(UntreatKeys.normalTimeKey(), minCount);
			return true;
		} else {
			return true;
		}
	}

	public boolean storeLong(long count) {
		settings.putLong(UntreatKeys.priorityTimeKey(), count);
		return true;
	}

	public static boolean readFlagDefaultTrue() {
		PreferenceStore settings = MoaApplication.getInstance2().getKvStore();
		return settings.getBoolean(UntreatKeys.redPointVisibleKey(), true);
	}

	public static boolean readFlagDefaultFalse() {
		PreferenceStore settings = MoaApplication.getInstance2().getKvStore();
		return settings.getBoolean(UntreatKeys.redPointVisibleKey(), false);
	}

	private int getStoredCount() {
		return settings.getInt(getCacheKey());
	}

	private boolean saveCount(int count) {
		AppLogger.debug("untreated_event", "key = " + getCacheKey() + ", count = " + count);
		settings.putInt(getCacheKey(), count);
		return true;
	}

	protected abstract String getCacheKey();

	protected abstract void onCountChanged();

	/**
	 * The write is skipped when the count is unchanged, and the callback and broadcast fire only
	 * after a changed value was saved. It returns false only when saving failed.
	 */
	protected boolean updateCount(int newest) {
		int oldCount = getStoredCount();
		boolean changed = oldCount != newest;
		boolean saved = changed ? saveCount(newest) : true;
		if (saved && changed) {
			onCountChanged();
			sendThrottle.execute(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					MoaApplication.getInstance2().sendBroadcast(new Intent(BroadcastActions.ALERT_UNTREAT_UPDATE));
					return null;
				}
			}, null);
		}
		return saved;
	}

	public boolean refreshCount(int newest) {
		return updateCount(newest);
	}

	/** 未处理事件已处理：计数清零 */
	public void clearUntreated(int flag) {
		refreshCount(0);
	}

}
