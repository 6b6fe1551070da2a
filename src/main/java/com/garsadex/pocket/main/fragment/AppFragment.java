/*
 * Runs the app-center tab of LaunchActivity. It loads the app list in a background task and hands
 * the result to the logic group and to two adapters, grid and list, which share one header and one
 * footer. When an app is tapped it opens that app according to its type. A full refresh (startAll,
 * then loadApps) starts from onStart, onPageShown, the reload button and the table-change
 * broadcast, while a WtEmptyEvent only restarts the logics. AppLoadTask publishes progress codes
 * that switch between the spinner, the list, the no-data view and the reload view. After that,
 * loadAppData fills in pending counts off the UI thread and pushes them to both adapters.
 */
package com.garsadex.pocket.main.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.CacheKeys;
import com.garsadex.pocket.app.activity.AppAdapter;
import com.garsadex.pocket.app.activity.AppItemAnimator;
import com.garsadex.pocket.app.activity.AppManagerActivity;
import com.garsadex.pocket.app.activity.AppWebBrowserActivity;
import com.garsadex.pocket.app.activity.SpecialAppItemDecoration;
import com.garsadex.pocket.app.dao.AppDaoImpl;
import com.garsadex.pocket.app.notifier.AppNotifier;
import com.garsadex.pocket.app.item.AppItem;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.app.pojo.AppConfig;
import com.garsadex.pocket.app.pojo.BuiltInAppInfo;
import com.garsadex.pocket.app.pojo.ThirdAppInfo;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.base.BaseFragment;
import com.garsadex.pocket.cloud.CloudManger;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.recyclerview.RecyclerItemAnimator;
import com.garsadex.pocket.download.service.DownloadManager;
import com.garsadex.pocket.download.service.DownloadService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.logics.app.AnalysisAppLogic;
import com.garsadex.pocket.logics.LogicListener;
import com.garsadex.pocket.logics.app.AppListGroupLogic;
import com.garsadex.pocket.logics.app.AppListHolder;
import com.garsadex.pocket.logics.app.WorkTrackAppLogic;
import com.garsadex.pocket.main.activity2.ActivityLifecycleCallback;
import com.garsadex.pocket.main.activity2.LaunchActivity;
import com.garsadex.pocket.main.activity2.LaunchCallback;
import com.garsadex.pocket.notify.activity.NotifyContentListActivity;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.PidType;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.salesopp.activity.SalesOppActivity;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.TipDialog;
import com.garsadex.pocket.statistics.net.OprtProto;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.constants.StoreAccessHelper;
import com.garsadex.pocket.store.constants.StoreModuleMapping;
import com.garsadex.pocket.store.dialog.StoreFormatUtils;
import com.garsadex.pocket.store.service.StoreService2;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.subscribe.SubscribeIntentManager;
import com.garsadex.pocket.subscribe.func.cda.CdaIntentData;
import com.garsadex.pocket.subscribe.func.cda.CusAnalysisInfoActivity;
import com.garsadex.pocket.uin.common.AlertPopup;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FragmentUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.prefs.PreferenceStore;
import com.garsadex.pocket.webapp.LightAppActivity;
import com.garsadex.pocket.workattendance.activity.WorkAttendanceActivity;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.event.WtEmptyEvent;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.crm_contract.ContractNavigator;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_analysis.CrmAnalysisLauncher;
import com.garsadex.pocket.custmsea.CustmSeaNavigator;
import com.garsadex.pocket.schedule.ScheduleNavigator;
import com.garsadex.pocket.expenses.ExpenseNavigator;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.procuratorate.R;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AppFragment extends BaseFragment implements AppAdapter.OnAppClickListener, AppListGroupLogic.AppsCallback, LaunchCallback, ActivityLifecycleCallback, StoreService2.StoreFilterConfig, LogicListener {
	/**
	 * Single-thread executor, so AppLoadTasks queue up and run one after another instead of
	 * overlapping. It is created only on HONEYCOMB and later, which is the only branch of loadApps
	 * that uses it.
	 */
	private Executor mExecutor;
	private LinearLayoutManager mLinearLayoutManager;
	private GridLayoutManager mGridLayoutManager;

	private LaunchActivity mActivity;
	private ProgressBar mLoadingBar;
	private RecyclerView mRecyclerView;// 主显示列表
	/**
	 * Footer shared by both adapters; it holds the mode-switch controls and the admin manage
	 * entry.
	 */
	private View mFooterView = null;// 切换
	private View mAdminIntroView = null;// 管理员引导界面
	private ImageView mChangeTypeView;// 应用显示模式的切换
	private TextView mSwitchDetailView; // 列表形式的查看详情
	private TextView mReloadView;
	private TextView mNoDataView;
	private AlertPopup mFastIntroTip;
	private AlertPopup mBannerTip;
	private SpecialAppItemDecoration mItemDecoration;

	// 重要的logic们
	private AppListGroupLogic mAppLogicManager;

	/**
	 * Time of the last click that was let through. It starts at 0, so the first click always
	 * passes.
	 */
	private long mLastClickTime = 0;
	private AppAdapter mGridAdapter;
	private AppAdapter mListAdapter;
	/**
	 * Points at mGridAdapter or mListAdapter, whichever the RecyclerView currently shows.
	 * switchLayoutType and logSwitchMode branch on it by identity.
	 */
	private AppAdapter mCurrentAdapter;
	/**
	 * Reset in onPause, so the banner bubble can be shown at most once per resumed stretch, on top
	 * of the persisted flag.
	 */
	private boolean mBubbleShown = false;
	/**
	 * The AnalysisAppLogic built in onCreate, given to both adapters as their app config, so
	 * onCreate must run before onCreateView.
	 */
	private AppNotifier mAppNotifier;
	/** Whether the grid mode is on */
	private Boolean mListType = null;

	/**
	 * Kept across view recreation so the layout and adapters are built only once.
	 */
	private View mRootView;
	/**
	 * Banner area inside the header view. It is null until onCreateView runs, which
	 * showBannerIfNeeded checks before using it.
	 */
	private View mQuickIntroLayout;

	// Posts the action on the root view after the given delay
	private void runOnLayoutDelayed(Runnable action, long delayMills) {
		if (mRootView != null) mRootView.postDelayed(action, delayMills);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Below HONEYCOMB the executor stays null and loadApps falls back to plain execute().
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (mExecutor == null) {
				mExecutor = Executors.newSingleThreadExecutor();
			}
		}
		// Reads the stored mode once into the mListType cache before any view exists.
		isGridMode();
		mActivity = (LaunchActivity) getActivity();
		List logics = new ArrayList();
		AppListHolder holder = AppListHolder.getInstance();
		// The assignment inside add keeps a direct reference to the analysis logic for the
		// adapters.
		logics.add(mAppNotifier = new AnalysisAppLogic(mActivity, this, holder).chainAnalysis());
		logics.add(new WorkTrackAppLogic(mActivity, this, holder).chainWorkTrack());
		// The group shares the same AppListHolder with its member logics and reports app lists
		// back through onApps via setCallback(this).
		mAppLogicManager = new AppListGroupLogic(mActivity, mActivity, logics, holder).chainGroup().setCallback(this);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Paired with unregister in onDetach, so events are delivered only while the fragment is
		// attached.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		EventBus.getDefault().unregister(this);
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(Object event) {
		// Any other event type is ignored.
		if (event instanceof WtEmptyEvent) {
			mAppLogicManager.startAll();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (mActivity == null) {
			mActivity = (LaunchActivity) getActivity();
		}
		if (mRootView != null) {
			ViewGroup parent = (ViewGroup) mRootView.getParent();
			if (parent != null) {
				// A view can have only one parent, so the cached root is detached from its old
				// container before it is returned again.
				parent.removeView(mRootView);
			}
		} else {
			mRootView = inflater.inflate(R.layout.new_fragment_app, null);
			mRecyclerView = (RecyclerView) mRootView.findViewById(R.id.recycler_main);
			mReloadView = (TextView) mRootView.findViewById(R.id.tv_reload);
			mNoDataView = (TextView) mRootView.findViewById(R.id.tv_no_data);
			mLoadingBar = (ProgressBar) mRootView.findViewById(R.id.pgbar_loading);

			// Sets a provisional layout manager; switchLayoutType below replaces it together with
			// the adapter.
			if (!isGridMode()) {
				setLinearLayout();
			} else {
				setGridLayout();
			}

			// Both adapters get the same header and footer instances, so the banner and switch
			// controls carry over when the mode changes.
			View headerView = createAdminIntroView(inflater);
			View footerView = createFooterView(inflater);
			if (mGridAdapter == null) {
				mGridAdapter = new AppAdapter(mActivity, mRecyclerView, headerView, footerView);
				mGridAdapter.setClickListener(this);
				mGridAdapter.setAppConfig(mAppNotifier);
				mGridAdapter.setStoreFilter(this);
			}
			if (mListAdapter == null) {
				mListAdapter = new AppAdapter(mActivity, mRecyclerView, headerView, footerView, 4);
				mListAdapter.setClickListener(this);
				mListAdapter.setAppConfig(mAppNotifier);
				mListAdapter.setStoreFilter(this);
			}
			// switchLayoutType flips whichever adapter is set here. For example, stored flag false
			// gives isGridMode true, so mGridAdapter is set here, and after the switch
			// mListAdapter is shown in the 4-span grid.
			if (isGridMode()) {
				mCurrentAdapter = mGridAdapter;
			} else {
				mCurrentAdapter = mListAdapter;
			}
			switchLayoutType();

			mReloadView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mAppLogicManager.startAll();
					loadApps();
				}
			});
		}

		return mRootView;
	}

	private void setLinearLayout() {
		if (mLinearLayoutManager == null) {
			mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
		}
		mRecyclerView.setLayoutManager(mLinearLayoutManager);
	}

	private void setGridLayout() {
		if (mGridLayoutManager == null) {
			// Four columns; getSpanSize reads mCurrentAdapter at lookup time, so it follows
			// adapter switches.
			mGridLayoutManager = new GridLayoutManager(getContext(), 4, GridLayoutManager.VERTICAL, false);
			mGridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// Header, footer, section and padding rows take all 4 spans, so they span the
					// full width. App cells take 1 span, giving four per row.
					if (mCurrentAdapter.isHeaderPosition(position) || mCurrentAdapter.isFooterPosition(position) || mCurrentAdapter.isSectionPosition(position) || mCurrentAdapter.isPaddingPosition(position)) {
						return 4;
					} else {
						return 1;
					}
				}
			});
		}
		mRecyclerView.setLayoutManager(mGridLayoutManager);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mActivity != null) {
			if (AppConstants2.UMENG_ENABLED) {
				com.umeng.analytics.MobclickAgent.onPageStart(getString(R.string.umengpage_apps));
			}
			// Download progress messages reach mHandler only between onResume and onPause, where
			// the handler is cleared again.
			DownloadManager.getInstance(mActivity).setHandler(mHandler);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Logics are restarted before the app list is reloaded, so they are ready when displayApps
		// dispatches the apps.
		mAppLogicManager.startAll();
		loadApps();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Stopping hides the tips the same way as leaving the tab does.
		onPageHidden();
	}

	@Override
	public void onPause() {
		super.onPause();
		mBubbleShown = false;
		if (mActivity != null) {
			if (AppConstants2.UMENG_ENABLED) {
				com.umeng.analytics.MobclickAgent.onPageEnd(getString(R.string.umengpage_apps));
			}
			DownloadManager.getInstance(mActivity).setHandler(null);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mActivity.setCallback(null);
	}

	private void showFirstLoginTip() {
		// Only runs while the app tab (index 2) is selected.
		if (!isValidRole()) {
			return;
		}
		// 第一次登录且不是管理员时，给个tip提示。
		PreferenceStore store = MoaApplication.getInstance2().getKvStore();
		// The flag is set to true on the first pass, so the tip setup happens only once per
		// key-value store.
		boolean isFirstLogin = store.getBoolean("first_login_in");
		if (!isFirstLogin && mActivity != null && !mActivity.isFinishing()) {
			store.putBoolean("first_login_in", true);
			try {
				Contact contact = MoaApplication.getInstance2().getCurrentContact();
				if (null != contact) {
					PidType type = contact.pidType;
					// Admins get no tip here; they are handled by the banner in
					// showBannerIfNeeded.
					if (PidType.ADMIN != type) {
						mFastIntroTip = new AlertPopup(mActivity);
						mFastIntroTip.setContent(getString(R.string.fast_introduce_app_function));
					}
				}
			} catch (Exception e) {
				// Both Exception and Error are caught and printed, so a failure while reading the
				// contact does not break showing the page.
				e.printStackTrace();
			} catch (Error r) {
				r.printStackTrace();
			}
		}
	}

	@Override
	public String getActionName() {
		return "action_appcenter_table_change";
	}

	@Override
	public BroadcastReceiver createActionReceiver() {
		return new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Checks the action again before running a full refresh.
				if ("action_appcenter_table_change".equals(intent.getAction())) {
					mAppLogicManager.startAll();
					loadApps();
				}

			}
		};
	}

	/**
	 * 更新列表
	 * 
	 * @param apps
	 */
	private void updateAppLists(List<App> apps) {
		// An empty list still goes through, clearing both adapters; only a null list is ignored.
		if (mActivity == null || mActivity.isFinishing() || apps == null) {
			return;
		}
		List<AppItem> items = AppItem.AppItemBuilder.buildItems(apps);
		// Special icons are shown only when exactly one item is flagged. For example, 1 flagged
		// item gives true, while 0 or 2 give false.
		mListAdapter.setShowSpecialIcon(countFlaggedApps(items) == 1);
		// Both adapters get the same items, so switching mode needs no reload.
		mGridAdapter.setAppEntries(items);
		mListAdapter.setAppEntries(items);
		// The mode-switch icon stays hidden until the first list arrives.
		mChangeTypeView.setVisibility(View.VISIBLE);
	}

	private int countFlaggedApps(List<AppItem> items) {
		int count = 0;
		if (items != null) {
			for (AppItem item : items) {
				if (item.isSpecial) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * Only refreshes the pending counts in both adapters; the entries themselves are left as they
	 * are.
	 */
	public void setAppData(List<App> apps) {
		List<AppItem> items = AppItem.AppItemBuilder.buildItems(apps);
		mGridAdapter.updateHandleCounts(items);
		mListAdapter.updateHandleCounts(items);
	}

	private void setViewVisibilities(int visiOfRecy, int visiOfRefresh, int visiOfNoData) {
		// Does nothing until the activity and all three views exist.
		if (mActivity != null && mRecyclerView != null && mReloadView != null && mNoDataView != null) {
			mRecyclerView.setVisibility(visiOfRecy);
			mReloadView.setVisibility(visiOfRefresh);
			mNoDataView.setVisibility(visiOfNoData);
		}
	}

	/**
	 * Loads the apps in the background.
	 */
	private void loadApps() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			new AppLoadTask().executeOnExecutor(mExecutor, new Void[] {});
		} else {
			new AppLoadTask().execute(new Void[] {});
		}
	}

	public void startWebApp(App app) {
		if (mActivity != null) {
			Intent intent = new Intent(mActivity, AppWebBrowserActivity.class);
			// The browser activity looks the app up by this id extra.
			intent.putExtra("key_app_id", app.appID);
			startActivity(intent);
		} else {
			AppLogger.info("app", "[startWebApp]mParentActivity is null");
		}
	}

	private boolean isClickThrottled() {
		// Rejects clicks less than 1000 ms after the last accepted one; rejected clicks do not
		// move the window. Example: clicks at 0, 600 and 1000 ms give accepted, rejected,
		// accepted.
		if (System.currentTimeMillis() - mLastClickTime < 1000) {
			return true;
		} else {
			mLastClickTime = System.currentTimeMillis();
			return false;
		}
	}

	@Override
	public boolean isGuideEnabled() {
		return false;
	}

	@Override
	public void onAppClick(final App app) {
		if (app == null) return;

		try {
			// The first callback opens the app when access is granted. The second receives an
			// AppConfig and sends the user to the store purchase screen instead.
			StoreAccessHelper.checkStoreAccess(mActivity, app.appID, app.appName, LaunchActivity.class, new Callback() {
				@Override
				public <T> void deliver(Callback.CallbackInfo<T> info) {
					openAppByType(app);
				}
			}, new Callback() {

				@Override
				public <T> void deliver(Callback.CallbackInfo<T> info) {
					// The purchase redirect is skipped when no config is delivered.
					AppConfig config = (AppConfig) info.data;
					if (null != config) {
						AppRouter.StoreIntents.startStoreBuy(mActivity, config.function, config.appId, app.appName, LaunchActivity.class);
					}

				}
			});

		} catch (Exception | Error e) {
			// 出错时直接打开应用
			AppLogger.info("AppFragment", Log.getStackTraceString(e));
			openAppByType(app);
		}

	}

	/** 按应用类型打开应用 */
	public void openAppByType(App app) {
		// A null app or a null app type does nothing.
		if (app != null) {
			App.AppType appType = app.appType;
			if (appType == null) {
				return;
			}
			switch (appType) {
			case BUILTIN:
				BuiltInAppInfo info = app.builtInAppInfo;
				if (null != info) {
					int servertype = info.servertype;
					AppConfig config = app.appConfig;
					boolean isCanuse = true;

					// Without a config, a built-in app counts as usable.
					if (null != config) {
						isCanuse = StoreService3.isModuleEnabled(StoreModuleMapping.getModule(config.function));
					}

					if (!isCanuse) {
						// A disabled module goes to the store purchase screen and nothing else
						// opens.
						AppRouter.StoreIntents.startStoreBuy(getActivity(), config.function, config.appId, config.trialType,
								LaunchActivity.class);
						break;
					}

					// Dispatches on servertype; any value without a branch shows the not-installed
					// tip dialog.
					if (servertype == 1) {
						startActivity(new Intent(mActivity, NotifyContentListActivity.class));
					} else if (servertype == 6) {
						// 进入审批
						AppRouter.WorkflowIntents.startWorkflowMain(mActivity, false);
					} else if (servertype == 17) {
						startActivity(new Intent(mActivity, WorkAttendanceActivity.class));
					} else if (servertype == 55) {
						// 外勤跳转
						AppRouter.LegworkIntents.startLegWrkMainList(mActivity);
					} else if (servertype == 57) {
						// 工作总结
						if (mActivity != null) {
							AppRouter.WorkReportIntents.startWrkReportMainList(mActivity, false);
						}
					} else if (servertype == 52) {
						// 任务
						if (mActivity != null) {
							AppRouter.MissionIntents.startMissionMainList(mActivity);
						}
					} else if (servertype == 64) {// 销售机会跳转
						if (mActivity != null) {
							startActivity(new Intent(getActivity(), SalesOppActivity.class));
						}
					} else if (servertype == 54) {// 客户跳转
						if (mActivity != null) {
							AppRouter.CustomerIntents.startCustomerList((Context) getActivity());
						}
					} else if (servertype == 66) {// 云盘
						if (mActivity != null) {
							CloudManger.open(getActivity());
						}
					} else if (servertype == 28) {// 费用
						if (mActivity != null) {
							ExpenseNavigator.openExpensesMain(getActivity());
						}
					} else if (servertype == 67) {// 日程
						if (mActivity != null) {
							ScheduleNavigator.startMain(getActivity());
						}
					} else if (servertype == 80) {
						if (mActivity != null) {
							PwNavigator.openMain(getContext());
						}
					} else if (81 == servertype) {
						if (mActivity != null) {
							CrmOrderLauncher.startMainList(getActivity());
						}
					} else if (82 == servertype) {
						if (mActivity != null) {
							CrmBpNavigator.openBpMainList(getActivity());
						}
					} else if (83 == servertype) {
						if (mActivity != null) {
							ContractNavigator.startContractMainList(getActivity());
						}
					} else if (84 == servertype) {
						if (mActivity != null) {
							CrmProductNavigator.openProductList(getActivity());
						}
					} else if (85 == servertype) {
						if (mActivity != null) {
							CrmAnalysisLauncher.open(getActivity(), app.appName);
						}
					} else if (servertype == 86) {
						if (mActivity != null) {
							CustmSeaNavigator.openDetails(mActivity, true);
						}
					}else if (servertype == 87) {
						if (mActivity != null) {
							WorkTrackNavigator.openMain(mActivity);
						}
					} else if (servertype == 152) {
						// 我的日报
						if(!StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_DAILY_REPORT)){
							// Taken when the daily-report module check returns false; it opens the
							// analysis screen with a range built from today's midnight. Otherwise
							// the subscription page is opened by name.
							Intent intent = new Intent(mActivity, CusAnalysisInfoActivity.class);
							Calendar calendar = TimeUtils.getCalendar();
							// Clears the time fields so the range starts at midnight of the
							// current day.
							TimeUtils.clearTime(calendar);
							intent.putExtra("time", CdaIntentData.createForRange(0, 1, calendar.getTimeInMillis()));
							intent.putExtra("extra_click_check", true);
							mActivity.startActivity(intent);
						}else{
							SubscribeIntentManager.openSubscribeByName(mActivity, 3L, mActivity.getString(R.string.crm_daily_report));
						}
					} else {
						TipDialog dialog = new TipDialog(mActivity);
						dialog.setMessage(getString(R.string.not_install_app_tip));
						dialog.show();
					}
				}
				break;
			case WEBAPP:
				// Web, H5 and third-party apps are throttled against double taps; built-in apps
				// are not.
				if (!isClickThrottled()) {
					startWebApp(app);
				}
				break;
			case H5APP:
				if (!isClickThrottled()) {
					if (app.h5AppInfo == null) {
						toast(R.string.data_error);
						break;
					}
					// The installed client version; when it is null, the version check is skipped.
					String sysVersion = ActivityUtils.getVersionName(getActivity());
					// Versions compare component by component as numbers, so for example
					// "10.0" sorts after "9.0".
					if (sysVersion != null && !TextUtils.isEmpty(app.h5AppInfo.clientVersion) && ActivityUtils.isNewerVersion(sysVersion, app.h5AppInfo.clientVersion)) {
						toast(R.string.high_version_h5_fail);
						break;
					}
					if (!app.h5AppInfo.isDownloaded) {
						if (TextUtils.isEmpty(app.h5AppInfo.url)) {
							toast(R.string.h5_url_error);
							break;
						}
						// The loading stays until mHandler reports success, failure or stop for
						// this download.
						showLoading(getString(R.string.begin_download_light_app) + "; url: " + app.h5AppInfo.url);
						// A false return means the download could not be started.
						if (!AppCenterService.downloadH5App(app.appName, app.h5AppInfo)) {
							showError(R.string.h5_url_error);
						}
					} else {
						String storeFile = AppCenterService.getH5IndexPath(app.appName, app.h5AppInfo);
						Intent intent = new Intent(getActivity(), LightAppActivity.class);
						intent.putExtra("extra_url", "file://" + storeFile);
						startActivity(intent);
					}

				}

				break;

			case THIRD:
				if (!isClickThrottled()) {
					if (app.thirdAppInfo == null) {
						toast(R.string.data_error);
						break;
					}
					openThirdApp(app);
				}
				break;

			default:
				break;
			}
		}
	}

	/** 打开第三方应用 */
	private void openThirdApp(final App app) {
		// Dismissed again in both the success and the error path.
		showLoading("");
		AppLogger.info("AppFragment", "openThirdApp-->entity.thirdAppInfo:" + app.thirdAppInfo);
		AppCenterService.fetchThirdAppInfo(app.appID, new LoadCallback<ThirdAppInfo>() {

			@Override
			public void onSuccess(final ThirdAppInfo info) {
				AppLogger.info("AppFragment", "onSuccess-->ThirdAppInfo:" + info);
				// The fetch callback can arrive after the fragment has left its activity, so it
				// bails out in that case.
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				// The UI work is moved to the main thread, since the callback thread is not known.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						dismissLoading();
						try {
							if (info != null) {
								if (TextUtils.isEmpty(info.packetName)) {
									// Server values win; empty fields fall back to the values
									// stored with the app.
									info.packetName = app.thirdAppInfo.packetName;
								}
								if (TextUtils.isEmpty(info.downloadUrl)) {
									info.downloadUrl = app.thirdAppInfo.downloadUrl;
								}
								if (!TextUtils.isEmpty(info.packetName)) {
									PackageManager packageManager = getActivity().getPackageManager();
									Intent it = new Intent();
									// Having a launch intent serves as the check that the package
									// is installed.
									if (packageManager.getLaunchIntentForPackage(info.packetName) != null) {
										try {
											// scheme
											Uri uri = Uri.parse(info.jumpInfo);
											// Launches by the jumpInfo URI and also passes it as
											// an extra. A parse or start failure is caught and
											// printed.
											it = new Intent(Intent.ACTION_MAIN, uri);
											it.putExtra("extra_jump_info", info.jumpInfo);
											it.addCategory(Intent.CATEGORY_DEFAULT);
											startActivity(it);
										} catch (Exception e) {
											e.printStackTrace();
										}

									} else {
										// Offers a download when the package cannot be launched.
										showInstallDialog(app.appName, info.packetName, info.downloadUrl);
									}
								} else {
									toast(R.string.third_packagename_isnull);
								}
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

			}

			@Override
			public void onError(final int errorCode, final String message) {
				AppLogger.info("AppFragment", "onSuccess-->onFail  error:" + errorCode + ", message:" + message);
				if (getActivity() == null || getActivity().isFinishing()) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissLoading();
						// Maps the error code and message to text for the user.
						toastText(new ErrorMessages().resolveErrorMessage(getActivity(), errorCode, message));
					}
				});

			}
		});

	}

	private void showInstallDialog(String appname, String packetname, final String downloadurl) {
		// Checks installation again and shows the dialog only when the package is missing.
		if (!StoreFormatUtils.isInstalled(getActivity(), packetname)) {
			MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(getActivity(), MoaAlertDialog.AlertButtonStyle.TWO);
			builder.setMessage(getString(R.string.install_third_hint, appname));
			builder.setNegativeText(getString(R.string.cancel));
			builder.setPositiveText(getString(R.string.go_download));
			builder.setPositiveListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The download link opens in a URL handler rather than being downloaded in
					// place.
					IntentUtils.openUrl(getActivity(), downloadurl);

				}
			});
			builder.show();
		}
	}

	/** fragment显示 */

	@Override
	public void onPageShown() {
		// Becoming visible runs the first-login tip and then a full refresh.
		showFirstLoginTip();
		mAppLogicManager.startAll();
		loadApps();
	}

	/** fragment隐藏 */
	@Override
	public void onPageHidden() {
		try {
			// Hides the tips only while the app tab (index 2) is selected.
			if (mActivity != null && mActivity.getSelectedTab() == 2) {
				if ((mFastIntroTip != null) && (mFastIntroTip.getView() != null)) {
					mFastIntroTip.getView().setVisibility(View.GONE);
				}
				hideBubble();
			}
		} catch (Exception e) {
			AppLogger.error("addressbook", e);
		}
	}

	/** 应用接口回掉，更新列表 */
	@Override
	public void onApps(List<App> apps) {
		updateAppLists(apps);
	}

	@Override
	public void onDataChanged(Object arg, boolean result) {
		// Skips the refresh once the activity is finishing or destroyed.
		if (!mActivity.isFinishing() && !mActivity.isActivityDestroyed()) {
			// onDataChanged may come from a background logic, so the notify is posted to the UI
			// thread.
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mCurrentAdapter != null) {
						mCurrentAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}

	/**
	 * 判断是否为最近2天登陆的管理员
	 * 
	 * @return
	 */
	public static boolean isRecentAdmin() {

		boolean isAdmin = false;
		Contact curContact = MoaApplication.getInstance2().getCurrentContact();
		if (curContact != null && curContact.pidType == PidType.ADMIN) {
			long lastActiveTime = curContact.activeTime;
			long currTime = ApplicationUtils.getCurrentTime();
			// 172800000 ms is 48 hours. For example, an admin last active 30 hours ago counts as
			// recent, one active 50 hours ago does not.
			if ((currTime - lastActiveTime) <= 172800000L) {
				isAdmin = true;
			}
		}

		return isAdmin;
	}

	/**
	 * 创建管理员引导界面
	 * 
	 * @return
	 */
	public View createAdminIntroView(LayoutInflater inflater) {
		mAdminIntroView = inflater.inflate(R.layout.view_admin_quick_intruction_setting, null);
		mQuickIntroLayout = mAdminIntroView.findViewById(R.id.quick_intro_layout);

		mAdminIntroView.findViewById(R.id.show_all_app_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppRouter.startQuickIntroduceSetting(getActivity());
				// Recorded so showBannerIfNeeded stops showing the banner and switches to the
				// bubble path.
				MoaApplication.getInstance2().getKvStore().putBoolean("is_click_app_banner", true);
				mQuickIntroLayout.setVisibility(View.GONE);
			}
		});
		// Hidden by default; only showBannerIfNeeded makes it visible.
		mQuickIntroLayout.setVisibility(View.GONE);
		return mAdminIntroView;
	}

	/**
	 * 创建footer
	 * 
	 * @return
	 */
	public View createFooterView(LayoutInflater inflater) {
		// Inflated against the RecyclerView without attaching, so its layout params suit the list.
		mFooterView = inflater.inflate(R.layout.view_app_page_footer, mRecyclerView, false);
		mChangeTypeView = (ImageView) mFooterView.findViewById(R.id.imgvi_change_type);
		mFooterView.findViewById(R.id.fl_change_type).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logSwitchMode();
				switchLayoutType();
			}
		});
		// Hidden until updateAppLists has data to show.
		mChangeTypeView.setVisibility(View.GONE);

		mSwitchDetailView = (TextView) mFooterView.findViewById(R.id.txt_switch_detail_type);
		mSwitchDetailView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				logSwitchMode();
				switchLayoutType();
			}
		});

		View manage = mFooterView.findViewById(R.id.form_app_manage);
		Contact contact = MoaApplication.getInstance2().getCurrentContact();
		// The manage entry appears only for admin contacts.
		boolean admin = contact != null && contact.pidType != null && contact.pidType == PidType.ADMIN;
		if (admin) {
			manage.setVisibility(View.VISIBLE);
			manage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (getActivity() != null) {
						startActivity(new Intent(getActivity(), AppManagerActivity.class));
					}
				}
			});
		} else {
			manage.setVisibility(View.GONE);
		}

		return mFooterView;
	}

	private void logSwitchMode() {
		// Reports the mode according to the adapter that is current before switchLayoutType flips
		// it.
		if (mCurrentAdapter == mGridAdapter) {
			new OprtProto().reportWebpageUse(getString(R.string.call_app_grid_type));
			AppLogger.info("AppFragment", "切换到应用网格模式");
		} else {
			new OprtProto().reportWebpageUse(getString(R.string.call_app_list_type));
			AppLogger.info("AppFragment", "切换到应用列表模式");
		}
	}

	private void switchLayoutType() {
		// Toggles between two fixed states. From mGridAdapter it shows mListAdapter in the grid
		// manager with the item decoration; otherwise it shows mGridAdapter in the linear manager
		// and removes the decoration.
		if (mCurrentAdapter == mGridAdapter) {
			if (mItemDecoration == null) {
				mItemDecoration = new SpecialAppItemDecoration(getActivity(), mListAdapter);
			}
			mRecyclerView.setItemAnimator(new RecyclerItemAnimator(mRecyclerView));
			// The decoration is added only in this branch and removed in the other.
			mRecyclerView.addItemDecoration(mItemDecoration);
			setGridLayout();
			mCurrentAdapter = mListAdapter;
			mRecyclerView.setAdapter(mCurrentAdapter);
			mChangeTypeView.setImageDrawable(getResources().getDrawable(R.drawable.app_list_type));

			mSwitchDetailView.setText(R.string.app_show_listview);
			mListType = true;
			// Stores false, so isGridMode reads true on the next start.
			MoaApplication.getInstance2().getKvStore().putBoolean("is_app_list_type_2", false);
		} else {
			mRecyclerView.setItemAnimator(new AppItemAnimator());
			mRecyclerView.removeItemDecoration(mItemDecoration);
			setLinearLayout();
			mCurrentAdapter = mGridAdapter;
			mRecyclerView.setAdapter(mCurrentAdapter);
			mChangeTypeView.setImageDrawable(getResources().getDrawable(R.drawable.app_grid_type));

			mSwitchDetailView.setText(R.string.app_show_gridview);
			mListType = false;
			// Stores true, so isGridMode reads false on the next start.
			MoaApplication.getInstance2().getKvStore().putBoolean("is_app_list_type_2", true);
		}
		// Refreshes the adapter that is now shown.
		mCurrentAdapter.refresh();
	}

	/**
	 * 显示广告位
	 */
	public void showBannerIfNeeded() {
		// Needs the app tab (index 2) selected and the header already inflated.
		if (!isValidRole() || mQuickIntroLayout == null) {
			return;
		}
		boolean isThirdConfig = AppConstants2.IS_THIRD_CONFIG;
		// The banner is considered only in third-config builds for admins active within the last
		// 48 hours.
		boolean isShouldShowBanner = isThirdConfig && isRecentAdmin();
		if (isShouldShowBanner) {
			PreferenceStore store = MoaApplication.getInstance2().getKvStore();
			// Admins who never tapped the banner see it; after the tap they get the bubble path.
			boolean isAdminFirstShow = !store.getBoolean("is_click_app_banner");

			if (isAdminFirstShow) {
				// 管理员未点击过 才显示图片
				mQuickIntroLayout.setVisibility(View.VISIBLE);
			} else {
				hideBubble();
				mQuickIntroLayout.setVisibility(View.GONE);

				// 用户之前点击过
				boolean isShowBubble = false;
				// The bubble appears at most once, guarded by the per-resume flag and the
				// persisted key.
				if (!mBubbleShown && !store.getBoolean("is_show_app_intro_bubble")) {
					isShowBubble = true;
				}

				if (isShowBubble) {
					mBannerTip = new AlertPopup(mActivity);
					mBannerTip.setContent(getString(R.string.app_banner_alert_content));
					mBannerTip.showAt(true, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 8);
					mBubbleShown = true;
					MoaApplication.getInstance2().getKvStore().putBoolean("is_show_app_intro_bubble", true);
				}
			}
		} else {
			mQuickIntroLayout.setVisibility(View.GONE);
		}

	}

	private void hideBubble() {
		if ((mBannerTip != null) && (mBannerTip.getView() != null)) {
			mBannerTip.getView().setVisibility(View.GONE);
		}
	}

	/**
	 * Handed to DownloadManager in onResume. Each message obj is cast to DownloadServiceParam.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages arriving after the fragment has left its activity are dropped.
			if (getActivity() == null) return;
			switch (msg.what) {
			case 257:
				handleDownloadState((DownloadService.DownloadServiceParam) msg.obj);
				break;

			case 258:
				Toast.makeText(getActivity(), R.string.get_url_err, Toast.LENGTH_SHORT).show();
				onUrlError((DownloadService.DownloadServiceParam) msg.obj);
				break;

			case 259:
				Toast.makeText(getActivity(), R.string.file_not_exist, Toast.LENGTH_SHORT).show();
				onFileMissing((DownloadService.DownloadServiceParam) msg.obj);
				break;

			default:
				break;
			}
		}

	};

	private void handleDownloadState(DownloadService.DownloadServiceParam param) {
		switch (param.getAction()) {
		case LOADING:
			Object[] loadingState = param.getArgs();
			if (loadingState != null && loadingState.length > 2) {
				((Long) loadingState[1]).longValue();
				((Long) loadingState[2]).longValue();
			}
			break;

		case SUCCESS:
			if (param.getArgs() != null && param.getArgs().length > 0) {
				// For SUCCESS, args[0] carries the download URL used to find the H5 item.
				String url = (String) param.getArgs()[0];
				List<AppItem> items = mCurrentAdapter.getAppEntries();
				for (AppItem item : items) {
					// Matches the first H5 entry of the current adapter whose URL equals the
					// finished one.
					if (item.app.appType == App.AppType.H5APP && item.app.h5AppInfo != null && item.app.h5AppInfo.url.equals(url)) {
						try {
							AppCenterService.dealH5AppDownloadSuccess(item.app.appID);
							// Marking the entry downloaded makes the next tap open the local file
							// instead of downloading again.
							item.app.h5AppInfo.isDownloaded = true;
							mCurrentAdapter.notifyDataSetChanged();
							toast(R.string.end_download_light_app_sucess);
						} catch (IllegalAccessException e) {
							toast(R.string.end_download_light_app_check_error);
							e.printStackTrace();
						} catch (IOException e) {
							toast(R.string.end_download_light_app_format_error);
						} catch (SQLException e) {
							toast(R.string.data_error);
						} catch (Exception e) {
							toast(R.string.end_download_light_app_fail);
						} finally {
							// The loading is dismissed whether or not registration succeeded.
							dismissLoading();
						}
						// Leaves the loop after the first match.
						break;
					}
				}
			}
			break;

		case FAILURE:
			dismissLoading();
			// For FAILURE, the URL is at args[1] when at least two args are present.
			if (param.getArgs() != null && param.getArgs().length >= 2) {
				String url = (String) param.getArgs()[1];
				Toast.makeText(getActivity(), getString(R.string.end_download_light_app_fail) + ": " + url, Toast.LENGTH_SHORT).show();
			} else {
				toast(R.string.end_download_light_app_fail);
			}
			break;

		case STOP:
			dismissLoading();
			break;

		default:
			break;

		}
	}

	private void onUrlError(DownloadService.DownloadServiceParam param) {

	}

	private void onFileMissing(DownloadService.DownloadServiceParam param) {

	}

	/**
	 * doInBackground loads the list, publishing progress codes along the way, and onPostExecute
	 * passes the result to onResult, which displays it.
	 */
	private class AppLoadTask extends AsyncTask<Void, Integer, List<App>> {
		@Override
		protected List<App> doInBackground(Void... param) {
			return loadAppsInBackground(param);
		}

		@Override
		protected void onPostExecute(List<App> result) {
			onResult(result);
		}

		@Override
		protected void onProgressUpdate(Integer... params) {
			updateProgressUI(params);

		};

		protected List<App> loadAppsInBackground(Void... param) {
			// Domain sync runs first, before either local or server loading.
			new DomainService().syncDomain();

			final List<App> result = new ArrayList<App>();

			// 有本地数据或已同步，则直接显示本地数据，否则从服务器加载
			List<App> localList = AppCenterService.getAppLineLocalSync(true);
			boolean isCommandSyncDone = AppCenterService.isAppCenterSynced();
			// Local data is used when the list is non-empty or the app center has already synced,
			// even if the list is empty.
			if (CollectionUtils.isNotEmpty(localList) || isCommandSyncDone) {
				AppLogger.info("app", "\u76f4\u63a5\u663e\u793a\u672c\u5730\u5e94\u7528\u6570\u636e\uff0c\u540c\u6b65\u5e94\u7528\u72b6\u6001\uff1asyncApp=" + isCommandSyncDone + ", list=" + localList);
				result.addAll(localList);
				publishProgress(2);
			} else {
				AppLogger.info("app", "load app local app is null or empty, load from server");
				// Code 0 shows the spinner and hides everything else while the server load runs.
				publishProgress(0);
				AppCenterService.getAppLine(new Callback() {
					@Override
					public <T> void deliver(Callback.CallbackInfo<T> info) {
						// Error shows the reload view (4); a non-empty list shows the list (2); an
						// empty one shows the no-data view (3).
						if (info.error) {
							publishProgress(4);
							AppLogger.info("app", "load app from server fail, errorCode: " + info.errorCode);
							return;
						}

						List<T> list = info.dataList;
						if (CollectionUtils.isNotEmpty(list)) {
							result.addAll((List) list);
							publishProgress(2);
						} else {
							publishProgress(3);
						}

						AppLogger.info("app", "load app from server, response is " + String.valueOf(result));
					}
				});
			}

			return result;
		}

		protected void onResult(final List<App> result) {
			super.onPostExecute(result);
			AppLogger.info("appcenter", "[onPostExecute]");

			// Off the app tab (index 2), display is posted 100 ms later on the root view; on the
			// tab it runs immediately.
			if (!isValidRole()) {
				runOnLayoutDelayed(new Runnable() {
					@Override
					public void run() {
						displayApps(result);
					}
				}, 100);
			} else {
				displayApps(result);
			}
		}

		private void displayApps(List<App> apps) {
			// 拿到App list后放到Holder里
			mAppLogicManager.dispatchApps(apps);
			// Both adapters get the list before code 1 hides the spinner.
			AppFragment.this.updateAppLists(apps);
			updateProgressUI(1);
			showBannerIfNeeded();
			// Pending counts are filled in after the list is already shown.
			AppFragment.this.loadAppData(apps);
		}

		/**
		 * Codes: 0 shows only the spinner, 1 hides the spinner, 2 shows the list, 3 shows no data,
		 * 4 shows reload.
		 */
		protected void updateProgressUI(final Integer... params) {
			super.onProgressUpdate(params);
			final int progress = params[0];
			// Also called directly from displayApps, so the UI work is always posted to the UI
			// thread.
			FragmentUtils.runOnUiThread(mActivity, new Runnable() {

				@Override
				public void run() {
					switch (progress) {
					case 0:
						setViewVisibilities(View.GONE, View.GONE, View.GONE);
						mLoadingBar.setVisibility(View.VISIBLE);
						break;
					case 1:
						mLoadingBar.setVisibility(View.GONE);
						break;
					case 2:
						setViewVisibilities(View.VISIBLE, View.GONE, View.GONE);
						break;
					case 3:
						// 显示无数据UI
						setViewVisibilities(View.GONE, View.GONE, View.VISIBLE);
						break;
					case 4:
						setViewVisibilities(View.GONE, View.VISIBLE, View.GONE);
						break;
					default:
						break;
					}
				}
			});
		}
	}

	/** 是否是格子模式 */
	public boolean isGridMode() {
		// Reads the store only on the first call. Afterwards switchLayoutType updates the cache,
		// so the value is the inverse of the stored flag.
		if (mListType == null) {
			mListType = !MoaApplication.getInstance2().getKvStore().getBoolean("is_app_list_type_2");
		}
		return mListType;
	}

	public boolean isValidRole() {
		// The app center is tab index 2 of LaunchActivity.
		return mActivity.getSelectedTab() == 2;
	}

	/** 加载应用的显示数据，如待办数目等 */
	public void loadAppData(final List<App> apps) {
		new BackgroundTask<Void, Void, List<App>>() {
			@Override
			protected List<App> doInBackground(Void... params) {
				// Runs off the UI thread and sets needHandleCount on the same App objects that
				// were passed in.
				fillNeedHandleCounts(apps);
				// The count for the app with id 28 comes from getPendingCount rather than from the
				// store.
				App attenApp = AppCenterService.findAppById(apps, 28L);
				if (attenApp != null) {
					attenApp.needHandleCount = AppCenterService.getPendingCount();
				}

				// 填数据库数据
				List<Pair<Long, Integer>> dataList = null;
				if (CollectionUtils.isNotEmpty(apps)) {
					// Holds one (appID, count) pair per app; a null or empty list writes nothing.
					dataList = new ArrayList<Pair<Long, Integer>>(apps.size());
					for (App app : apps) {
						dataList.add(new Pair<Long, Integer>(app.appID, app.needHandleCount));
					}
				}
				if (dataList != null) {
					try {
						// A failed write is only logged; the counts are still pushed to the
						// adapters.
						AppDaoImpl.INSTANCE.setHandleCounts(dataList);
					} catch (Exception e) {
						AppLogger.error("AppFragment", e);
					}
				}

				return apps;
			}

			@Override
			protected void onPostExecute(List<App> result) {
				super.onPostExecute(result);
				// Nothing is pushed for a null or empty list.
				if (CollectionUtils.isNotEmpty(result)) {
					setAppData(result);
				}
			}

		}.start();

	}

	/**
	 * Copies cached pending counts from the key-value store onto the apps with ids 17, 6, 1, 52
	 * and 80. Any of these ids missing from the list is skipped.
	 */
	public void fillNeedHandleCounts(List<App> list) {
		PreferenceStore prefStore = MoaApplication.getInstance2().getKvStore();

		App attendanceApp = AppCenterService.findAppById(list, 17L);
		if (null != attendanceApp) {
			attendanceApp.needHandleCount = prefStore.getInt(CacheKeys.UntreatKeys.attendanceSignatureCountKey());
		}

		App workflowApp = AppCenterService.findAppById(list, 6L);
		if (null != workflowApp) {
			workflowApp.needHandleCount = prefStore.getInt(CacheKeys.UntreatKeys.workflowCountKey());
		}

		App notifyApp = AppCenterService.findAppById(list, 1L);
		if (null != notifyApp) {
			notifyApp.needHandleCount = prefStore.getInt(CacheKeys.UntreatKeys.notifyCountKey());
		}

		App missionApp = AppCenterService.findAppById(list, 52L);
		if (null != missionApp) {
			missionApp.needHandleCount = prefStore.getInt(CacheKeys.UntreatKeys.taskCountKey());
		}

		App planWorkApp = AppCenterService.findAppById(list, 80L);
		if (null != planWorkApp) {
			planWorkApp.needHandleCount = prefStore.getInt(CacheKeys.UntreatKeys.planWorkSignatureCountKey());
		}
	}

}
