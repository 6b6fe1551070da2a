/*
 * Result of an app list request: entries each pairing a ChangeType with an id and an App, in a
 * list that starts empty so callers can append without a null check.
 */
package com.garsadex.pocket.app.data;

import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.common.vo.ChangeType;

import java.util.ArrayList;
import java.util.List;

public class AppGetListResponse {
	public List<AppGetListResult> appList = new ArrayList<AppGetListResponse.AppGetListResult>();

	@Override
	public String toString() {
		return "AppGetListResponse{" + "appList=" + appList + "}";
	}

	public static class AppGetListResult {
		public ChangeType type;
		public long delId;
		public App app;

		@Override
		public String toString() {
			return "AppGetListResult{" + "type=" + type + ", delId=" + delId + ", app=" + app + "}";
		}
	}
}
