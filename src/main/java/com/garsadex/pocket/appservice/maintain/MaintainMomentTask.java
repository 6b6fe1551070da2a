/*
 * A maintenance task that deletes moments older than a cutoff taken from
 * ApplicationUtils.getCurrentTime, through MomentDaoImpl.deleteOldData; any exception is logged
 * under the maintain tag instead of propagating.
 */
package com.garsadex.pocket.appservice.maintain;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.moment.dao.MomentDaoImpl;

/**
 * Description:删除两天前的moment
 */

public class MaintainMomentTask extends MaintainTask {

	@Override
	public void doWork() {
		try {
			//两天前的时间
			long time = ApplicationUtils.getCurrentTime() - 172800000L;
			//每次删除50条
			MomentDaoImpl.instance.deleteOldData(time, 50);
		} catch (Exception e) {
			AppLogger.error("maintain", e);
		}
	}

	@Override
	protected String getTaskName() {
		return "MaintainMomentTask";
	}
}
