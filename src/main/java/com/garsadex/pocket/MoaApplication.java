/*
 * Application subclass that sets up process-wide services in onCreate and then serves as a shared
 * holder for login state, contact and group lists, chooser helpers, caches and the key-value
 * store. Heavy setup runs only when the process name equals the package name, while the background
 * listener is created and registered in every process. Identity and session accessors delegate to
 * ApplicationUtils and AppSession, and logout, resetSession and clearOldData clear those stores in
 * a fixed order. Foreground and background switches reported by BackgroundListener restart the
 * same group of app services, and a broadcast receiver drives the update manager's download
 * retries.
 */
package com.garsadex.pocket;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.multidex.MultiDex;

import com.garsadex.moacache.CacheLog;
import com.garsadex.pocket.appservice.AppServiceBootstrap;
import com.garsadex.pocket.appservice.AppServiceWakeUpHelper;
import com.garsadex.pocket.appservice.ServiceTarget;
import com.garsadex.pocket.common.emoji.EmojiCodeTable;
import com.garsadex.pocket.common.emoji.EmojiJsonLoader;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.crash.CrashHandler;
import com.garsadex.pocket.database.CommonDatabaseHolder;
import com.garsadex.pocket.database.DatabaseHolder;
import com.garsadex.pocket.database.DbHelperManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.moapush.service.LockPushManager;
import com.garsadex.pocket.roster.activity.chooser.ChooserData;
import com.garsadex.pocket.roster.activity.chooser.ContactSelection;
import com.garsadex.pocket.roster.activity.chooser.view.ChooserBottomBar;
import com.garsadex.pocket.roster.activity.chooser.listeners.ChooserListenerStore;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.share.ShareCache;
import com.garsadex.pocket.sync.service.SyncServiceConnector;
import com.garsadex.pocket.uin.common.ContactListActivity;
import com.garsadex.pocket.uin.common.GroupAttendanceModel;
import com.garsadex.pocket.update.UpdateManager;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.AppStartHelper;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.image.BitmapLoader;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MoaApplication extends
		BaseMoaApplication implements com.garsadex.pocket.BackgroundListener.ForegroundListener {

	/**
	 * Set when the class loads, which is earlier than onCreate.
	 */
	public static long startTime = System.currentTimeMillis();

	public String sessionId;

	public long timestamp;

	/**
	 * Empty until onCreate, then null if the running-process list has no entry for this pid.
	 */
	public static String processName = "";

	/**
	 * Assigned only in the main process; the update receiver's test timer posts through it.
	 */
	public static Handler mainHandler;

	/**
	 * Dispatches update broadcasts by reason: retry restarts a matching download, test watches the
	 * retry count, ignore drops the Wi-Fi requirement and restarts, finish shows the notification
	 * for the downloaded file; any other reason does nothing.
	 */
	private class UpdateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String act = intent.getAction();
			if (BroadcastActions.APP_UPDATE_ACTION.equals(act)) {
				String reason = intent.getStringExtra(BroadcastActions.APP_UPDATE_REASON);
				if ("retry".equals(reason)) {
					getUpdateManager().startDownloadIfMatched(null);
				} else if ("test".equals(reason)) {
					// 每2秒检查一次，计数未变化超过5次后重新开始下载
					final int initialRetryCount = getUpdateManager().getRetryCount();
					Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						int count = 0;

						@Override
						public void run() {
							int currentCount = getUpdateManager().getRetryCount();
							// A changed retry count means a download moved on elsewhere, so the
							// watcher stops without restarting anything.
							if (initialRetryCount != currentCount) {
								cancel();
								return;
							}

							// Timer runs on its own thread, so the restart is posted to the main
							// handler. Example: with no change, ticks at 0, 2, 4, 6, 8 and 10 s
							// raise count to 6, and the restart fires at about 10 s.
							if (++count > 5) {
								mainHandler.post(new Runnable() {
									@Override
									public void run() {
										getUpdateManager().startDownloadIfMatched(null);
									}
								});
								cancel();
							}
						}
					}, 0, 2000);
				} else if ("ignore".equals(reason)) {
					// 忽略WIFI限制
					getUpdateManager().setMustWifi(false);
					getUpdateManager().startDownloadIfMatched(null);
				} else if ("finish".equals(reason)) {
					// 下载完毕时的通知
					String filepath = intent.getStringExtra(BroadcastActions.APP_UPDATE_FINISHED_PATH);
					if (null != filepath) {
						getUpdateManager().showDownloadNotification(filepath);
					}
				}

			}

		}
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}


	// 所有群组
	private List<Group> allGroups;
	// 最近联系的群组
	private List<Group> recentGroups;

	/**
	 * This getter and the other lazy list getters below never return null, and all callers share
	 * and mutate the same list.
	 */
	public List<Group> getAllGroups() {
		if (allGroups == null) {
			allGroups = new ArrayList<>();
		}
		return allGroups;
	}

	public List<Group> getRecentGroups() {
		if (recentGroups == null) {
			recentGroups = new ArrayList<>();
		}
		return recentGroups;
	}

	public static List<Group> getAllGroupsStatic() {
		return getInstance2().getAllGroups();
	}

	private List<Group> favoriteGroups;

	public List<Group> getFavoriteGroups() {
		if (favoriteGroups == null) {
			favoriteGroups = new ArrayList<>();
		}
		return favoriteGroups;
	}

	// 星标员工
	private List<Contact> favoriteContacts;

	public List<Contact> getFavoriteContacts() {
		if (favoriteContacts == null) {
			favoriteContacts = new ArrayList<Contact>();
		}
		return favoriteContacts;
	}

	public void setFavoriteContacts(List<Contact> list) {
		favoriteContacts = list;
	}

	public void setFavoriteGroups(List<Group> list) {
		favoriteGroups = list;
	}

	private List<ContactListActivity.SimpleContact> simpleContacts;

	public List<ContactListActivity.SimpleContact> getSimpleContacts() {
		if (simpleContacts == null) {
			simpleContacts = new ArrayList<>();
		}
		return simpleContacts;
	}

	public void setSimpleContacts(List<ContactListActivity.SimpleContact> simpleContacts) {
		this.simpleContacts = simpleContacts;
	}

	public static String getStoredAccount() {
		return getInstance2().getKvStore().getString("username");
	}

	public static void setStoredAccount(String account) {
		getInstance2().getKvStore().putString("username", account);
	}

	public static String getStoredToken() {
		return AppSession.getServerToken();
	}

	public static void setStoredToken(String token) {
		AppSession.setServerToken(token);
	}

	/**
	 * Value key for a chat target: equality and hash use only id and type, and the instanceof test
	 * lets a ThrottleKey equal a ChatKey with the same fields.
	 */
	public static class ChatKey {
		public long id; // contact or group id
		public ChatType type;

		public enum ChatType {
			USER, // private chat
			GROUP, // group chat
			CHAT_LIST // session list
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Folds the 64-bit id into 32 bits the same way Long.hashCode does.
			result = prime * result + (int) (id ^ (id >>> 32));
			result = prime * result + ((type == null) ? 0 : type.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (!(obj instanceof ChatKey))
				return false;
			ChatKey other = (ChatKey) obj;
			if (id != other.id)
				return false;
			if (type != other.type)
				return false;
			return true;
		}

	}

	/** 同一聊天对象键的另一个名字（IM 的节流逻辑以此名创建） */
	public static final class ThrottleKey extends ChatKey {
	}

	/** 当前打开的聊天对象 */
	public static class ChatSource {
		public enum Type {
			USER, GROUP
		}

		public Type type;
		public long targetId;
	}

	/**
	 * Scans the running processes for the pid; returns null when the list is null or has no match.
	 */
	public static String getProcessName(Context _context, int _pid) {
		ActivityManager am = (ActivityManager) _context.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lists = am.getRunningAppProcesses();
		if (lists != null) {
			for (ActivityManager.RunningAppProcessInfo info : lists) {
				if (info.pid == _pid) {
					return info.processName;

				}
			}
		}

		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Android runs onCreate once in each process of the app, and the process name tells which
		// one this is.
		processName = getProcessName(this, android.os.Process.myPid());

		instance = this;

		String applicationPackageName = this.getPackageName();
		contacts = new ArrayList<Contact>();
        AppLogger.info(TAG, "启动应用 processName = " + processName + "; applicationPackageName = " + applicationPackageName
                + "; 不保留活动: " + (ActivityUtils.isDontKeepActivities(this) ? "已开启" : "没有开启"));
		// Only the main process builds the stores, crash handler, emoji tables, directories and
		// sync connector. In other processes getters with no lazy creation, such as
		// getSyncService, return null.
		if (applicationPackageName.equals(processName)) {

			LockPushManager.getInstance().start();
			getStorage().initCaches();
			// kvStore must exist before "log_configure" is read below.
			kvStore = new PreferenceStore(this);

			// 设置异常捕捉器，对异常进行记录
			CrashHandler crashHandler = new CrashHandler((MoaApplication) instance);
			// Replaces the default handler for every thread in this process.
			Thread.setDefaultUncaughtExceptionHandler(crashHandler);

			recordMaps = EmojiJsonLoader.loadEmojiMaps(this);

			commonCache = EmojiCodeTable.getInstance(this);

			AppServiceBootstrap.init();

			// 创建日志目录和缓存目录
			File cachedir = new File(StoragePaths.cacheDir);
			File logdir = new File(StoragePaths.logDir);
			if (!cachedir.exists()) {
				FileUtils2.createDirectories(cachedir);
			}
			if (!logdir.exists()) {
				FileUtils2.createDirectories(logdir);
			}

			// log配置
			logConfigure = kvStore.getBoolean("log_configure");
			syncService = SyncServiceConnector.getInstance();

			placeholder = new Placeholder();
			mainHandler = new Handler();
		}
		// Runs in every process; this class receives the transitions through its
		// ForegroundListener methods.
		backgroundListener = new BackgroundListener();
		backgroundListener.setListener(this);
		ActivityLifecycleDispatcher.registerCallback(backgroundListener);

        CacheLog.setLogger(new CacheLog.Listener() {
            @Override
            public void log(String tag, String message) {
                AppLogger.info(tag, message);
            }
        });

		registerActivityLifecycleCallbacks(new ActivityLifecycleDispatcher());
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so classes in secondary dex files can
		// load on older platforms.
		MultiDex.install(this);
	}

	private Context appContext;

	/**
	 * While appContext is null, the instance's application context is returned.
	 */
	public Context getAppContext() {
		if (appContext == null) {
			return instance.getApplicationContext();
		} else {
			return appContext;
		}
	}

	private List<Contact> contacts;

	public static List<Contact> getContactsStatic() {
		return getInstance2().getContacts();
	}

	public List<Contact> getContacts() {
		if (contacts == null) {
			contacts = new ArrayList<Contact>();
		}
		return contacts;
	}

	private List<HashMap<String, String>> recordMaps; // 表情列表

	// 单例实例
	public static MoaApplication getInstance2() {
		return (MoaApplication) instance;
	}

	/** 数据库升级时记录已处理的版本号，避免重复升级 */
	public int dbOldVersion, dbNewVersion;
	public int savedOldVersion, savedNewVersion;
	public int secondaryDbOldVersion, secondaryDbNewVersion;

	/** 日志开关（启动时从 "log_configure" 读取） */
	private boolean logConfigure;

	/** 本次登录时间，与群聊最后消息时间 */
	public long loginTime = System.currentTimeMillis();
	public long groupChatLastTime;
	public long lastDiscussMsgId;

	private boolean connectEnabled = true;
	private boolean choosing;
	private final ClientConfig clientConfig = new ClientConfig();

	/** 客户端形态配置：本应用为完整客户端，不是 SDK 嵌入版 */
	public static class ClientConfig {
		private boolean sdk = false;

		public boolean isSdk() {
			return sdk;
		}
	}

	public ClientConfig getClientConfig() {
		return clientConfig;
	}

	public boolean isLogEnabled() {
		return getKvStore().getBoolean("log_configure");
	}

	/**
	 * Example: server id 345 yields the bytes of "345".
	 */
	public byte[] getPid() {
		return String.valueOf(getCurrentUserId()).getBytes();
	}

	public static String getAccount() {
		return getInstance2().getKvStore().getString("cellphonenum");
	}

	public static void setAccount(String account) {
		getInstance2().getKvStore().putString("cellphonenum", account);
	}

	public String getStartImageTag() {
		return String.valueOf(getCurrentDid());
	}

	public static List<Contact> getSelectedContacts() {
		return getInstance2().getRosterChooser().getSelected();
	}

	public boolean isChoosing() {
		return choosing;
	}

	public void setChoosing(boolean choosing) {
		this.choosing = choosing;
	}

	public boolean isConnectEnabled() {
		return connectEnabled;
	}

	public void setConnectEnabled(boolean enabled) {
		this.connectEnabled = enabled;
	}

	/** 公司组织架构已从网络加载 */
	public void onStructureLoaded() {
		setDataLoaded(true);
	}

	/**
	 * Clears the session bytes and the load flag and restarts the login clock, but keeps the did,
	 * server id and cached contact.
	 */
	public void resetLoginState() {
		setCurrentUserBytes(null);
		setDataLoaded(false);
		loginTime = System.currentTimeMillis();
		groupChatLastTime = 0;
		lastDiscussMsgId = 0;
	}

	/** 切换账号时清空旧账号的数据 */
	public void clearOldData() {
		// resetSession releases the databases and logs out first. rosterChooser is then nulled, so
		// the next getRosterChooser fetches ContactSelection.getInstance() again.
		resetSession();
		getRosterChooser().reset();
		rosterChooser = null;
		getPendingGroups().clear();
		getContacts().clear();
	}

	private UpdateManager updateManager;
	private EmojiCodeTable commonCache;
	private ContactSelection rosterChooser;
	private ChooserListenerStore chooserCache;
	private ChooserBottomBar chooserSelector;

	private BackgroundListener backgroundListener;

	private boolean allMembersChosen;

	// 联系人
	private List<Contact> pendingContacts;

	private List<Contact> visibleContacts;

	public List<Contact> getPendingContacts() {
		if (pendingContacts == null) {
			pendingContacts = new ArrayList<Contact>();
		}
		return pendingContacts;
	}

	public List<Contact> getVisibleContacts() {
		if (visibleContacts == null) {
			visibleContacts = new ArrayList<Contact>();
		}
		return visibleContacts;
	}

	// 群组
	private List<Group> pendingGroups;
	private List<Group> visibleGroups;

	public List<Group> getPendingGroups() {
		if (pendingGroups == null) {
			pendingGroups = new ArrayList<Group>();
		}
		return pendingGroups;
	}

	public List<Group> getVisibleGroups() {
		if (visibleGroups == null) {
			visibleGroups = new ArrayList<Group>();
		}
		return visibleGroups;
	}

	private GroupAttendanceModel userInfo;

	public GroupAttendanceModel getUserInfo() {
		if (userInfo == null) {
			userInfo = new GroupAttendanceModel();
		}
		return userInfo;
	}

	public void setUserInfo(GroupAttendanceModel userInfo) {
		this.userInfo = userInfo;
	}

	public boolean isAllMembersChosen() {
		return allMembersChosen;
	}

	public void setAllMembersChosen(boolean allMembersChosen) {
		this.allMembersChosen = allMembersChosen;
	}

	public UpdateManager getUpdateManager() {
		if (updateManager == null) {
			updateManager = UpdateManager.getInstance();
		}

		return updateManager;
	}

	public EmojiCodeTable getCommonCache() {
		if (commonCache == null) {
			commonCache = EmojiCodeTable.getInstance(instance);
		}
		return commonCache;
	}

	public List<HashMap<String, String>> getRecordMaps() {
		if (recordMaps == null) {
			recordMaps = EmojiJsonLoader.loadEmojiMaps(this);
		}
		return recordMaps;
	}

	/**
	 * Synchronized so concurrent first calls build only one AppImageManager.
	 */
	private AppImageManager imageManager;

	/** The shared thumbnail loader. */
	public synchronized AppImageManager getImageManager() {
		if (imageManager == null) {
			imageManager = new AppImageManager(this);
		}
		return imageManager;
	}

	/**
	 * Builds a new BitmapLoader on each call rather than keeping one.
	 */
	public BitmapLoader getImageCache() {
		return new BitmapLoader(this, "IM_Image");
	}

	public ContactSelection getRosterChooser() {
		if (rosterChooser == null) {
			rosterChooser = ContactSelection.getInstance();
		}
		return rosterChooser;
	}

	public ChooserListenerStore getChooserCache() {
		if (chooserCache == null) {
			chooserCache = ChooserListenerStore.getInstance();
		}
		return chooserCache;
	}

	/** The shared chooser selection, seen through {@link ChooserData}. */
	public ChooserData getChooserData() {
		// Returns a new ChooserData on each call.
		return new ChooserData();
	}

	public ChooserBottomBar getChooserSelector() {
		if (chooserSelector == null) {
			chooserSelector = ChooserBottomBar.getInstance();
		}
		return chooserSelector;
	}

	private class Placeholder {

	}

	public Placeholder placeholder = null;

	public int pendingA = 0;

	public int pendingB = 0;

	public Contact getCurrentContact() {

		return ApplicationUtils.getCurrentContact();
	}

	public void setCurrentContact(Contact contact) {
		ApplicationUtils.setCurrentContact(contact);
	}

	public String getCurrentUserIdString() {
		return String.valueOf(ApplicationUtils.getServerId());
	}

	public long getCurrentUserId() {
		return ApplicationUtils.getServerId();
	}

	public byte[] getCurrentUserBytes() {
		return ApplicationUtils.getSessionBytes();
	}

	public void setCurrentUserBytes(byte[] bytes) {
		ApplicationUtils.setSessionBytes(bytes);
	}

	/**
	 * Holds one count per id; the lint warning is suppressed so a HashMap can be used.
	 */
	@SuppressLint("UseSparseArrays")
	private Map<Long/* id */, Integer/* count */> contactCounts = new HashMap<Long, Integer>();

	public Map<Long, Integer> getContactCounts() {
		return contactCounts;
	}

	public long getCurrentDid() {

		return ApplicationUtils.getDid();
	}

	/**
	 * Sets only the in-memory did, while ApplicationUtils.setDid persists "new_did". After
	 * setDid(0), getCurrentDid falls back to the stored value.
	 */
	public void setDid(long did) {
		AppSession.setCacheTimestamp(did);
	}

	private boolean dataLoaded = false;

	public boolean isDataLoaded() {
		return dataLoaded;
	}

	public void setDataLoaded(boolean dataLoaded) {
		this.dataLoaded = dataLoaded;
	}

	public SyncServiceConnector getSyncService() {
		return syncService;
	}

	private SyncServiceConnector syncService = null;

	private static PreferenceStore kvStore;

	/**
	 * Static and created lazily from instance, so processes other than the main one also get a
	 * store on first use.
	 */
	public PreferenceStore getKvStore() {
		if (kvStore == null) {
			kvStore = new PreferenceStore(instance);
		}
		return kvStore;
	}

	private Activity topActivity;

	public Activity getTopActivity() {
		return topActivity;
	}

	public void setTopActivity(Activity activity) {
		topActivity = activity;
	}

	@Override
	public StringBuilder createBuilder() {
		StringBuilder builder = CrashHandler.buildBasicInfo();

		return builder;
	}

	/**
	 * Clears the ticket, stored server id and session bytes first, then the cached contact and
	 * in-memory did. The stored "new_did" is kept, so getCurrentDid still returns it.
	 */
	public void logout() {
		clearLoginState();
		setCurrentContact(null);
		setDid(0);
	}

	public void clearLoginState() {
		new LoginUtils().removeTicket();
		this.getKvStore().remove("new_server_id");
		this.setCurrentUserBytes(null);
	}

	public void clearCaches() {
		DbHelperManager.releaseInstance();
		DatabaseHolder.getInstance().release();
		CommonDatabaseHolder.getInstance().release();
	}

	/**
	 * Databases are released before logout; domainName is cleared, and getDomainName rereads it on
	 * its next call.
	 */
	public void resetSession() {
		clearCaches();
		logout();
		domainName = null;
	}

	@Override
	public void onTerminate() {
		// Resets the session, clears AppSession caches, stops sync and flushes the share cache;
		// Android calls onTerminate only in emulated environments.
		super.onTerminate();
		AppLogger.info(TAG, "应用终止 onTerminate()");
		this.resetSession();

		AppSession session = this.getStorage();
		session.clearCaches();
		syncService.stopSync();
		new ShareCache().flush();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}

	@TargetApi(14)
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// Requests a garbage collection at every trim level.
		System.gc();
	}

	public static String TAG = "MoaApplication";
	private boolean active = true;

	public boolean isActive() {
		return this.active;
	}

	/**
	 * Only setting true sends the LOGOUT_RECEIVER broadcast; false just stores the flag.
	 */
	public void setActive(boolean active) {
		this.active = active;
		if (active) {
			sendBroadcast(new Intent("android.intent.action.LOGOUT_RECEIVER"));
		}
	}

	public String getDomainName() {
		// Always rereads "domain_name" from kvStore and overwrites the cached field.
		domainName = kvStore.getString("domain_name");
		return domainName;
	}

	public AppSession getStorage() {
		return AppSession.getInstance();
	}

	private NotificationManager notificationManager;

	public NotificationManager getNotificationManager() {
		if (notificationManager == null) {
			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		}

		return notificationManager;
	}

	private String domainName = null;

	private boolean receiverRegistered = false;

	public boolean isReceiverRegistered() {
		return receiverRegistered;
	}

	public void setReceiverRegistered(boolean registered) {
		this.receiverRegistered = registered;
	}

	private UpdateReceiver logoutReceiver;

	/**
	 * Reuses one receiver object but registers it again on every call; receiverRegistered is not
	 * consulted here.
	 */
	public void registerUpdateReceiver() {
		if (logoutReceiver == null) {
			logoutReceiver = new UpdateReceiver();
		}
		IntentFilter filter = new IntentFilter(BroadcastActions.APP_UPDATE_ACTION);
		registerReceiver(logoutReceiver, filter);
	}

	/**
	 * Both transitions start the same five targets, resuming LOCK_PUSH rather than starting it,
	 * and the foreground path runs AppStartHelper first.
	 */
	@Override
	public void onEnterBackground() {

		AppServiceWakeUpHelper.start2(ServiceTarget.REAL_LOOP);
		AppServiceWakeUpHelper.start2(ServiceTarget.AUTO_SIGN_IN);
		AppServiceWakeUpHelper.start2(ServiceTarget.AUTO_PLAN_WORK);
		AppServiceWakeUpHelper.resume(ServiceTarget.LOCK_PUSH);
		AppServiceWakeUpHelper.start2(ServiceTarget.WT_UPLOAD);
	}

	@Override
	public void onEnterForeground() {
		AppStartHelper.start(this);
		AppServiceWakeUpHelper.start2(ServiceTarget.REAL_LOOP);
		AppServiceWakeUpHelper.start2(ServiceTarget.AUTO_SIGN_IN);
		AppServiceWakeUpHelper.start2(ServiceTarget.AUTO_PLAN_WORK);
		AppServiceWakeUpHelper.resume(ServiceTarget.LOCK_PUSH);
		AppServiceWakeUpHelper.start2(ServiceTarget.WT_UPLOAD);
	}

	/**
	 * Hides the next foreground or background report until resumeBackgroundSwitch or the next
	 * activity resume.
	 */
	public void suppressBackgroundSwitch() {
		if (backgroundListener != null) {
			backgroundListener.onEnterBackground();
		}
	}

	public void resumeBackgroundSwitch() {
		if (backgroundListener != null) {
			backgroundListener.onEnterForeground();
		}
	}

	/**
	 * With no listener the app counts as in the background.
	 */
	public boolean isAppInBackground() {
		if (backgroundListener == null) {
			return true;
		} else {
			return backgroundListener.isInBackground();
		}
	}
}
