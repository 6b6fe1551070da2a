/*
 * Decides at launch whether to hand off to SplashActivity, and otherwise shows a fullscreen verify
 * screen, optionally with a custom start image. On every resume it loads the saved ticket, domain
 * id and person id, moving values stored under older preference keys to the new ones. With no
 * network it enters the app from the locally stored contact. Online it sends an async verify
 * request, and LoginCallback routes the reply by error code or by user type and work status to the
 * login, password, profile-completion or main screen. setLoginParams is shared by every success
 * path and sets the application's current ticket, did and contact.
 */
package com.garsadex.pocket.login.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.cache.KeyValueCache;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.service.AttachmentDownloader;
import com.garsadex.pocket.common.vo.AttachmentBundle;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.database.AccountDbConfig;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.model.VerifyProtoNet;
import com.garsadex.pocket.login.model.VerifyRequest;
import com.garsadex.pocket.login.model.VerifyResult;
import com.garsadex.pocket.login.model.WebMode;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.sync.service.SyncWithThread;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BitmapUtils;
import com.garsadex.pocket.utils.PageTracker;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录验证界面
 */
public class VerifyActivity extends BaseActivity {
	/**
	 * 用户id
	 */
	private long did;
	/**
	 * Filled by loadCredentials; an empty value sends the user to the login screen, and a
	 * non-empty one is reused as bytes for the request and for offline entry.
	 */
	private String ticket;
	private long personId;
	/**
	 * userVo and startImage must both be non-null for the start image to show in onStart and for
	 * the splash-padding delays to apply.
	 */
	private AttachmentBundle userVo;
	private Bitmap startImage;
	private long loginTime;// 登录时间
	/**
	 * Set just before the verify request is sent and compared with loginTime in the callback to
	 * measure how long verification took.
	 */
	private long verifyStartTime;// 验证开始时间
	private final int splashDuration = 1600;// 自定义欢迎页闪屏时间最短1.6s
	/**
	 * retryCount is incremented on each verifyLogin call, so error 16 or DATABASE_UPDATE_ERROR
	 * re-sends at counts 1 to 5 and goes to login at 6, for at most six requests.
	 */
	private final int maxRetryCount = 6;
	/**
	 * Created during construction on the main thread, so every posted runnable runs on the main
	 * thread.
	 */
	private Handler handler = new Handler();
	private int retryCount = 0;
	private boolean needSplash = false;// 在onCreate阶段，如果判断需要展示闪屏，则跳转到SplashActivity

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new DomainConfig().initDomainConfig();
		new KeyValueCache().init();
		if (getWindow() != null) {
			getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00ffffff")));
		}
		// Kept in a field so that onResume also skips verification when the splash screen takes
		// over.
		needSplash = initFields();
		if (needSplash) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			finish();
		} else {
			SyncWithThread.getInstance().startSync();
			// Must run before setContentView, which Android requires for window features.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			this.finishIfDuplicateLauncher();
			setContentView(R.layout.activity_verify);
			// Runs after setContentView because it looks up the logo view from the inflated
			// layout.
			adjustLogoMargin();
			if (AppConstants2.ENABLE_ANALYTICS) {
				// A runtime failure in the analytics calls is only logged, so startup continues.
				try {
					com.e.a.c_2.c(this);
					com.e.a.c_2.b(false);
					com.e.a.c_2.a(false);
				} catch (RuntimeException e) {
					AppLogger.info("VerifyActivity", Log.getStackTraceString(e));
				}
			}
			MoaApplication.getInstance2().setReceiverRegistered(false);
			// These locals shadow the fields and read only the new keys, so ids still stored under
			// legacy keys load no start image until loadCredentials has migrated them.
			long did = LoginPrefs.getLong("new_did");
			long personId = LoginPrefs.getLong("new_server_id");
			if (did > 0 && personId > 0) {
				loadStartImage();
			}
		}
	}

	/**
	 * Runs synchronously on the main thread and takes only the first attachment. A file already on
	 * disk is decoded into startImage; otherwise a download is started and startImage stays null
	 * for this launch.
	 */
	private void loadStartImage() {
		AccountDbConfig.loadAccountFromServer();
		DomainService ds = new DomainService();
		AttachmentBundle userVo = ds.loadStartImage();
		if (userVo != null) {
			this.userVo = userVo;
			List<Attachment> attachmentVos = userVo.attachments;
			if (attachmentVos != null && 1 <= attachmentVos.size()) {
				Attachment attachmentVo = attachmentVos.get(0);
				if (attachmentVo != null) {
					byte[] startImageKey = attachmentVo.attachValue;
					// The key must be non-null and non-empty once decoded with the default
					// charset.
					if (startImageKey != null && !TextUtils.isEmpty(new String(startImageKey))) {
						StoragePaths storagePaths = new StoragePaths();
						File file = new File(StoragePaths.BASE_DIR + storagePaths.startImageName);
						if (!file.exists()) {
							AttachmentDownloader downloader = new AttachmentDownloader();
							downloader.downloadAttachment(startImageKey);
						} else {
							Bitmap b = BitmapUtils.getBitmapFromStream(file.getAbsolutePath());
							if (b != null) {
								startImage = b;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 将logo的上边距设为屏幕高度的1/4
	 */
	private void adjustLogoMargin() {
		ImageView logo = (ImageView) findViewById(R.id.app_logo);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) logo.getLayoutParams();
		// For example, a 1920-pixel-tall screen gives a 480-pixel top margin.
		int topMargin = (int) (dm.heightPixels * 0.25);
		lp.topMargin = topMargin;
		logo.setLayoutParams(lp);
	}

	/**
	 * Returns true only when the splash check switch is on and the stored tag is below 4, e.g. tag
	 * 3 gives true and tag 4 gives false. With the switch off it stores 4 and returns false.
	 */
	public boolean initFields() {
		PreferenceStore kvStore = MoaApplication.getInstance2().getKvStore();
		boolean result = false;
		// 由开关决定是否需要判断展示闪屏
		if (!AppConstants2.SPLASH_CHECK_ENABLED) {
			kvStore.putInt("last_splash_tag", 4);
		} else {
			int tag = kvStore.getInt("last_splash_tag");
			AppLogger.info("VerifyActivity", "checkIfAlertSplash --- tag = " + tag);
			if (tag < 4) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * 从启动器重复打开(非任务根)时直接结束
	 */
	private void finishIfDuplicateLauncher() {
		try {
			// Finishes only when this activity is not the task root and was started with
			// ACTION_MAIN and CATEGORY_LAUNCHER. Any exception or error during the check also
			// finishes it.
			if (!isTaskRoot()) {
				Intent intent = getIntent();
				String action = intent.getAction();
				if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null
						&& action.equals(Intent.ACTION_MAIN)) {
					finish();
				}
			}
		} catch (Exception | Error e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The container stays hidden unless loadStartImage decoded an image from disk.
		if (userVo != null && startImage != null) {
			ImageView startImageView = (ImageView) findViewById(R.id.customer_start_iamge);
			startImageView.setImageBitmap(startImage);
			findViewById(R.id.customer_start_image_container).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning to this activity verifies again and increments
		// retryCount.
		if (!needSplash) {
			verifyLogin();
		}
		PageTracker.onPageResume(this);
	}

	/**
	 * ticketBytes is set by verifyLogin before the request. It is replaced only when the reply
	 * carries a non-empty ticket, so setLoginParams otherwise gets the ticket that was sent.
	 */
	private class LoginCallback implements Callback {
		byte[] ticketBytes = null;

		@Override
		public <T> void deliver(final CallbackInfo<T> intent) {
			// A missing reply is handled as a failed verification and goes to login.
			if (intent == null) {
				AppLogger.info("VerifyActivity", "info == null" + ", to login");
				goToLogin();
				return;
			}
			if (intent.error) {
				// Starts the login screen through the application context, which needs
				// FLAG_ACTIVITY_NEW_TASK, with the update URL, latest version and update notes. If
				// the reply has no data, nothing happens.
				if (ErrorCodes.VERSION_NOT_ALLOW == intent.errorCode) {// 当前客户端版本禁止登录
					AppLogger.info("VerifyActivity", "client app version is not allow login");
					VerifyResult result = (VerifyResult) intent.data;
					if (result != null) {
						Intent croadcast = new Intent(BroadcastActions.ACTION_LOGIN);
						croadcast.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
						croadcast.putExtra("version_not_allow", 5);
						croadcast.putExtra("extra_version_update_url", result.updateUrl);
						croadcast.putExtra("extra_latest_client_version", result.latestClientVersion);
						ArrayList<String> arr = (ArrayList<String>) result.updateInfo;
						croadcast.putStringArrayListExtra("extra_version_update_infos", arr);
						MoaApplication.getInstance2().startActivity(croadcast);
					}
				} else if (ErrorCodes.ACCOUNT_EXCEPTION == intent.errorCode
						|| ErrorCodes.ACCOUNT_DISABLED == intent.errorCode
						|| ErrorCodes.PASSWORD_EXPIRED == intent.errorCode
						|| ErrorCodes.PASSWORD_INCORRECT == intent.errorCode
						|| ErrorCodes.DOMAIN_NOT_EXISTS == intent.errorCode) {
					// Account or password problems clear the stored login ids before showing the
					// login screen.
					AppLogger.info(
							"VerifyActivity",
							"ticket error or password is changed by admin or no domain, to login");// 清空登录信息
					LoginUtils utils = new LoginUtils();
					utils.clearLoginIds();
					goToLogin();
				} else if (16 == intent.errorCode || ErrorCodes.DATABASE_UPDATE_ERROR == intent.errorCode) {
					if (retryCount < maxRetryCount) {
						verifyLogin();
					} else {
						Log.i("VerifyActivity", "verify failed because of DATABASE_UPDATE_ERROR");
						goToLogin();
					}
				} else if (ErrorCodes.VERSION_NORESTINGOUT == intent.errorCode) {
					// Goes straight to the main screen without calling setLoginParams.
					recordLoginTime();
				} else {
					// Every other error code falls back to an offline login with the local
					// contact.
					handleVerifyCode(intent.errorCode);
				}
			} else {
				// On a successful reply with no data, the callback returns without navigating
				// anywhere.
				VerifyResult result = (VerifyResult) intent.data;
				if (result == null) {
					return;
				}
				long serverId = result.pid;
				long domainId = result.did;
				byte[] ticket = result.ticket;

				WebMode wm = result.webStatus;
				LoginUtils loginUtils = new LoginUtils();
				loginUtils.saveWebLoginStatus(wm);

				if (ticket != null && ticket.length > 0) {
					ticketBytes = ticket;
					loginUtils.updateTicket(new String(ticket));
				}
				// errcode 0 means the contact is fetched remotely, unless the network dropped in
				// the meantime.
				if (!setLoginParams(serverId, domainId, ticketBytes, 0)) {
					AppLogger.info("VerifyActivity", "setLoginparams execute failure, to login");
					goToLogin();
					return;
				}
				loginTime = System.currentTimeMillis();
				Contact user = MoaApplication.getInstance2().getCurrentContact();
				if (user == null) {
					return;
				}

				if (user != null && user.pidType == PidType.ADMIN) {
					if (TextUtils.isEmpty(user.name)) {
						AppLogger.info("VerifyActivity", "Admin is not fill name, to login");
						goToLogin();
					} else if (userVo != null && startImage != null && loginTime - verifyStartTime < splashDuration) {// 如果登录校验花的时间不足闪屏时间，这里补齐闪屏
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								recordLoginTime();
							}
						}, splashDuration);
					} else {
						recordLoginTime();
					}
				} else if (user != null && user.pidType == PidType.PERSONAL) {
					// INIT, AUTHED and LEAVE users go to password setup when sheetEnabled is
					// false, then to profile completion if their details are incomplete, and
					// otherwise to login. These screens are started without finishing this
					// activity.
					if (user.getWorkStatus() == WorkStatus.INIT || user.getWorkStatus() == WorkStatus.AUTHED
							|| user.getWorkStatus() == WorkStatus.LEAVE) {
						AppLogger.info("VerifyActivity", "WorkStatus is INIT, AUTHED, LEAVE, to login");
						if (!result.sheetEnabled) {// 未开通时跳转到设置密码界面
							goToPasswordInfo();
						} else if (isContactIncomplete(user)) {// 用户的基础信息不完整
							goToPerfectUserInfo();
						} else {
							goToLogin();
						}
					} else if (user.getWorkStatus() == WorkStatus.ON_WORK || user.getWorkStatus() == WorkStatus.UN_WORK) {
						if (userVo != null && startImage != null && loginTime - verifyStartTime < splashDuration) {// 如果登录校验花的时间不足1.6s，这里补齐1.6s的闪屏
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									recordLoginTime();
								}
							}, splashDuration);
						} else {
							recordLoginTime();
						}
					} else {
						AppLogger.info("VerifyActivity", "WorkStatus argument is error, to login");
						goToLogin();
					}
				}

			}
		}
	}

	/**
	 * Moves legacy values to the new keys and deletes the old ones: a float "did" of 12.0 becomes
	 * a long 12 under "new_did", and a string "server_id" is parsed into "new_server_id". A field
	 * left without a positive value keeps its earlier value.
	 */
	private void loadCredentials() {
		LoginUtils loginUtils = new LoginUtils();
		ticket = loginUtils.getTicket();

		long newDid = LoginPrefs.getLong("new_did");
		if (newDid > 0) {
			did = newDid;
		} else {
			float originDid = LoginPrefs.getFloat("did");
			if (originDid > 0) {
				newDid = Float.valueOf(originDid).longValue();
				LoginPrefs.putLong("new_did", newDid);
				LoginPrefs.remove("did");
				did = newDid;
			}
		}
		personId = LoginPrefs.getLong("new_server_id");
		if (personId == 0) {
			String str_id = LoginPrefs.getString("server_id");
			if (!TextUtils.isEmpty(str_id)) {
				long l_id = Long.valueOf(str_id);
				if (l_id > 0) {
					personId = l_id;
					LoginPrefs.putLong("new_server_id", l_id);
					LoginPrefs.remove("server_id");
				}
			}
		}
	}

	/**
	 * The order matters: the count goes up first, credentials are loaded, and ticket, did and
	 * personId are each checked before any network decision is made.
	 */
	private void verifyLogin() {
		retryCount++;
		loadCredentials();
		if (TextUtils.isEmpty(ticket)) {
			AppLogger.info("VerifyActivity", "ticket is empty");
			goToLogin();
			return;
		}
		if (did <= 0) {
			AppLogger.info("VerifyActivity", "mDid <= 0)");
			goToLogin();
			return;
		}
		if (personId <= 0) {
			AppLogger.info("VerifyActivity", "mPersonID <= 0)");
			goToLogin();
			return;
		}
		byte[] ticketBytes = ticket.getBytes();
		updatePrivateCloudStatus();
		// With no network, the account database is selected from personId and the app is entered
		// offline. When a start image is shown, entry waits splashDuration first.
		if (!NetChangeReciver.isNetworkAvailable()) {
			AccountDbConfig.setAccount(String.valueOf(personId));
			if (userVo != null && startImage != null) {// 有欢迎页时，先等待闪屏时间再进入主页(网络不可用时，不需要进行验证)
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						enterApp();// 无网络时，进行验证
					}
				}, splashDuration);
			} else {
				enterApp();
			}
		} else {
			LoginCallback callback = new LoginCallback();
			// The application's ticket and did are set first, because req.did is read back from
			// the application on the next lines.
			MoaApplication.getInstance2().setCurrentUserBytes(ticketBytes);
			MoaApplication.getInstance2().setDid(did);
			callback.ticketBytes = ticketBytes;
			VerifyRequest req = new VerifyRequest();
			req.did = MoaApplication.getInstance2().getCurrentDid();
			req.pid = personId;
			req.ticket = ticketBytes;
			req.clientVersion = ActivityUtils.getVersionName(MoaApplication.getInstance2());
			verifyStartTime = System.currentTimeMillis();
			// The reply arrives through LoginCallback.deliver.
			VerifyProtoNet.verifyAsync(req, true, callback);
		}
	}

	private void goToLogin() {
		// Finishing here stops the back button from returning to this screen.
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	protected boolean isContactIncomplete(Contact user) {
		// Returns true for a null user, a missing sex, or an empty post or department.
		if (user == null || user.getSex() == null || TextUtils.isEmpty(user.getPost()) || TextUtils.isEmpty(user.getDepartment())) {
			return true;
		}
		return false;
	}

	/**
	 * 验证通过后，跳到完善用户信息的界面
	 */
	private void goToPerfectUserInfo() {
		Intent intent = new Intent(this, PerfectUserinfoActivity.class);
		// Passes the stored company name and, when known, the contact's server id. This activity
		// is not finished.
		intent.putExtra("extra_domain_name", LoginPrefs.getString("company"));
		Contact user = MoaApplication.getInstance2().getCurrentContact();
		if (user != null) {
			intent.putExtra("extra_contact_id", user.getServerId());
		}
		startActivity(intent);
	}

	/**
	 * 验证通过后，跳到设置密码界面
	 */
	private void goToPasswordInfo() {
		Intent intent = new Intent(this, PasswordInfoActivity.class);
		startActivity(intent);
	}

	/**
	 * 登录的共通处理
	 * 
	 * @param pid
	 *            登录后的人员id
	 * @param did
	 *            登录后的用户id
	 * @param ticketBytes
	 *            登录后返回的ticket
	 * @param errcode
	 *            验证返回的错误码，不为0时按离线登录处理
	 * @return 是否成功设置了当前联系人
	 */
	private boolean setLoginParams(long pid, long did, byte[] ticketBytes, int errcode) {
		// The ticket and did are set before the contact lookup, whatever the lookup returns.
		MoaApplication.getInstance2().setCurrentUserBytes(ticketBytes);
		MoaApplication.getInstance2().setDid(did);
		// Offline when there is no network or errcode is non-zero; handleVerifyCode passes the
		// server's error code to force the local path.
		boolean isOfflineLogin = !NetChangeReciver.isNetworkAvailable() ? true : errcode != 0;// 验证离线登录，传入的错误码不为0
		try {
			if (false == isOfflineLogin) {
				// The online contact is merged with its database row: it keeps the row's id,
				// recomputes spelling when the name changed and is non-empty or when the stored
				// spelling is empty, and otherwise copies the stored spelling and acronym.
				Contact user = RemoteContactLoader.load(pid);// 从网络新获取联系人信息
				if (user != null) {
					MoaApplication.getInstance2().setCurrentContact(user);
					ContactDaoImpl contactDao = ContactDaoImpl.INSTANCE;
					Contact dbContact = contactDao.getContact(user.getServerId());// 查看db中存在的联系人信息
					user.setId(dbContact.getId());
					if (!dbContact.getName().equals(user.getName())) {
						String name = user.getName();
						if (!TextUtils.isEmpty(name)) {
							ModelUtil.fillSpellFromWords(user);
						}
					} else if (dbContact.getName().equals(user.getName())) {// 姓名相同时，复用数据库中存储的拼音
						String spell = dbContact.getSpell();
						if (TextUtils.isEmpty(spell)) {// 如果数据库中存储的拼音为空，再进行填充拼音操作，节省资源消耗。
							ModelUtil.fillSpellFromWords(user);
						} else {
							user.spell = dbContact.spell;
							user.nameAcronym = dbContact.nameAcronym;
						}
					}
					contactDao.updateExisting(user);
					MoaApplication.getInstance2().setCurrentContact(user);
				} else {
					AppLogger.info("VerifyActivity", "getContact failed");
					// If the remote fetch returns nothing, the locally stored contact is used
					// instead, and false is returned only when that is missing too.
					Contact user2 = LocalContactLoader.load(pid);
					if (user2 != null) {
						MoaApplication.getInstance2().setCurrentContact(user2);
					} else {
						return false;
					}
				}
			} else {// 从本地db中获取联系人信息(离线登录)
				Contact user = LocalContactLoader.load(pid);
				if (user != null) {
					MoaApplication.getInstance2().setCurrentContact(user);
				} else {
					return false;
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 验证通过后进入应用
	 */
	private void enterApp() {
		// Used by the offline path. Navigation depends on the stored "is_force_password" flag
		// instead of the server's sheetEnabled, and LEAVE or any other status goes to login.
		byte[] ticketBytes = ticket.getBytes();
		if (personId <= 0) {
			goToLogin();
		} else if (!setLoginParams(personId, did, ticketBytes, 0)) {
			goToLogin();
		} else {
			// 在子线程中建立连接
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					new Thread(new Runnable() {
						@Override
						public void run() {
							ConnectManager.getInstance().connect();
						}
					}).start();
				}
			}, 100l);
			Contact user = MoaApplication.getInstance2().getCurrentContact();
			if (user != null) {
				if (user.workStatus == WorkStatus.AUTHED || user.workStatus == WorkStatus.INIT) {
					if (MoaApplication.getInstance2().getKvStore().getBoolean("is_force_password")) {
						goToPasswordInfo();
					} else if (isContactIncomplete(user)) {// 用户的基础信息不完整
						goToPerfectUserInfo();
					} else {
						recordLoginTime();
					}
				} else if (user.workStatus == WorkStatus.ON_WORK || user.workStatus == WorkStatus.UN_WORK) {
					recordLoginTime();
				} else {
					goToLogin();
				}
			} else {
				goToLogin();
			}
		}
	}

	private void updatePrivateCloudStatus() {
		// Copies the stored private-cloud status into AppSession before the network check and
		// request.
		int privateCloudStatus = MoaApplication.getInstance2().getKvStore().getInt("private_cloud_status");
		AppSession.setPrivateCloudStatus(privateCloudStatus);
	}

	private void handleVerifyCode(int err) {
		// Checks the fields again. Then setLoginParams gets the server's error code, which selects
		// the local contact, and the connection and main screen follow.
		if (0 >= personId || 0 >= did || TextUtils.isEmpty(ticket)) {// 如果请求参数无效，跳转到登录界面
			goToLogin();
		} else if (!setLoginParams(personId, did, ticket.getBytes(), err)) {// 如果客户端根据请求的参数无法设置联系人信息(没有从数据库中取到关于登录人自己的信息)
			goToLogin();
		} else {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					new Thread(new Runnable() {
						@Override
						public void run() {
							ConnectManager.getInstance().connect();
						}
					}).start();
				}
			}, 100l);
			recordLoginTime();
		}
	}

	/**
	 * Every successful path ends here: enterMainScreen(2) is called and the transition is replaced
	 * with a fade.
	 */
	public void recordLoginTime() {
		enterMainScreen(2);
		overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
	}
}
