/*
 * Runs a repeating location upload as a loop hosted by a service. onAttach builds the location
 * helper and registers a battery-change receiver, and it opens GPS-live and a wake lock when
 * WtUploadHelper enables them; onDetach undoes each of these. On each run, doWork reads the upload
 * switch: when it is off the loop calls requestStop, otherwise it asks for a location and its
 * callback passes the point to uploadPoint. The upload callback sorts the outcome: one error code
 * also turns the switch off before stopping, four other codes only stop, any other error stores
 * the server's last time when present, and success stores the device time.
 */
package com.garsadex.pocket.appservice.loop;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.appservice.SignInWakeLock;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.location.GpsLiveHelper;
import com.garsadex.pocket.location.LocationHelper;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.location.GarsadexLocationClient;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserUploadRsp;
import com.garsadex.pocket.worktrack.event.WtPowerBroadcastReceiver;
import com.garsadex.pocket.worktrack.sync.WtUploadHelper;

/**
 * 上报数据的循环
 */
public class WtUploadLoop extends ProxyLoopService {

	private WtUploadHelper wtConfig;
	private LocationHelper locationHelper;
	private WtPowerBroadcastReceiver powerReceiver;
	private SignInWakeLock wakeLock;

	private GpsLiveHelper gpsLive = new GpsLiveHelper();

	@Override
	public void onAttach(Service ser) {
		super.onAttach(ser);
		AppLogger.info("Moaloop.WtUploadService", "上报位置服务开启");
		// The helper is prepared once here and reused by every doWork; onDetach stops it.
		locationHelper = new LocationHelper(GarsadexLocationClient.create(ser, 4));
		locationHelper.prepare();

		IntentFilter powerFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		powerReceiver = new WtPowerBroadcastReceiver();
		// Registered against the hosting service; onDetach unregisters this same receiver
		// instance, so the field must not be replaced in between.
		registerServiceReceiver(ser, powerReceiver, powerFilter);

		wtConfig = new WtUploadHelper();

		// 打开GPS定位事件
		if (WtUploadHelper.isGpsLiveEnabled()) {
			gpsLive.open(ser);
		}

		// 打开WakeLock 保持后台不休眠
		if (WtUploadHelper.isWakeLockEnabled()) {
			openWakeLock();
		}
	}

	/**
	 * Uses the application context rather than a service, so it works without the Service passed
	 * to onAttach; onDetach still closes it.
	 */
	public void openGpsLive() {
		AppLogger.info("Moaloop.WtUploadService", "openGpsLive()");
		gpsLive.open(MoaApplication.getInstance2());
	}

	public void openWakeLock() {
		AppLogger.info("Moaloop.WtUploadService", "openWakeLock()");
		// The wake lock is created lazily and then reused, and acquire is only called when the
		// lock is not held, so repeated calls acquire it at most once while it is held.
		if (wakeLock == null) {
			wakeLock = new SignInWakeLock(MoaApplication.getInstance2());
			wakeLock.acquire();
		} else if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	public void closeWakeLock() {
		AppLogger.info("Moaloop.WtUploadService", "closeWakeLock()");
		// Releasing only when the lock exists and is held makes a second call, or a call before
		// any open, a no-op.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	public void onDetach(Service ser) {
		super.onDetach(ser);
		AppLogger.info("Moaloop.WtUploadService", "上报位置服务被销毁");
		// Teardown mirrors onAttach; closeWakeLock is called whether or not the lock was ever
		// opened and relies on its own null and held checks.
		locationHelper.stop();
		gpsLive.close();
		unregisterServiceReceiver(ser, powerReceiver);
		closeWakeLock();
	}

	@Override
	protected String getName() {
		return "garsadex.action.WT_UPLOAD";
	}

	@Override
	protected long getLoopSpace() {
		// Read from WtUploadHelper on every call rather than cached in a field.
		return WtUploadHelper.getUploadInterval();
	}

	@Override
	public void doWork() {

		AppLogger.info("Moaloop.WtUploadService", "开始尝试上报位置");

		// The switch is checked on every run, so when disableUpload turns it off in uploadPoint,
		// the next run stops at this check.
		if (!WtUploadHelper.isUploadEnabled()) {
			AppLogger.info("Moaloop.WtUploadService", "检测到上报开关被关闭");
			requestStop();
		} else {
			locationHelper.start(15, 1, new Callback() {
				@SuppressWarnings("unchecked")
				@Override
				public <T> void deliver(CallbackInfo<T> info) {
					// info.data is cast to LocationPointInfo without a check, so the location
					// helper must deliver that type.
					AppLogger.info("Moaloop.WtUploadService", "定位成功 " + "位置信息为 " + info.data);
					uploadPoint((LocationPointInfo) info.data);
				}
			});
		}

	}

	private void uploadPoint(LocationPointInfo info) {

		wtConfig.upload(info, new Callback() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (info.error) {// 上报异常

					AppLogger.info("Moaloop.WtUploadService", "上报失败 " + "错误码为" + info.errorCode + "错误信息为 " + info.data);

					// WT_NOT_OPENED also stores the switch as off, so a later start of this loop
					// stops at its first doWork instead of uploading.
					if (info.errorCode == ErrorCodes.WT_NOT_OPENED) {
						WtUploadHelper.disableUpload();
						requestStop();
					} else if (info.errorCode == ErrorCodes.WT_UPLOAD_TOO_FREQUENT || info.errorCode == ErrorCodes.WT_UPLOAD_TOO_CLOSE
							|| info.errorCode == ErrorCodes.WT_NO_PERMISSION || info.errorCode == ErrorCodes.WT_USER_DISABLED) {
						// These four codes stop the loop but leave the switch on, so a later start
						// will try to upload again.
						requestStop();
					} else {
						// For any other error the payload is read as the upload response; when it
						// has last_time, that time is converted to local time and stored as the
						// last work time.
						PB_WtUserUploadRsp rsp = (PB_WtUserUploadRsp) info.data;
						if (rsp != null && rsp.last_time != null) {
							setLastWorkTime(ApplicationUtils.toLocalTime(rsp.last_time));
						}

					}
				} else {// 上报成功
					AppLogger.info("Moaloop.WtUploadService", "上报成功 ");
					// Success stamps the device clock, whereas the error path above uses the
					// server's converted time.
					setLastWorkTime(System.currentTimeMillis());
				}

			}
		});

	}

}
