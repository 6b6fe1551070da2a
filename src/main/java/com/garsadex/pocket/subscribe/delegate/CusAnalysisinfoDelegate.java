/*
 * Drives the customer-analysis screen for its host activity. onRestoreState binds the views and
 * starts loader 0, createLoader builds a CusAnalysisInfoLoader for the chosen period, and
 * onLoadFinished fills the counters, amounts, active-customer circle and two trend pagers through
 * bindData and updateLabels. The shared intentData carries the period, where 1, 2 and 3 select
 * day, week and month wording, and it is rewritten with a type code before each drill-down launch.
 * When markFirstLoad was called and the daily-report module is not enabled, a purchase dialog is
 * posted one second after each load, and tapping a stat container opens the store page instead.
 * onRestoreState must run before any dialog scheduling, because it creates the Handler and the
 * Runnable.
 */
package com.garsadex.pocket.subscribe.delegate;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.loader.BaseLoader;
import com.garsadex.pocket.common.loader.LoaderRequest;
import com.garsadex.pocket.common.loader.LoaderResult;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.sangforwidget.dialog.any.base.BaseDialogBuilder;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.ExtendedFieldDialogBuilder;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.FieldDialogBuilder;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.subscribe.common.BaseListLoaderActivity;
import com.garsadex.pocket.subscribe.func.ListLoaderHelper;
import com.garsadex.pocket.subscribe.func.WordExplainActivity;
import com.garsadex.pocket.subscribe.func.cda.CdaIntentData;
import com.garsadex.pocket.subscribe.func.cda.CusAnalysisListActivity;
import com.garsadex.pocket.subscribe.func.cda.NewlyHistogramActivity;
import com.garsadex.pocket.subscribe.loader.CusAnalysisInfoLoader;
import com.garsadex.pocket.subscribe.viewimpl.TrendViewPager;
import com.garsadex.pocket.subscribe.vo.AnalysisInfo;
import com.garsadex.pocket.ui.common.ProgressImageView;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.ProgressDialogUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.exception.WrappedException;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 分析视图部分代理，用于作为Activity组件调用
 */
public class CusAnalysisinfoDelegate extends ListLoaderHelper<LoaderResult<AnalysisInfo>> implements
		OnClickListener {

	/**
	 * Set only through markFirstLoad. While it is true and the daily-report module is disabled,
	 * each load schedules the purchase dialog and each container tap opens the store page.
	 */
	private boolean firstLoad;
	/**
	 * 新增客户个数
	 */
	private TextView newlyCusText;
	/**
	 * 新增拜访个数
	 */
	private TextView newlyCusComrecordText;
	/**
	 * 新增销售机会个数
	 */
	private TextView newlySalesText;
	/**
	 * 新增销售机会拜访数
	 */
	private TextView newlySalesComrecordText;
	/**
	 * 新增合同个数
	 */
	private TextView newlyOrderText;
	/**
	 * 新增合同金额
	 */
	private TextView newlyOrderPriceText;
	/**
	 * 回款明细个数
	 */
	private TextView newlyBpText;
	/**
	 * 回款明细金额
	 */
	private TextView newlyBpPriceText;
	/**
	 * 新增客户label
	 */
	private TextView newlyCusAlertText;
	/**
	 * 新增拜访label
	 */
	private TextView newlyCusComrecordAlertText;
	/**
	 * 新增销售机会label
	 */
	private TextView newlySalesAlertText;
	/**
	 * 新增销售机会拜访label
	 */
	private TextView newlySalesComrecordAlertText;
	/**
	 * 新增合同label
	 */
	private TextView newlyOrderAlertText;
	/**
	 * 新增合同金额label
	 */
	private TextView newlyOrderPriceAlertText;
	/**
	 * 回款明细label
	 */
	private TextView newlyBpAlertText;
	/**
	 * 回款明细金额label
	 */
	private TextView newlyBpPriceAlertText;

	private ImageView wordExplainNewIcon;

	private ImageView wordExplainTotalIcon;

	/**
	 * 总图
	 */
	private RelativeLayout topContainer;
	/**
	 * 活跃客户label
	 */
	private TextView activeCusLabel;

	/**
	 * Shows data.activeCus, and is filled only for periods 2 and 3 in updateLabels.
	 */
	private TextView activeCusNumber;
	/**
	 * 客户总数label
	 */
	private TextView totalCusLabel;

	private TextView totalCusNumber;

	/**
	 * 圆形进度
	 */
	private ProgressImageView percentCircle;

	/**
	 * 显示百分比
	 */
	private TextView percentText;

	/**
	 * 左客户容器
	 */
	private LinearLayout cusLeftContainer;
	/**
	 * 右客户容器
	 */
	private LinearLayout cusRightContainer;
	/**
	 * 左销售机会容器
	 */
	private LinearLayout salesOppLeftContainer;
	/**
	 * 右销售机会容器
	 */
	private LinearLayout salesOppRightContainer;
	/**
	 * 经过时间轴数据
	 */
	private TrendViewPager topTrendPager;

	/**
	 * 左合同容器
	 */
	private LinearLayout orderLeftContainer;
	/**
	 * 右合同容器
	 */
	private LinearLayout orderRightContainer;

	/**
	 * 左回款容器
	 */
	private LinearLayout bpLeftContainer;
	/**
	 * 右回款容器
	 */
	private LinearLayout bpRightContainer;
	/**
	 * 经过时间轴数据
	 */
	private TrendViewPager bottomTrendPager;

	/**
	 * Holds the last successful result, assigned in onLoadFinished before bindData runs.
	 * updateLabels reads this field, not bindData's argument.
	 */
	private AnalysisInfo data;

	/**
	 * Serves both as a blank, inert placeholder while loading and as a tap-to-retry prompt after
	 * an error.
	 */
	private TextView emptyText;

	/**
	 * Shared request parameters. They are passed to the loader and to both trend pagers, and each
	 * container tap overwrites the type field before putting the object into the drill-down
	 * intent.
	 */
	private CdaIntentData intentData;
	
	/**
	 * Built on the first show and reused afterwards, so whichever variant isProfessionEnabled
	 * chose at that moment stays in use.
	 */
	private BaseDialogBuilder dialog;
	
	/**
	 * Created in onRestoreState. scheduleDialog and cancelDialogCallback both dereference it, so
	 * neither may run before then.
	 */
	private Handler handler;
	
	private Runnable dialogRunnable;

	public CusAnalysisinfoDelegate(BaseListLoaderActivity activity, CdaIntentData data) {
		super(activity);
		this.intentData = data;
	}

	public void markFirstLoad() {
		firstLoad = true;
	}
	
	/**
	 * Returns an empty title when intentData is null or the period is outside 1 to 3. Period 3
	 * formats startTime with the month_format pattern and the locale from TimeUtils.
	 */
	public String getDateTitle() {
		String title = "";
		if (intentData == null) {
			return title;
		}
		switch (intentData.period) {
		case 1:
			title = TimeUtils.formatDayTitle(intentData.startTime);
			break;
		case 2:
			title = TimeUtils.formatWeekTitle(intentData.startTime);
			break;
		case 3:
			title = TimeUtils.formatTime(intentData.startTime, activity.getString(R.string.month_format), TimeUtils.getLocale());
		break;
		default:
			break;
		}
		return title;
	}

	/**
	 * createLoader, called by the loader manager for id 0, writes to emptyText, so the views are
	 * looked up before initLoader. createLoader then reads the request from this bundle under
	 * "params".
	 */
	@Override
	public void onRestoreState(Bundle savedInstanceState) {
		super.onRestoreState(savedInstanceState);
		initViews();
		activity.getSupportLoaderManager().initLoader(0,
				BaseLoader.createBundleWithStatus(0L, false, 0, intentData, true), activity);
		
		// A Handler built with no arguments posts to the thread that created it, so the delayed
		// dialog runs on that thread.
		handler = new Handler();
		dialogRunnable = new Runnable() {
			
			@Override
			public void run() {
				showStoreDialog();
			}
		};
	}

	/**
	 * The first call builds one of two non-cancelable dialogs depending on isProfessionEnabled. In
	 * both, the back button dismisses the dialog and finishes the activity. The other variant adds
	 * a buy button that runs the store permission check, opens the recommended service page and
	 * then finishes.
	 */
	private void showStoreDialog() {
		if (dialog == null) {
			if (StorePermissionHelper.isProfessionEnabled()) {
				dialog = new ExtendedFieldDialogBuilder(activity,false).finishSelf();
				((ExtendedFieldDialogBuilder)dialog).setCancelable(false);
				((ExtendedFieldDialogBuilder)dialog).getMessagePart().setTitle(activity.getResources().getString(R.string.sweet_tip));
				((ExtendedFieldDialogBuilder)dialog).getMessagePart().setTitle(activity.getString(R.string.buy_store_profession_hint2, activity.getString(R.string.crm_daily_report)));
				((ExtendedFieldDialogBuilder)dialog).getButtonsPart().setText(activity.getString(R.string.back));
				((ExtendedFieldDialogBuilder)dialog).getButtonsPart().setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						activity.finish();
					}
				});
			}
			else {
				dialog = new FieldDialogBuilder(activity,false).build();
				((FieldDialogBuilder)dialog).setCancelable(false);
				((FieldDialogBuilder)dialog).getTitlePart().setTitle(activity.getResources().getString(R.string.sweet_tip));
				((FieldDialogBuilder)dialog).getFieldPart().setText(activity.getString(R.string.buy_store_hint2, activity.getString(R.string.crm_daily_report)));
				((FieldDialogBuilder)dialog).getButtonPart().setLeftText(activity.getString(R.string.back));
				((FieldDialogBuilder)dialog).getButtonPart().setRightText(activity.getString(R.string.buy_store));
				((FieldDialogBuilder)dialog).getButtonPart().setLeftClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						activity.finish();
					}
				});
				
				((FieldDialogBuilder)dialog).getButtonPart().setRightClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						StorePermissionHelper.checkPermission(activity, new Callback() {

							@Override
							public <T> void deliver(Callback.CallbackInfo<T> result) {
								AppRouter.StoreIntents.startRecommendService(activity, new ArrayList<String>(){{add("144705271616603025827");}}, (short) 54);
								activity.finish();
							}
						});
					}
				});
			}
		}
		// The runnable fires a second after loading, by which time the activity may already be
		// finishing or destroyed. In that case show is skipped.
		if (!activity.isFinishing() && !activity.isActivityDestroyed()) {
			dialog.show();
		}
	}
	
	/**
	 * Lets the host remove a dialog post that has not run yet.
	 */
	public void cancelDialog() {
		cancelDialogCallback();
	}
	
	/**
	 * Posts the dialog runnable with a 1000 ms delay. Each load that meets the condition posts it
	 * again, and the dialog built on the first show is reused.
	 */
	private void scheduleDialog() {
		handler.postDelayed(dialogRunnable, 1000);
	}
	
	private void cancelDialogCallback() {
		handler.removeCallbacks(dialogRunnable);
	}

	public View findView(int id) {
		return activity.findViewById(id);
	}

	/**
	 * Every lookup goes through activity.findViewById, so the activity's layout must already be
	 * set. Both help icons and all eight stat containers send their clicks to this delegate's
	 * onClick.
	 */
	public void initViews() {
		emptyText = (TextView) findView(R.id.txt_null_fresh);
		wordExplainNewIcon = (ImageView) findView(R.id.img_word_explain_new);
		wordExplainTotalIcon = (ImageView) findView(R.id.img_word_explain_total);
		topContainer = (RelativeLayout) findView(R.id.top_container);
		activeCusLabel = (TextView) findView(R.id.txt_active_cus);
		activeCusNumber = (TextView) findView(R.id.txt_active_cus_number);
		totalCusLabel = (TextView) findView(R.id.txt_total_cus);
		totalCusNumber = (TextView) findView(R.id.txt_total_cus_number);
		percentCircle = (ProgressImageView) findView(R.id.percent_circle);
		percentText = (TextView) findView(R.id.txt_percent);
		cusLeftContainer = (LinearLayout) findView(R.id.container_cus_left);
		cusRightContainer = (LinearLayout) findView(R.id.container_cus_right);
		salesOppLeftContainer = (LinearLayout) findView(R.id.container_salesopp_left);
		salesOppRightContainer = (LinearLayout) findView(R.id.container_salesopp_right);
		newlyCusText = (TextView) findView(R.id.txt_newly_cus);
		newlyCusComrecordText = (TextView) findView(R.id.txt_newly_cus_comrecord);
		newlySalesText = (TextView) findView(R.id.txt_newly_sales);
		newlySalesComrecordText = (TextView) findView(R.id.txt_newly_sales_comrecord);
		newlyCusAlertText = (TextView) findView(R.id.txt_newly_cus_alert);
		newlyCusComrecordAlertText = (TextView) findView(R.id.txt_newly_cus_comrecord_alert);
		newlySalesAlertText = (TextView) findView(R.id.txt_newly_sales_alert);
		newlySalesComrecordAlertText = (TextView) findView(R.id.txt_newly_sales_comrecord_alert);
		topTrendPager = (TrendViewPager) findView(R.id.center_viewpager);

		orderLeftContainer = (LinearLayout) findView(R.id.container_order_left);
		orderRightContainer = (LinearLayout) findView(R.id.container_order_right);
		bpLeftContainer = (LinearLayout) findView(R.id.container_bp_left);
		bpRightContainer = (LinearLayout) findView(R.id.container_bp_right);
		newlyOrderText = (TextView) findView(R.id.txt_newly_order);
		newlyOrderPriceText = (TextView) findView(R.id.txt_newly_order_price);
		newlyBpText = (TextView) findView(R.id.txt_newly_bp);
		newlyBpPriceText = (TextView) findView(R.id.txt_newly_bp_price);
		newlyOrderAlertText = (TextView) findView(R.id.txt_newly_order_alert);
		newlyOrderPriceAlertText = (TextView) findView(R.id.txt_newly_order_price_alert);
		newlyBpAlertText = (TextView) findView(R.id.txt_newly_bp_alert);
		newlyBpPriceAlertText = (TextView) findView(R.id.txt_newly_bp_price_alert);
		bottomTrendPager = (TrendViewPager) findView(R.id.bottom_viewpager);

		wordExplainNewIcon.setOnClickListener(this);
		wordExplainTotalIcon.setOnClickListener(this);
		cusLeftContainer.setOnClickListener(this);
		cusRightContainer.setOnClickListener(this);
		salesOppLeftContainer.setOnClickListener(this);
		salesOppRightContainer.setOnClickListener(this);
		orderLeftContainer.setOnClickListener(this);
		orderRightContainer.setOnClickListener(this);
		bpLeftContainer.setOnClickListener(this);
		bpRightContainer.setOnClickListener(this);

	}

	/**
	 * Help icons open WordExplainActivity. Each stat container first cancels any pending dialog.
	 * It then either opens the store page (first load without the daily-report module) or stores a
	 * type code from 1 to 8 in intentData and starts NewlyHistogramActivity with it under "data".
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.img_word_explain_new: {
				Intent intent = new Intent(activity, WordExplainActivity.class);
				// For period 1 no extras are added, so WordExplainActivity starts without a title
				// or content. Periods 2 and 3 pick different question and answer strings.
				switch (intentData.period) {
				case 1:
					break;
				case 2:
					intent.putExtra("extra_title", activity.getString(R.string.word_question_1));
					intent.putExtra("extra_content", activity.getString(R.string.word_answer_1));
					break;
				case 3:
					intent.putExtra("extra_title", activity.getString(R.string.word_question_3));
					intent.putExtra("extra_content", activity.getString(R.string.word_answer_3));
					break;

				default:
					break;
				}
				activity.startActivity(intent);
			}
				break;
			case R.id.img_word_explain_total: {
				Intent intent = new Intent(activity, WordExplainActivity.class);
				// 86400000 ms is 24 hours, so the date in the answer text is one day before
				// intentData.endTime, formatted with the year_month_day pattern.
				String date = TimeUtils.formatTime(intentData.endTime - 86400000L,
						activity.getString(R.string.year_month_day));
				intent.putExtra("extra_title", activity.getString(R.string.word_question_2));
				intent.putExtra("extra_content",
						activity.getString(R.string.word_answer_2, date));
				activity.startActivity(intent);
			}
				break;
			// Type codes follow layout position: customer left 1 and right 2, sales opportunity 3
			// and 4, order 5 and 6, bp 7 and 8.
			case R.id.container_cus_left: {
				cancelDialogCallback();
				if (firstLoad && !StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_DAILY_REPORT)) {
					openBuyPage();
					break;
				}
				// intentData is the same object the loader and the pagers received, so this type
				// stays set after the user returns from the histogram.
				intentData.type = 1;
				Intent intent = new Intent(activity, NewlyHistogramActivity.class);
				intent.putExtra("data", intentData);
				activity.startActivity(intent);
				break;
			}
			case R.id.container_cus_right: {
				cancelDialogCallback();
				if (firstLoad && !StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_DAILY_REPORT)) {
					openBuyPage();
					break;
				}
				intentData.type = 2;
				Intent intent = new Intent(activity, NewlyHistogramActivity.class);
				intent.putExtra("data", intentData);
				activity.startActivity(intent);
				break;
			}
			case R.id.container_salesopp_left: {
				cancelDialogCallback();
				if (firstLoad && !StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_DAILY_REPORT)) {
					openBuyPage();
					break;
				}
				intentData.type = 3;
				Intent intent = new Intent(activity, NewlyHistogramActivity.class);
				intent.putExtra("data", intentData);
				activity.startActivity(intent);
				break;
			}
			case R.id.container_salesopp_right: {
				cancelDialogCallback();
				if (firstLoad && !StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_DAILY_REPORT)) {
					openBuyPage();
					break;
				}
				intentData.type = 4;
				Intent intent = new Intent(activity, NewlyHistogramActivity.class);
				intent.putExtra("data", intentData);
				activity.startActivity(intent);
				break;
			}

			case R.id.container_order_left: {
				cancelDialogCallback();
				if (firstLoad && !StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_DAILY_REPORT)) {
					openBuyPage();
					break;
				}
				intentData.type = 5;
				Intent intent = new Intent(activity, NewlyHistogramActivity.class);
				intent.putExtra("data", intentData);
				activity.startActivity(intent);
				break;
			}
			case R.id.container_order_right: {
				cancelDialogCallback();
				if (firstLoad && !StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_DAILY_REPORT)) {
					openBuyPage();
					break;
				}
				intentData.type = 6;
				Intent intent = new Intent(activity, NewlyHistogramActivity.class);
				intent.putExtra("data", intentData);
				activity.startActivity(intent);
				break;
			}
			case R.id.container_bp_left: {
				cancelDialogCallback();
				if (firstLoad && !StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_DAILY_REPORT)) {
					openBuyPage();
					break;
				}
				intentData.type = 7;
				Intent intent = new Intent(activity, NewlyHistogramActivity.class);
				intent.putExtra("data", intentData);
				activity.startActivity(intent);
				break;
			}
			case R.id.container_bp_right: {
				cancelDialogCallback();
				if (firstLoad && !StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_DAILY_REPORT)) {
					openBuyPage();
					break;
				}
				intentData.type = 8;
				Intent intent = new Intent(activity, NewlyHistogramActivity.class);
				intent.putExtra("data", intentData);
				activity.startActivity(intent);
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Opens the store hint page for the daily-report app, passing the host activity's class, then
	 * finishes the host. After this call the click cases break without launching the histogram.
	 */
	private void openBuyPage() {
		AppRouter.StoreIntents.startStoreHint(activity, "144705271616603025827",
				(short) 54, activity.getClass(),
				activity.getString(R.string.app_name_crm_daily_report), 0,
				activity.getString(R.string.buy_store_hint, activity.getString(R.string.app_name_crm_daily_report)),
				null);
		activity.finish();
	}

	/**
	 * Returns null when no bundle is given. Otherwise it blanks emptyText and swaps its listener
	 * for a no-op, so an earlier retry listener cannot restart the load mid-request. It then shows
	 * the progress dialog and builds the loader from the "params" request and the current period.
	 */
	@Override
	public Loader<LoaderResult<AnalysisInfo>> createLoader(int id, Bundle b) {
		CusAnalysisInfoLoader loader = null;
		if (b != null) {
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText("");
			emptyText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			ProgressDialogUtils.showProgress(activity, 0);
			LoaderRequest request = b.getParcelable("params");
			loader = new CusAnalysisInfoLoader(activity, request, intentData.period);
		}
		return loader;
	}

	/**
	 * Runs on every delivery. A null result skips binding, but the purchase-dialog check at the
	 * end still runs.
	 */
	@Override
	public void onLoadFinished(Loader<LoaderResult<AnalysisInfo>> loader, LoaderResult<AnalysisInfo> result) {
		if (result != null) {
			// Destroying loader 0 lets the retry listener's initLoader(0, ...) create a fresh
			// loader. initLoader on a live id reuses the existing loader rather than starting a
			// new one.
			activity.getSupportLoaderManager().destroyLoader(0);
			ProgressDialogUtils.dismissProgress();
			if (!result.error) {
				data = result.results;
				emptyText.setVisibility(View.GONE);
				bindData(data);
				// pendingRecord is static on CusAnalysisListActivity; when it is set, its
				// dataLoaded flag records that data arrived.
				if (CusAnalysisListActivity.pendingRecord != null) {
					CusAnalysisListActivity.pendingRecord.dataLoaded = true;
				}
			} else {
				// The error code is mapped to a message through ErrorMessages and shown as a
				// centered toast, and the empty text becomes a retry prompt.
				activity.showCenterToast(new ErrorMessages().getErrorMessage(activity, result.errorCode));
				emptyText.setVisibility(View.VISIBLE);
				emptyText.setText(R.string.touch_the_screen_to_retry);
				emptyText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.getSupportLoaderManager().initLoader(
								0,
								BaseLoader.createBundleWithStatus(0L, false, 0, intentData, true),
								activity);
					}
				});
			}
		}
		//如果是首次加载，且没有crm日报权限
		if (firstLoad && !StoreService3.isModuleEnabled(ConfigureModule.DC_CUSTOMER_DAILY_REPORT)) {
			// The 1000 ms delay leaves a window in which a container tap, which calls
			// cancelDialogCallback, removes the post before it shows.
			scheduleDialog();
		}
	}

	/**
	 * Fills the stat texts, then calls updateLabels, then feeds two trend pagers four series each.
	 * The parameter shadows the field, but updateLabels reads the field, so callers must assign
	 * the field first, as onLoadFinished does.
	 */
	public void bindData(AnalysisInfo data) {
		// section1
		if (intentData.period == 1) {
			// Period 1 has no active-customer circle: the container is hidden, and updateLabels
			// leaves its views untouched for that period.
			topContainer.setVisibility(View.GONE);
		}
		newlyCusText.setText(data.newlyCus + "");
		newlyCusComrecordText.setText(data.newlyCusComrecord + "");
		newlySalesText.setText(data.newlySales + "");
		newlySalesComrecordText.setText(data.newlySalesComrecord + "");
		newlyOrderText.setText(data.newlyOrder + "");
		// Amounts go through divide2 by 100.0 and formatTwoDecimals, then get the yuan string
		// appended. If WrappedException is thrown, the text keeps its previous value.
		try {
			newlyOrderPriceText.setText(NumberUtils.formatTwoDecimals((NumberUtils.divide2(data.newlyOrderPrice, 100.0)))
					+ activity.getString(R.string.yuan));
		} catch (WrappedException e) {
		}
		newlyBpText.setText(data.newlyBp + "");
		try {
			newlyBpPriceText.setText(NumberUtils.formatTwoDecimals((NumberUtils.divide2(data.newlyBpPrice, 100.0)))
					+ activity.getString(R.string.yuan));
		} catch (WrappedException e) {
		}

		updateLabels(intentData.period);

		// section2
		List<List<Long>> values = new ArrayList<List<Long>>();
		// The series order must match the titles by index: newly_cus, newly_comrecord_cus,
		// newly_sales, then newly_comrecord_sales.
		values.add(data.newlyCusTrend);
		values.add(data.newlyCusComrecordTrend);
		values.add(data.newlySalesTrend);
		values.add(data.newlySalesComrecordTrend);
		List<String> titles = new ArrayList<String>();
		titles.add(appendTrendSuffix(activity.getString(R.string.newly_cus)));
		titles.add(appendTrendSuffix(activity.getString(R.string.newly_comrecord_cus)));
		titles.add(appendTrendSuffix(activity.getString(R.string.newly_sales)));
		titles.add(appendTrendSuffix(activity.getString(R.string.newly_comrecord_sales)));
		// All four series share one fill color and one stroke color, but the lists still hold one
		// entry per series.
		List<Integer> fillColors = new ArrayList<Integer>() {
			{
				add(Color.parseColor("#aecae2"));
				add(Color.parseColor("#aecae2"));
				add(Color.parseColor("#aecae2"));
				add(Color.parseColor("#aecae2"));
			}
		};
		List<Integer> strokeColors = new ArrayList<Integer>() {
			{
				add(Color.parseColor("#005dae"));
				add(Color.parseColor("#005dae"));
				add(Color.parseColor("#005dae"));
				add(Color.parseColor("#005dae"));
			}
		};
		topTrendPager.setTrendData(values, titles, fillColors, strokeColors, intentData);

		// section3
		values = new ArrayList<List<Long>>();
		values.add(data.newlyOrderTrend);
		values.add(data.newlyOrderPriceTrend);
		values.add(data.newlyBpTrend);
		values.add(data.newlyBpPriceTrend);
		titles = new ArrayList<String>();
		titles.add(appendTrendSuffix(activity.getString(R.string.newly_order2)));
		titles.add(appendTrendSuffix(activity.getString(R.string.newly_order_price2)));
		titles.add(appendTrendSuffix(activity.getString(R.string.newly_bp2)));
		titles.add(appendTrendSuffix(activity.getString(R.string.newly_bp_price2)));
		fillColors = new ArrayList<Integer>() {
			{
				add(Color.parseColor("#f7cbc0"));
				add(Color.parseColor("#f7cbc0"));
				add(Color.parseColor("#f7cbc0"));
				add(Color.parseColor("#f7cbc0"));
			}
		};
		strokeColors = new ArrayList<Integer>() {
			{
				add(Color.parseColor("#f4613d"));
				add(Color.parseColor("#f4613d"));
				add(Color.parseColor("#f4613d"));
				add(Color.parseColor("#f4613d"));
			}
		};
		bottomTrendPager.setTrendData(values, titles, fillColors, strokeColors, intentData);
	}

	/**
	 * With intentData null, the prefix is returned unchanged. Otherwise " , " and a seven-day,
	 * seven-week or seven-month suffix are appended. A period outside 1 to 3 leaves the separator
	 * with an empty suffix, e.g. "X , ".
	 */
	private String appendTrendSuffix(String prefix) {
		String result = prefix;

		if (intentData != null) {
			String suffix = "";
			switch (intentData.period) {
			case 1:
				suffix = activity.getString(R.string.seven_day_trend);
				break;
			case 2:
				suffix = activity.getString(R.string.seven_week_trend);
				break;
			case 3:
				suffix = activity.getString(R.string.seven_month_trend);
				break;
			default:
				break;
			}
			result = prefix + " , " + suffix;
		}

		return result;
	}

	/**
	 * Period 1 sets only the eight label texts. Periods 2 and 3 also fill the active and total
	 * counts and the circle, using the week or month active label. Any other period changes
	 * nothing.
	 */
	public void updateLabels(int period) {
		String upperLeftTrendText = activity.getString(R.string.newly_cus_trend);
		String upperRightTrendText = activity.getString(R.string.newly_sales_trend);

		switch (period) {
		case 1:
			newlyCusAlertText.setText(R.string.newly_cus);
			newlyCusComrecordAlertText.setText(R.string.newly_comrecord);
			newlySalesAlertText.setText(R.string.newly_sales);
			newlySalesComrecordAlertText.setText(R.string.newly_comrecord);
			newlyOrderAlertText.setText(R.string.newly_order);
			newlyOrderPriceAlertText.setText(R.string.newly_order_price);
			newlyBpAlertText.setText(R.string.newly_bp);
			newlyBpPriceAlertText.setText(R.string.newly_bp_price);
			break;
		case 2:
			newlyCusAlertText.setText(R.string.newly_cus);
			newlyCusComrecordAlertText.setText(R.string.newly_comrecord);
			newlySalesAlertText.setText(R.string.newly_sales);
			newlySalesComrecordAlertText.setText(R.string.newly_comrecord);
			newlyOrderAlertText.setText(R.string.newly_order);
			newlyOrderPriceAlertText.setText(R.string.newly_order_price);
			newlyBpAlertText.setText(R.string.newly_bp);
			newlyBpPriceAlertText.setText(R.string.newly_bp_price);
			activeCusLabel.setText(R.string.week_active_cus);
			totalCusLabel.setText(R.string.total_cus);
			activeCusNumber.setText(data.activeCus + "");
			totalCusNumber.setText(data.totalCus + "");
			// More active than total customers clamps the circle to 360 degrees and the text to
			// 100.
			if (data.activeCus > data.totalCus) {
				percentCircle.setAngle(360);
				percentText.setText(100 + "");
			} else {
				// Rounds to the nearest percent. With activeCus 37 of totalCus 120, 3700/120 =
				// 30.83, plus 0.5 gives 31.33, truncated to 31, and the angle is 360*31/100 = 111.
				// With totalCus 0 the target is 0.
				int target = (int) ((data.totalCus != 0 ? (float) (100L * data.activeCus) / data.totalCus : 0) + 0.5);
				percentCircle.setAngle(360 * target / 100);
				percentText.setText(target + "");
			}
			break;
		case 3:
			newlyCusAlertText.setText(R.string.newly_cus);
			newlyCusComrecordAlertText.setText(R.string.newly_comrecord);
			newlySalesAlertText.setText(R.string.newly_sales);
			newlySalesComrecordAlertText.setText(R.string.newly_comrecord);
			newlyOrderAlertText.setText(R.string.newly_order);
			newlyOrderPriceAlertText.setText(R.string.newly_order_price);
			newlyBpAlertText.setText(R.string.newly_bp);
			newlyBpPriceAlertText.setText(R.string.newly_bp_price);
			activeCusLabel.setText(R.string.month_active_cus);
			totalCusLabel.setText(R.string.total_cus);
			activeCusNumber.setText(data.activeCus + "");
			totalCusNumber.setText(data.totalCus + "");

			// Uses the same clamping and rounding as period 2.
			if (data.activeCus > data.totalCus) {
				percentCircle.setAngle(360);
				percentText.setText(100 + "");
			} else {
				int target = (int) ((data.totalCus != 0 ? (float) (100L * data.activeCus) / data.totalCus : 0) + 0.5);
				percentCircle.setAngle(360 * target / 100);
				percentText.setText(target + "");
			}
			break;
		}
	}

}
