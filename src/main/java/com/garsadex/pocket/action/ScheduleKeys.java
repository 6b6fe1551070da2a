package com.garsadex.pocket.action;

import com.garsadex.pocket.ApplicationUtils;

/**
 * Keys of the schedule's stored values.
 */
public class ScheduleKeys {

	/** Time the today list was last refreshed, for the current user. */
	public static String todayListRefreshKey() {
		return "schedule_today_list_refresh_" + ApplicationUtils.getServerId();
	}
}
