/*
 * Catches uncaught exceptions for the application, saves the stack trace with a header of user,
 * device and app details to two files under the app's files directory, and then ends the process.
 * The constructor only resolves the file paths. If the files directory is missing or a
 * subdirectory cannot be made, a path stays null and writing to it is skipped. uncaughtException
 * runs a fixed order of steps: capture the trace, maybe flush the app logs, write the timestamped
 * file, write the temp file, hand off any pending crash file, and exit.
 */
package com.garsadex.pocket.crash;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.main.activity2.LaunchActivity;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.DeviceInfo;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.TimeUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/**
 * 未处理错误信息捕捉
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private MoaApplication app;
	/**
	 * Set by uncaughtException from the throwable's printed trace and passed straight to both file
	 * writes.
	 */
	private String stackTrace;
	/**
	 * Per-crash file named directory, separator, formatted time, "-", version name, ".txt", so a
	 * time T and version V give ".../T-V.txt".
	 */
	private File crashFile;
	/**
	 * Fixed "crash.txt" that each crash replaces, because writeCrashFile deletes an existing file
	 * first.
	 */
	private File tempCrashFile;

	public CrashHandler(MoaApplication app) {
		this.app = app;
		// The early returns below leave fields null. crashFile is assigned before the temp
		// directory check, so a failed temp mkdir nulls only tempCrashFile.
		File filesDir = app.getApplicationContext().getFilesDir();
		if (null == filesDir || !filesDir.exists()) {
			return;
		}

		// mkdir creates a single level, which is why filesDir is checked first.
		File crashDir = new File(filesDir.getPath() + File.separator + StoragePaths.CRASH_DIR);
		if (!crashDir.exists()) {
			if (!crashDir.mkdir()) {
				Log.e("MoaErrorHandler", "create crash dir failed");
				return;
			}
		}
		crashFile = new File(String.format("%s%s%s-%s%s", crashDir.getPath(), File.separator,
				TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.FILE_NAME_PATTERN),
				ActivityUtils.getVersionName(MoaApplication.getInstance2()), ".txt"));
		File tempCrashDir = new File(filesDir.getPath() + File.separator + StoragePaths.TEMP_CRASH_DIR);
		if (!tempCrashDir.exists()) {
			if (!tempCrashDir.mkdir()) {
				Log.e("MoaErrorHandler", "create temp crash dir failed");
				return;
			}
		}
		tempCrashFile = new File(tempCrashDir.getPath() + File.separator + "crash.txt");
	}

	/**
	 * 构造统一的崩溃文件头
	 */
	private static StringBuilder buildCrashHeader() {
		// Every line ends in CRLF. The user SID and name line is added only when both the
		// application instance and its current contact are non-null.
		StringBuilder builder = new StringBuilder();
		builder.append("company did:").append(ApplicationUtils.getDid()).append("\r\n");
		if (null != MoaApplication.getInstance2() && null != MoaApplication.getInstance2().getCurrentContact()) {
			builder.append("user SID:").append(MoaApplication.getInstance2().getCurrentContact().serverId)
					.append(" userName:").append(MoaApplication.getInstance2().getCurrentContact().name)
					.append("\r\n");
		}
		builder.append("userNumber:").append(MoaApplication.getInstance2().getCurrentContact().jobNumber)
				.append("\r\n");
		if (null != MoaApplication.getInstance2()) {
			builder.append("Time:").append(TimeUtils.formatTime(System.currentTimeMillis(), TimeUtils.FULL_TIME_PATTERN)).append("\r\n");
		}
		builder.append("SystemVersion: Android").append(Build.VERSION.SDK_INT).append("\r\n");
		builder.append("AppName:Pocket").append("\r\n");
		builder.append("AppVersion:").append(ActivityUtils.getVersionName(MoaApplication.getInstance2()))
				.append(" ").append(ActivityUtils.getVersionCode()).append("\r\n");
		builder.append("Imei:").append(new DeviceInfo().getImei()).append("\r\n");
		String phoneInfo = "DEVICE=" + Build.DEVICE;
		phoneInfo += "; BOARD=" + Build.BOARD;
		phoneInfo += "; MODEL=" + Build.MODEL;
		phoneInfo += "; BRAND=" + Build.BRAND;
		phoneInfo += "; HARDWARE=" + Build.HARDWARE;
		builder.append("phone info:").append(phoneInfo).append("\r\n");
		String topActivity = ActivityUtils.getTopActivityName(MoaApplication.getInstance2());
		builder.append("top activity").append(topActivity).append("\r\n");
		return builder;
	}

	/**
	 * Public variant with no user lines and no top activity. It formats the time readably with the
	 * app resources, adds a Platform line and puts phone info before the app name.
	 */
	public static StringBuilder buildBasicInfo() {
		StringBuilder builder = new StringBuilder();
		builder.append("company did:").append(ApplicationUtils.getDid()).append("\r\n");
		if (null != MoaApplication.getInstance2()) {
			builder.append("Time:").append(TimeUtils.formatReadableTime(MoaApplication.getInstance2().getResources(), System.currentTimeMillis()))
					.append("\r\n");
		}
		builder.append("SystemVersion: Android").append(Build.VERSION.SDK_INT).append("\r\n");
		String phoneInfo = "DEVICE=" + Build.DEVICE;
		phoneInfo += "; BOARD=" + Build.BOARD;
		phoneInfo += "; MODEL=" + Build.MODEL;
		phoneInfo += "; BRAND=" + Build.BRAND;
		phoneInfo += "; HARDWARE=" + Build.HARDWARE;
		builder.append("phone info:").append(phoneInfo).append("\r\n");
		builder.append("AppName:Pocket").append("\r\n");
		builder.append("AppVersion:").append(ActivityUtils.getVersionName(MoaApplication.getInstance2()))
				.append(" ").append(ActivityUtils.getVersionCode()).append("\r\n");
		builder.append("Platform:Android").append("\r\n");
		builder.append("Imei:").append(new DeviceInfo().getImei()).append("\r\n");
		return builder;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Runs before the trace is captured, so the flag is set even if later steps fail.
		MoaApplication.getInstance2().setReceiverRegistered(true);
		ByteArrayOutputStream stream = null;
		PrintStream ps = null;
		try {
			// 将错误信息保存
			stream = new ByteArrayOutputStream();
			// Prints the trace into memory and decodes it with the platform default charset.
			ps = new PrintStream(stream);
			ex.printStackTrace(ps);
			byte[] byteArray = stream.toByteArray();
			stackTrace = new String(byteArray);
		} catch (Exception e) {
			AppLogger.error("MoaErrorHandler", Log.getStackTraceString(e));
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
				if (stream != null) {
					stream.close();
				}
			} catch (Exception e) {
				AppLogger.error("MoaErrorHandler", Log.getStackTraceString(e));
			}
		}
		// Logs are flushed only for traces that lack the filter keyword.
		if (!stackTrace.contains(AppConstants2.CRASH_FILTER_KEYWORD)) {
			AppLogger.flushLogs();
		}
		// 写错误崩溃日志
		writeCrashFile(crashFile, stackTrace, true);

		// Passing false writes the temp copy without adding a log line.
		writeCrashFile(tempCrashFile, stackTrace, false);

		// Runs after both writes, so a pending file is copied to crashFile's path after that file
		// was written.
		handoffCrashFile(crashFile);

		// Only a foreground app whose top activity is LaunchActivity gets LaunchActivity
		// restarted, and then exits with code 1. Every other case exits with 0. NEW_TASK is
		// required because the start comes from the application context, not from an activity.
		if (!ActivityUtils.isBackground(app)) {
			String className = LaunchActivity.class.getName();
			if (className != null && className.equals(ActivityUtils.getTopActivityName(app))) {
				Intent intent = new Intent(app, LaunchActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				app.startActivity(intent);
				System.exit(1);
			} else {
				System.exit(0);
			}
		} else {
			System.exit(0);
		}
	}

	/**
	 * 移交错误崩溃日志
	 */
	private void handoffCrashFile(File crashFile) {
		// Does nothing unless the pending file exists. With a null target it only deletes the
		// pending file. Otherwise it waits one second, copies it with FileUtils2.copyFile and
		// deletes it.
		File file = new File(StoragePaths.PENDING_CRASH_FILE);
		if (file.exists()) {
			if (null == crashFile) {
				file.delete();
			} else {
				// 若已有文件没有处理，则等待
				try {
					// An interrupt ends the wait early, and the copy still runs.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// nothing to do
				}
				FileUtils2.copyFile(StoragePaths.PENDING_CRASH_FILE, crashFile.getAbsolutePath());
				file.delete();
			}
		}
	}

	/**
	 * Writes only while a current contact exists. An existing file is deleted so its content is
	 * replaced. If that delete fails, createNewFile returns false for the still-present file and
	 * the method returns after logging.
	 */
	private void writeCrashFile(File file, String s, boolean writeLog) {
		if (file == null) {
			return;
		}
		if (MoaApplication.getInstance2().getCurrentContact() != null) {
			FileOutputStream fos = null;
			try {
				if (file.exists()) {
					if (file.delete() == false) {
						AppLogger.error("MoaErrorHandler", "delete log file error");
					}
				} else {
					File dirs = file.getParentFile();
					// Missing parents are created with mkdirs, so nested paths work.
					if (dirs.exists() == false) {
						if (dirs.mkdirs() == false) {
							AppLogger.error("MoaErrorHandler", "create log file dirs error");
							return;
						}
					}
				}
				if (file.createNewFile() == false) {
					AppLogger.error("MoaErrorHandler", "create log file error");
					return;
				}
				if (writeLog) {
					AppLogger.error("MoaErrorHandler", "崩溃了，崩溃了" + file.getAbsolutePath());
				}
				fos = new FileOutputStream(file);
				// The header is rebuilt on each call, so the two files can carry different Time
				// lines. The bytes use the default charset.
				fos.write(buildCrashHeader().append(s).toString().getBytes());
			} catch (Exception e) {
				AppLogger.error("MoaErrorHandler", Log.getStackTraceString(e));
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
						AppLogger.error("MoaErrorHandler", Log.getStackTraceString(e));
					}
				}
			}
		} else {
			// Without a contact, nothing is written to disk. The trace goes to the log only when
			// writeLog is true.
			if (writeLog) {
				AppLogger.error("MoaErrorHandler", "contact--->contact is emtry" + s);
			}
			return;
		}
	}
}
