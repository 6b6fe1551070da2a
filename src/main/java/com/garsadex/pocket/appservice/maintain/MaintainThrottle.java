/*
 * Decides whether maintenance should run from two key-value entries. A stored version below 2
 * forces a run and raises the stored version to 2; otherwise a run is skipped when the last
 * recorded work time is less than 86,400,000 ms (one day) ago, unless debug logging is on.
 */
package com.garsadex.pocket.appservice.maintain;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;

/**
 * Description:防抖开关，根据数据维护服务上次工作时间决定是否需要再次维护；调试模式下每次都做数据维护
 */

public class MaintainThrottle {

	public static boolean shouldRun() {
		boolean shouldRun = true;

		// 该版本或者升级版本，需要清理
		if (MoaApplication.getInstance2().getKvStore().getInt("maintain_current_version", 0) < 2) {
			AppLogger.debug("maintain", "lastVersion < VERSION");
			MoaApplication.getInstance2().getKvStore().putInt("maintain_current_version", 2);
		} else {
			// 距离上次做清理任务小于1天，不需要数据维护，防抖
			long lastTime = MoaApplication.getInstance2().getKvStore().getLong("maintain_service_last_work_time");
			// A stored time of zero or less, or a gap that is not positive because the clock was
			// set back, lets the run proceed.
			if (lastTime > 0) {
				long theSpace = System.currentTimeMillis() - lastTime;
				if (theSpace > 0 && theSpace < 86400000L && !AppLogger.isDebug()) {
					shouldRun = false;
				}
			}
		}
		return shouldRun;
	}

	public static void recordWorkTime() {
		MoaApplication.getInstance2().getKvStore().putLong("maintain_service_last_work_time", System.currentTimeMillis());
	}
}
