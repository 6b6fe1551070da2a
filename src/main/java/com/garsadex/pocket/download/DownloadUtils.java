/*
 * Resolves and manages files under the download directory supplied by FileUtils2, plus a webapp
 * cache folder in app-private storage. The lookups into the download directory first check that
 * external storage is mounted and return null otherwise, so callers must handle null. A finished
 * file and its in-progress temp file share a name, with ".download" appended to the temp one. The
 * methods that take a dir fall back to the download directory when dir is empty. truncateFileName
 * keeps names short enough that the temp name stays within a 255-unit budget.
 */
package com.garsadex.pocket.download;

import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.file.dao.FileInfoDaoImpl;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.StorageUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadUtils {

	/**
	 * 获取下载目录
	 */
	public static File getDownloadDir() {
		return FileUtils2.getDownloadDir();
	}

	/**
	 * 根据传递过来的目录名和文件名,获取webapp目录下的缓存文件
	 */
	public static File getCachedFile(String url_tmp, String extend, String infoName) throws Exception {
		// Builds filesDir/webapp/<url_tmp+extend>/<infoName> and creates the two folders if they
		// are missing, but not the file itself; e.g. url_tmp "a", extend "_v" and infoName "i"
		// give webapp/a_v/i. mkdir results are ignored, and any exception is printed and rethrown.
		File parent = null;
		File child = null;
		File content = null;
		try {
			parent = new File(MoaApplication.getInstance2().getFilesDir(), "webapp");
			if (!parent.exists()) {
				parent.mkdir();
			}
			try {
				child = new File(parent, url_tmp + extend);
				if (!child.exists()) {
					child.mkdir();
				}
				try {
					content = new File(child, infoName);
				} catch (Exception e) {
					e.printStackTrace();
					throw e;
				}
			} catch (Exception e) {
				e.printStackTrace();
				throw e;
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
		return content;
	}

	/**
	 * 判断下载目录中的文件是否存在
	 * 
	 * @param fileName
	 *            文件名
	 */
	public static boolean isDownloaded(String fileName) {
		// Also false when storage is unmounted, since getDownloadFile then returns null.
		if (TextUtils.isEmpty(fileName))
			return false;
		File content = getDownloadFile(fileName);
		if (content == null || !content.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * 删除文件<br>
	 * 
	 * 依赖于判断存储的情况
	 * 
	 * @param fileName
	 *            文件名称,不可为空
	 * @return true:删除成功 false:删除不成功
	 */
	public static boolean deleteDownloaded(String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return false;
		}
		File content = getDownloadFile(fileName);
		if (null == content) {
			return false;
		}
		// Returns File.delete's result, which is false when the file is absent.
		if (content.delete()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断sdcard是否存在
	 */
	private static boolean isSdcardMounted() {
		boolean mounted = true;
		if (!StorageUtils.isExternalStorageMounted()) {
			AppLogger.info("DownloadUtils", "sdcard un mounted!!");
			mounted = false;
		}
		return mounted;
	}

	// ***********************公有方法******************************//
	/**
	 * 获取下载目录下的文件
	 * 
	 * @param fileName
	 *            文件名 不可为空,所在目录为{@link DownloadUtils#getDownloadDir()}
	 */
	public static File getDownloadFile(String fileName) {
		// Returns a path without checking that it exists; null when storage is unmounted or the
		// download dir is null.
		if (!isSdcardMounted()) {
			return null;
		}
		File file = null;
		final File destDir = DownloadUtils.getDownloadDir();
		if (destDir != null) {
			file = new File(destDir, fileName);
		}
		return file;
	}

	public static File getFileInDir(String dir, String fileName) {
		if (!isSdcardMounted()) {
			return null;
		}
		File file = null;
		// An empty dir means the default download directory; otherwise dir is taken as a path.
		if (TextUtils.isEmpty(dir)) {
			file = getDownloadFile(fileName);
		} else {
			final File customDir = new File(dir);
			file = new File(customDir, fileName);
		}
		return file;
	}

	/**
	 * 根据文件名获取下载中的临时文件
	 * 
	 * @param fileName
	 *            文件名
	 */
	public static File getTempDownloadFile(String fileName) {
		if (!isSdcardMounted()) {
			return null;
		}
		File file = null;
		final File destDir = DownloadUtils.getDownloadDir();
		if (null == destDir) {
			AppLogger.info("DownloadUtils", "dir is null!!");
		} else {
			// The in-progress copy sits next to the final file: "report.pdf" becomes
			// "report.pdf.download".
			file = new File(destDir, fileName + ".download");
		}
		return file;
	}

	public static File getTempFileInDir(String dir, String fileName) {
		if (!isSdcardMounted()) {
			return null;
		}
		File file = null;
		if (TextUtils.isEmpty(dir)) {
			file = getTempDownloadFile(fileName);
		} else {
			final File customDir = new File(dir);
			file = new File(customDir, fileName + ".download");
		}
		return file;
	}

	/**
	 * 删除下载中的临时文件
	 * 
	 * @param inId
	 *            文件名
	 */
	public static boolean deleteTempFile(String inId) {
		if (TextUtils.isEmpty(inId)) {
			return false;
		}
		File file = getTempDownloadFile(inId);
		// A single false covers an empty name, unmounted storage, an absent file and a failed
		// delete.
		if (file == null || !file.exists() || !file.delete()) {
			return false;
		}
		return true;
	}

	public static boolean deleteTempFile(String dir, String fileName) {
		if (TextUtils.isEmpty(fileName)) {
			return false;
		}
		File file = getTempFileInDir(dir, fileName);
		if (file == null || !file.exists() || !file.delete()) {
			return false;
		}
		return true;
	}

	/**
	 * 清除文件资料
	 */
	public static void clearCacheData() {
		try {
			File ImplattachmentDir = DownloadUtils.getDownloadDir();
			if (ImplattachmentDir == null) {
				AppLogger.info("[clearCacheData]ImplattachmentDir == null");
			} else if (ImplattachmentDir.exists()) {
				// Only direct children are deleted; File.delete fails on a non-empty subfolder,
				// and that failure is only logged.
				File[] childFiles = ImplattachmentDir.listFiles();
				if (childFiles != null) {
					for (File file : childFiles) {
						boolean flag = file.delete();
						if (!flag) {
							AppLogger.info("DownloadUtils", "[clearCacheData]file.delete fail!!! file.name=" + file.getName());
						}
					}
				}
			}

			// The file-info table is cleared even when the folder was missing; any exception is
			// logged, not thrown.
			FileInfoDaoImpl.instance.clear();
		} catch (Exception e) {
			AppLogger.logException("[clearCacheData] 异常", e);
		}
	}

	/**
	 * 截取文件名，超过255个字符就截取
	 * 
	 * @param name
	 *            原始文件名
	 * @return 传出文件名。
	 * */
	public static String truncateFileName(String name) {
		if (TextUtils.isEmpty(name)) {
			return name;
		}
		String head = "";
		String tail = "";
		// Splits at the last dot so the extension survives truncation; a trailing dot yields tail
		// "." and a name without a dot has no tail.
		int position = name.lastIndexOf(".");
		if (position != -1) {
			head = name.substring(0, position);
			if (position < name.length()) {
				tail = name.substring(position, name.length());
			}
		} else {
			head = name;
			tail = "";
		}
		// 遍历head，如果遇到文字就要加3。如果遇到英文就加1
		int count = tail.length();
		// 不要忘记加上.download
		count += ".download".length();
		// The budget starts at the tail length plus 9 for ".download", since the temp name must
		// also fit.
		StringBuilder sb = new StringBuilder();
		// Characters in the basic CJK ideograph range count 3, matching their UTF-8 byte length;
		// all others count 1.
		Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
		for (char c : head.toCharArray()) {
			Matcher m = pattern.matcher(Character.valueOf(c).toString());
			if (m.matches()) {
				count += 3;
			} else {
				count++;
			}
			// Stops at the first character that would pass 255: a 300-letter head with tail ".txt"
			// starts at 13 and keeps 242 letters, reaching exactly 255.
			if (count > 255) {
				break;
			} else {
				sb.append(c);
			}
		}
		sb.append(tail);
		return sb.toString();
	}

}
