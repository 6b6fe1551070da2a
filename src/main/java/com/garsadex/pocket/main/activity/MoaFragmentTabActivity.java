/*
 * Hosts the app's four-tab main screen, with message, address book, app and setting fragments, and
 * keeps each tab's title bar and unread badges current. onCreate builds the title bar and tabs,
 * registers broadcast receivers, runs startup work, starts five loaders, then picks the tab named
 * by the launching Intent's "index" extra. onNewIntent and later onResume calls pick tabs again.
 * Loader results and broadcasts flow into the attached MessageFragment and AddressbookFragment and
 * into the tab badges; a loader is restarted only when it is not already started. The static
 * sAlive and instance alive flags are true between onCreate and onDestroy, and onDestroy cancels
 * the session-list task, unregisters receivers and runs ExitCleaner.
 */
package com.garsadex.pocket.main.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.InflateException;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.common.AppConfig;
import com.garsadex.pocket.EntrySource;
import com.garsadex.pocket.IM.activity.ImListVO;
import com.garsadex.pocket.IM.activity.discuss.DiscussListBuilder;
import com.garsadex.pocket.IM.activity.message.MessageFragment;
import com.garsadex.pocket.IM.activity.message.MessageTaskLoader;
import com.garsadex.pocket.IM.activity.refact.resender.MessageAutoResender;
import com.garsadex.pocket.IM.activity.untreatevent.UnTreatEventLoader;
import com.garsadex.pocket.IM.pojo.IMGroupChatMessage;
import com.garsadex.pocket.IM.service.ChatHistoryLoader;
import com.garsadex.pocket.IM.service.ImSubscriptionLoader;
import com.garsadex.pocket.LogTest;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.acl.pojo.Privilege;
import com.garsadex.pocket.acl.service.PermissionChecker;
import com.garsadex.pocket.main.fragment.AppFragment;
import com.garsadex.pocket.app.activity.AppManagerActivity;
import com.garsadex.pocket.appservice.AppServiceLauncher;
import com.garsadex.pocket.appservice.ServiceType;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.common.FeatureFlags;
import com.garsadex.pocket.common.callback.ResultCallback.CallbackResult;
import com.garsadex.pocket.common.callback.SingleCallback;
import com.garsadex.pocket.common.interfaces.MessageFragmentHost;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.pojo.SendStatus;
import com.garsadex.pocket.connect.ConnectManager;
import com.garsadex.pocket.connect.AutoConnector;
import com.garsadex.pocket.action.BroadcastActions;
import com.garsadex.pocket.datarefresh.timing.DataRefreshService;
import com.garsadex.pocket.exit.ExitCleaner;
import com.garsadex.pocket.log.AppLog;
import com.garsadex.pocket.login.activity.BarCodeLoginActivity;
import com.garsadex.pocket.login.model.WebMode;
import com.garsadex.pocket.mine.activity.CustomerServiceActivity;
import com.garsadex.pocket.mine.activity.HelpAndFeetBackSettingActivity;
import com.garsadex.pocket.main.fragment.SettingFragment;
import com.garsadex.pocket.moment.activity.MomentMainActivity;
import com.garsadex.pocket.moment.service.MomentService;
import com.garsadex.pocket.notify.service.NotifyMessageLookup;
import com.garsadex.pocket.receiver.ConnectReciver;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.main.fragment.AddressbookFragment;
import com.garsadex.pocket.roster.activity.AdminAddUserActivity;
import com.garsadex.pocket.roster.activity.chooser.ChooseType;
import com.garsadex.pocket.roster.activity.chooser.ChooserParamHolder;
import com.garsadex.pocket.roster.activity.chooser.CommonChooseActivity;
import com.garsadex.pocket.roster.activity.team.create.CreateModifyTeamActivity;
import com.garsadex.pocket.roster.dao.ContactDao;
import com.garsadex.pocket.roster.dao.ContactQuery;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.share.WebCancelActivity;
import com.garsadex.pocket.store.service.StoreUpdateChecker;
import com.garsadex.pocket.sync.service.SyncServiceConnector;
import com.garsadex.pocket.uin.common.ActionMenu;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.update.UpdateManager;
import com.garsadex.pocket.utils.ActivityStats;
import com.garsadex.pocket.utils.UnreadReporter;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pockettest.activity.TestMenu;
import com.garsadex.procuratorate.R;

import java.sql.SQLException;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class MoaFragmentTabActivity extends BaseFragmentActivity implements LoaderManager.LoaderCallbacks<Object>, View.OnClickListener,
		MessageFragmentHost, MainTabHost, MainActivityCallback {
	private static final String TAG = "MoaFragmentTabActivity";

	/**
	 * Static flag set true in onCreate and false in onDestroy; unlike alive it is shared by every
	 * instance of this activity.
	 */
	public static final AtomicBoolean sAlive = new AtomicBoolean();

	/* 底部导航栏相关的实体对象 */
	private Resources resources;
	/**
	 * Cast to MoaFragmentTabHost in initTabs. Tab indexes 0 to 3 line up with fragmentClasses,
	 * tabIcons and tabTitles, and getTabView uses the same index to find a tab's badge views.
	 */
	private FragmentTabHost tabHost;
	private LayoutInflater inflater;
	/**
	 * Set true at the end of onCreate's startup work. The second onResume sees it, skips the
	 * loader refresh and clears it, so only resumes after that one refresh loaders 0 and 1.
	 */
	public boolean initialLoad = false;
	/** 未读标记的左边距 */
	public int markLeftMargin = 0;

	/** 后退是否被按下 */
	boolean backPressed = false;

	/** Tab页对应的Fragment，与对应tab页顺序要一致 */
	private Class[] fragmentClasses = new Class[] { MessageFragment.class,
			AddressbookFragment.class, AppFragment.class,
			SettingFragment.class };

	/** Fragment实例 */
	MessageFragment messageFragment;
	/**
	 * Filled by onAttachFragment as the tab host attaches each fragment, and messageFragment also
	 * by onFragmentCreated. They stay null until their fragment attaches, so every use in this
	 * class checks for null first.
	 */
	AppFragment appFragment;
	AddressbookFragment addressbookFragment;
	SettingFragment settingFragment;

	/** Tab页图标 */
	private int[] tabIcons = new int[] { R.drawable.new_tab_message,
			R.drawable.new_tab_address_book, R.drawable.new_tab_app,
			R.drawable.new_tab_setting };
	/** Tab页标题 */
	private int[] tabTitles = new int[] { R.string.tab_message,
			R.string.tab_address_book, R.string.tab_app, R.string.tab_setting };

	/**
	 * Application key-value store; updateSettingsBadge reloads it if it is still null before
	 * reading the per-user recommend flag.
	 */
	private PreferenceStore prefs;
	/**
	 * Most recent ImLoadTask from startImLoad; initStartupTasks cancels it before starting a new
	 * one, and onDestroy cancels it.
	 */
	private ImLoadTask unreadTask;
	/**
	 * Created in initStartupTasks on Wi-Fi, otherwise lazily in updateSettingsBadge, which asks it
	 * whether a newer client version exists.
	 */
	private AppUpdateChecker networkUpdater;

	/* 各个tab页页头部的回调 */
	private TitleBarHelper titleBar;
	/** 加号弹出菜单 */
	private ActionMenu popupWindow;
	/** OA加号View */
	private View addView;

	/** onStart后为true，onStop后为false */
	private boolean resumed = false;
	/** 第一次onResume之后为true */
	private boolean resumedFromStop = false;
	private boolean isMainActivity = false;

	/** 设置头像时被监听的对象标志 */
	public String monitorTag;

	public ImageView expandedImage;
	public View moaContainer;

	/**
	 * Read only by the debug click on the title, which shows the current connection status in a
	 * toast.
	 */
	private ConnectManager connectStatus = ConnectManager.getInstance();

	/**
	 * Created in onCreate just before initReceivers; onDestroy checks for null because it is unset
	 * until then.
	 */
	private ReceiverRegistry receivers = null;

	/** 是否由管理员注册进入 */
	private boolean adminRegister = false;

	/* lifecycle */

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sAlive.set(true);
		alive.set(true);
		// With no connection, an AutoConnector starts only when the network is available;
		// otherwise onCreate continues without starting one.
		if (!ConnectManager.getInstance().isConnected2()) {
			if (NetChangeReciver.isNetworkAvailable()) {
				new AutoConnector().start();
			}
		}

		isMainActivity = true;
		// The layout must be set before initTitleBar and initTabs, which look up their views by id
		// in it.
		this.setContentView(R.layout.new_main_tab_layout);
		resources = this.getResources();

		prefs = MoaApplication.getInstance2().getKvStore();

		// Records the launch time for DataRefreshService and asks the sync connector to keep sync
		// running before any loader below starts.
		DataRefreshService.setAppStartTime(System.currentTimeMillis());
		SyncServiceConnector.getInstance().ensureSyncRunning();

		/* 初始化页头 */
		initTitleBar();

		/* 创建、初始化Tab各项 */
		initTabs();

		// The registry must exist before initReceivers, which calls its register methods.
		receivers = new ReceiverRegistry();

		/* 监听同步和网络状态改变的广播 */
		initReceivers();

		// Runs after initTabs because resetBadges reads the tab indicator views for their mark
		// widgets.
		initStartupTasks();
		initialLoad = true;

		/* 加号弹出菜单 */
		this.popupWindow = new ActionMenu(this, R.array.im_popup_window_strs);

		// Positions follow the string array R.array.im_popup_window_strs: 0 opens the group
		// chooser, 1 creates a team with the entry source set to MESSAGE, 2 opens the web-login
		// scan or exit page. The menu is dismissed after any position, including unknown ones.
		this.popupWindow.setOnItemClickListener(new ActionMenu.ActionMenuListener() {

			@Override
			public void onItemClick(int position, String str) {
				switch (position) {
					case 0:
						startGroupChooser();
						break;
					case 1:
						EntrySource.current = EntrySource.Type.MESSAGE;
						startCreateTeam();
						ActivityStats.applyTransition(MoaFragmentTabActivity.this);
						break;
					case 2:
						startLoginScan();
						break;
					default:
						break;
				}
				popupWindow.dismiss();
			}
		});

		// Loader ids map to onCreateLoader: 0 session list, 1 and 4 untreated events, 2 cache
		// data, 3 address-book new-member count. initLoader reuses an existing loader with the
		// same id instead of creating a new one.
		getSupportLoaderManager().initLoader(0, null, this);

		getSupportLoaderManager().initLoader(1, null, this);
		getSupportLoaderManager().initLoader(2, null, this);
		// forceLoad starts loader 3's load at once instead of relying on the loader to load by
		// itself when started.
		getSupportLoaderManager().initLoader(3, null, this).forceLoad();// 通讯录新增成员数量
		getSupportLoaderManager().initLoader(4, null, this);

		// Runs only after tabHost and titleBar exist; an Intent without an index extra selects the
		// message tab.
		selectTab(getIntent());

		// The badge left margin scales 96 px on a 720 px wide screen, so a 1080 px screen gives
		// 1080 * 96 / 720 = 144. Without a screen size it falls back to 48 dp converted to pixels.
		Point screenSize = ActivityStats.getScreenSize(this);
		if (screenSize != null) {
			// 按720宽度的屏幕等比换算
			markLeftMargin = (screenSize.x * 96) / 720;
		} else {
			markLeftMargin = (int) TypedValue
					.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
							getResources().getDisplayMetrics());
		}

		/* check gps dialog */
		initGpsDialogCheck();
		// Starts the MAINTAIN app service last, after the UI, receivers and loaders are set up.
		AppServiceLauncher.launch(ServiceType.MAINTAIN);
	}

	/**
	 * The stored flag is read and then set to true straight away, so the delayed GPS check runs on
	 * a launch where the flag read false and is skipped on every later launch.
	 */
	private void initGpsDialogCheck() {
		PreferenceStore prefStore = MoaApplication.getInstance2().getKvStore();
		gpsDialogNeeded = !prefStore.getBoolean("not_to_show_gps_dialog");
		prefStore.putBoolean("not_to_show_gps_dialog", true);
		if (gpsDialogNeeded) {
			// Waits 2000 ms before checking the provider; showGpsDialog returns if the activity is
			// finishing by then.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isGpsEnabled()) {
						showGpsDialog();
					}
				}
			}, 2000);
		}
	}

	/**
	 * Returns false both when the GPS provider is off and when the check throws SecurityException.
	 */
	private boolean isGpsEnabled() {
		// 是否开启GPS定位
		boolean ret = false;
		try {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			ret = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (SecurityException e) {
		}
		return ret;
	}

	/**
	 * The dialog cannot be cancelled, so the user must choose skip or the location settings; any
	 * exception while building or showing it is logged and the dialog is not shown.
	 */
	private void showGpsDialog() {
		if (isFinishing()) {
			return;
		} else {
			try {
				// 展示gps 提醒
				String gpsHint = getString(R.string.gps_hint);
				final MoaAlertDialog dialog = new MoaAlertDialog(this);
				dialog.setMessage(gpsHint);
				dialog.setTitle("");
				dialog.setNegativeText(getString(R.string.jump));
				dialog.setNegativeListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

				dialog.setPositiveText(getString(R.string.work_setting));

				dialog.setPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Opens location source settings; when no activity handles that action it
						// retries with the general settings screen, and a failure there is
						// ignored.
						Intent intent = new Intent();
						intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							MoaFragmentTabActivity.this.startActivity(intent);
						} catch (ActivityNotFoundException ex) {
							intent.setAction(Settings.ACTION_SETTINGS);
							try {
								MoaFragmentTabActivity.this.startActivity(intent);
							} catch (Exception e) {
							}
						}
					}
				});
				dialog.setCancelable(false);
				dialog.show();
			} catch (Exception e) {
				Log.i(TAG, "show gps dialog exception:" + e.toString());
			}
		}
	}

	/** 初始化标题栏 */
	@SuppressWarnings("unchecked")
	private void initTitleBar() {
		// Views are listed in two groups split by SEPARATOR, and later code addresses them as left
		// 0/1 and right 0/1. Both right items start hidden, and each tab's setup method decides
		// what to show.
		titleBar = TitleBarHelper.create(this, R.string.title_null, this,
				ImageButton.class, R.drawable.new_back_btn, TextView.class,
				R.string.invite_part, TitleBarHelper.SEPARATOR, ImageButton.class,
				R.drawable.title_add, TextView.class, R.string.manage_app);
		titleBar.setTitleClickable(true);
		titleBar.initViews();
		titleBar.hideRight(1);
		titleBar.hideRight(0);

		// Clicks on the add view go through onClick, where the view click interceptor sees them
		// first.
		addView = findViewById(R.id.add_view);// 添加加号按钮
		addView.setOnClickListener(this);
	}

	/** 注册广播接收者 */
	private void initReceivers() {
		// Three receivers register with the activity context and the last one with
		// LocalBroadcastManager; onDestroy unregisters all four through the matching methods.
		receivers.registerNetReceiver();
		receivers.registerConnectReceiver();
		receivers.registerSyncReceiver();
		receivers.registerLocalReceiver();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// resumed stays true until onStop, but the first onResume sets it back to false, so
		// onNewIntent also treats that state as not resumed.
		resumed = true;

	}

	/** 根据Intent切换到对应的Tab页 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String type = intent.getStringExtra("type");
		// Reads as (type is "login") or not resumed. The session list reloads after a login intent
		// or while not resumed, unless from_where names one of the five listed screens.
		if (!TextUtils.isEmpty(type) && "login".equals(type) || !resumed) {
			String fromWhere = intent.getStringExtra("from_where");
			if (!"show_team".equals(fromWhere) && !"quit_group".equals(fromWhere)
					&& !"exit_workattendance".equals(fromWhere)
					&& !"exit_where_workflow".equals(fromWhere)
					&& !"from_im_activity".equals(fromWhere)) {
				startImLoad();
			}
		}
		// lastIntent lets later onResume calls run handleIntent on this Intent, and setIntent
		// makes getIntent return it as well.
		this.lastIntent = intent;
		setIntent(intent);

		// Unlike handleIntent, this always selects a tab, so an Intent without an index switches
		// back to the message tab.
		selectTab(intent);
	}

	/** 带"index"的Intent切换到对应的Tab页；selectTab读后移除，所以只切换一次 */
	private void handleIntent(Intent intent) {
		if (intent.hasExtra("index")) {
			selectTab(intent);
		}
	}

	private void selectTab(Intent intent) {
		// An index of 3 selects the setting tab, removes the extra and sets up the setting title
		// bar. A missing index reads as -1 and falls back to tab 0. Only tab 1 reads
		// extra_admin_register, which decides whether message arrivals set the message mark from
		// the subscription count.
		int type = intent.getIntExtra("index", -1);
		if (type > -1) {
			intent.removeExtra("index");
			tabHost.setCurrentTab(type);
		} else {
			tabHost.setCurrentTab(0);
			type = 0;
		}

		switch (type) {
			case 0:
				setupMessageTitleBar();
				break;
			case 1:
				setupAddressTitleBar();
				adminRegister = intent.getBooleanExtra(
						"extra_admin_register", false);
				break;
			case 2:
				setupAppTitleBar();
				break;
			case 3:
				setupSettingTitleBar();
				break;
			default:
				break;
		}
	}

	/**
	 * Set by initGpsDialogCheck; true only on a launch that found the stored flag false.
	 */
	private boolean gpsDialogNeeded;
	/**
	 * Latest Intent from onNewIntent; onResume falls back to getIntent when none has arrived yet.
	 */
	private Intent lastIntent;

	@Override
	protected void onResume() {
		super.onResume();
		// 重发未发送成功的消息
		MessageAutoResender.getInstance().startLoading();
		// Failures in the badge update, Errors included, are logged so they do not stop the rest
		// of onResume.
		try {
			updateSettingsBadge();
		} catch (Exception | Error e) {
			AppLog.log(TAG, Log.getStackTraceString(e));
		}

		/** 刷新同事圈小红点 */
		refreshMomentMark();
		updateEarpieceIcon();

		// The first resume only sets this flag and clears resumed. Tab handling, pending launches
		// and the tab guide start from the second resume. Because onCreate set initialLoad, the
		// second resume also skips the loader refresh, so that refresh first runs on the third
		// resume.
		if (!resumedFromStop) {
			this.resumedFromStop = true;
			this.resumed = false;
		} else {
			if (lastIntent == null) {
				lastIntent = getIntent();
			}
			handleIntent(lastIntent);

			if (!initialLoad) {
				// Both loaders are known to be stopped here, so onContentChanged only marks them
				// changed under the Loader contract, and the reload happens when they next start.
				// Loaders that are already running are left alone.
				if (!getSupportLoaderManager().getLoader(0).isStarted()) {
					getSupportLoaderManager().getLoader(0).onContentChanged();
				}
				if (!getSupportLoaderManager().getLoader(1).isStarted()) {
					getSupportLoaderManager().getLoader(1).onContentChanged();
				}
				Log.i(TAG, "on loader content change");
				// now refresh the contact
				refreshContact();
			}
			initialLoad = false;

			// 有待启动的界面时，启动它
			if (AppConfig.getInstance().pendingLaunch != null) {
				// pendingLaunch is cleared before the launch so a later resume does not start it
				// twice; its data travels in the transfor_data extra.
				AppConfig.PendingLaunch data = AppConfig.getInstance().pendingLaunch;
				AppConfig.getInstance().pendingLaunch = null;
				Intent intent = new Intent(this, data.target);
				intent.putExtra("transfor_data", data.data);
				startActivity(intent);
				if (data.target != null) {
					AppLog.log(TAG, "intent to clz = " + data.target.getName() + "; d = " + data.data);
				}
			}

			// Called on every resume from the second one on.
			new TabGuide().show(this, tabHost);
		}

	}

	/**
	 * 刷新同事圈小红点
	 */
	public void refreshMomentMark() {
		// Checks whether moments are enabled off the UI thread, then updates left item 0 on the UI
		// thread. onPostExecute can run after the user has switched tabs, which is why the tab is
		// checked again.
		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean state = MomentService.isEnabled();
				AppLog.log(TAG, "同事圈是否开启：" + state);
				return state;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				applyMomentState(result);
			}

			private void applyMomentState(Boolean result) {
				// 如果这个回调的时候没有停留在tab1中，则忽略
				if (getTabHost().getCurrentTab() == 0 && result != null) {
					if (result == true) {
						// 如果同事圈是开启的
						titleBar.showLeft(0);
						// 再去调接口看有没有小红点
						loadMomentMark();
					} else {
						// 同事圈没有开启
						titleBar.hideLeft(0);
						titleBar.hideLeftMark(0);
					}
				}
			}

		}.execute(new Void[0]);

	}

	/**
	 * 加载小红点,请求相关接口
	 */
	public void loadMomentMark() {
		// Does nothing when moments are disabled. The callback changes the mark only for a
		// non-failed result, and null data leaves the mark as it was.
		if (MomentService.isEnabled()) {
			MomentService.fetchNewMoment(new RequestSingleCallbackImpl() {

				@Override
				public void onResult(SingleCallback.Result<?> result) {
					// 如果这个回调的时候没有停留在tab1中，则忽略
					if (!isFinishing() && getTabHost().getCurrentTab() == 0 && !result.failed) {
						Boolean hasMark = (Boolean) result.data;
						Log.i(TAG, "加载小红点:" + hasMark);
						if (hasMark != null) {
							if (hasMark) {
								titleBar.showLeftMark(0);
							} else {
								titleBar.hideLeftMark(0);
							}
						}
					}

				}

			});
		}

	}

	/**
	 * 刷新联系人信息
	 */
	public void refreshContact() {
		// Re-reads the current user's Contact on a BackgroundTask thread. A null result or an
		// SQLException keeps the contact already stored in the application.
		try {
			new BackgroundTask() {

				@Override
				public void run() {
					try {
						Contact contact = new ContactQuery()
								.query(MoaApplication.getInstance2().getCurrentUserId());
						if (contact != null) {
							MoaApplication.getInstance2().setCurrentContact(contact);
						}
					} catch (SQLException e) {
						e.printStackTrace();
					}

				}

			}.start();
		} catch (OutOfMemoryError e) {
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!resumedFromStop) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		this.resumed = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Both flags go false first, so code that checks sAlive or isAlive during teardown sees
		// the screen as gone.
		sAlive.set(false);
		alive.set(false);

		AppLog.log(TAG, "主界面销毁 onDestroy");

		// cancel(true) also interrupts a session-list load that is still running for this
		// instance.
		if (unreadTask != null) {
			unreadTask.cancel(true);
		}

		if (receivers != null) {
			receivers.unregisterNetReceiver();
			receivers.unregisterConnectReceiver();
			receivers.unregisterSyncReceiver();
			receivers.unregisterLocalReceiver();
		}

		// Cleanup runs last, after the task is cancelled and the receivers are unregistered.
		new ExitCleaner().clean();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Push intents are forwarded only after onCreate has built the tabs, so the pushed screen
		// opens over a complete main screen.
		handlePushIntent();
	}

	private void handlePushIntent() {
		Bundle bundl = getIntent().getExtras();
		if (bundl != null) {
			// The nested Intent is removed from this activity's Intent before it starts, so a
			// later call on the same Intent object finds no key and launches nothing.
			if (bundl.containsKey("key_push_intent")) {
				Intent pushIntent = (Intent) bundl.getParcelable("key_push_intent");
				getIntent().removeExtra("key_push_intent");
				startActivity(pushIntent);
			}
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Matching uses the exact class, so a subclass of a tab fragment would not be stored;
		// fragments of other classes are ignored.
		if (fragmentClasses[0] == fragment.getClass()) {
			messageFragment = (MessageFragment) fragment;
		} else if (fragmentClasses[1] == fragment.getClass()) {
			addressbookFragment = (AddressbookFragment) fragment;
		} else if (fragmentClasses[2] == fragment.getClass()) {
			appFragment = (AppFragment) fragment;
		} else if (fragmentClasses[3] == fragment.getClass()) {
			settingFragment = (SettingFragment) fragment;
		}
	}

	private void initTabs() {
		inflater = LayoutInflater.from(this);

		expandedImage = (ImageView) findViewById(R.id.expanded_image);
		moaContainer = findViewById(R.id.moa_container);

		// setup binds the host to the support FragmentManager and the realtabcontent container.
		// Tabs are added in array order, and each is tagged with its title string.
		tabHost = (MoaFragmentTabHost) findViewById(android.R.id.tabhost);
		tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		for (int i = 0, length = fragmentClasses.length; i < length; i++) {
			TabHost.TabSpec spec = tabHost.newTabSpec(getString(tabTitles[i])).setIndicator(
					createTabView(i));
			tabHost.addTab(spec, fragmentClasses[i], null);
		}

	}

	public void setupMessageTitleBar() {
		// Shows the add button (right 0) and, when moments are enabled, the moments entry (left
		// 0), with a red dot taken from the cached hasNewMoment result. Left 1 and right 1 from
		// other tabs are hidden.
		if (titleBar != null) {
			System.currentTimeMillis();
			titleBar.setTitle(R.string.app_name);
			titleBar.showRight(0);
			titleBar.hideLeftMark(0);

			// 如果同事圈是开启的，则要显示同事圈相关内容
			if (MomentService.isEnabled()) {
				titleBar.showLeft(0);
				// 显示小红点
				if (MomentService.hasNewMoment()) {
					titleBar.showLeftMark(0);
				}
			} else {
				// 同事圈没有开启
				titleBar.hideLeft(0);
				titleBar.hideLeftMark(0);
			}

			titleBar.hideLeft(1);
			titleBar.setLeftResource(0, R.drawable.icon_moment);
			titleBar.showTitle();
			titleBar.hideRight(1);

			updateEarpieceIcon();
			titleBar.getTitleView().setOnClickListener(this);

			// Clears any left 1 listener left behind by the app or address-book title bar setup.
			titleBar.setLeftClickListener(1, (View.OnClickListener) null);

			/* 点击同事圈 */
			titleBar.setLeftClickListener(0, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 进入同事圈后清除小红点
					titleBar.hideLeftMark(0);
					Intent intent = new Intent();
					intent.setClass(MoaFragmentTabActivity.this,
							MomentMainActivity.class);
					startActivity(intent);
				}
			});

		}

	}

	/** 听筒模式开启且在消息Tab时，在标题旁显示听筒图标 */
	public void updateEarpieceIcon() {
		if (tabHost == null) {
			return;
		}
		PreferenceStore preference = new PreferenceStore(MoaFragmentTabActivity.this);
		boolean setting = preference.getBoolean("setting_earpiece_model");
		// The 19 dp icon goes to the right of the title only on the message tab with earpiece mode
		// on. Any other case clears the title's compound drawables, which also removes an icon
		// left from the message tab. A null drawable skips setBounds.
		if (setting && tabHost.getCurrentTab() == 0) {
			Drawable earpieceIcon = getResources().getDrawable(R.drawable.ear_model);
			int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19,
					getResources().getDisplayMetrics());
			if (earpieceIcon != null) {
				earpieceIcon.setBounds(0, 0, iconSize, iconSize);
			}
			((TextView) titleBar.getTitleView()).setCompoundDrawables(null, null, earpieceIcon, null);
		} else {
			((TextView) titleBar.getTitleView()).setCompoundDrawables(null, null, null, null);
		}
	}

	public void startGroupChooser() {
		ChooserParamHolder.Builder builder = new ChooserParamHolder.Builder();
		// Multi-choice person chooser for starting a chat, capped at 6 selections and showing
		// groups. setAutoFinish is applied to the built param before it goes into the choose_param
		// extra.
		builder.setMultiChoice(true)
				.setChooseType(ChooseType.TYPE_CHOOSE_PERSON_CHAT).setActivity(this).setMaxSelectCount(6)
				.setShowGroups(true).setFilterFlags(49);

		Intent i = new Intent(this, CommonChooseActivity.class);
		builder.getParam().setAutoFinish(true);
		i.putExtra("choose_param", builder.getParam());
		i.putExtra("animType", true);
		startActivity(i);
	}

	public void startCreateTeam() {
		Intent intent = new Intent(this, CreateModifyTeamActivity.class);
		intent.putExtra("extra_from",
				"MoaFragmentTabActivity");
		startActivity(intent);

	}

	public void startLoginScan() {
		PreferenceStore preferenceStore = new PreferenceStore(MoaFragmentTabActivity.this);
		String value = preferenceStore.getString("web_login_status");
		// web端在线时跳转到web端退出确认页面，否则跳转到扫码界面
		boolean online = false;
		// A blank status counts as offline. A non-blank value that is not a WebMode name
		// makes valueOf throw.
		if (!TextUtils.isEmpty(value)) {
			WebMode state = WebMode.valueOf(value);
			online = state == WebMode.WEB_ONLINE;
		}

		if (!online) {
			startActivity(new Intent(MoaFragmentTabActivity.this, BarCodeLoginActivity.class));
		} else {
			startActivity(new Intent(MoaFragmentTabActivity.this, WebCancelActivity.class));
		}

	}

	public void setupAppTitleBar() {
		System.currentTimeMillis();

		titleBar.setTitle(R.string.tab_app);
		// Shows left 1 and right 1 and hides the moments entry and the add button. Right 1 becomes
		// the edit entry, and the admin check below decides whether it stays visible.
		titleBar.showLeft(1);
		titleBar.hideRight(0);
		titleBar.hideLeft(0);

		titleBar.showTitle();

		titleBar.showRight(1);
		titleBar.setRightResource(1, R.string.edit);// 管理应用
		// Left 1 shows feature-intro text only while FeatureFlags.featureIntroEnabled is set;
		// otherwise it is GONE.
		if (FeatureFlags.featureIntroEnabled) {
			titleBar.setLeftResource(1, R.string.feature_intro);
			titleBar.getLeftView(1).setVisibility(View.VISIBLE);
		} else {
			titleBar.getLeftView(1).setVisibility(View.GONE);
		}
		/* 清除同事圈的相关东西 */
		((TextView) titleBar.getTitleView()).setCompoundDrawables(null, null, null, null);
		titleBar.setLeftClickListener(0, (View.OnClickListener) null);

		/* 如果是管理员下面的设置 */
		Contact contact = MoaApplication.getInstance2().getCurrentContact();
		// Only a contact with pidType ADMIN keeps right 1 visible, drawn in the admin colour; a
		// null contact counts as non-admin.
		if (contact != null && contact.pidType != null
				&& contact.pidType == PidType.ADMIN) {
			titleBar.setRightTextColor(1, getResources().getColor(R.color.admin_special_color));
			titleBar.showRight(1);
		} else {
			titleBar.hideRight(1);
		}

		// 管理应用
		titleBar.setRightClickListener(1, new View.OnClickListener() {
			// 防抖
			private long lastClickTime = 0;

			@Override
			public void onClick(View v) {
				// The first click always passes. A click within 500 ms of the last accepted click
				// is dropped without moving lastClickTime, so clicks at 0, 300 and 700 ms open the
				// manager at 0 and 700 only.
				if (lastClickTime == 0) {
					lastClickTime = System.currentTimeMillis();
				} else {
					if (System.currentTimeMillis() - lastClickTime < 500) {
						return;
					} else {
						lastClickTime = System.currentTimeMillis();
					}
				}

				Intent intent = new Intent(MoaFragmentTabActivity.this, AppManagerActivity.class);
				startActivity(intent);
			}
		});

		titleBar.setLeftClickListener(1, new View.OnClickListener() {
			// 防抖
			private long lastClickTime = 0;

			@Override
			public void onClick(View v) {
				// 防抖
				if (lastClickTime == 0) {
					lastClickTime = System.currentTimeMillis();
				} else {
					if (System.currentTimeMillis() - lastClickTime < 500) {
						return;
					} else {
						lastClickTime = System.currentTimeMillis();
					}
				}

				// Opens help and feedback from the app tab. showQuick carries
				// AppFragment.isRecentAdmin(), with hitConversation false and si_come_from_app
				// true.
				Intent intent = new Intent(MoaFragmentTabActivity.this,
						HelpAndFeetBackSettingActivity.class);
				intent.putExtra("showQuick", Boolean.valueOf(AppFragment.isRecentAdmin()));
				intent.putExtra("hitConversation", false);
				intent.putExtra("si_come_from_app", true);
				startActivity(intent);
			}
		});
	}

	/** 通讯录Tab的标题栏 */
	public void setupAddressTitleBar() {
		System.currentTimeMillis();

		titleBar.setTitle(R.string.address_book_title);
		titleBar.showTitle();
		titleBar.hideRight(0);
		titleBar.hideLeft(0);
		((TextView) titleBar.getTitleView()).setCompoundDrawables(null, null, null, null);
		// 没有通讯录管理权限时显示邀请成员
		if (!PermissionChecker.hasPrivilege(Privilege.PRVLG_MNG_ROSTER)) {
			titleBar.hideRight(1);
			titleBar.showLeft(1);
			titleBar.setLeftResource(1, R.string.invite_memeber);
			// Invite opens AdminAddUserActivity with extra_tag 2; the add-member entry below opens
			// it with extra_tag 1.
			titleBar.setLeftClickListener(1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(MoaFragmentTabActivity.this, AdminAddUserActivity.class);
					i.putExtra("extra_tag", 2);
					startActivity(i);
				}
			});

		} else {
			titleBar.hideLeft(1);
			titleBar.showRight(1);
			titleBar.setRightTextColor(1, getResources().getColor(R.color.admin_special_color));
		}

		// The right 1 text and listener are set in both branches, but right 1 is visible only when
		// the user holds the roster privilege.
		titleBar.setRightResource(1, R.string.admin_add_member);

		titleBar.setRightClickListener(1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MoaFragmentTabActivity.this, AdminAddUserActivity.class);
				intent.putExtra("extra_tag", 1);
				startActivity(intent);

			}

		});
	}

	/** 对“设置”的标题栏进行设置 */
	public void setupSettingTitleBar() {
		System.currentTimeMillis();
		titleBar.setTitle(R.string.tab_setting);
		titleBar.showTitle();
		// clearLeft and the hides remove the moments and text entries that other tabs may have
		// left on the left side.
		titleBar.clearLeft();
		titleBar.hideLeft(0);

		// 管理员显示客服入口
		if (MoaApplication.getInstance2().getCurrentContact() != null
				&& MoaApplication.getInstance2().getCurrentContact().pidType == PidType.ADMIN) {
			titleBar.showRight(1);
			titleBar.setRightResource(1, R.string.custom_service);
			titleBar.setRightTextColor(1,
					this.getResources().getColor(R.color.selector_title_left_right_text_color));
			titleBar.setRightClickListener(1, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MoaFragmentTabActivity.this,
							CustomerServiceActivity.class);
					startActivity(intent);

				}
			});
		}

		titleBar.hideLeft(1);
		titleBar.setLeftClickListener(0, (View.OnClickListener) null);
		((TextView) titleBar.getTitleView()).setCompoundDrawables(null, null, null, null);

	}

	/** 创建Tab的VIEW */
	private View createTabView(int index) {
		View t;
		// Tabs 0 and 1 use the message item layout and tabs 2 and 3 the plain one. The badge
		// getters read ll_txt_mark and txt_mark from either layout and return null when a layout
		// lacks them.
		if (index != 0 && index != 1) {
			t = inflater.inflate(R.layout.new_tab_item_view, null);
		} else {
			t = inflater.inflate(R.layout.new_tab_message_item_view, null);
		}

		((ImageView) t.findViewById(R.id.imageview)).setImageResource(tabIcons[index]);
		((TextView) t.findViewById(R.id.textview)).setText(tabTitles[index]);
		return t;
	}

	public void startImLoad() {
		// 加载会话列表
		unreadTask = new ImLoadTask(this);
		// Each call replaces unreadTask with a new task; only initStartupTasks and onDestroy
		// cancel the previous one.
		unreadTask.execute(new Void[0]);
	}

	public void startNotifyTask() {
		NotifyMessageLookup lookup = new NotifyMessageLookup();
		// 通知的未处理数量，消息页在取不到时读这里保存的值
		lookup.loadUntreatCount(new RequestSingleCallbackImpl() {

			@Override
			public void onResult(SingleCallback.Result<?> result) {
				// Only a non-failed Integer result is stored, so a failure keeps the count saved
				// earlier.
				if (!result.failed && result.data instanceof Integer) {
					MoaApplication.getInstance2().getKvStore().putInt("untreat_notify_number", (Integer) result.data);
				}
			}
		});
	}

	private void initStartupTasks() {
		// onCreate sets alive before this runs, so the block runs on a normal create; resetBadges
		// runs either way.
		if (isAlive()) {
			new DataSyncRunner(this).startSync();

			// wifi下检查更新
			if (NetChangeReciver.getNetworkClass(this) == NetChangeReciver.NetworkClass.NETWORK_WIFI) {
				// On Wi-Fi AppUpdateChecker does the check. On other networks the shared
				// UpdateManager runs a silent version check unless one is already in progress.
				networkUpdater = new AppUpdateChecker();
				networkUpdater.checkUpdate(this);
			} else {
				UpdateManager updateManager = MoaApplication.getInstance2().getUpdateManager();
				updateManager.setSilent(true);
				updateManager.loadSettings();
				if (!updateManager.isChecking()) {
					updateManager.checkVersion();
				}
			}

			if (unreadTask != null && !unreadTask.isCancelled()) {
				unreadTask.cancel(true);
			}

			startImLoad();
			startNotifyTask();

		}

		resetBadges();
	}

	/** 重置tab页上的消息状态 */
	private void resetBadges() {
		// Clears the app and address-book marks. The message mark is kept because every loader 0
		// result recalculates it in updateMessageCount.
		checkMessageMark();
		clearAppMark();
		clearAddressMark();

	}

	/** 消息Tab页的标记无需重置 */
	private void checkMessageMark() {
		if (getMessageMarkText() == null) {
		}
	}

	/** 清除“应用”标签上的提醒 */
	private void clearAppMark() {
		if (getAppMarkText() != null) {
			getAppMarkText().setText("");
		}

		if (getAppMarkLayout() != null) {
			getAppMarkLayout().setVisibility(View.GONE);
		}
	}

	/** 清除通讯录标签上的提醒 */
	private void clearAddressMark() {
		if (getAddressMarkText() != null) {
			getAddressMarkText().setText("");
		}

		if (getAddressMarkLayout() != null) {
			getAddressMarkLayout().setVisibility(View.GONE);
		}
	}

	/**
	 * 更新设置界面上的小红点
	 */
	public void updateSettingsBadge() {
		// The text is emptied, sized to a 10 dp square and hidden; the checks below decide whether
		// the surrounding layout shows.
		if (getSettingMarkText() != null) {
			getSettingMarkText().setText("");
			getSettingMarkText().getLayoutParams().width = (int) getBadgeSize();
			getSettingMarkText().getLayoutParams().height = (int) getBadgeSize();
			getSettingMarkText().setVisibility(View.GONE);
		}

		if (networkUpdater == null) {
			networkUpdater = new AppUpdateChecker();
		}

		// 判断更新
		boolean clientUpdate = networkUpdater.hasNewVersion();
		if (prefs == null) prefs = MoaApplication.getInstance2().getKvStore();
		// Checked in priority order: a new client version, then a store app update with the update
		// flag on, then the inactive-user recommendation. Only the recommendation path returns
		// early, and when the store check fails and no recommendation applies, the layout is
		// hidden.
		if (clientUpdate) {
			if (getSettingMarkLayout() != null) {
				getSettingMarkLayout().setVisibility(View.VISIBLE);
			}
		} else {
			// 判断应用更新
			if (StoreUpdateChecker.hasUpdate()
					&& FeatureFlags.appUpdateEnabled) {
				if (getSettingMarkLayout() != null) {
					getSettingMarkLayout().setVisibility(View.VISIBLE);
				}
			} else {
				// 长时间没有登录提醒
				boolean inactive = isContactInactive();
				Contact contact = MoaApplication.getInstance2().getCurrentContact();
				if (contact != null) {
					// The key is per user, so serverId 42 gives recommend42; a true value there
					// stops the badge from showing.
					String id = "" + contact.serverId;
					String key = "recommend" + id;
					boolean isShowed = prefs.getBoolean(key);
					if (inactive && !isShowed && !AppConfig.isDemo()
							&& FeatureFlags.recommendEnabled) {
						if (getSettingMarkLayout() != null) {
							getSettingMarkLayout().setVisibility(View.VISIBLE);
						}
						return;
					}
				}

				if (getSettingMarkLayout() != null) {
					getSettingMarkLayout().setVisibility(View.GONE);
				}
			}
		}
	}

	/** 当前用户是否超过5天未活跃 */
	public boolean isContactInactive() {
		boolean inactive = false;
		Contact contact = MoaApplication.getInstance2().getCurrentContact();
		if (contact != null) {
			// 432000000 ms is 5 × 86400000 ms, five days. With no current contact the user counts
			// as active.
			inactive = System.currentTimeMillis() - contact.activeTime > 432000000L;
		}
		return inactive;
	}

	@Override
	public void updateTabMark(MainTabHost.TabType tabType, int count) {
		// Only MESSAGE and ADDRESSBOOK have marks here; other tab types are ignored. The message
		// count also goes to UnreadReporter, but only when the message tab's mark view exists.
		switch (tabType) {
			case MESSAGE:
				TextView textView = getMessageMarkText();
				if (textView != null) {
					showMark(count, textView, getMessageMarkLayout());
					UnreadReporter.report(this, count);
				}

				break;
			case ADDRESSBOOK:
				TextView addTv = getAddressMarkText();
				if (addTv != null) {
					showMark(count, addTv, getAddressMarkLayout());
				}
				break;
			default:
				break;
		}

	}

	/**
	 * 当有新消息时进行相关消息提示状态处理
	 */
	private void showMark(int number, TextView tv, LinearLayout layout) {
		// 0 hides the mark, 1 to 99 show the number, and above 99 shows the max_number_99 string,
		// so 150 shows that string. Negative counts change nothing. The left margin from
		// markLeftMargin is set again each time, and the cast needs the layout to sit in a
		// FrameLayout.
		if (number == 0) {
			layout.setVisibility(View.GONE);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
			params.leftMargin = markLeftMargin;
			layout.setLayoutParams(params);
			tv.setText("");
		} else if (number > 99) {
			layout.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
			params.leftMargin = markLeftMargin;
			layout.setLayoutParams(params);
			tv.setText(String.valueOf(getString(R.string.max_number_99)));
		} else if (number > 0) {
			layout.setVisibility(View.VISIBLE);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
			params.leftMargin = markLeftMargin;
			layout.setLayoutParams(params);
			tv.setText(String.valueOf(number));
		}
	}

	/**
	 * 10 dp in pixels, for example 30 px at a density of 3.
	 */
	private float getBadgeSize() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				resources.getDisplayMetrics());
	}

	/**
	 * Each mark getter finds the tab's indicator view, then ll_txt_mark inside it, then txt_mark
	 * inside that; a missing step at any level yields null.
	 */
	private LinearLayout getMessageMarkLayout() {
		View tabView = getTabView(0);
		return tabView != null ? (LinearLayout) tabView
				.findViewById(R.id.ll_txt_mark) : null;
	}

	private TextView getMessageMarkText() {
		LinearLayout ll = getMessageMarkLayout();
		return ll != null ? (TextView) ll.findViewById(R.id.txt_mark) : null;
	}

	private LinearLayout getAppMarkLayout() {
		View tabView = getTabView(2);
		return tabView != null ? (LinearLayout) tabView
				.findViewById(R.id.ll_txt_mark) : null;
	}

	private TextView getAppMarkText() {
		LinearLayout ll = getAppMarkLayout();
		return ll != null ? (TextView) ll.findViewById(R.id.txt_mark) : null;
	}

	private LinearLayout getAddressMarkLayout() {
		View tabView = getTabView(1);
		return tabView != null ? (LinearLayout) tabView
				.findViewById(R.id.ll_txt_mark) : null;
	}

	private TextView getAddressMarkText() {
		LinearLayout ll = getAddressMarkLayout();
		return ll != null ? (TextView) ll.findViewById(R.id.txt_mark) : null;
	}

	private LinearLayout getSettingMarkLayout() {
		View tabView = getTabView(3);
		return tabView != null ? (LinearLayout) tabView
				.findViewById(R.id.ll_txt_mark) : null;
	}

	private TextView getSettingMarkText() {
		LinearLayout ll = getSettingMarkLayout();
		return ll != null ? (TextView) ll.findViewById(R.id.txt_mark) : null;
	}

	/**
	 * Indicator views are TabWidget children in tab order, and ViewGroup.getChildAt returns null
	 * for an index out of range.
	 */
	private View getTabView(int index) {
		TabWidget tabWidget = tabHost.getTabWidget();
		return tabWidget.getChildAt(index);
	}

	public TabHost getTabHost() {
		return tabHost;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back is consumed in every branch. A visible expanded image is clicked, then a registered
		// BackInterceptor may take the key, and otherwise the double-press rule applies.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (expandedImage.getVisibility() == View.VISIBLE) {
				expandedImage.performClick();
				handled = true;
			} else if (backInterceptor != null && backInterceptor.onBackIntercepted()) {
				handled = true;
			} else {
				// A press at 0 s shows the toast and sets the flag, and a second press before 2 s
				// moves the task to the back without finishing the activity. A press at 2.5 s
				// starts over. A toast failure is only logged.
				if (!backPressed) {
					try {
						Toast.makeText(getApplicationContext(), R.string.cancel_alert,
								Toast.LENGTH_SHORT).show();
					} catch (InflateException | OutOfMemoryError e) {
						AppLog.log(TAG, Log.getStackTraceString(e));
					}

					backPressed = true;
					// 2秒内再次按下后退键则退到后台
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							backPressed = false;
						}
					}, 2000);
				} else {
					moveTaskToBack(true);
				}
				handled = true;
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private BackInterceptor backInterceptor;
	private ViewClickInterceptor viewClickInterceptor;
	private TouchListener touchListener;

	/**
	 * Handler for the back key that runs before the double-press rule; returning true stops the
	 * default handling in onKeyDown.
	 */
	public interface BackInterceptor {
		boolean onBackIntercepted();
	}

	/**
	 * Checked at the start of onClick; returning true skips this activity's own click handling.
	 */
	public interface ViewClickInterceptor {
		boolean onViewClick(View view);
	}

	/**
	 * Called from dispatchTouchEvent for every touch event, before it is dispatched.
	 */
	public interface TouchListener {
		void onUserTouch();
	}

	/**
	 * Only one handler of each kind is held; a new call replaces the previous one, and null
	 * removes it.
	 */
	public void setBackInterceptor(BackInterceptor backInterceptor) {
		this.backInterceptor = backInterceptor;
	}

	public void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public void setViewClickInterceptor(ViewClickInterceptor viewClickInterceptor) {
		this.viewClickInterceptor = viewClickInterceptor;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		if (viewClickInterceptor != null && viewClickInterceptor.onViewClick(v)) {
			return;
		}
		switch (v.getId()) {
			case R.id.view_title_center:
				// 用于查看连接状态
				if (AppLog.isDebugEnabled()) {
					// Shown only with debug logging on; the test menu also needs test mode.
					Toast.makeText(this, "Connect Status = " + connectStatus.getStatus(),
							Toast.LENGTH_SHORT).show();
					if (AppLog.isTestEnabled()) {
						new TestMenu().show(this);
					}

				}
				break;
			case R.id.view_title_right:
				// 打开加号菜单
				if ((tabHost.getCurrentTab() == 0 || tabHost.getCurrentTab() == 1)
						&& popupWindow != null) {
					// The x offset lines the popup's right edge up with the anchor's right edge,
					// then moves it 14 px further left; the popup also moves 10 px up. It opens
					// only on tabs 0 and 1.
					int x = -popupWindow.getWidth() + v.getWidth() - 14;
					popupWindow.showAsDropDown(v, x, -10);
				}
				break;
			default:
				break;
		}
	}

	private void updateMessageCount(Object data) {
		// Sums unreadCount over ImListVO items except discussion groups; non-list data counts as 0
		// and hides the mark. Items with 2, 5 (discussion group) and 3 unread give 5.
		int sum = 0;
		if (data instanceof List) {
			for (Object obj : (List<?>) data) {
				if (obj instanceof ImListVO) {
					ImListVO vo = (ImListVO) obj;
					if (vo.imType != ImListVO.ImType.DISCUSSGROUP) {
						sum += vo.unreadCount;
					}
				}
			}
		}
		updateTabMark(MainTabHost.TabType.MESSAGE, sum);

	}

	/**
	 * Handles the actions listed in registerSyncReceiver. Each action refreshes a loader, updates
	 * the message fragment in place, or updates a badge. Loaders restart only when not started, so
	 * a load already running is left to finish.
	 */
	private class MainBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (tabHost == null || intent == null) {
				return;
			}
			LogTest.log(TAG, intent.getAction());
			if (BroadcastActions.ACTION_CLIENT_UPDATE.equals(intent.getAction())) {
				updateSettingsBadge();
			}

			if ("android.intent.action.SYNC_DATA_END".equals(intent.getAction())) {
				getIntent().removeExtra("type");

				// After a sync, the session list and untreated events reload only while the
				// message tab is current.
				if (tabHost != null && (tabHost == null || tabHost.getCurrentTab() == 0)) {
					if (!getSupportLoaderManager().getLoader(0).isStarted()) {
						getSupportLoaderManager().restartLoader(0, null,
								MoaFragmentTabActivity.this);
					}
					if (!getSupportLoaderManager().getLoader(1).isStarted()) {
						getSupportLoaderManager().restartLoader(1, null,
								MoaFragmentTabActivity.this);
					}
				}
			} else if (BroadcastActions.ACTION_SESSION_CHANGE.equals(intent.getAction())) {
			} else if (BroadcastActions.ACTION_EVENT_ADD.equals(intent.getAction())
					|| BroadcastActions.ACTION_EVENT_DELETE.equals(intent.getAction())) {
				if (!getSupportLoaderManager().getLoader(1).isStarted()) {
					getSupportLoaderManager().restartLoader(1, null,
							MoaFragmentTabActivity.this);
				}
			} else if (BroadcastActions.ACTION_GROUP_MESSAGE_ARRIVE.equals(intent.getAction())) {
			} else if (BroadcastActions.ACTION_MESSAGE_ARRIVE.equals(intent.getAction())) {
				if (tabHost == null) {
					LogTest.trace(TAG);
				} else {
					if (!getSupportLoaderManager().getLoader(0).isStarted()) {
						getSupportLoaderManager().restartLoader(0, null,
								MoaFragmentTabActivity.this);
					}
					// On the address-book tab after an admin registration, the message mark is
					// also set to the unread subscription count from ImSubscriptionLoader.
					if (tabHost != null && tabHost.getCurrentTab() == 1 && adminRegister) {
						int count = new ImSubscriptionLoader().countUnread();
						updateTabMark(MainTabHost.TabType.MESSAGE, count);
					}
				}
			} else if (BroadcastActions.ACTION_SUBSCRIPTION_CHANGE.equals(intent.getAction())) {
			} else if (BroadcastActions.ACTION_PERSONAL_INFO_CHANGE.equals(intent.getAction())) {
				// 个人中心信息显示红点与更新提醒
				updateSettingsBadge();
			} else if (BroadcastActions.ACTION_IM_LIST_UPDATE.equals(intent.getAction())) {
				if (tabHost != null && (tabHost == null || tabHost.getCurrentTab() == 0)
						&& messageFragment != null) {
					// Items without a title or content are only logged. A discussion-group item
					// updates the list only when its msgId exceeds lastDiscussMsgId from
					// loadImListInBackground, and subscription items never update here.
					ImListVO localIVO = (ImListVO) intent.getParcelableExtra("MAIN");
					if (localIVO != null) {
						if (!TextUtils.isEmpty(localIVO.title)
								&& !TextUtils.isEmpty(localIVO.content)) {
							if (messageFragment != null) {
								// 如果是讨论组，而且消息id比已经存在消息的id大
								if (localIVO.imType == ImListVO.ImType.DISCUSSGROUP) {
									if (localIVO.msgId > MoaApplication.getInstance2().lastDiscussMsgId) {
										messageFragment.updateImItem(localIVO);
									}
								} else if (isNotSubscription(localIVO)) {
									// 不是订阅消息内容
									messageFragment.updateImItem(localIVO);
								}
							}
						} else {
							Log.i("ImMainFragment",
									"the entity content is error");
						}
					}
				} else {
					// Off the message tab, or before the fragment exists, the whole session list
					// reloads instead.
					if (!getSupportLoaderManager().getLoader(0).isStarted()) {
						getSupportLoaderManager().restartLoader(0, null,
								MoaFragmentTabActivity.this);
					}
				}
			} else if (BroadcastActions.ACTION_IM_SEND_RESULT.equals(intent.getAction())) {
				if (tabHost != null && (tabHost == null || tabHost.getCurrentTab() == 0)
						&& messageFragment != null) {
					long create_time = intent.getLongExtra("create_time", -1);
					String stateStr = intent.getStringExtra("im_send_result");
					if (!TextUtils.isEmpty(stateStr)) {
						// stateStr must be a SendStatus constant name, since valueOf throws for
						// any other value. A false return from the in-place update, or a missing
						// status, reloads the session list.
						SendStatus sendStatus = SendStatus.valueOf(stateStr);
						// 局部更新界面，更新失败时重新加载
						if (!messageFragment.updateSendStatusById(
								create_time, sendStatus)) {
							if (!getSupportLoaderManager().getLoader(0).isStarted()) {
								getSupportLoaderManager().restartLoader(0, null,
										MoaFragmentTabActivity.this);
							}
						}
					} else {
						if (!getSupportLoaderManager().getLoader(0).isStarted()) {
							getSupportLoaderManager().restartLoader(0, null,
									MoaFragmentTabActivity.this);
						}
					}
				}
			} else if (BroadcastActions.ACTION_NOTIFY_SEND_STATUS.equals(intent.getAction())) {
				if (tabHost != null && (tabHost == null || tabHost.getCurrentTab() == 0)
						&& messageFragment != null) {
					// notifyId is -1 when the extra is missing and is passed to the fragment as
					// is.
					String status = intent.getStringExtra("send_status");
					int notifyId = intent.getIntExtra("send_notify_id", -1);
					messageFragment.updateMsgSendStatus(notifyId, status);
				}
			} else if (BroadcastActions.ACTION_WEB_LOGIN.equals(intent.getAction())) {
				if (messageFragment != null) {
					Log.i(TAG, "receive action web login!");
					String status = intent.getStringExtra("web_status");
					messageFragment.handleWebLoginState(status);
				}
			} else if (BroadcastActions.ACTION_CONNECT_STATE_CHANGE.equals(intent.getAction())) {
				AppLog.log(TAG, "连接状态切换,更新消息界面的连接状态");
				if (messageFragment != null) {
					messageFragment.refreshNetStatus(false);
				}
			} else if ("action_workflow_table_change"
					.equals(intent.getAction())
					|| BroadcastActions.ACTION_WORK_DATA_CHANGE
					.equals(intent.getAction())) {
				// Workflow and work-data changes reload untreated events, but only once the
				// message fragment exists.
				if (messageFragment != null) {
					if (!getSupportLoaderManager().getLoader(1).isStarted()) {
						getSupportLoaderManager().restartLoader(1, null,
								MoaFragmentTabActivity.this);
					}
				}
			} else if (BroadcastActions.ACTION_EVENT_RELOAD.equals(intent
					.getAction())) {
				if (!getSupportLoaderManager().getLoader(1).isStarted()) {
					getSupportLoaderManager().restartLoader(1, null,
							MoaFragmentTabActivity.this);
				}
			} else if (BroadcastActions.ACTION_NET_STATUS_REFRESH.equals(intent
					.getAction())) {
				if (messageFragment != null) {
					messageFragment.refreshNetStatus(false);
				}
			} else if (BroadcastActions.ACTION_APP_TASK_CHANGE.equals(intent
					.getAction())
					|| BroadcastActions.ACTION_APP_EVENT_CHANGE.equals(intent.getAction())) {
				// App task and event changes reload loader 4, whose result reaches the fragment
				// through setMsgItems.
				if (!getSupportLoaderManager().getLoader(4).isStarted()) {
					getSupportLoaderManager().restartLoader(4, null,
							MoaFragmentTabActivity.this);
				}
			} else if ("action_appcenter_table_change".equals(intent.getAction())) {
				// 刷新同事圈小红点
				refreshMomentMark();
			}
		}
	}

	/**
	 * Registered through LocalBroadcastManager, so it receives only in-process broadcasts. It asks
	 * the address-book fragment to reload once that fragment has attached.
	 */
	private class AddressbookRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			if (BroadcastActions.ACTION_ADDRESSBOOK_REFRESH.equals(intent.getAction())) {
				if (addressbookFragment != null) {
					addressbookFragment.reloadAsync();
				}
			}
		}

	}

	/** 广播接收者的注册与注销 */
	private class ReceiverRegistry {
		/**
		 * Keeps each receiver instance so the unregister methods pass the same object that was
		 * registered; an unregister whose receiver was never created does nothing.
		 */
		private NetChangeReciver netReceiver;
		private ConnectReciver connectReceiver;
		private MainBroadcastReceiver syncReceiver;
		private MoaFragmentTabActivity.AddressbookRefreshReceiver localReceiver;

		public void registerNetReceiver() {
			// NetChangeReciver and ConnectReciver both listen for CONNECTIVITY_ACTION, so one
			// connectivity change reaches both.
			netReceiver = new NetChangeReciver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(netReceiver, filter);
		}

		public void unregisterNetReceiver() {
			if (netReceiver != null) {
				try {
					unregisterReceiver(netReceiver);
				} catch (Exception e) {
					AppLog.log(TAG, Log.getStackTraceString(e));
				}

			}
		}

		public void registerConnectReceiver() {
			connectReceiver = new ConnectReciver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(connectReceiver, filter);
		}

		public void unregisterConnectReceiver() {
			if (connectReceiver != null) {
				try {
					unregisterReceiver(connectReceiver);
				} catch (Exception e) {
					AppLog.log(TAG, Log.getStackTraceString(e));
				}

			}
		}

		public void registerSyncReceiver() {
			syncReceiver = new MainBroadcastReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.SYNC_DATA_END");
			filter.addAction(BroadcastActions.ACTION_SESSION_CHANGE);
			filter.addAction(BroadcastActions.ACTION_EVENT_ADD);
			filter.addAction(BroadcastActions.ACTION_GROUP_MESSAGE_ARRIVE);
			filter.addAction(BroadcastActions.ACTION_MESSAGE_ARRIVE);
			filter.addAction(BroadcastActions.ACTION_SUBSCRIPTION_CHANGE);
			filter.addAction(BroadcastActions.ACTION_PERSONAL_INFO_CHANGE);
			filter.addAction(BroadcastActions.ACTION_IM_SEND_RESULT);
			filter.addAction(BroadcastActions.ACTION_EVENT_DELETE);
			filter.addAction(BroadcastActions.ACTION_NOTIFY_SEND_STATUS);
			filter.addAction(BroadcastActions.ACTION_IM_LIST_UPDATE);
			filter.addAction(BroadcastActions.ACTION_WEB_LOGIN);
			filter.addAction(BroadcastActions.ACTION_CONNECT_STATE_CHANGE);
			filter.addAction("action_workflow_table_change");
			filter.addAction(BroadcastActions.ACTION_WORK_DATA_CHANGE);
			filter.addAction(BroadcastActions.ACTION_EVENT_RELOAD);
			filter.addAction(BroadcastActions.ACTION_NET_STATUS_REFRESH);
			filter.addAction(BroadcastActions.ACTION_APP_TASK_CHANGE);
			filter.addAction("action_appcenter_table_change");
			filter.addAction(BroadcastActions.ACTION_APP_EVENT_CHANGE);
			filter.addAction(BroadcastActions.ACTION_CLIENT_UPDATE);
			registerReceiver(syncReceiver, filter);
		}

		public void unregisterSyncReceiver() {
			if (syncReceiver != null) {
				try {
					unregisterReceiver(syncReceiver);
				} catch (Exception e) {
				}
			}
		}

		// Local Receiver
		public void registerLocalReceiver() {
			localReceiver = new MoaFragmentTabActivity.AddressbookRefreshReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(BroadcastActions.ACTION_ADDRESSBOOK_REFRESH);
			// Must be unregistered through the same LocalBroadcastManager, as
			// unregisterLocalReceiver does.
			LocalBroadcastManager
					.getInstance(MoaFragmentTabActivity.this)
					.registerReceiver(localReceiver, filter);
		}

		public void unregisterLocalReceiver() {
			if (localReceiver != null) {
				try {
					LocalBroadcastManager.getInstance(MoaFragmentTabActivity.this)
							.unregisterReceiver(localReceiver);
				} catch (Exception e) {
				}
			}
		}

	}

	@Override
	public Loader<Object> onCreateLoader(int type, Bundle params) {
		AsyncTaskLoader<Object> loader;
		// Ids 1 and 4 build the same UnTreatEventLoader(this, 1) and differ only in how
		// onLoadFinished passes the result to the fragment. An unknown id returns null.
		switch (type) {
			case 0:
				loader = new MessageTaskLoader(this, 1);
				break;

			case 1:
				loader = new UnTreatEventLoader(this, 1);
				break;

			case 2:
				/* 初始化缓存数据 */
				loader = new InitCacheDataLoader(this);
				break;

			case 3:
				// 通讯录新增数量加载
				loader = new AddressBookLoader(this);
				break;
			case 4:
				loader = new UnTreatEventLoader(this, 1);
				break;
			default:
				loader = null;
				break;
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object result) {
		// Each case resets its loader after use, which leaves it not started, so the isStarted
		// checks in onResume and the receiver allow it to restart.
		switch (loader.getId()) {
			case 0:
				// 更新会话列表未读信息的数量
				updateMessageCount(result);

				// The message count updates even before the fragment exists, but the result is
				// kept and the loader reset only once messageFragment is set; onFragmentCreated
				// restarts loader 0 when the fragment arrives.
				if (messageFragment != null) {
					messageFragment.setImItems(result);
					// The discussion list is rebuilt in the background after each session list
					// delivered to the fragment.
					loadImListInBackground();
					getSupportLoaderManager().getLoader(0).reset();
				}

				break;

			case 1:
				if (messageFragment != null) {
					messageFragment.replaceMsgItems(result);
					getSupportLoaderManager().getLoader(1).reset();
				}
				break;

			case 2:
				// 初始化缓存信息
				if (result != null) {
					// The cache map is merged into the application's roster chooser; a null result
					// leaves loader 2 unreset.
					Map tempCache = (Map) result;
					MoaApplication.getInstance2().getRosterChooser().putAll(tempCache);
					getSupportLoaderManager().getLoader(2).reset();
				}
				break;

			case 3:
				// 通讯录新增数量刷新小圆点
				if (result != null) {
					Integer newCount = (Integer) result;
					// A count of 0 leaves the address-book mark as it was, for example still
					// hidden after resetBadges.
					if (newCount.intValue() > 0) {
						updateTabMark(MainTabHost.TabType.ADDRESSBOOK, newCount.intValue());
					}
					getSupportLoaderManager().getLoader(3).reset();
				}
				break;
			case 4:
				if (messageFragment != null) {
					messageFragment.setMsgItems(result, true);
					getSupportLoaderManager().getLoader(4).reset();
				}
				break;
			default:
				break;
		}

	}

	@Override
	public void onLoaderReset(Loader<Object> loaders) {

	}

	private List<ImListVO> imList;
	private DiscussListBuilder discussManager;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The tab change listener is removed before the state is saved, and an
		// IllegalStateException from the superclass save is printed and ignored.
		tabHost.setOnTabChangedListener(null);
		try {
			super.onSaveInstanceState(outState);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	private void loadImListInBackground() {
		// Runs on a plain Thread: loads all group chat history, drops messages from unrelated
		// senders and builds the discussion list into imList. The first item's id is then stored
		// as lastDiscussMsgId on the UI thread, and the IM list update broadcast compares against
		// it.
		new Thread() {
			@Override
			public void run() {
				super.run();
				List<IMGroupChatMessage> groupChatMsg = new ChatHistoryLoader().loadAll();

				filterGroupMessages(groupChatMsg);
				if (discussManager == null) {
					discussManager = new DiscussListBuilder();
				}
				// imList and discussManager are written on this worker thread; getImList returns
				// whatever was last assigned, null before the first build.
				imList = discussManager.build(groupChatMsg);

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 记录最新讨论组消息的id
						if (imList != null && imList.size() > 0 && imList.get(0) != null) {
							MoaApplication.getInstance2().lastDiscussMsgId = imList.get(0).msgId;
						}
					}
				});
			}
		}.start();
	}

	/**
	 * Removes entries in place through the iterator. With no current contact the list is left
	 * whole, and a message whose check throws SQLException is kept.
	 */
	private void filterGroupMessages(List<IMGroupChatMessage> groupChatMsg) {
		ContactDao contactDao = new ContactDao();
		Contact contact = MoaApplication.getInstance2().getCurrentContact();
		if (contact == null) {
			AppLog.log(TAG, "filtNotIn: Login contact is null ");
			return;
		}
		ListIterator<IMGroupChatMessage> chatIter = groupChatMsg.listIterator();
		while (chatIter.hasNext()) {
			IMGroupChatMessage message = chatIter.next();
			try {
				if (!contactDao.isRelated(contact.serverId, message.sender.serverId)) {
					chatIter.remove();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public List<ImListVO> getImList() {
		return imList;
	}

	@Override
	public void onFragmentCreated(Fragment fragment) {
		// Restarting loader 0 delivers a fresh session list to the new message fragment; other
		// fragment types are ignored.
		if (fragment instanceof MessageFragment) {
			messageFragment = (MessageFragment) fragment;
			getSupportLoaderManager().restartLoader(0, null, this);
		}

	}

	private boolean isNotSubscription(ImListVO impl) {
		return impl != null && impl.imType != ImListVO.ImType.SUBSCRIPTION_NUMBER;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The listener runs for every event type, moves included, before normal dispatch, and
		// cannot stop the event.
		if (touchListener != null) {
			touchListener.onUserTouch();
		}

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Instance-level counterpart of sAlive; initStartupTasks does its sync, update and load work
	 * only while it is true.
	 */
	protected AtomicBoolean alive = new AtomicBoolean(false);

	public boolean isAlive() {
		return alive.get();
	}
}
