/*
 * Copies the app's private databases and shared_prefs folders, and the system ANR trace file, into
 * subfolders of StoragePaths.ROOT_PATH. The two folder backups pass copyDir a source folder name
 * and a target path that ends in a separator, and copyDir finds the source folder from the app
 * context's files directory.
 */
package com.garsadex.pocket.utils;

import android.content.Context;
import android.util.Log;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.StoragePaths;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class DataBackup {

	public void backupDatabases() {
		copyDir("databases", StoragePaths.ROOT_PATH + File.separator + "db" + File.separator);
	}

	public void backupSharedPrefs() {
		copyDir("shared_prefs", StoragePaths.ROOT_PATH + File.separator + "shared" + File.separator);
	}

	/**
	 * backPath is joined directly with each file name, so it must end with a separator, as both
	 * callers' paths do.
	 */
	public void copyDir(String srcDirName, String backPath) {
		Context context = MoaApplication.getInstance2().getApplicationContext();

		File backFile = new File(backPath);
		if (!backFile.exists()) {
			backFile.mkdirs();
		}
		File file = context.getFilesDir();
		// For example, a files path of "/data/user/0/pkg/files" is cut after its last slash to
		// "/data/user/0/pkg/", and srcDirName is appended to that.
		int lastIndex = file.getPath().lastIndexOf("/");
		if (lastIndex > -1) {
			// the app's data directory, i.e. the parent of the files directory
			CharSequence str = file.getPath().subSequence(0, lastIndex + 1);
			CharSequence targetDir = str.toString() + srcDirName;

			File[] files = new File(targetDir.toString()).listFiles();
			// listFiles gives null when the folder is absent or is not a directory, and then
			// nothing is copied.
			if (files == null) {
				return;
			}

			FileOutputStream fos = null;
			FileInputStream fis = null;

			// Only direct children are copied, 1024 bytes at a time, and an IOException on one
			// file is printed before the loop moves on to the next.
			for (File f : files) {
				try {
					fis = new FileInputStream(f);
					fos = new FileOutputStream(backPath + f.getName());

					byte[] buffer = new byte[1024];
					int length;

					while ((length = fis.read(buffer)) != -1) {
						fos.write(buffer, 0, length);
					}

					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (null != fos) {
							fos.close();
						}
						if (null != fis) {
							fis.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	public void backupAnrTraces() {
		try {
			String anrPath = StoragePaths.ROOT_PATH + File.separator + "anr" + File.separator + "traces.txt";
			File desFile = new File(anrPath);
			File desDir = desFile.getParentFile();
			if (!desDir.exists()) {
				if (!desDir.mkdirs()) {
					Log.i("error", "anr path create failed");
				}
			}
			// Any exception from creating the folder or from the copy is swallowed, so a failure
			// here is silent apart from the log line above.
			FileUtils2.copyFile("/data/anr/traces.txt", anrPath);
		} catch (Exception e) {

		}
	}

}
