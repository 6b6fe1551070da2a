/*
 * Base activity for the login screens that holds the shared login workflow. It shows a blocking
 * progress dialog and persists a successful login: the in-memory session, the ticket and ids in
 * the key-value store, and the user's own contact row. It also prunes old cache files and then
 * opens the main screen. onCreate must run first, because initFields fills the prefs, connection
 * and contactDao fields that the saving methods use. A typical success path is
 * saveLoginCredentials followed by enterMainScreen, which calls updateLoginStage, clears local
 * data, counts the login and finishes this activity once the main screen has been started.
 */
package com.garsadex.pocket.login.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.garsadex.pocket.AppSession;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.ImConfig;
import com.garsadex.pocket.action.StoragePaths;
import com.garsadex.pocket.base.BaseNoCheckFragmentActivity;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.login.session.LoginService;
import com.garsadex.pocket.login.session.LoginUtils;
import com.garsadex.pocket.main.MainIntentManager;
import com.garsadex.pocket.roster.dao.ContactDaoImpl;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.LoadingDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.SimpleDialog;
import com.garsadex.pocket.update.UpdateManager;
import com.garsadex.pocket.utils.FileUtils2;
import com.garsadex.pocket.utils.KeyboardUtils2;
import com.garsadex.pocket.utils.StorageUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.crypto.BytesDigest;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class BaseActivity extends BaseNoCheckFragmentActivity {

	// start up dialog

	protected LoadingDialog loginDialog;

	/**
	 * Id for the managed-dialog API; showLoginDialog and onCreateDialog must use the same value.
	 */
	private static final int DIALOG_LOGIN_BLOCK_ID = 1;

	// db shared
	protected PreferenceStore prefs;

	// connection
	protected ConnectManager connection;

	// db to store contact
	protected ContactDaoImpl contactDao;
	// login flag when last time login
	protected boolean loginPending = false;

	/**
	 * Static, so one value is shared by every instance of this activity and its subclasses.
	 */
	public static AtomicBoolean loginFlag = new AtomicBoolean(false);

	protected AtomicBoolean pendingFlag = new AtomicBoolean(false);

	protected AtomicBoolean busy = new AtomicBoolean();
	// current login operation
	protected LoginService loginState = new LoginService();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		if (window != null) {
			Drawable d = new ColorDrawable(Color.parseColor("#EDEDED"));
			window.setBackgroundDrawable(d);
		}
		// Must stay in onCreate: the saving and lookup methods below dereference prefs, connection
		// or contactDao without a null check.
		initFields();
	}

	private void initFields() {
		prefs = MoaApplication.getInstance2().getKvStore();
		connection = ConnectManager.getInstance();
		contactDao = new ContactDaoImpl();
	}

	/**
	 * 判断是否上次登录没有做完，如果是这样，清除上次登录的信息
	 */
	protected boolean clearPendingLogin() {
		// Returns true only when there was a pending login to clear, so callers can tell whether a
		// reset happened; the plain flag and pendingFlag are cleared together.
		boolean retVal = false;
		if (loginPending) {
			loginPending = false;
			pendingFlag.set(false);
			LoginUtils lu = new LoginUtils();
			lu.clearContactState();
			lu.resetAppState();
			retVal = true;
		}

		return retVal;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// The framework calls this only the first time showDialog is used with an id and then
		// reuses the returned dialog, so loginDialog is built once per activity instance. Back may
		// close it, taps outside do not.
		switch (id) {
		case DIALOG_LOGIN_BLOCK_ID:
			loginDialog = LoadingDialog.showBlockingRes(this, R.string.logining);
			loginDialog.setBackKeyAllowed(true);
			loginDialog.setCanceledOnTouchOutside(false);
			break;
		default:
			break;
		}
		return loginDialog;
	}

	/**
	 * 关闭登录窗口
	 */
	protected void dismissLoginDialog() {
		// Skips the dismiss while the activity is finishing, or when the dialog was never created
		// or is already hidden.
		if (!isFinishing() && loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
	}

	protected void showLoginDialog() {
		showDialog(DIALOG_LOGIN_BLOCK_ID, null);
	}

	protected void enterMainScreen(int time) {
		try {
			// Cache cleanup and the admin lookup run before local data is cleared and the login
			// counted.
			updateLoginStage(LoginStage.LOGIN);
			// 登录成功， 删除本地缓存
			new LoginUtils().clearLocalData();
			recordLoginTime();

			Intent intent = null;
			// A notification intent passed in the extras under key_push_intent is handed on to the
			// main screen; it stays null when there are no extras.
			Bundle bd = getIntent().getExtras();
			if (bd != null) {
				intent = (Intent) bd.getParcelable("key_push_intent");
				bd.remove("key_push_intent");
			}
			// start main tab activity
			new MainIntentManager().startWithPush(this, intent, "login", false);
			// then finish login activity
			AppSession.initialized = false;
			// Finishing waits 1500 ms when the app-wide handler exists, so the main screen starts
			// first; without the handler the activity finishes at once.
			if (MoaApplication.mainHandler != null) {
				MoaApplication.mainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				}, 1500);
			} else {
				finish();
			}
		} catch (Exception e) {
			// Any failure along the way is only logged, and the activity then stays open.
			AppLogger.logException("exception", e);
		} finally {
			System.gc();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		KeyboardUtils2.hideKeyboard(this);
	}

	/**
	 * 登录成功，保存登录的信息
	 */
	protected void saveLoginCredentials(ContactInfo contactInfo, String domainPhone) {
		if (contactInfo != null) {
			// Order: in-memory session, then ticket and ids in storage, the phone number, and
			// finally the contact row. A null contactInfo saves nothing.
			saveSession(contactInfo.tickets, contactInfo.contact, contactInfo.userId);

			// The ticket bytes become a String in the platform default charset before LoginUtils
			// stores them.
			saveServerInfo(new String(contactInfo.tickets), contactInfo.serverId, contactInfo.userId);

			prefs.putString("cellphonenum", domainPhone);
			saveContact(contactInfo.contact, true);
		}
	}

	// 保存userinfo相关信息
	protected void saveContact(Contact remoteContact, boolean itsme) {
		if (remoteContact != null) {

			try {

				// Set before the lookup so the flag is written whether the row is updated or
				// inserted.
				remoteContact.setLogin(true);

				final Contact dbContact = contactDao.getContact(remoteContact.getServerId());

				if (dbContact != null) {
					// The existing row is matched by server id; copying its local id makes
					// updateExisting overwrite that row instead of adding one.
					remoteContact.setId(dbContact.getId());

					// Spelling is rebuilt only when the name changed to a non-empty value. With
					// the same name, the stored spell and acronym are reused unless the stored
					// spell is empty. Example: stored "Li", incoming "Wang" runs
					// fillSpellFromWords; both "Li" with a stored spell copies that spell.
					if (!TextUtils.equals(dbContact.getName(), remoteContact.getName())) {
						if (!TextUtils.isEmpty(remoteContact.getName())) {
							ModelUtil.fillSpellFromWords(remoteContact);
						}
					} else if (remoteContact.getName() != null) {
						if (TextUtils.isEmpty(dbContact.getSpell())) {
							ModelUtil.fillSpellFromWords(remoteContact);
						} else {
							remoteContact.spell = dbContact.spell;
							remoteContact.nameAcronym = dbContact.nameAcronym;
						}
					}

					contactDao.updateExisting(remoteContact);
				} else {
					// A new contact is inserted as received, without filling its spelling.
					contactDao.save(remoteContact);
				}

			} catch (SQLException e) {
				// Database errors are printed and swallowed, so the login goes on without the
				// contact row.
				e.printStackTrace();
			}
		}
	}

	private void recordLoginTime() {
		// login_times counts successful logins from 0 when unset; login_verify_time holds the
		// latest one in wall-clock milliseconds.
		int times = prefs.getInt("login_times", 0);

		times++;
		prefs.putInt("login_times", times);
		prefs.putLong("login_verify_time", System.currentTimeMillis());
	}

	/**
	 * 此处只是保存service信息
	 * 
	 */
	protected void saveServerInfo(String tickets, long serverId, long deviceId) {
		LoginUtils lu = new LoginUtils();
		lu.updateTicket(tickets);

		// Callers in this class pass the user id as the device id stored under new_did.
		prefs.putLong("new_server_id", serverId);
		prefs.putLong("new_did", deviceId);
	}

	protected void saveSession(byte[] tickets, Contact contact, long deviceId) {
		// Memory-only session on the application object; saveServerInfo writes the persisted part.
		MoaApplication.getInstance2().setCurrentContact(contact);
		MoaApplication.getInstance2().setCurrentUserBytes(tickets);
		MoaApplication.getInstance2().setDid(deviceId);
	}

	protected enum LoginStage {
		VERIFY, LOGIN
	}

	protected void showMessageById(int resIdTitle, int resIdMsg) {
		String title = getString(resIdTitle);
		String msg = getString(resIdMsg);
		showMessage(title, msg);
	}

	protected void showMessage(String title, String msg) {
		final SimpleDialog dialog = new SimpleDialog(this);
		dialog.setTitle(title);
		dialog.setMessage(msg);
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismissDialog();
			}
		});

		if (!isFinishing())
			dialog.showDialog();
	}

	protected void showUpdatePrompt(List<String> localVersions, final String updateUrl, final String version) {
		showVersionTooLowDialog(localVersions, updateUrl, version);
	};

	private MoaAlertDialog alertDialog;

	@TargetApi(11)
	protected void showVersionTooLowDialog(List<String> localVersions, final String updateUrl, final String version) {
		// One-button alert, built only when the activity is not finishing and made non-cancelable,
		// so back cannot close it.
		MoaAlertDialog.Builder dlgBuilder = new MoaAlertDialog.Builder(this, MoaAlertDialog.AlertButtonStyle.ONE);
		if (!isFinishing()) {
			dlgBuilder.setMessage(getString(R.string.client_version_too_low)).setPositiveText(getString(R.string.update))

			.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// Pressing update configures the shared UpdateManager with the version, the
					// URL and its MD5, allows download off Wi-Fi with a notification, and starts
					// it with an empty callback.
					UpdateManager manager = MoaApplication.getInstance2().getUpdateManager();
					manager.setUpdateVersion(version);
					manager.setUpdateUrl(updateUrl);
					manager.setUpdateUrlMd5(BytesDigest.md5(updateUrl));
					manager.setMustWifi(false);
					manager.setDownloadNotify(true);

					manager.startDownload(new UpdateManager.UpdateCallback() {

					});

				}
			});
			alertDialog = dlgBuilder.create();
			alertDialog.setCancelable(false);
			alertDialog.showDialog();
		}

	}

	protected void updateLoginStage(LoginStage stage) {
		clearExpiredCache();

		switch (stage) {
		case LOGIN:
			break;
		case VERIFY:

			break;
		}

		try {
			// The admin contact's server id, when the table has one, is published in
			// ImConfig.pendingId; a query error is printed and leaves it unchanged.
			Contact dbContact = new ContactDaoImpl().findAdmin();
			if (dbContact != null) {
				ImConfig.pendingId = dbContact.serverId;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	protected void clearExpiredCache() {
		// Runs only with external storage mounted: the whole version directory is deleted, and the
		// photo and crop caches keep files dated within the last five days.
		if (StorageUtils.isExternalStorageMounted()) {
			File dir = new File(StoragePaths.versionDir);
			FileUtils2.deleteDir(dir);

			dir = new File(StoragePaths.photoCacheDir);
			deleteFilesOlderThan(5, dir);
			dir = new File(StoragePaths.cropCacheDir);
			deleteFilesOlderThan(5, dir);
		}
	}

	protected void deleteFilesOlderThan(int days, File dir) {
		File[] files = FileUtils2.listFiles(dir);
		if (files != null) {
			// The cutoff is the start of the day `days` days back. Example: days = 5 at 14:30 on
			// day 10 of a month gives a cutoff near 00:00 on day 5. A file dated day 4 is deleted
			// and one dated day 6 is kept. Calendar.add rolls into the previous month when needed.
			Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DAY_OF_MONTH, -days);
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			long time = calendar.getTimeInMillis();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f == null) {
					continue;
				}
				// Only names shaped <date>_<rest> are considered; names without an underscore are
				// kept, and a prefix TimeUtils cannot parse is printed and skipped.
				String name = f.getName();
				int index = name.indexOf("_");
				if (index != -1) {
					// 文件名以日期开头，日期与"_"之间
					String dateStr = name.substring(0, index);
					try {
						long dateTime = TimeUtils.parseToMillis(dateStr);
						if (time > dateTime) {
							f.delete();
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

}
