/*
 * Tracks whether the app is in the foreground by watching activity resume and pause events, and
 * reports transitions to one ForegroundListener. A pause schedules a task on a Handler for two
 * seconds later, and a resume inside that window cancels it, so moving between activities is not
 * counted as going to the background. The suppressed flag is set by onEnterBackground and cleared
 * by onEnterForeground or the next resume. It hides a transition from the listener while still
 * updating wasBackgrounded, which isInBackground returns.
 */
package com.garsadex.pocket;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.garsadex.pocket.log.AppLogger;

public class BackgroundListener implements Application.ActivityLifecycleCallbacks {
	public interface ForegroundListener {
		public void onEnterBackground();

		public void onEnterForeground();
	}

	private ForegroundListener listener;

	public void setListener(ForegroundListener listener) {
		this.listener = listener;
	}

	private boolean paused = false;

	/**
	 * Set true by the constructor so the first resume after launch is reported as entering the
	 * foreground.
	 */
	private boolean wasBackgrounded = false;

	private boolean suppressed = false;

	public BackgroundListener() {
		this.wasBackgrounded = true;
	}

	/**
	 * Only sets suppressed and does not notify the listener;
	 * MoaApplication.suppressBackgroundSwitch calls it to hide the next switch.
	 */
	public void onEnterBackground() {
		suppressed = true;
	}

	public void onEnterForeground() {
		suppressed = false;
	}

	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	public void onActivityStarted(Activity activity) {
	}

	public void onActivityStopped(Activity activity) {
	}

	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	public void onActivityDestroyed(Activity activity) {
	}

	/**
	 * Cancelling the pending pause task means a quick pause and resume between two activities is
	 * never reported.
	 */
	public void onActivityResumed(Activity activity) {
		paused = false;
		if (pendingPauseTask != null) {
			handler.removeCallbacks(pendingPauseTask);
			pendingPauseTask = null;
		}
		if (wasBackgrounded) {
			wasBackgrounded = false;
			if (!suppressed && listener != null) {
				listener.onEnterForeground();
				AppLogger.debug(TAG, "onActivityResumed() 应用切换到前台 并触发前后台切换逻辑");
			} else {
				AppLogger.debug(TAG, "onActivityResumed() 应用切换到前台 但不触发前后台切换逻辑");
			}
		}
		// Suppression lasts only until the next resume, whether or not a transition was reported.
		suppressed = false;
	}

	/**
	 * The no-argument Handler binds to the looper of the constructing thread, which must have one.
	 */
	private Handler handler = new Handler();

	private Runnable pendingPauseTask;

	public void onActivityPaused(Activity activity) {
		// Only the first pause in a run schedules a task; further pauses before a resume are
		// ignored.
		if (!paused) {
			paused = true;
			handler.postDelayed(pendingPauseTask = new Runnable() {
				public void run() {
					// Example with the 2000 ms delay: a pause at t=0 and a resume at t=1500
					// cancels the task, while a resume at t=2500 comes after a background report.
					if (paused) {
						wasBackgrounded = true;
						if (!suppressed && listener != null) {
							listener.onEnterBackground();
							AppLogger.debug(TAG, "onActivityPaused() 应用切换到后台 并触发前后台切换逻辑");
						} else {
							AppLogger.debug(TAG, "onActivityPaused() 应用切换到后台 但不触发前后台切换逻辑");
						}
					}
				}
			}, 2000);
		}
	}

	/**
	 * Returns the flag itself; the log lines only record which state was seen.
	 */
	public boolean isInBackground() {
		if (wasBackgrounded) {
			AppLogger.info(TAG, "应用在后台");
		} else {
			AppLogger.info(TAG, "应用在前台");
		}
		return wasBackgrounded;
	}

	protected static final String TAG = "BackgroundListener";
}
