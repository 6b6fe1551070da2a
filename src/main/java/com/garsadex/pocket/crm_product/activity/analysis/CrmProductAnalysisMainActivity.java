/*
 * Shows a product sales analysis screen. The screen has a summary, top-three sales, area and
 * custom sections, and a recommendation card, all driven by a filter bar for year, period, person
 * and product. Filter changes update fields such as selectedYear, quarter, month, lookPerson,
 * productId, catalogId and areaType. buildAnalyFilter and buildRequest turn those fields into a
 * request, and bindResult fills whichever sections the show flags asked for. The flags are
 * narrowed by the section dialogs and reset to all after every bind. When the product-analysis
 * module is disabled, most actions show a purchase hint that finishes the activity, and a delayed
 * dialog is posted once after the first bind.
 */
package com.garsadex.pocket.crm_product.activity.analysis;

import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.anim.AnimationEndListener;
import com.garsadex.pocket.common.annotation.SaveInstance;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.wedgit.HorizontalHistogramView;
import com.garsadex.pocket.common.wedgit.PieView;
import com.garsadex.pocket.crm_order.req.LookPerson;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_product.pojo.CrmProductClass;
import com.garsadex.pocket.crm_product.req.CrmPdAnalyFilter;
import com.garsadex.pocket.crm_product.req.ProductAnalysisRequest;
import com.garsadex.pocket.crm_product.service.SalesDetailRequest;
import com.garsadex.pocket.crm_product.vo.ProductAnalysisResult;
import com.garsadex.pocket.crm_product.vo.ProductAnalysisVo;
import com.garsadex.pocket.crm_product.vo.ProductSelectedItemVo;
import com.garsadex.pocket.crm_product.wedgit.CrmProductCatalogDialog;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.SelectSingleDialog;
import com.garsadex.pocket.sangforwidget.dialog.any.base.preset.FieldDialogBuilder;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.store.widget.AutofitTextView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity.FilterItem;
import com.garsadex.pocket.uin.common.BaseScrollNetFilterBarActivity;
import com.garsadex.pocket.uin.common.BaseScrollTemplateNetActivity;
import com.garsadex.pocket.uin.common.FilterBar;
import com.garsadex.pocket.uin.common.filter.FilterBarFactory;
import com.garsadex.pocket.uin.common.filter.TimeFilterOptions;
import com.garsadex.pocket.uin.common.model.ChooserItem;
import com.garsadex.pocket.uin.widget.shape.ShapeView;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.NumberUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.utils.exception.WrappedException;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 产品分析主页 
 * 
 */
public class CrmProductAnalysisMainActivity extends BaseScrollNetFilterBarActivity<ProductAnalysisResult> {
	
	 
	/**
	 * Read from the intent in parseIntentExtras and defaults to -1 when the extra is absent. Only
	 * 0 changes behaviour: the person filter is hidden and lookPerson is fixed to the current
	 * user.
	 */
	private int permission = 1;	//产品分析权限标示
	private String[]areaNames; //分层方式选项
	private String[] sectionNames; //产品筛选选项

	/**
	 * -1 means no quarter is chosen. Values 1 to 4 come straight from the period filter options 1
	 * to 4, and updateDateRange uses them only when wholeYear is false.
	 */
	private int quarter = -1; //季度
	/**
	 * Month number, or -1 when a whole year or quarter is chosen. It is set to period option minus
	 * 4, so option 5 gives month 1.
	 */
	private int month = -1; //月份
	/**
	 * Start and end of the analysed period, recomputed by updateDateRange before every request.
	 */
	private long yearStart; //开始的时间戳
	private long yearEnd;//结束的时间戳
	/**
	 * yearIndex and monthIndex hold the filter-bar positions selected at start-up. isItemDisabled
	 * compares against them to allow only those positions when the module is disabled.
	 */
	private int yearIndex = 0; //获取年数下标
	private int monthIndex = 0;//获取月份下标
	private LookPerson lookPerson; //选择的人物
	/**
	 * Set to 0 for the group-default person filter and 1 for the current-user filter, matching the
	 * mode passed to createCurrentUserFilter.
	 */
	private int personMode = 0;
	private boolean wholeYear = false; //是否是全年
	/**
	 * 0 starts the person filter on the group default and 1 starts it on the current user; it
	 * comes from the intent.
	 */
	private int activityType = 0; //页面类型

	private long productId = 0; //产品筛选Id，0为全部产品
	private long catalogId = 0;//分类筛选Id，0为全部分类
	/**
	 * Passed to loadAnalysis and openAreaDistribution. It is 1 for area option 0 and 2 for area
	 * option 1.
	 */
	private int areaType = 1; //分层方式
	private ChooserItem selectedYear;

	/**
	 * Each flag asks the request to include one section and lets bindResult touch that section.
	 * They are all true except during a single reload started from a section dialog.
	 */
	public boolean showSummary = true;
	public boolean showSales = true;
	public boolean showArea = true;
	public boolean showCustom = true;
	public boolean showRecommend = true;

	private TextView recommendTotalView;
	private ProductSelectedItemVo selectedProduct;
	/**
	 * Position last chosen in the area dialog, used to preselect it when the dialog opens again.
	 */
	private int areaIndex;
	/**
	 * Path returned with the last picked catalog, handed back to the catalog dialog on the next
	 * open.
	 */
	private List<CrmProductClass> catalogPath;

	private CrmProductClass selectedCatalog;
	/**
	 * Refreshed in every onResume. Most click handlers check it before navigating or show the
	 * purchase hint instead.
	 */
	private boolean productAnalyzeEnabled;

	/**
	 * Copied from the result's total entry. A value of 0 or less keeps the recommendation card
	 * click inert.
	 */
	private long recommendProductId;
	private long recommendCustomerId;
	private long recommendOrderId;

	private LinearLayout salesMoneyLayout;
	private AutofitTextView salesView;
	private AutofitTextView moneyView;
	private LinearLayout salesLayout;
	private LinearLayout areaLayout;
	private LinearLayout customLayout;
	private LinearLayout recommendLayout;

	private Handler handler;
	private FieldDialogBuilder fieldDialog;
	/**
	 * Posted by bindResult with a 2000 ms delay, and removed by cancelShowDialog before any
	 * navigation so the dialog does not appear over a screen being left.
	 */
	private Runnable showDialogRunnable;

	/**
	 * Ensures the delayed dialog is posted at most once, even though bindResult runs after every
	 * load.
	 */
	@SaveInstance
	private boolean dialogScheduled = false;

	/**
	 * The sales, area and custom sections share one child layout, so each holder looks up the same
	 * ids inside its own parent.
	 */
	private CrmProductAnalysisMainActivity.SectionViews salesSection;
	private CrmProductAnalysisMainActivity.SectionViews areaSection;
	private CrmProductAnalysisMainActivity.SectionViews customSection;

	@Override
	public int getBackgroundColor() {
		return getResources().getColor(R.color.activity_bg2);
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		// Missing extras give permission -1 and activityType 0.
		permission = intent.getIntExtra("crm_product_permission", -1);
		activityType = intent.getIntExtra("extra_activity_type", 0);
		return super.parseIntentExtras(intent);
	}

	@Override
	public String getTitleText() {
		return getString(R.string.crm_product_analysis);
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, TextView.class, R.string.analysis_trend};
	}

	@Override
	protected void onLeftButtonClick() {
		// The pending dialog runnable is removed before finishing so it cannot fire against a
		// closing activity.
		cancelShowDialog();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-read on each resume so a purchase made in another screen takes effect on return.
		productAnalyzeEnabled = StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_PRODUCT_ANALYZE);
	}

	@Override
	protected void onRightButtonClick() {
		cancelShowDialog();
		// The trend screen is reachable only with the module enabled; otherwise showBuyStoreHint
		// opens the store hint and finishes this screen.
		if (productAnalyzeEnabled) {
			CrmProductNavigator.openTrend(this, lookPerson, permission);
		} else {
			showBuyStoreHint();
		}
	}

	@Override
	protected String getPageName() {
		return CrmProductAnalysisMainActivity.class.getSimpleName();
	}

	@Override
	protected boolean isFillViewport() {
		return true;
	}

	private void initDialogs() {
		// The dialog is modal (not cancelable) and both buttons end this activity. The left button
		// simply finishes, and the right one opens the store recommendation after the permission
		// check delivers.
		fieldDialog = new FieldDialogBuilder(this, false).finishSelf();
		fieldDialog.setCancelable(false);
		//tips
		fieldDialog.getTitlePart().setTitle(getResources().getString(R.string.sweet_tip));
		//content
		fieldDialog.getContentPart().setText(getString(R.string.buy_store_hint2, getString(R.string.crm_product_analysis)));
		fieldDialog.getButtonPart().setLeftText(getString(R.string.back));
		fieldDialog.getButtonPart().setRightText(getString(R.string.buy_store));
		//button left
		fieldDialog.getButtonPart().setLeftClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fieldDialog.dismiss();
				finish();
			}
		});
		//button right
		fieldDialog.getButtonPart().setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				fieldDialog.dismiss();
				StorePermissionHelper.checkPermission(CrmProductAnalysisMainActivity.this, new Callback() {
					@Override
					public <T> void deliver(Callback.CallbackInfo<T> info) {
						AppRouter.StoreIntents.startRecommendService(CrmProductAnalysisMainActivity.this, new ArrayList<String>() {{
							add("144705271616603025857");
						}}, (short) 54);
						finish();
					}
				});
			}
		});

		// The handler is created here on the main thread, so the delayed runnable later posted by
		// bindResult runs on it.
		handler = new Handler();
		showDialogRunnable = new Runnable() {
			@Override
			public void run() {
				showDialogIfNeeded();
			}
		};
	}

	private void showDialogIfNeeded() {
		// The delayed post may arrive after the user has left; showing a dialog on a finishing or
		// destroyed activity is skipped.
		if (isFinishing() || isActivityDestroyed()) {
			return;
		}
		if (fieldDialog != null && !fieldDialog.isShowing()) {
			fieldDialog.show();
		}
	}

	private void cancelShowDialog() {
		// Both are null until initDialogs runs, so calls made before that are ignored.
		if (handler != null && showDialogRunnable != null) {
			handler.removeCallbacks(showDialogRunnable);
		}
	}

	@Override
	protected void onDataReady(int taskType, @Nullable ProductAnalysisResult entity) {
		bindResult(entity);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// Tapping either summary tile opens the order analysis with the same filter the
			// summary was loaded with.
			case R.id.layout_top_sale:
			case R.id.layout_top_money:
				cancelShowDialog();
				CrmProductNavigator.openOrderAnalysis(this, buildAnalyFilter());
				break;
			default:
				break;
		}
	}

	@Override
	protected boolean isNeedRefresh() {
		return false;
	}

	@Override
	protected boolean isPullDownRefreshEnabled() {
		return true;
	}

	@Override
	protected BaseScrollTemplateNetActivity<ProductAnalysisResult>.TaskResult loadInBackground(@Nullable Object o) {
		CrmPdAnalyFilter filter = buildAnalyFilter();
		ProductAnalysisRequest request = buildRequest();
		Callback.CallbackInfo<ProductAnalysisResult> info = SalesDetailRequest.loadAnalysis(filter, areaType, request);
		return new TaskResult(info.error, info.errorCode, info.data);
	}

	@Override
	protected Object getLoadMoreExtra() {
		return null;
	}


	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_crm_product_analysis_main;
	}

	@Override
	public void onResume2() {
		// Views must be looked up before initDialogs and before any load result is bound, since
		// bindResult writes to these fields.
		super.onResume2();
		initViews();
		initDialogs();
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		try {
			TextView m = (TextView) titleBar.getRightView(0);
			if (m != null) {
				m.setTextColor(getResources().getColor(R.color.public_link_text_color));
			}
		} catch (Exception | Error e) {
			AppLogger.info(TAG, Log.getStackTraceString(e));

		}
	}

	@Override
	protected String getEmptyListText() {
		return getString(R.string.crm_product_no_sale_data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled; 4101 is the request code passed to selectSingleList
		// in onProductPicked's caller.
		if (resultCode != RESULT_OK) return;
		switch (requestCode) {
			case 4101:
				onProductPicked(data);
				break;
		}
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	/**
	 * Holds the views of one top-three section: name, amount and percent rows, their colour
	 * shapes, a histogram, an empty view and the optional title filter.
	 */
	class SectionViews {
		private TextView firstName;
		private TextView secondName;
		private TextView thirdName;
		private TextView firstNumber;
		private TextView secondNumber;
		private TextView thirdNumber;
		private TextView firstPercent;
		private TextView secondPercent;
		private TextView thirdPercent;
		private TextView seeAll;
		private TextView productFilter;
		private LinearLayout productFilterLayout;
		private ImageView productFilterIcon;
		private HorizontalHistogramView pieChart;

		private LinearLayout dataLayout;
		private TextView emptyView;

		private ShapeView firstShape;
		private ShapeView secondShape;
		private ShapeView thirdShape;

		private RelativeLayout firstLayout;
		private RelativeLayout secondLayout;
		private RelativeLayout thirdLayout;

		private LinearLayout seeAllLayout;

		public SectionViews(LinearLayout parentView) {
			firstName = (TextView) parentView.findViewById(R.id.tv_first_name);
			secondName = (TextView) parentView.findViewById(R.id.tv_second_name);
			thirdName = (TextView) parentView.findViewById(R.id.tv_third_name);

			firstNumber = (TextView) parentView.findViewById(R.id.tv_first_number);
			secondNumber = (TextView) parentView.findViewById(R.id.tv_second_number);
			thirdNumber = (TextView) parentView.findViewById(R.id.tv_third_number);

			firstPercent = (TextView) parentView.findViewById(R.id.tv_first_percent);
			secondPercent = (TextView) parentView.findViewById(R.id.tv_second_percent);
			thirdPercent = (TextView) parentView.findViewById(R.id.tv_third_percent);
			seeAll = (TextView) parentView.findViewById(R.id.tv_see_all);

			productFilter = (TextView) parentView.findViewById(R.id.tv_product_filter);
			productFilterLayout = (LinearLayout) parentView.findViewById(R.id.layout_product_filter);
			productFilterIcon = (ImageView) parentView.findViewById(R.id.iv_product_filter);
			pieChart = (HorizontalHistogramView) parentView.findViewById(R.id.view_piechart);

			dataLayout = (LinearLayout) parentView.findViewById(R.id.layout_data);
			emptyView = (TextView) parentView.findViewById(R.id.tv_empty_view);

			firstShape = (ShapeView) parentView.findViewById(R.id.sv1);
			secondShape = (ShapeView) parentView.findViewById(R.id.sv2);
			thirdShape = (ShapeView) parentView.findViewById(R.id.sv3);

			firstLayout = (RelativeLayout) parentView.findViewById(R.id.layout_first);
			secondLayout = (RelativeLayout) parentView.findViewById(R.id.layout_second);
			thirdLayout = (RelativeLayout) parentView.findViewById(R.id.layout_third);
			seeAllLayout = (LinearLayout) parentView.findViewById(R.id.layout_see_all);
		}
	}

	/**
	 * 获取用户权限
	 */
	@Override
	protected LegWorkPermission getPermission() {
		// Returns null when the lookup throws; the exception is logged and printed rather than
		// propagated.
		LegWorkPermission permission = null;
		try {
			permission =
				LegWorkPermissionDao.INSTANCE.findPermission(ApplicationUtils.getServerId(),
					LegWorkPermission.PermissionType.PERMISSION_CUSTOMER);
		} catch (Exception e) {
			AppLogger.info(TAG, Log.getStackTraceString(e));
			e.printStackTrace();
		}
		return permission;
	}


	/**
	 * 筛选数据
	 */
	@Override
	public List<FilterItem> getFilterItems() {
		// Builds four filters with ids 1 to 4: year, period, person and product. The person filter
		// is added only when permission is not 0. It also seeds selectedYear, month and the
		// selected indexes so the first request matches what the bar shows.
		int currentYear = TimeUtils.getCurrentYear();
		int currentMonth = TimeUtils.getCurrentMonth();

		List<FilterItem> filterItems = new ArrayList<>();
		FilterItem yearFilter = FilterBarFactory.createYearRangeFilter(this, 1, currentYear,
			10, false, null);
		selectedYear = TimeFilterOptions.buildYearOption(this, currentYear, false);
		// yearIndex is -1 if the built option is not found in the range list.
		yearIndex = yearFilter.options.indexOf(selectedYear);
		yearFilter.selectedIndex = yearIndex;
		filterItems.add(yearFilter);
		FilterItem f = FilterBarFactory.createArrayFilter(this, 2, R.array.item_time_second, null);

		month = currentMonth;
		// Period options are ordered whole year (0), quarters (1–4), then months, so the current
		// month sits at month + 4. For example, month 3 is index 7.
		monthIndex = month + 4;
		f.selectedIndex = monthIndex;
		filterItems.add(f);
		// When permission is nonzero and activityType is neither 0 nor 1, lookPerson is left
		// unchanged here.
		if (permission != 0) {
			if (activityType == 0) {
				//人物筛选
				personMode = 0;
				filterItems.add(FilterBarFactory.createCurrentUserFilter(this, null, 0, 3));
				lookPerson = LookPerson.defaultGroupPerson();
			} else if (activityType == 1) {
				personMode = 1;
				filterItems.add(FilterBarFactory.createCurrentUserFilter(this, null, 1, 3));
				//人物筛选当前自己的
				lookPerson = LookPerson.currentUserPerson();
			}
		} else {
			lookPerson = LookPerson.currentUserPerson();
		}
		// The product filter has no options list; its panel is filled on demand by
		// fillSectionOptions.
		FilterItem product = new FilterItem<>();
		product.filterId = 4;
		product.title = this.getString(R.string.crm_product_all_product);
		product.displayMode = 0;
		filterItems.add(product);
		return filterItems;
	}

	@Override
	public void onItemChanged(FilterItem item, int option) {
		// filterId values are the ids given in getFilterItems.
		switch (item.filterId) {
			case 1:
				onYearItemSelected(item, option);
				break;
			case 2:
				onPeriodItemSelected(option);
				break;
			case 3:
				onPersonItemSelected(option);
				break;
			case 4:
				onProductItemSelected(option);
				break;
			default:
				break;
		}
	}

	@Override
	public void onContactChosen(Contact value) {
		// A null contact is ignored; otherwise the chosen contact replaces lookPerson and a full
		// reload is queued.
		if (value != null) {
			lookPerson = LookPerson.fromContact(value);
			runTask2(65280, 3, new Object[0]);
		}
	}

	@Override
	public void onLoad(final FilterBar.OptionPanel f, final int position) {
		super.onLoad(f, position);
		fillSectionOptions(f, position);
	}

	private void fillSectionOptions(final FilterBar.OptionPanel f, final int position) {
		// Only the product panel (position 4) is filled here. The second entry gets the selected
		// product name in brackets, and nothing is preselected once a product has been picked.
		switch (position) {
			case 4:
				List<Object> sections = new ArrayList<>();
				for (int i = 0; i < sectionNames.length; i++) {
					String name = sectionNames[i];
					if (i == 1 && selectedProduct != null) {
						name = name + getString(R.string.brackets_left) + selectedProduct.name + getString(R.string.brackets_right);
					}
					sections.add(name);
				}
				if (selectedProduct == null) {
					f.setOptions(sections, 0, 4);
				} else {
					f.setOptions(sections, -1, 4);
				}
				break;
		}
	}

	@Override
	public boolean decorateItem(ImageView iv, int position, int option, int filterPosition) {
		boolean decorated = true;
		super.decorateItem(iv, position, option, filterPosition);
		// The rows that open a picker, product row 1 and person row 2, show an arrow, or a check
		// mark when that row is the current option. Returning false lets the base decoration stand
		// for all other rows.
		if (filterPosition == 4 && position == 1) {
			if (option == 1) {
				iv.setImageResource(R.drawable.list_item_check);
			} else {
				iv.setImageResource(R.drawable.contents_arrow);
				iv.setVisibility(View.VISIBLE);
			}
		} else if (filterPosition == 3 && position == 2) {
			if (option == 2) {
				iv.setImageResource(R.drawable.list_item_check);
			} else {
				iv.setImageResource(R.drawable.contents_arrow);
				iv.setVisibility(View.VISIBLE);
			}
		} else {
			decorated = false;
		}
		return decorated;
	}

	@Override
	public boolean isItemDisabled(int option, int groupOption) {
		// With the module disabled, only the start-up year and month indexes and person options 0
		// and 1 are allowed. Any other choice shows the purchase hint, closes the popup and
		// reports the item as disabled.
		if (!productAnalyzeEnabled) {
			switch (groupOption) {
				case 1:
					if (option != yearIndex) {
						cancelShowDialog();
						return refreshFilterBar();
					}
					break;
				case 2:
					if (option != monthIndex) {
						cancelShowDialog();
						return refreshFilterBar();
					}
					break;
				case 3:
					if (option > 1) {
						cancelShowDialog();
						return refreshFilterBar();
					}
					break;
				default:
					break;
			}
		}
		return false;
	}

	private boolean refreshFilterBar() {
		// showBuyStoreHint finishes this activity, so the popup is dismissed as well and true is
		// returned to block the selection.
		showBuyStoreHint();
		getFilterBar().dismissPopup();
		return true;
	}

	private void initViews() {
		// Computes the initial date range before any view is bound.
		updateDateRange();
		areaNames = getResources().getStringArray(R.array.crm_product_area_section);
		sectionNames = getResources().getStringArray(R.array.crm_product_section);
		//销售额和回款
		salesMoneyLayout = (LinearLayout) findViewById(R.id.layout_product_sales_meony);
		salesView = (AutofitTextView) findViewById(R.id.tv_sales);
		moneyView = (AutofitTextView) findViewById(R.id.tv_money);

		((LinearLayout) findViewById(R.id.layout_top_sale)).setOnClickListener(this);
		((LinearLayout) findViewById(R.id.layout_top_money)).setOnClickListener(this);

		salesLayout = (LinearLayout) findViewById(R.id.layout_sales);
		areaLayout = (LinearLayout) findViewById(R.id.layout_area);
		customLayout = (LinearLayout) findViewById(R.id.layout_custom);
		recommendLayout = (LinearLayout) findViewById(R.id.layout_recommendation);

		recommendTotalView = (TextView) findViewById(R.id.tv_crm_product_recommendation_total);

		TextView tvSalesTitle = (TextView) salesLayout.findViewById(R.id.tv_title);
		TextView tvAreaTitle = (TextView) areaLayout.findViewById(R.id.tv_title);
		TextView tvCustomTitle = (TextView) customLayout.findViewById(R.id.tv_title);

		tvSalesTitle.setText(getString(R.string.crm_product_sales_detail));
		tvAreaTitle.setText(getString(R.string.crm_product_distribution_sales_area));
		tvCustomTitle.setText(getString(R.string.crm_product_distribution_sales_custom));

		// The three holders must exist before bindSectionClicks, which attaches listeners to their
		// layouts. The custom section has no title filter, so its filter layout is hidden.
		salesSection = new SectionViews(salesLayout);
		areaSection = new SectionViews(areaLayout);
		customSection = new SectionViews(customLayout);
		salesSection.productFilter.setText(getString(R.string.crm_product_all_catalog));
		areaSection.productFilter.setText(areaNames[0]);
		customSection.productFilterLayout.setVisibility(View.GONE);

		bindSectionClicks();
	}

	private void bindSectionClicks() {
		// The clickable recommendation card is a different view from the recommendLayout field,
		// which only controls visibility.
		LinearLayout recommendLayout = (LinearLayout) findViewById(R.id.layout_crm_product_has_dangerous);

		// 6, 7 and 8 select the sales, area and custom detail screens in bindSectionClick; only 6
		// and 7 also get a title dialog.
		bindSectionClick(salesSection.seeAllLayout, 6);
		bindSectionClick(areaSection.seeAllLayout, 7);
		bindSectionClick(customSection.seeAllLayout, 8);

		bindTitleClick(areaSection.productFilterLayout, 7);
		bindTitleClick(salesSection.productFilterLayout, 6);

		recommendLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// No entry has been bound yet, or the bound product id is not positive, so the tap
				// does nothing.
				if (recommendProductId <= 0) return;
				cancelShowDialog();
				if (productAnalyzeEnabled) {
					CrmProductNavigator.openRecommend(CrmProductAnalysisMainActivity.this, recommendCustomerId, recommendOrderId);
				} else {
					showBuyStoreHint();
				}

			}
		});
	}

	private void bindSectionClick(LinearLayout layout, final int sectionType) {
		// Each "see all" tap builds a fresh filter from the current fields, so the detail screen
		// gets the same period, person, product and catalog as this page.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelShowDialog();
				if (!productAnalyzeEnabled) {
					showBuyStoreHint();
				} else {
					switch (sectionType) {
						case 6:
							CrmProductNavigator.openSalesDetail(CrmProductAnalysisMainActivity.this, buildAnalyFilter());
							break;
						case 7:

							CrmProductNavigator.openAreaDistribution(CrmProductAnalysisMainActivity.this, buildAnalyFilter(), areaType);
							break;
						case 8:
							CrmProductNavigator.openCustomDistribution(CrmProductAnalysisMainActivity.this, buildAnalyFilter());
							break;
						default:
							break;
					}
				}
			}
		});
	}

	private void bindTitleClick(LinearLayout layout, final int sectionType) {
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (sectionType) {
					case 6:
						cancelShowDialog();
						showCatalogDialog();
						break;

					case 7:
						cancelShowDialog();
						showAreaDialog();
						break;

					default:
						break;
				}
			}
		});
	}

	private void showAreaDialog() {
		if (!productAnalyzeEnabled) {
			showBuyStoreHint();
			return;
		}
		// Highlights the area title while the dialog is open; every exit path resets the
		// highlight.
		setFilterActive(true, areaSection.productFilter, areaSection.productFilterIcon);
		final ArrayList<String> areaList = new ArrayList<String>();
		Collections.addAll(areaList, areaNames);
		final SelectSingleDialog dialog = new SelectSingleDialog(this, areaList, areaIndex);
		dialog.setTitleText(getString(R.string.crm_product_select_area_title));
		dialog.setOnItemSelectListener(new SelectSingleDialog.OnItemSelectListener() {
			@Override
			public void onItemSelected(int position) {
				areaIndex = position;
				setFilterActive(false, areaSection.productFilter, areaSection.productFilterIcon);
				// Only positions 0 and 1 map to an areaType. Any other position updates areaIndex
				// but leaves the text and areaType as they were.
				switch (position) {
					case 0:
						areaSection.productFilter.setText(areaNames[0]);
						areaType = 1;
						break;
					case 1:
						areaSection.productFilter.setText(areaNames[1]);
						areaType = 2;
						break;
				}
				// Narrows the next request to the area section, so loadData refetches only that
				// part; bindResult resets the flags afterwards.
				showAreaOnly();
				loadData();
			}
		});
		dialog.setOnCloseClick(new SelectSingleDialog.OnCloseClick() {
			@Override
			public void onClick(View view) {
				setFilterActive(false, areaSection.productFilter, areaSection.productFilterIcon);
				dialog.dismiss();
			}
		});
		dialog.showDialog();
	}

	private void showCatalogDialog() {
		if (!productAnalyzeEnabled) {
			showBuyStoreHint();
			return;
		}
		setFilterActive(true, salesSection.productFilter, salesSection.productFilterIcon);
		// The previous catalog and its path are passed in so the dialog starts from the last
		// choice.
		final CrmProductCatalogDialog dialog = new CrmProductCatalogDialog(CrmProductAnalysisMainActivity.this, selectedCatalog, catalogPath);
		dialog.setDialogTitle(getString(R.string.crm_product_select_catalog_title));
		dialog.bindList();
		dialog.setCloseListener(new CrmProductCatalogDialog.OnCloseClick() {
			@Override
			public void onClick(View view) {
				setFilterActive(false, salesSection.productFilter, salesSection.productFilterIcon);
				dialog.dismiss();
			}
		});
		dialog.setPickListener(new CrmProductCatalogDialog.OnCatalogPickListener() {
			@Override
			public void onCatalogPicked(CrmProductClass catalog, List<CrmProductClass> paths) {
				dialog.dismiss();
				selectedCatalog = catalog;
				// catalogId is copied from the picked catalog, which is assumed non-null here.
				catalogId = selectedCatalog.id;
				applyCatalogs(paths);
			}

			private void applyCatalogs(List<CrmProductClass> paths) {
				setFilterActive(false, salesSection.productFilter, salesSection.productFilterIcon);
				salesSection.productFilter.setText(selectedCatalog.name);
				catalogPath = paths;
				// Reloads only the sales section with the new catalog.
				showSalesOnly();
				loadData();
			}
		});
		dialog.setSelectListener(new CrmProductCatalogDialog.OnCatalogSelectListener() {
			@Override
			public void onCatalogSelected(CrmProductClass catalog) {
				// A null catalog resets the filter to all catalogs; this clears the state but does
				// not start a reload.
				if (catalog == null) {
					selectedCatalog = null;
					salesSection.productFilter.setText(getString(R.string.crm_product_all_catalog));
					setFilterActive(false, salesSection.productFilter, salesSection.productFilterIcon);
					catalogId = 0;
				}
			}
		});
	}

	private void setFilterActive(boolean active, TextView textView, ImageView imageView) {
		// Active state marks an open dialog (accent text, dismiss icon); inactive restores the
		// default colour and show icon.
		if (active) {
			textView.setTextColor(getResources().getColor(R.color.public_dotting_color));
			imageView.setImageResource(R.drawable.filter_dismiss);
		} else {
			textView.setTextColor(getResources().getColor(R.color.workflow_666666));
			imageView.setImageResource(R.drawable.filter_show);
		}
	}

	/**
	 * 添加产品
	 *
	 * @param data
	 */
	public void onProductPicked(Intent data) {
		if (data != null) {
			// Results without a product are ignored. Otherwise the product id becomes part of the
			// filter and the product name replaces the product section title.
			ProductSelectedItemVo adjust = (ProductSelectedItemVo) data.getParcelableExtra("SINGLE_SELECT_PRODUCT");
			if (adjust == null) return;
			selectedProduct = adjust;
			productId = adjust.id;
			if (!TextUtils.isEmpty(selectedProduct.name)) {
				getFilterBar().setSectionTitle(selectedProduct.name, 4);
			}
			// Queues a base-class reload with the new productId; bindResult will then hide the
			// sales section because a single product is selected.
			runTask2(65280, 3, new Object[0]);
		}
	}

	/**
	 * 构造请求参数筛选
	 */
	private CrmPdAnalyFilter buildAnalyFilter() {
		// Refreshes yearStart and yearEnd from the current period fields so the filter never
		// carries a stale range.
		updateDateRange();
		CrmPdAnalyFilter analyFilter = new CrmPdAnalyFilter();
		analyFilter.startTime = yearStart; // 时间范围（开始）
		analyFilter.endTime = yearEnd; // 时间范围（结束）
		analyFilter.productId = productId;// 产品Id，0为全部产品
		analyFilter.catalogId = catalogId;// 分类Id，0为全部分类
		analyFilter.lookPerson = lookPerson;// 筛选人物

		AppLogger.info(TAG, "CrmPdAnalyFilter:" + analyFilter.toString());

		return analyFilter;
	}

	private ProductAnalysisRequest buildRequest() {
		// The request mirrors the show flags, so a dialog-driven reload fetches only the section
		// it changed.
		ProductAnalysisRequest request = new ProductAnalysisRequest();
		request.showTop = showSummary;
		request.showSales = showSales;
		request.showArea = showArea;
		request.showCustom = showCustom;
		request.showRecommend = showRecommend;
		return request;
	}

	private void showAllSections() {
		// Called after each bind and on every filter-bar change so the next load requests every
		// section again.
		showSummary = true;
		showSales = true;
		showArea = true;
		showCustom = true;
		showRecommend = true;
	}

	private void showSalesOnly() {
		showSummary = false;
		showSales = true;
		showArea = false;
		showCustom = false;
		showRecommend = false;
	}

	private void showAreaOnly() {
		showSummary = false;
		showSales = false;
		showArea = true;
		showCustom = false;
		showRecommend = false;
	}

	private void updateDateRange() {
		// Whole year uses the year option's own start and end strings. Otherwise a positive
		// quarter takes precedence over month. Any exception, for instance a non-numeric time
		// string, is logged and the previous range is kept.
		try {
			//为了避免selectYear null
			if (selectedYear == null) {
				// Fallback when this runs before getFilterItems has set selectedYear, such as from
				// initViews.
				selectedYear = TimeFilterOptions.buildYearOption(CrmProductAnalysisMainActivity.this, TimeUtils.getCurrentYear(), false);
				month = TimeUtils.getCurrentMonth();
			}
			long[] pair = null;
			if (wholeYear) {
				yearStart = Long.valueOf(selectedYear.startTime);
				yearEnd = Long.valueOf(selectedYear.endTime);
			} else {
				if (quarter > 0) {
					//季的筛选
					pair = TimeUtils.getQuarterRange(selectedYear.year, quarter);

				} else {
					//月的筛选
					pair = TimeUtils.getMonthRange(selectedYear.year, month);
				}
				// The range is applied only when the helper returns exactly a start and an end.
				if (pair.length == 2) {
					yearStart = Long.valueOf(pair[0]);// 时间范围（开始）
					yearEnd = Long.valueOf(pair[1]);// 时间范围（结束）
				}
			}
		} catch (Exception e) {
			AppLogger.info(TAG, "Exception: currentFilterYearTime Long.valueOf" + Log.getStackTraceString(e));
		}
	}

	private void bindResult(ProductAnalysisResult result) {
		// Each section is touched only when its flag was requested, so sections left out of a
		// narrowed reload keep their previous contents.
		if (result != null) {
			if (showSummary) {
				if (result.summary != null) {
					salesMoneyLayout.setVisibility(View.VISIBLE);
					bindSummary(result.summary);
				} else {
					salesMoneyLayout.setVisibility(View.GONE);
					// A missing summary hides the tiles and turns the header into a retry prompt.
					setHeaderText(getString(R.string.touch_the_screen_to_retry));
					getTitleView().setEnabled(true);
				}
			}

			if (showSales) {
				if (result.topSales != null) {
					salesLayout.setVisibility(View.VISIBLE);
					bindSection(salesSection, result.topSales);
					animateHistogram(salesSection.pieChart);
				} else {
					salesLayout.setVisibility(View.GONE);
				}
			}

			if (showCustom) {
				if (result.topProducts != null) {
					customLayout.setVisibility(View.VISIBLE);
					bindSection(customSection, result.topProducts);
					animateHistogram(customSection.pieChart);
				} else {
					customLayout.setVisibility(View.GONE);
				}
			}

			if (showArea) {
				if (result.topCustomers != null) {
					areaLayout.setVisibility(View.VISIBLE);
					bindSection(areaSection, result.topCustomers);
					animateHistogram(areaSection.pieChart);
				} else {
					areaLayout.setVisibility(View.GONE);
				}
			}

			if (showRecommend) {
				if (result.total != null) {
					final ProductAnalysisResult.ProductRankEntry entry = result.total;
					recommendTotalView.setText(String.valueOf(entry.productId));
					recommendProductId = entry.productId;
					recommendCustomerId = entry.customerId;
					recommendOrderId = entry.orderId;
					recommendLayout.setVisibility(View.VISIBLE);

				} else {
					recommendLayout.setVisibility(View.GONE);
				}
			}

			// Overrides the earlier visibility: the sales section shows only while all products
			// are selected.
			if (productId == 0) {
				//只有选择全部产品时显示
				salesLayout.setVisibility(View.VISIBLE);
			} else {
				salesLayout.setVisibility(View.GONE);
			}

			// Overrides the earlier visibility: the recommendation card shows only for the current
			// year and month with all products. Whole-year or quarter selections set month to -1,
			// so they hide it.
			if (selectedYear.year == TimeUtils.getCurrentYear() && month == TimeUtils.getCurrentMonth() && productId == 0) {
				//只有选择全部产品且为当前年月时显示
				recommendLayout.setVisibility(View.VISIBLE);
			} else {
				recommendLayout.setVisibility(View.GONE);
			}

		} else {
			setHeaderText(getString(R.string.touch_the_screen_to_retry));
			getTitleView().setEnabled(true);
		}
		// Flags are reset after binding, not before, because the checks above must match the
		// request that produced this result.
		showAllSections();
		// Checks the module state directly, not the cached field, and posts the dialog once per
		// instance while the module is disabled.
		if (!dialogScheduled &&
			handler != null &&
			showDialogRunnable != null &&
			!StoreService3.isModuleEnabled(ConfigureModule.DC_CRM_PRODUCT_ANALYZE)) {
			dialogScheduled = true;
			handler.postDelayed(showDialogRunnable, 2000L);
		}
	}

	private void bindSummary(ProductAnalysisResult.ProductSummary entry) {
		// Go by the code: the amount field feeds the price text and the count field feeds the
		// money text.
		double sales = entry.amount;
		long money = entry.count;

		String strMoney = null;
		try {
			// The count is divided by 100 before thousands formatting; for example 123456 becomes
			// 1234.56. If formatting throws a WrappedException, strMoney stays null and the view
			// gets null text.
			strMoney = getString(R.string.money_symbol) + NumberUtils.formatThousands(NumberUtils.divide2(money, 100.0));
		} catch (WrappedException e) {
		}
		moneyView.setText(strMoney);
		salesView.setText(NumberUtils.formatPrice(sales));
	}

	private void bindSection(SectionViews section, List<ProductAnalysisVo> dataList) {
		// An empty list shows the empty view. Otherwise all three rows are hidden first and only
		// rows with data are shown again, so fewer than three entries leave no stale rows from a
		// previous bind.
		if (dataList.size() == 0) {
			section.emptyView.setVisibility(View.VISIBLE);
			section.dataLayout.setVisibility(View.GONE);
		} else {
			section.emptyView.setVisibility(View.GONE);
			section.dataLayout.setVisibility(View.VISIBLE);

			section.firstLayout.setVisibility(View.GONE);
			section.secondLayout.setVisibility(View.GONE);
			section.thirdLayout.setVisibility(View.GONE);

			List<PieView.PieItem> pieItems = new ArrayList<>();
			List<Double> percentageList = new ArrayList<>();

			double totalPercentage = 0;
			if (dataList.size() > 0) {
				ProductAnalysisVo entry = dataList.get(0);
				section.firstName.setText(TextUtils.isEmpty(entry.name) ? "" : entry.name);
				String sales = getString(R.string.brackets_left) + NumberUtils.formatPrice(entry.newSales) +
					getString(R.string.brackets_right);
				section.firstNumber.setText(sales);
				// Values below 0.1 are shown as "0.1%" (0.04 displays 0.1%), but the chart and the
				// running total still use the real value.
				String percentage = entry.percentage < 0.1 ? "0.1%" :
					NumberUtils.formatOneDecimal(entry.percentage) + getString(R.string.percent_symbol);
				section.firstPercent.setText(percentage);
				totalPercentage += entry.percentage;
				section.firstShape.setVisibility(View.VISIBLE);
				section.firstLayout.setVisibility(View.VISIBLE);
				percentageList.add(entry.percentage);
			}

			if (dataList.size() > 1) {
				ProductAnalysisVo entry = dataList.get(1);
				section.secondName.setText(TextUtils.isEmpty(entry.name) ? "" : entry.name);
				String sales = getString(R.string.brackets_left) + NumberUtils.formatPrice(entry.newSales) +
					getString(R.string.brackets_right);
				section.secondNumber.setText(sales);
				String percentage = entry.percentage < 0.1 ? "0.1%" :
					NumberUtils.formatOneDecimal(entry.percentage) + getString(R.string.percent_symbol);
				section.secondPercent.setText(percentage);
				totalPercentage += entry.percentage;
				section.secondShape.setVisibility(View.VISIBLE);
				section.secondLayout.setVisibility(View.VISIBLE);
				percentageList.add(entry.percentage);
			}

			if (dataList.size() > 2) {
				ProductAnalysisVo entry = dataList.get(2);
				section.thirdName.setText(TextUtils.isEmpty(entry.name) ? "" : entry.name);
				String sales = getString(R.string.brackets_left) + NumberUtils.formatPrice(entry.newSales) +
					getString(R.string.brackets_right);
				section.thirdNumber.setText(sales);
				String percentage = entry.percentage < 0.1 ? "0.1%" :
					NumberUtils.formatOneDecimal(entry.percentage) + getString(R.string.percent_symbol);
				section.thirdPercent.setText(percentage);
				totalPercentage += entry.percentage;
				section.thirdShape.setVisibility(View.VISIBLE);
				section.thirdLayout.setVisibility(View.VISIBLE);
				percentageList.add(entry.percentage);
			}

			// The remainder slice makes the chart add up to 100. For example, 40, 25 and 10 give a
			// fourth slice of 25. At most four slices are built, matching the four colours from
			// getPieColors.
			percentageList.add(100 - totalPercentage);

			for (int i = 0; i < percentageList.size(); i++) {
				int color = getPieColors().get(i);
				// Converts the double to float through its string form for the chart item.
				float percentage = Float.parseFloat(String.valueOf(percentageList.get(i)));
				pieItems.add(createPieItem(color, percentage));
			}
			section.pieChart.setPieItems(pieItems);
			section.pieChart.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 柱状图填充动画
	 */
	public void animateHistogram(final HorizontalHistogramView view) {
		ValueAnimator fractionAnimator = ValueAnimator.ofFloat(0f, 1f);
		// The chart stays invisible until the translation starts after its 500 ms delay, then
		// slides in from the left by the screen width minus 17 dp. The fill fraction runs 0 to 1
		// over the same delay and duration.
		view.setVisibility(View.INVISIBLE);
		int translationAdjuest = DensityUtils.dpToPx(getResources(), 17);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		ObjectAnimator translationAnimator = ObjectAnimator.ofFloat(view, "translationX", new float[]{-(screenWidth - translationAdjuest), 0.0F});
		translationAnimator.addListener(new AnimationEndListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				view.setVisibility(View.VISIBLE);
			}
		});
		translationAnimator.setDuration(500L);
		translationAnimator.setStartDelay(500L);
		translationAnimator.start();

		fractionAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float fraction = (Float) animation.getAnimatedValue();
				view.setFraction(fraction);
			}
		});
		fractionAnimator.setDuration(500L);
		fractionAnimator.setStartDelay(500L);
		fractionAnimator.start();
	}

	public PieView.PieItem createPieItem(int color, float percent) {
		// Builds one slice with the given colour and its percentage of the whole.
		PieView.PieItem pieItem = new PieView.PieItem<>();
		pieItem.color = color;
		pieItem.percent = percent;
		return pieItem;
	}

	/**
	 * 饼状图四种颜色
	 */
	public List<Integer> getPieColors() {
		// The order matters: slices 0 to 2 are the top three entries, and slice 3 is the
		// remainder.
		List<Integer> items = new ArrayList<>();
		items.add(getResources().getColor(R.color.color_3498DB));
		items.add(getResources().getColor(R.color.color_f1c40f));
		items.add(getResources().getColor(R.color.color_2ECC71));
		items.add(getResources().getColor(R.color.form_right_side_normal));
		return items;
	}

	/**
	 * 产品翻页
	 *
	 * @param option
	 */
	private void onProductItemSelected(int option) {
		// Option 0 clears the product and reloads everything. Option 1 opens the product picker
		// with request code 4101, handled in onActivityResult, or the purchase hint when the
		// module is disabled.
		switch (option) {
			case 0:
				productId = 0;
				selectedProduct = null;
				showAllSections();
				runTask2(65280, 3, new Object[0]);
				break;

			case 1:
				if (productAnalyzeEnabled) {
					CrmProductNavigator.selectSingleList(CrmProductAnalysisMainActivity.this, 4101);
				} else {
					showBuyStoreHint();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * 人物选择Item
	 *
	 * @param option
	 */
	private void onPersonItemSelected(int option) {
		// Options 0 and 1 switch to the group default or the current user and reload. Option 2
		// defers to loadPermissionAndChoose, whose choice arrives through onContactChosen.
		switch (option) {
			case 0:
				lookPerson = LookPerson.defaultGroupPerson();
				showAllSections();
				runTask2(65280, 3, new Object[0]);
				break;

			case 1:
				lookPerson = LookPerson.currentUserPerson();
				showAllSections();
				runTask2(65280, 3, new Object[0]);
				break;
			case 2:
				loadPermissionAndChoose();
				break;

		}
	}

	/**
	 * 时间月或季度翻页
	 *
	 * @param option
	 */
	private void onPeriodItemSelected(int option) {
		// Option 0 is the whole year, 1 to 4 are quarters, and higher options are months: option
		// 12 gives month 8. Choosing the whole year leaves quarter unchanged, but wholeYear takes
		// precedence in updateDateRange.
		if (option == 0) {
			//选择的是全年
			wholeYear = true;
			month = -1;
		} else if (option > 0 && option < 5) {
			//季
			wholeYear = false;
			quarter = option;
			month = -1;
		} else {
			wholeYear = false;
			quarter = -1;
			month = option - 4;
		}
		showAllSections();
		runTask2(65280, 3, new Object[0]);
	}

	private void onYearItemSelected(FilterItem item, int option) {
		// Out-of-range options are ignored; otherwise the chosen year option drives the next date
		// range.
		if (option < item.options.size()) {
			selectedYear = (ChooserItem) item.options.get(option);
			showAllSections();
			runTask2(65280, 3, new Object[0]);
		}
	}

	private void showBuyStoreHint() {
		// Opens the store hint for this feature and then finishes this activity, so every caller
		// that shows the hint also leaves the screen.
		AppRouter.StoreIntents.startStoreHint(CrmProductAnalysisMainActivity.this, "144705271616603025857", (short) 54, CrmProductAnalysisMainActivity.class, getString(R.string.crm_product_analysis), 0, getString(R.string.buy_store_hint, getString(R.string.crm_product_analysis)), null);
		finish();
	}

	private void loadData() {
		// Used by the section dialogs instead of runTask2. It shows progress, builds the filter
		// and request in the background from the current fields, and binds on the main thread.
		new BackgroundTask2<Object, Object, Callback.CallbackInfo<ProductAnalysisResult>>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgressMessage("");
			}

			@Override
			protected Callback.CallbackInfo<ProductAnalysisResult> doInBackground(Object... params) {
				CrmPdAnalyFilter filter = buildAnalyFilter();
				ProductAnalysisRequest request = buildRequest();
				return SalesDetailRequest.loadAnalysis(filter, areaType, request);
			}

			@Override
			protected void onPostExecute(Callback.CallbackInfo<ProductAnalysisResult> info) {
				super.onPostExecute(info);
				// Results arriving after the activity is finishing or destroyed are dropped.
				if (isActivityDestroyed() || isFinishing()) {
					return;
				}
				onRefresh();
				// A null result gets a generic failure toast, and an error result gets the message
				// mapped from its error code; only successful data reaches bindResult.
				if (info != null) {
					if (info.error) {
						showToast(new ErrorMessages().getErrorMessage(CrmProductAnalysisMainActivity.this, info.errorCode));
					} else {
						ProductAnalysisResult result = info.data;
						bindResult(result);
					}
				} else {
					showToast(getString(R.string.action_fail));
				}
			}
		}.execute(new Object[0]);
	}
}
