package com.garsadex.pocket.update.check;

import android.content.Context;
import android.text.TextUtils;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.StreamUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_AthVersionUpdateReq;
import com.garsadex.pocket.protobuf.PB_AthVersionUpdateRsp;
import com.garsadex.pocket.protobuf.PB_ClientDevType;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.squareup.wire.Wire;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for the latest client version. The result list holds, by position: 0 the latest
 * version name (empty when the server offers none), 1 the download URL, 2 the release-note lines,
 * 3 the update level (0: prompt at most once a week, 1: prompt every time).
 */
public class AppVersionUpdater {
	private static final String TAG = "AppVersionUpdater";

	/** Asks the server off the main thread and delivers the result there. */
	public static void requestUpdateInBackground(final Context context, final Callback callback) {
		new BackgroundTask() {
			@Override
			public void run() {
				request(callback);
			}
		}.execute();
	}

	/**
	 * Delivers the latest version the last check recorded; asks the server when none was recorded
	 * yet, and records the answer.
	 */
	public static void requestUpdateCached(final Context context, final Callback callback) {
		PreferenceStore store = MoaApplication.getInstance2().getKvStore();
		String version = store.getString("lastest_version_new");
		if (!TextUtils.isEmpty(version)) {
			List<Object> list = new ArrayList<Object>();
			list.add(version);
			list.add(store.getString("app_update_url"));
			list.add(new ArrayList<String>());
			list.add(0);
			Callback.CallbackInfo<Object> info = new Callback.CallbackInfo<Object>();
			info.dataList = list;
			callback.deliver(info);
			return;
		}
		requestUpdateInBackground(context, new Callback() {
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (!info.error && info.dataList != null && !TextUtils.isEmpty((String) info.dataList.get(0))) {
					PreferenceStore store = MoaApplication.getInstance2().getKvStore();
					store.putString("lastest_version_new", (String) info.dataList.get(0));
					store.putString("app_update_url", (String) info.dataList.get(1));
				}
				callback.deliver(info);
			}
		});
	}

	/** Sends the version query and delivers its result; runs on the calling thread. */
	public static void request(Callback callback) {
		try {
			PB_AthVersionUpdateReq req = new PB_AthVersionUpdateReq();
			req.cdt = PB_ClientDevType.PBCDT_ANDROID.ordinal();
			req.client_version = ActivityUtils.getVersionName(MoaApplication.getInstance2());
			req.client_system = "android " + android.os.Build.VERSION.RELEASE;
			MoaResult result = new MoaResult();
			int code = RequestSender.send((short) 13, ProtocolCodes.SERVICE_GET_VERSION, req.toByteArray(), result);
			if (code != 0) {
				CallbackUtils.errorCallback(callback, code);
				return;
			}
			if (StreamUtils.isStreamNull(result.objectBytes)) {
				CallbackUtils.exceptionCallback(callback);
				return;
			}
			PB_AthVersionUpdateRsp rsp = new Wire().parseFrom(result.objectBytes, PB_AthVersionUpdateRsp.class);
			if (rsp.result != null && rsp.result != 0) {
				CallbackUtils.errorCallback(callback, rsp.result);
				return;
			}
			List<Object> list = new ArrayList<Object>();
			list.add(rsp.latest_client_ver != null ? rsp.latest_client_ver : "");
			list.add(rsp.update_url != null ? rsp.update_url : "");
			list.add(rsp.update_info != null ? rsp.update_info : new ArrayList<String>());
			list.add(rsp.update_type != null ? rsp.update_type : 0);
			Callback.CallbackInfo<Object> info = new Callback.CallbackInfo<Object>();
			info.dataList = list;
			callback.deliver(info);
		} catch (Exception e) {
			AppLogger.error(TAG, "request version failed", e);
			CallbackUtils.exceptionCallback(callback);
		}
	}
}
