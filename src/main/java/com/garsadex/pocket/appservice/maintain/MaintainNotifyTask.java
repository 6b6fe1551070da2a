/*
 * A maintenance task that calls NotificationDaoImpl.deleteOldData with a cutoff 2,592,000,000 ms
 * (30 days) before ApplicationUtils.getCurrentTime and 60 as the second argument; exceptions are
 * only printed and are not sent to AppLogger.
 */
package com.garsadex.pocket.appservice.maintain;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.notify.dao.NotificationDaoImpl;

/**
 * Description:删除过期命令通知
 *
 */

public class MaintainNotifyTask extends MaintainTask {

	@Override
	public void doWork() {
		try {
			long time = ApplicationUtils.getCurrentTime() - 30L * 24 * 3600 * 1000;
			NotificationDaoImpl.instance.deleteOldData(time, 60);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected String getTaskName() {
		return "MaintainNotifyTask";
	}
}
