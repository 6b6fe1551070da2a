/*
 * Manages the main DatabaseHelper in two ways: a static shared instance taken from and released to
 * OpenHelperManager, and a per-object helper opened readable with the key from ImConfig.loadKey().
 */
package com.garsadex.pocket.database;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.ImConfig;

public class DbHelperManager {
	private static DatabaseHelper instance = null;
	private DatabaseHelper helper;

	public static synchronized DatabaseHelper getInstance() {
		if (instance == null) {
			synchronized (DbHelperManager.class) {
				if (instance == null) {
					// Each getHelper adds one use to OpenHelperManager's count, and
					// releaseInstance gives that use back.
					instance = OpenHelperManager.getHelper(MoaApplication.getInstance2().getAppContext(), DatabaseHelper.class);
				}
			}
		}
		return instance;
	}

	/**
	 * 获取DatabaseHelper实例，不会创建
	 */
	public static DatabaseHelper peekInstance() {
		// Returns null before getInstance has run or after releaseInstance.
		return instance;
	}

	/**
	 * 释放instance
	 */
	public static void releaseInstance() {
		if (instance != null) {
			// Only the reference is cleared and released once; releaseHelper closes the helper once
			// no other holder (openReadableHelper) keeps it.
			instance = null;
			OpenHelperManager.releaseHelper();
		}
	}

	/*************** 用密钥打开可读数据库 ***************/
	public DatabaseHelper openReadableHelper() {
		if (helper == null) {
			helper = OpenHelperManager.getHelper(MoaApplication.getInstance2().getAppContext(), DatabaseHelper.class);
		}
		// Runs on every openReadableHelper call, not only when the helper is first fetched, so the
		// database is opened with the key each time.
		helper.getReadableDatabase(ImConfig.loadKey());
		return helper;
	}

	public void releaseLocal() {
		if (helper != null) {
			helper = null;
		}
		OpenHelperManager.releaseHelper();
	}
}
