/*
 * Uploads client log files to a server as log-save requests sent through RequestSender with code
 * 41. Crash logs under the app files directory are handled on a background job. Files named in the
 * crashes resource array are deleted. Files whose hash matches one already uploaded are deleted.
 * Every other file is sent in its own request and deleted once the server accepts it. A second
 * path zips a given directory, empties it and uploads the archive in the background; both paths
 * need the application instance, its current contact and its key-value store, and end with -1 when
 * no contact is set.
 */
package com.garsadex.pocket.main.activity;

import android.content.Context;
import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.NoopCallback;
import com.garsadex.pocket.common.config.MoaClient;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.job.AsyncJob;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_ClientDevType;
import com.garsadex.pocket.protobuf.PB_MonitorClientLog;
import com.garsadex.pocket.protobuf.PB_MonitorClientLogSaveReq;
import com.garsadex.pocket.protobuf.PB_MonitorClientLogSaveRsp;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.LogPathUtils;
import com.garsadex.pocket.utils.ZipUtil;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;
import com.squareup.wire.ByteString;
import com.squareup.wire.Wire;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 用来上传日志
 */
public class CrashLogUploader {

	private final String TAG = CrashLogUploader.class.getSimpleName();

    private final String zipSuffix = ".zip";
	private final String txtSuffix = ".txt";

    /**
     * Set by scheduleCrashUpload and read by uploadLogDirectory for the channel name, so the
     * directory walk relies on scheduleCrashUpload having stored it first.
     */
    private Context context;

	public CrashLogUploader() {
		super();
	}

	/**
	 * 上传错误日志和崩溃日志。使用该方法需要MoaApplication的初始化过程已经完整执行。
	 * 
	 * @param context 用户界面的Context
	 */
	public void uploadCrashLogs(Context context) {
        File logFile = new File(context.getFilesDir() + File.separator + StoragePaths.CRASH_LOG_DIR);
        scheduleCrashUpload(context, logFile);
	}

	private void scheduleCrashUpload(Context context, File dir) {
        this.context = context;
        // A missing directory, a non-directory (listFiles gives null) or an empty directory starts
        // no job at all.
        if (dir != null && dir.exists()) {
            File[] fs = dir.listFiles();
            if (fs != null && fs.length != 0) {
                new AsyncJob() {
                    @Override
                    public void run() {
                        final String path = dir.getPath();
                        // The result code is dropped; the callback is only checked for null inside
                        // uploadLogDirectory.
                        uploadLogDirectory(path, new NoopCallback());
                    }
                }.start();
            }
        }
	}

	/**
	 * Returns 0 once every entry is handled. It returns -1 for null arguments, an empty directory,
	 * no current contact, a read failure or an unparsable response, and otherwise the nonzero send
	 * code or negative server result; any early return leaves the remaining files for a later run.
	 */
	private int uploadLogDirectory(String dir, final Callback callback) {
		if (dir == null || callback == null) {
			return -1;
		}
        File file = new File(dir);
		File[] listFiles = file.listFiles();
		if (listFiles == null || listFiles.length == 0) {
			return -1;
		}
		File[] cashes = file.listFiles();
	    // Only one hash is persisted, that of the last accepted file. The list starts with that
	    // stored value and grows with hashes accepted in this pass, so repeats within one pass are
	    // skipped too.
	    PreferenceStore kvStore = MoaApplication.getInstance2().getKvStore();
        String fileHashCode = kvStore.get("uploaded_crash_file_hashcode");
        List<String> uploadedFileHashcode = new ArrayList<String>();
        uploadedFileHashcode.add(fileHashCode);
		// crashes 配置中列出的文件直接删除，其余文件按哈希去重后逐个上传
        for (File cashe : cashes) {
            if (cashe == null) {
                continue;
            }
			if (FileUtils2.isInList(cashe, getCrashes())) {
				if (cashe.delete()) {
					Log.i(TAG, "delete log file success, file = " + cashe.getPath());
				}
                continue;
			}
            // The hash is taken from the file's absolute path before any upload, so a file
            // identical to an accepted one is deleted instead of being resent.
            fileHashCode = MoaClient.getInstance().getJni().getFileHash(cashe.getAbsolutePath());
            if (uploadedFileHashcode.contains(fileHashCode)) {
                cashe.delete();
                continue;
            }
            // The contact is looked up again for every file; if it becomes null mid-pass, the pass
            // stops with -1.
            Contact contact = MoaApplication.getInstance2().getCurrentContact();
			if (contact == null) {
				return -1;
			}

			String phoneModel = SystemProperties.get("ro.product.model", "");
			String user = contact.jobNumber;
			String domain = MoaApplication.getInstance2().getKvStore().get("company");

			PB_MonitorClientLogSaveReq req = new PB_MonitorClientLogSaveReq();

			List<PB_MonitorClientLog> logs = new ArrayList<PB_MonitorClientLog>();
            // i works as a read-failure flag that aborts the whole pass; a missing or empty file
            // leaves logs empty, and the request is still sent with no entries.
            int i = 0;
			// 添加文件
			if (cashe.exists() && cashe.length() > 0) {
				String name = cashe.getName();
				int sdkInt = android.os.Build.VERSION.SDK_INT;
				String channelName = ActivityUtils.getChannelName(context);
				if (channelName != null && !channelName.equals("")) {
					// Prefixes are added inside out: for model "Pixel 7", channel "abc", SDK 33
					// and crash.txt the name becomes Pixel7_Android33_MOAabc_crash.txt.
					name = "MOA" + channelName + "_" + name;
				}
				// 文件名在版本号后
				name = "Android" + sdkInt + "_" + name;
				PB_MonitorClientLog mcp = new PB_MonitorClientLog();
				if (phoneModel != null && !phoneModel.equals("")) {
					phoneModel = phoneModel.replace(" ", "");
					name = phoneModel + "_" + name;
				}
				mcp.logname = name;
				InputStream is = null;
				try {
					is = new FileInputStream(cashe);
					mcp.content = ByteString.of(readStream(is));
					logs.add(mcp);
				} catch (Exception e) {
					AppLogger.info(TAG, Log.getStackTraceString(e));
                    i = -1;
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (IOException e) {
						AppLogger.info(TAG, Log.getStackTraceString(e));
					}
				}
			}
            if (i != 0) {
                return -1;
            }

			req.logs = logs;

			if (user != null && !user.equals("")) {
				req.user = user;
			}
			if (domain != null && !domain.equals("")) {
				req.domain = domain;
			}

			MoaResult result = new MoaResult();
			int ret = RequestSender.send((short) 41, ProtocolCodes.protocolCode(41, 1), req.toByteArray(), result);

			// On a nonzero send code, result.objectBytes is not parsed and the file is kept.
			if (ret != 0) {
				return ret;
			}
			// 解析result
			try {
				Wire wire = new Wire();
				PB_MonitorClientLogSaveRsp rsp = wire.parseFrom(result.objectBytes, PB_MonitorClientLogSaveRsp.class);

				// A null or non-negative result counts as success; a negative one is returned as
				// is and the file stays.
				if (rsp.result != null && rsp.result < 0) {
					return rsp.result;
				}

                uploadedFileHashcode.add(fileHashCode);
                // Saved only after acceptance, overwriting the earlier hash; if the delete below
                // fails, the next run still deletes this file because its hash matches.
                kvStore.put("uploaded_crash_file_hashcode", fileHashCode);

                if (!cashe.delete()) {
                    AppLogger.info(TAG, "upload success file = " + cashe.getName() + "; and delete failed ");
                }
			} catch (IOException e) {
				AppLogger.info(TAG, Log.getStackTraceString(e));
				return -1;
			}
		}
        return 0;
	}

	public String[] getCrashes() {
		return MoaApplication.getInstance2().getResources().getStringArray(R.array.crashes);
	}

	/**
	 * 打包并上传指定路径，上传成功后删除压缩包
	 */
	public void uploadLogFile(Context context, String filePath) {

        // clear is true, so the archive is removed only after an accepted upload.
        zipAndUpload(context, new File(filePath), true);
	}

	/** Packs and uploads the path with a new uploader; see uploadLogFile. */
	public static void upload(Context context, String filePath) {
		new CrashLogUploader().uploadLogFile(context, filePath);
	}

	/**
	 * 将路径打包后删除其中的文件，然后上传；上传成功且 clear 为 true 时删除打包的文件
	 */
	private void zipAndUpload(final Context context, final File file, final boolean clear) {
		// The archive is written next to the directory (path plus ".zip"), so emptying the
		// directory does not touch it. The originals are deleted before the upload, so after a
		// failed upload the logs survive only in the archive.
		new AsyncJob() {
			@Override
			public void run() {
				if (file != null && file.exists()) {
					ZipUtil zipUtil = new ZipUtil();
					String sourcePath = file.getPath();
					String targetPath = file.getPath() + zipSuffix;
					if (zipUtil.zip(sourcePath, targetPath)) {
						// 打包成功后删除原目录中的文件
						deleteFilesIn(file.getPath());
                        // Does nothing; uploadZip only requires it to be non-null.
                        Callback callback = new Callback() {
                            @Override
                            public <T> void deliver(Callback.CallbackInfo<T> data) {

                            }
                        };
						if (uploadZip(context, targetPath, callback) == 0 && clear) {
							// 最后上传成功，删除打包的文件
							File uploadedFile = new File(targetPath);
							uploadedFile.delete();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Unlike the crash path, it adds a millisecond timestamp to the name and sets cdt. A
	 * zero-length archive still sends a request with no log entries.
	 */
	private int uploadZip(Context context, String filePath, final Callback callback) {
		if (filePath == null || callback == null) {
			return -1;
		}
		File file = new File(filePath);
		if (!file.exists()) {
			return -1;
		}
		Contact contact = MoaApplication.getInstance2().getCurrentContact();
		if (contact == null) {
			return -1;
		}

		String phoneModel = SystemProperties.get("ro.product.model", "");
		String user = contact.getJobNumber();
		String domain = MoaApplication.getInstance2().getKvStore().get("company");

		PB_MonitorClientLogSaveReq req = new PB_MonitorClientLogSaveReq();

		List<PB_MonitorClientLog> logs = new ArrayList<PB_MonitorClientLog>();
		// 添加文件
		if (file.length() > 0) {
			InputStream is;
			try {
				String logName = file.getName();
				int sdkInt = android.os.Build.VERSION.SDK_INT;
				String channelName = ActivityUtils.getChannelName(context);
				if (channelName != null && !channelName.equals("")) {
					logName = "MOA" + channelName + "_" + logName;
				}
				// 文件名在版本号后
				logName = "Android" + sdkInt + "_" + logName;
				PB_MonitorClientLog mcp = new PB_MonitorClientLog();
				if (phoneModel != null && !phoneModel.equals("")) {
					phoneModel = phoneModel.replace(" ", "");
					logName = phoneModel + "_" + logName;
				}
				// For example 12345_Pixel7_Android33_MOAabc_logs.zip; the timestamp keeps repeated
				// uploads of the same directory apart.
				String datestring = System.currentTimeMillis() + "";
				logName = datestring + "_" + logName;
				mcp.logname = logName;
				try {
					is = new FileInputStream(file);
					mcp.content = ByteString.of(readStream(is));
				} catch (Exception e) {
					Log.e(TAG, "Exception:" + e.toString());
					// A read failure ends the upload with -1. Other exceptions in the outer block
					// are only logged, and the request goes out with whatever logs holds.
					return -1;
				}
				logs.add(mcp);
			} catch (Exception e) {
				Log.e(TAG, "upload zip file Exception:" + e.toString());
			}
		}

		req.logs = logs;

		if (user != null && !user.equals("")) {
			req.user = user;
		}
		if (domain != null && !domain.equals("")) {
			req.domain = domain;
		}
		req.cdt = PB_ClientDevType.PBCDT_ANDROID_ENTERPRISE;
		MoaResult result = new MoaResult();
		int ret = RequestSender.send((short) 41, ProtocolCodes.protocolCode(41, 1), req.toByteArray(), result);

		Log.e(TAG, "result:" + ret);
		if (ret == 0) {
			// 解析result
			try {
				Wire wire = new Wire();
				PB_MonitorClientLogSaveRsp rsp = wire.parseFrom(result.objectBytes, PB_MonitorClientLogSaveRsp.class);
				// Same acceptance rule as the crash path: only a negative server result counts as
				// failure.
				if (rsp.result != null && rsp.result < 0) {
					return rsp.result;
				}
				return 0;
			} catch (IOException e) {
				return -1;
			}
		} else {
			return ret;
		}
	}

	/**
	 * 从流中获取字节
	 */
	private byte[] readStream(InputStream inputStream) {
		// Reads in 1024-byte chunks until end of stream. Returns null if reading throws, dropping
		// any partial data. The input stream is left open for the caller.
		byte[] data = null;
		byte[] buffer = new byte[1024];
		int len = 0;
		ByteArrayOutputStream bos = null;

		try {
			bos = new ByteArrayOutputStream();
			while ((len = inputStream.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}

			data = bos.toByteArray();
		} catch (Exception e) {
			AppLogger.info(TAG, Log.getStackTraceString(e));
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				AppLogger.info(TAG, Log.getStackTraceString(e));
			}
		}

		return data;
	}

	/**
	 * Deletes only the direct entries of dir. A subdirectory that still has contents fails to
	 * delete and is kept without notice.
	 */
	private void deleteFilesIn(String dir) {
		if (TextUtils.isEmpty(dir)) {
			return;
		}
		File file = new File(dir);
		if (!file.exists()) {
			return;
		}

		File[] files = file.listFiles();
		if (files != null && files.length != 0) {
			for (File f : files) {
				if (f != null && f.exists()) {
					if (f.delete()) {
						AppLogger.info(TAG, String.format("delete file = %s", f.getName()));
					}
				}
			}
		}
	}

    /**
     * 将日志文件复制到指定目录，再打包上传该目录。
     */
    public static void backupLogs(Context context, String filePath) {
        // Copies the default log file into filePath and then zips and uploads that directory. The
        // upload runs on its own job, so its failures are not caught here.
        try {
            copyFile("", filePath);
            CrashLogUploader uploader = new CrashLogUploader();
            uploader.uploadLogFile(context, filePath);
        } catch (Exception ex) {
            AppLogger.info("log", "copy file exception" + ex.toString());
        }
    }

    public static void copyFile(String name, String targetDir) {
        // TextUtils.isEmpty treats null like "", so a null name also resolves to
        // getLogFilePath("").
        String sourcePath = TextUtils.isEmpty(name) ? LogPathUtils.getLogFilePath("") : LogPathUtils.getLogFilePath(name);
        File source = new File(sourcePath);
        if (!source.exists()) {
            return;
        }
        File target = new File(targetDir);
        // The target directory is created when absent; the copy keeps the source file's name. If
        // creation fails, nothing is copied and no error is raised.
        if (target.exists() || target.mkdirs()) {
            FileUtils2.copyFile(sourcePath, target.getPath() + File.separator + source.getName());
        }
    }
}
