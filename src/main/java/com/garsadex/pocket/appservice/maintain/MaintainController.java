/*
 * A lazily created singleton that starts MaintainService through FragmentUtils when
 * MaintainThrottle allows it and stops it without any check, using the application context taken
 * when the instance is built.
 */
package com.garsadex.pocket.appservice.maintain;

import android.content.Intent;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.FragmentUtils;

/**
 * Description:数据维护的控制器，负责启动和关闭维护服务
 */

public class MaintainController {

	private static MaintainController instance;

	private final MoaApplication appContext = MoaApplication.getInstance2();

	public static MaintainController getInstance() {
		if (instance == null) {
			synchronized (MaintainController.class) {
				if (instance == null) {
					instance = new MaintainController();
				}
			}
		}
		return instance;
	}

	public void start() {
		// shouldRun can write to the key-value store, so a second start may get a different answer
		// than the first.
		if (MaintainThrottle.shouldRun()) {
			AppLogger.debug("maintain", "开启数据维护服务");
			Intent intent = new Intent(appContext, MaintainService.class);
			FragmentUtils.startService(appContext, intent);
		}
	}

	public void stop() {
		AppLogger.debug("maintain", "关闭数据维护服务");
		Intent intent = new Intent(appContext, MaintainService.class);
		FragmentUtils.stopService(appContext, intent);
	}
}
