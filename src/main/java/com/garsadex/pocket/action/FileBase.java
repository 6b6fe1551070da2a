package com.garsadex.pocket.action;

import android.content.Context;
import android.os.Environment;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.utils.StorageUtils;

import java.io.File;

/**
 * The app's storage folders. They lie under ROOT_PATH: the app's external files folder when
 * storage is mounted, else its own files folder. Folder paths end with a separator, so a file name
 * can be appended directly. The crash folders are names inside the app's internal files folder.
 */
public class FileBase {
	public static final String ROOT_PATH = rootPath();
	public static final String ROOT_DIR = ROOT_PATH + File.separator;

	/** Folder of the start image, the statistics file, the share logo and the other loose files. */
	public static final String BASE_DIR = ROOT_DIR;
	public static final String baseDir = BASE_DIR;
	public static final String basePath = BASE_DIR;
	public static final String dataDir = BASE_DIR;
	public static final String startImageDir = BASE_DIR;

	/** First-run marker: written with the time of the first login screen. */
	public static final String CONFIG_FILE_PATH = BASE_DIR + "config";

	public static final String cacheDir = ROOT_DIR + "cache" + File.separator;
	public static final String versionDir = ROOT_DIR + "version" + File.separator;
	public static final String photoCacheDir = ROOT_DIR + "photo_cache" + File.separator;
	public static final String cropCacheDir = ROOT_DIR + "crop_cache" + File.separator;
	public static final String imageCacheDir = ROOT_DIR + "image_cache" + File.separator;
	public static final String IMAGE_CACHE_PATH = imageCacheDir;
	public static final String IMAGE_DIR = ROOT_DIR + "image" + File.separator;
	public static final String STORAGE_DIR = ROOT_DIR + "storage" + File.separator;
	public static final String PHOTO_DIR = ROOT_DIR + "photo" + File.separator;
	public static final String DOWNLOAD_DIR = ROOT_DIR + "download" + File.separator;
	public static final String uploadRecordDir = ROOT_DIR + "upload_record" + File.separator;

	public static final String tempDir = ROOT_DIR + "temp" + File.separator;
	public static final String TEMP_DIR = tempDir;
	public static final String TEMP_PATH = tempDir;
	public static final String FILE_TEMP_FILES = tempDir;

	public static final String logDir = ROOT_DIR + "log" + File.separator;
	public static final String LOG_DIR_PATH = logDir;
	public static final String LOG_PATH = logDir;
	/** Where the logs are copied before an attendance problem report is uploaded. */
	public static final String WORK_ATTENDANCE_LOG = ROOT_DIR + "attendance_log" + File.separator;
	/** Log file of the native transport library. */
	public static final String NDK_LOG_FILE = logDir + "ndk.log";
	/** A crash report left by the native library, handed on to the next crash file. */
	public static final String PENDING_CRASH_FILE = logDir + "ndk_crash.txt";

	public static final String CRASH_DIR = "crash";
	public static final String CRASH_LOG_DIR = CRASH_DIR;
	public static final String TEMP_CRASH_DIR = "crash_temp";

	private static String rootPath() {
		Context context = MoaApplication.getInstance2();
		File dir = null;
		if (context != null && StorageUtils.isExternalStorageMounted()) {
			dir = context.getExternalFilesDir(null);
		}
		if (dir == null && context != null) {
			dir = context.getFilesDir();
		}
		if (dir == null) {
			dir = new File(Environment.getExternalStorageDirectory(), "pocket");
		}
		return dir.getAbsolutePath();
	}

	/** The folder, created when absent; an empty string when it cannot be made. */
	protected static String ensureDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs() ? dir.getAbsolutePath() : "";
	}

	public static String getCacheDir() {
		return ensureDir(cacheDir);
	}

	public static String getImageDir() {
		return ensureDir(IMAGE_DIR);
	}

	public static String getImageCachePath() {
		return ensureDir(imageCacheDir);
	}
}
