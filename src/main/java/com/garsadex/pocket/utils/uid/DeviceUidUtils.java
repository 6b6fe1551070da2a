/*
 * Returns an identifier for the device by trying three sources in order: the Android ID from
 * settings, the telephony device id, and a random UUID kept in an INSTALLATION file in the app's
 * files directory. The first non-empty value wins. If all three fail, an error is logged and the
 * null or empty installation result is returned.
 */
package com.garsadex.pocket.utils.uid;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.garsadex.pocket.log.AppLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * 获取设备的UID。
 *
 */
public class DeviceUidUtils {

	private static String TAG = "UIDUtils";

	public static String getUid(Context context) {
		String androidID = DeviceUidUtils.readAndroidId(context);
		if (!TextUtils.isEmpty(androidID)) {
			return androidID;
		}
		String deviceId = DeviceUidUtils.readDeviceId(context);
		if (!TextUtils.isEmpty(deviceId)) {
			return deviceId;
		}
		String installationId = DeviceUidUtils.getInstallationId(context);
		if (!TextUtils.isEmpty(installationId)) {
			return installationId;
		}
		AppLogger.error(DeviceUidUtils.TAG, "generateUUID error!");
		return installationId;
	}

	/**
	 * 获取AndroidID
	 */
	private static String readAndroidId(Context context) {
		String androidId = null;
		try {
			// Any exception is logged and yields null, so getUid moves on to the next source.
			androidId = Settings.System.getString(
					context.getContentResolver(), Settings.Secure.ANDROID_ID);
		} catch (Exception e) {
			AppLogger.error(TAG, Log.getStackTraceString(e));
		}
		return androidId;
	}

	/**
	 * 获取设备的IMEI
	 */
	private static String readDeviceId(Context context) {
		String deviceId = null;
		try {
			// Failures, such as a SecurityException when phone-state permission is missing, are
			// swallowed and yield null.
			deviceId = ((TelephonyManager) context
					.getSystemService(context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
		}
		return deviceId;
	}

	/**
	 * 获取保存到本地的随机ID
	 */
	private synchronized static String getInstallationId(Context context) {
		String id = null;
		File installation = new File(context.getFilesDir(),
				"INSTALLATION");
		try {
			if (!installation.exists()) {
				writeInstallationFile(installation);
			}
			id = readInstallationFile(installation);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return id;
	}

	/**
	 * 读取
	 */
	private static String readInstallationFile(File installation)
			throws IOException {
		RandomAccessFile f = new RandomAccessFile(installation, "r");
		// The whole file is the id. Bytes are written and read with the platform default charset.
		byte[] bytes = new byte[(int) f.length()];
		f.readFully(bytes);
		f.close();
		return new String(bytes);
	}

	/**
	 * 生产成ID，并写到本地文件中
	 */
	private static void writeInstallationFile(File installation)
			throws IOException {
		FileOutputStream out = new FileOutputStream(installation);
		String id = UUID.randomUUID().toString();
		out.write(id.getBytes());
		out.close();
	}
}
