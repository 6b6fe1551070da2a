/*
 * Static helpers that read and write the signed-in user's identity, session, clock offset and
 * connection state. They prefer values held in memory by AppSession and fall back to the key-value
 * store from MoaApplication.getInstance2().getKvStore(). getDid and getServerId feed
 * getAccountKey. getCurrentContact resolves the current Contact through ContactDaoImpl and caches
 * it back through setCurrentContact. The time helpers add or subtract one stored offset, so server
 * and local timestamps convert both ways, while reconnect and disconnect drive the ConnectManager
 * singleton.
 */
package com.garsadex.pocket;

import android.text.TextUtils;
import android.util.Log;

import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.moment.service.MomentService;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.share.ShareServiceImpl;
import com.garsadex.pocket.sync.service.SyncServiceConnector;
import com.garsadex.pocket.utils.DeviceInfo;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

import java.sql.SQLException;

public class ApplicationUtils {

	/**
	 * Snapshot of build and environment details. The instance initializer fills version, network
	 * and device on each construction, so every new BuildInfo reads the network class at that
	 * moment, and extra stays null until a caller sets it.
	 */
	public static class BuildInfo {
		public String version;
		public String extra;
		public String device;
		public String network;
		{
			version = "v3.4.2 Build-118900";
			// Needs the MoaApplication instance assigned in its onCreate before any BuildInfo is
			// built; the enum constant's name becomes the string.
			network = NetChangeReciver.getNetworkClass(MoaApplication.getInstance2()).name();
			device = new DeviceInfo().describe();
		}
	}

	/**
	 * 获取登录编号
	 */
	public static long getDid() {

		long did = 0;
		MoaApplication app = MoaApplication.getInstance2();
		// A positive in-memory value, set by MoaApplication.setDid, wins; zero or negative falls
		// back to "new_did", which setDid below persists. Example: after MoaApplication.logout
		// calls its setDid(0), memory holds 0, so the stored value is returned.
		if(AppSession.getCacheTimestamp() > 0){
			did = AppSession.getCacheTimestamp();
		}else{
			did = app.getKvStore().getLong("new_did");
		}

		return did;
	}

	/**
	 * 获取当前用户的userid
	 */
	public static long getServerId() {
		MoaApplication app = MoaApplication.getInstance2();
		long serverid = 0;
		// Same pattern as getDid: a positive in-memory server id wins, else the stored
		// "new_server_id", which MoaApplication.clearLoginState removes.
		if(AppSession.getCurrentServerId() > 0){
			serverid = AppSession.getCurrentServerId();
		}else{
			serverid = app.getKvStore().getLong("new_server_id");
		}
		return serverid;
	}

	/**
	 * 从本地 获取当前用户的session
	 */
	public static byte[] getSessionBytes() {
		byte[] sessionbytes = null;
		// Any non-null in-memory key is returned as is, even an empty one; only null falls back to
		// the stored login ticket, encoded with the platform default charset. The result is null
		// when the key is null and the ticket is null or empty.
		if (AppSession.getEncryptionKey() != null) {
			sessionbytes = AppSession.getEncryptionKey();
		} else {
			String session = (new LoginUtils()).getTicket();
			if (!TextUtils.isEmpty(session)) { // 缓存的session 不为空
				sessionbytes = session.getBytes();
			}
		}

		return sessionbytes;
	}

	/**
	 * 设置当前用户的 session
	 * 
	 * @param sessionbytes
	 */
	public static void setSessionBytes(byte[] sessionbytes) {

		// Passing null, as MoaApplication.resetLoginState and clearLoginState do, makes
		// getSessionBytes fall back to the stored ticket.
		AppSession.setEncryptionKey(sessionbytes);
	}

	/**
	 * 获取当前登陆的Contact对象
	 */
	public static Contact getCurrentContact() {
		// The database is consulted only when no contact is cached in memory.
		if (AppSession.getCurrentContact() == null) {
			try {

				// A stored did of 0 means the app has never been signed in, so null is returned
				// without touching the database.
				if (MoaApplication.getInstance2().getKvStore().getLong("new_did") == 0) {
					// 没有登陆过
					AppLogger.info(TAG, "没有使用过应用");
					return null;
				} else {
					ContactDaoImpl dao = new ContactDaoImpl();
					// Looks up the persisted server id first, then the in-memory one. Whichever is
					// found goes through setCurrentContact, which reloads it by server id before
					// caching it; if neither is found the cache stays empty.
					Contact c = dao.getContact(MoaApplication.getInstance2().getKvStore().getLong("new_server_id"));
					if (c == null) {
						Contact c1 = dao.getContact(AppSession.getCurrentServerId());
						if (c1 != null) {
							setCurrentContact(c1);
						}
					} else {
						setCurrentContact(c);
					}
				}
			} catch (SQLException e) {
				// A SQL failure is only printed, and the method goes on to return whatever is
				// cached, possibly null.
				e.printStackTrace();
			}

		}
		Contact contact = AppSession.getCurrentContact();

		// A cached contact with id 0 or no name counts as incomplete and is replaced by the
		// database row for the in-memory server id, when one exists. The replacement is returned
		// but not written back to AppSession.
		if (contact != null && (contact.getId() == 0 || contact.name == null)) {
			try {
				Contact stored = ContactDaoImpl.INSTANCE.getContact(AppSession.getCurrentServerId());
				if (stored == null) {
					stored = contact;
				}
				contact = stored;
			} catch (Exception e) {
				AppLogger.info(TAG, Log.getStackTraceString(e));
				e.printStackTrace();
			}
		}

		return contact;
	}

	private static final String TAG = "ApplicationUtils";

	/**
	 * 更新当前的stats对象
	 * 
	 * @param contact
	 */
	public static void setCurrentContact(Contact contact) {
		ContactDaoImpl dao = new ContactDaoImpl();
		try {
			// Both branches reload a non-null contact by its server id, so the cached object is
			// the stored row whenever one exists; a null contact skips the lookup and clears the
			// cache.
			if (contact != null && contact.getId() == 0) {
				Contact myself = dao.getContact(contact.getServerId());
				if (myself != null) {
					contact = myself;
				}
			} else if (contact != null) {
				Contact myself = dao.getContact(contact.getServerId());
				if (myself != null) {
					contact = myself;
				}
			}
		} catch (Exception e) {
			AppLogger.info(TAG, "exception:" + e.toString());
			e.printStackTrace();
			// On a lookup error the database holders are released, and the passed contact is still
			// cached unchanged.
			MoaApplication.getInstance2().clearCaches();
		}

		AppSession.setCurrentContact(contact);
	}

	/**
	 * 重连
	 */
	public static void reconnect() {
		// The connector is assigned only in the main process's MoaApplication.onCreate, hence the
		// null check.
		SyncServiceConnector connector = MoaApplication.getInstance2().getSyncService();
		if (connector != null) {
			connector.ensureSyncRunning();
		}
		final ConnectManager manager = ConnectManager.getInstance();
		boolean isconnected = manager.isConnected2();
		if (!isconnected) {
			// A connection is attempted only while disconnected and with a network available.
			// connect runs on a new thread, so this returns before the attempt ends, and repeated
			// calls can start several threads.
			if (NetChangeReciver.isNetworkAvailable()) {
				Thread thread = new Thread(new Runnable() {

					@Override
					public void run() {
						manager.connect();
					}

				});
				thread.start();
			}
		}
	}

	/**
	 * 断开连接
	 */
	public static void disconnect() {
		final ConnectManager manager = ConnectManager.getInstance();
		boolean connected = manager.isConnected2();
		if (connected) {
			manager.disconnect();
		}
	}

	/**
	 * 设置DID
	 * 
	 */
	public static void setDid(long did) {
		MoaApplication.getInstance2().getKvStore().putLong("new_did", did);
	}

	/**
	 * 获取服务器当前时间，即本地时间 + 偏移量
	 */
	public static long getCurrentTime() {
		// Example: with an offset of 1500 ms and a local clock of 1,000,000, this gives 1,001,500;
		// toLocalTime(1,001,500) gives back 1,000,000.
		return System.currentTimeMillis() + getServerTimeOffset();
	}

	/**
	 * 将服务器时间转换为本地时间
	 * 
	 * @param time
	 */
	public static long toLocalTime(long time) {
		return time - getServerTimeOffset();
	}

	/**
	 * 获取与服务器的时间偏移量
	 */
	public static long getServerTimeOffset() {
		PreferenceStore store = MoaApplication.getInstance2().getKvStore();
		// A positive offset means server time is ahead of the local clock.
		return store.getLong("server_time_tick_range");
	}

	public static void setServerTimeOffset(long timeOffset) {
		PreferenceStore store = MoaApplication.getInstance2().getKvStore();

		store.putLong("server_time_tick_range", timeOffset);
	}

	/**
	 * 获取得到当前公司
	 * 
	 * @return 当前公司名
	 */
	public static String getCompanyName() {
		PreferenceStore store = MoaApplication.getInstance2().getKvStore();
		return store.getString("company");
	}

	/**
	 * 获取当前集团的激活时间
	 */
	public static long getActiveTime() {
		PreferenceStore store = MoaApplication.getInstance2().getKvStore();
		long active = store.getLong("domain_active_time");
		// A stored domain time of zero or less falls back to the self contact's active time, and
		// to 0 when there is no self contact.
		if (active <= 0) {
			// 激活时间失效时，取得是本地缓存中的客户自己的 激活时间
			Contact contact = ContactService.getSelfContact();
			if (contact != null) {
				active = contact.activeTime;
			} else {
				active = 0;
			}
		}
		return active;
	}

	/**
	 * Pushes the resolved current contact to the share and moment services; does nothing when
	 * getCurrentContact returns null.
	 */
	public static void refreshContact() {
		Contact contact = ApplicationUtils.getCurrentContact();
		if (contact != null) {
			ShareServiceImpl.update(contact);

            MomentService.update(contact);
		}
	}

	/**
	 * 是否是Beta版本
	 * 
	 * @return true表示是，反之返回false
	 */
	public static boolean isBetaBuild() {
		// Checks a constant version string that contains no "Beta", so the result is false.
		String versionName = "v3.4.2 Build-118900";
		return versionName.contains("Beta");
	}

	/** 当前登录账号（手机号） */
	public static String getAccount() {
		return MoaApplication.getAccount();
	}

	/** 区分账号的键：公司编号_用户编号 */
	public static String getAccountKey() {
		// Example: did 12 and server id 345 give "12_345".
		return getDid() + "_" + getServerId();
	}
}
