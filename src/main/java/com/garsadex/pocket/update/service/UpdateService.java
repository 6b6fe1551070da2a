package com.garsadex.pocket.update.service;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.update.check.AppVersionUpdater;
import com.garsadex.pocket.utils.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks whether the server has a client newer than the installed one.
 */
public class UpdateService {

	/**
	 * Delivers one entry: the newer version's name, or an empty string when the installed client
	 * is the latest. The newer version is kept under "lastest_version".
	 */
	public static void checkLatestVersion(Context context, final Callback callback) {
		AppVersionUpdater.requestUpdateInBackground(context, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (info.error || info.dataList == null) {
					callback.deliver(info);
					return;
				}
				String latest = (String) info.dataList.get(0);
				String local = ActivityUtils.getVersionName(MoaApplication.getInstance2());
				boolean newer = !TextUtils.isEmpty(latest) && ActivityUtils.isNewerVersion(local, latest);
				MoaApplication.getInstance2().getKvStore().putString("lastest_version", newer ? latest : "");
				List<Object> list = new ArrayList<Object>();
				list.add(newer ? latest : "");
				CallbackInfo<Object> result = new CallbackInfo<Object>();
				result.dataList = list;
				callback.deliver(result);
			}
		});
	}
}
