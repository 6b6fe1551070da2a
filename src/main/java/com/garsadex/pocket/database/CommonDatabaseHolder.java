package com.garsadex.pocket.database;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.ImConfig;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Holds the process-wide reference to the CRM database helper, taken on first use
 * and given back by release(), e.g. when the session is reset.
 */
public class CommonDatabaseHolder {
	private static final CommonDatabaseHolder instance = new CommonDatabaseHolder();
	private CrmDatabaseHelper helper;

	public static CommonDatabaseHolder getInstance() {
		return instance;
	}

	public synchronized CrmDatabaseHelper getCrmHelper() {
		if (helper == null) {
			helper = CrmDatabaseHelper.getInstance(MoaApplication.getInstance2().getAppContext());
		}
		return helper;
	}

	/** Opens the CRM database with the stored key. */
	public SQLiteDatabase getDatabase() {
		return getCrmHelper().getWritableDatabase(ImConfig.loadKey());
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
