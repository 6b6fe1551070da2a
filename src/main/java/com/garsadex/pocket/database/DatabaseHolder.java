package com.garsadex.pocket.database;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.ImConfig;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds the process-wide reference to the secondary (business) database helper, taken on first use
 * and given back by release(), e.g. when the session is reset.
 */
public class DatabaseHolder {
	private static final DatabaseHolder instance = new DatabaseHolder();
	private SecondaryDatabaseHelper helper;

	public static DatabaseHolder getInstance() {
		return instance;
	}

	public synchronized SecondaryDatabaseHelper getSecondaryHelper() {
		if (helper == null) {
			helper = SecondaryDatabaseHelper.getInstance(MoaApplication.getInstance2().getAppContext());
		}
		return helper;
	}

	/** Opens the secondary database with the stored key. */
	public SQLiteDatabase getDatabase() {
		return getSecondaryHelper().getWritableDatabase(ImConfig.loadKey());
	}

	/**
	 * Gives back this holder's reference; the helper closes once its last reference is released.
	 */
	public synchronized void release() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}
}
