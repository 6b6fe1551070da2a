/*
 * Keeps the current account in a volatile static string that can be set directly, loaded from the
 * key-value store or cleared, and builds database file names. Each change calls
 * notifyAccountChanged, whose body is empty. Database names are a fixed base plus ".db" and do not
 * include the account.
 */
package com.garsadex.pocket.database;

import android.text.TextUtils;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;

import java.util.concurrent.atomic.AtomicBoolean;

public class AccountDbConfig {
	public static AtomicBoolean flag = new AtomicBoolean(false);

	/** current account */
	private volatile static String account = "";

	public static synchronized void setAccount(String account) {
		// An empty or null account is only logged; it is still stored below.
		if (TextUtils.isEmpty(account)) {
			AppLogger.info("exception", "account is empty");
		}

		AccountDbConfig.account = account;

		notifyAccountChanged("set");
	}
	
	public static void loadAccountFromServer() {
		// Reads the long under "new_server_id". A value of 0 leaves the account unchanged; any
		// other value is stored as its decimal string, so 1024 becomes "1024".
		long pid = MoaApplication.getInstance2().getKvStore().getLong("new_server_id");
		if (pid == 0) {
			AppLogger.info("error", "pid = 0");
		} else {
			account = String.valueOf(pid);
			notifyAccountChanged("set");
		}
	}

	@SuppressWarnings("unused")
	private static void notifyAccountChanged(String param) {

	}

	/**
	 * clear the account
	 */
	public static synchronized void clearAccount() {
		account = null;
		notifyAccountChanged("clear");
	}

	/**
	 * get file name of the main database
	 */
	public static String getMainDbName() {
		return buildDbName("sangforpocket");
	}

	public static String getSecondaryDbName() {
		return buildDbName("secondary");
	}

	/**
	 * 获取CrmDbName
	 */
	public static String getCrmDbName() {
		return buildDbName("crm");
	}

	private synchronized static String buildDbName(String baseName) {
		// For example, "crm" gives "crm.db".
		return baseName + ".db";
	}

}
