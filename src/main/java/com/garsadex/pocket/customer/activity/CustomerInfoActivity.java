/*
 * Shows one customer's detail screen: a list header with company name, contacts, follow-up people,
 * label rows and counters, above a pull-to-refresh list of communication records. The activity
 * gives itself to CustomerDataManager and implements CustomerViewCallback, whose methods apply
 * loaded records, detail, labels, counts, permission and failures to the views. A single-thread
 * executor runs local count reads, the customer status query and reply-count lookups off the UI
 * thread, and each result is handed back through runOnUiThread. The nested static classes work
 * inside other screens: one saves a chosen child label, one loads the child labels to choose from,
 * and one saves edited follow-up people.
 */
package com.garsadex.pocket.customer.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsadex.pocket.ActivityRouter;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.base.BaseFragmentActivity;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.bitmapfun.ImageFetcher;
import com.garsadex.pocket.bitmapfun.ImageFetcherBuilder;
import com.garsadex.pocket.common.ErrorConstants.ServerErrors;
import com.garsadex.pocket.common.ErrorHandler;
import com.garsadex.pocket.common.ViewStatus;
import com.garsadex.pocket.common.callback.RequestEvent;
import com.garsadex.pocket.common.callback.RequestEvent.CallbackResultType;
import com.garsadex.pocket.common.callback.RequestEvent.RequestResult;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.callback.ResultCallback.CallbackResult;
import com.garsadex.pocket.common.interfaces.RequestSingleCallbackImpl;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.pojo.PersonalConfigure;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.common.validator.Validator;
import com.garsadex.pocket.common.validator.Validator.Validation;
import com.garsadex.pocket.common.validator.Validator.Validation.Direction;
import com.garsadex.pocket.common.validator.ValidatorListener;
import com.garsadex.pocket.customer.CustomerCountView;
import com.garsadex.pocket.customer.CustomerDataManager;
import com.garsadex.pocket.customer.CustomerStatsView;
import com.garsadex.pocket.customer.NearbyCustomerLauncher;
import com.garsadex.pocket.customer.adapter.CustomerRecordAdapter;
import com.garsadex.pocket.customer.net.CustomerResponse;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabel;
import com.garsadex.pocket.customer.pojo.CustomerLabelDoc.CustomerLabelRecord;
import com.garsadex.pocket.customer.pojo.CustomerStatus;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerDetailVo;
import com.garsadex.pocket.customer.vo.CustomerDetailVo.CustomerContactVo;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.customer.vo.CustomerLineVo.CustomerLineContactVo;
import com.garsadex.pocket.customer.wedget.CustomerViewCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.legwork.activity.LegWrkDetailActivity;
import com.garsadex.pocket.legwork.helper.ComRecordHelper;
import com.garsadex.pocket.legwork.helper.ComRecordHelper.ComRecordKind;
import com.garsadex.pocket.legwork.vo.ComRecordLineVo;
import com.garsadex.pocket.protobuf.PB_ScFilterCond;
import com.garsadex.pocket.reply.model.ReplyRecord;
import com.garsadex.pocket.reply.callback2.ReplyService;
import com.garsadex.pocket.reply.pojo.Reply;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.salesopp.activity.SalesOppFilterActivity;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog.AlertButtonMode;
import com.garsadex.pocket.schedule.ScheduleLauncher;
import com.garsadex.pocket.ui.common.AlertDialogs;
import com.garsadex.pocket.ui.common.TitleBarHelper;
import com.garsadex.pocket.uin.common.AbsListSelectActivity;
import com.garsadex.pocket.uin.common.ActionMenu;
import com.garsadex.pocket.uin.common.ActionMenu.ActionMenuListener;
import com.garsadex.pocket.uin.common.InputDialog;
import com.garsadex.pocket.uin.common.LoadSingleSelectActivity;
import com.garsadex.pocket.uin.common.LoadSingleSelectActivity.LoadResult;
import com.garsadex.pocket.uin.common.PullListView;
import com.garsadex.pocket.uin.common.SingleSelectActivity;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase;
import com.jalnenix.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The activity is the shared click listener for the title bar buttons, the bottom bar, the
 * show-more row, the company name, the counter containers and the follow-person row, and onClick
 * tells them apart by view id.
 */
public class CustomerInfoActivity extends BaseUmengStatisActivity implements OnClickListener, CustomerViewCallback {
	/**
	 * Server id of the customer, read from the "customer_sid" extra with 0 as the default; it also
	 * keys the locally cached counts in loadLocalConfigs.
	 */
	private long customerSid;

	private TextView customerNameView;
	private TextView companyNameView;

	private TextImageNormalForm customerTypeForm;

	private TextImageNormalForm followPersonForm;

	private FrameLayout bottomFrame;
	private LinearLayout loadingView;

	private ImageFetcher imageFetcher;

	private CustomerDataManager dataManager;

	private TextView noDataView;

	private ListView listView;

	/**
	 * This same list instance is handed to recordAdapter, so code refills it rather than replacing
	 * it; pull-down and onResume only create a new one when it is null.
	 */
	private List<ComRecordLineVo> recordLines;
	private CustomerRecordAdapter recordAdapter;
	/**
	 * Screen that opened this one, built from the "from_pkg" and "from_activity" extras;
	 * onPermissionChecked returns to it when access is denied.
	 */
	private ComponentName sourceComponent;
	/**
	 * Built lazily by initReasonValidations the first time a delete is confirmed, then reused for
	 * later deletes.
	 */
	private List<Validation> reasonValidations;

	private boolean fromLegwork = false;

	private ActionMenu actionMenu;

	private TextView recordCountText;
	private TextView emptyText; // 客户被删除时显示提示

	private PullListView pullListView;

	/**
	 * Single-thread executor created in onCreate, so background tasks run one after another in the
	 * order they were queued; each user checks isShutdown before queueing.
	 */
	private ExecutorService executor;
	private LayoutInflater inflater;
	private LinearLayout labelContainer;
	private RelativeLayout showMoreLayout;
	private TitleBarHelper titleBar;
	private ImageView showMoreIcon;

	private ImageView dividerImage;

	/**
	 * Each of these three fields stays -1 until its count callback arrives; loadLocalConfigs
	 * writes a cached count only while its field is still -1, so a stale cached number never
	 * overwrites a fresh server count.
	 */
	private long loadedSalesId = -1;
	private long loadedScheduleId = -1;

	private long loadedNearId = -1;

	/**
	 * Summary parcelled in by the caller and shown at once by fillBasicInfo before the full detail
	 * arrives; it is null when the extra is absent.
	 */
	private CustomerLineVo customerData;

	private CustomerCountView countView;

	private CustomerStatsView statsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_activity_customer_info);

		// The data manager must exist before readIntentExtras, which stores the customer id in it.
		dataManager = new CustomerDataManager(this);
		inflater = LayoutInflater.from(this);
		readIntentExtras();
		// initViews creates listView, which addListHeader needs; initHeaderViews, called further
		// down, looks up children of the header, so it must run after addListHeader.
		initViews();
		addListHeader();

		recordLines = new ArrayList<ComRecordLineVo>();
		initImageFetcher();
		// The anonymous subclass turns the header into the NO_DATA state when recordLines is empty
		// and into the NORMAL state otherwise, whenever the adapter reports that records changed.
		recordAdapter = new CustomerRecordAdapter(this, recordLines) {
			@Override
			public void onRecordsChanged() {
				if (!CollectionUtils.isNotEmpty(recordLines)) {
					switchHeaderViewStatus(ViewStatus.NO_DATA);
				} else {
					switchHeaderViewStatus(ViewStatus.NORMAL);
				}
			}
		};

		recordAdapter.setSharedHelper(sharedHelper);
		recordAdapter.setImageFetcher(imageFetcher);
		recordAdapter.setCustomerId(dataManager.getCustomerId());
		recordAdapter.setDataManager(dataManager);
		recordAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
			}
		});

		// The adapter that ListView passes here wraps the header, so position 0 maps to the
		// header, whose item is null and is skipped; a failed cast is caught and only printed.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					ComRecordLineVo record = (ComRecordLineVo) parent.getAdapter().getItem(position);
					if (record != null) {
						// Legwork records open LegWrkDetailActivity by server id and person id;
						// any other kind opens CustomerRecordDetailActivity with the whole record
						// and the customer name, or an empty name when no summary was passed in.
						if (record.kind == ComRecordKind.LEGWORK) {
							// 去外勤详情界面
							Intent intent = new Intent(CustomerInfoActivity.this, LegWrkDetailActivity.class);
							intent.putExtra("serverid", record.serverId);
							if (record.person != null) {
								intent.putExtra("pid", record.person.serverId);
							}
							intent.putExtra("extra_show_keyboard_at_first", false);
							startActivity(intent);
						} else {
							Intent intent = new Intent();
							intent.putExtra("comrecord", record);
							intent.putExtra("customerServerId", customerSid);
							if (customerData != null) {
								intent.putExtra("customerName", customerData.name);
							} else {
								intent.putExtra("customerName", "");
							}
							intent.setClass(CustomerInfoActivity.this, CustomerRecordDetailActivity.class);
							startActivity(intent);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The header was added before this call; on older platforms ListView only accepts header
		// views before an adapter is set.
		listView.setAdapter(recordAdapter);

		// Pull-down reloads from time 0 with at least 5 records, or with as many as are shown now,
		// so the list keeps its length; for example 12 shown gives loadRecords(0, 12, true) and 3
		// shown gives loadRecords(0, 5, true). Detail, labels, counts and permission are then
		// reloaded as well.
		pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				dataManager.setRefreshing(true);
				if (recordLines == null) {
					recordLines = new ArrayList<ComRecordLineVo>();
				}
				int limit = 5;
				dataManager.loadRecords(0, recordLines.size() > limit ? recordLines.size() : limit, true);
				dataManager.loadCustomerDetail();
				dataManager.loadCustomerLabels();
				dataManager.loadSummaryCounts();
				dataManager.loadPermission();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
				if (CollectionUtils.isNotEmpty(recordLines)) {
					ComRecordLineVo record = recordLines.get(recordLines.size() - 1);
					long time = record.time;
					dataManager.loadRecords(time, 10, false);
				} else {
					pullListView.setPullLoadEnabled(false);
				}
			}
		});

		initHeaderViews();
		initActionMenu();

		// Left slot is the back button and right slot the menu button; their clicks arrive in
		// onClick as view_title_left and view_title_right.
		titleBar = TitleBarHelper.create(this, R.string.customer_detail, this, ImageButton.class, R.drawable.new_back_btn, TitleBarHelper.NONE, ImageButton.class, R.drawable.menu_shrink);
		fillBasicInfo(customerData);
		// The executor must exist before loadLocalConfigs and refreshCustomerStatus, which both
		// queue work on it.
		executor = Executors.newSingleThreadExecutor();
		loadLocalConfigs();
		refreshCustomerStatus();
	}

	/**
	 * Fetches CustomerStatus in the background and applies it on the UI thread: status 1 shows
	 * countView and hides statsView, while any other status or a null result shows statsView
	 * instead.
	 */
	public void refreshCustomerStatus() {
		if (!executor.isShutdown()) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					final CustomerStatus cstat = CustomerService.getCustomerStatus();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (cstat != null) {

								if (cstat.status == 1) {
									statsView.hide();
									countView.show();
								} else {
									statsView.show();
									countView.hide();
								}
							} else {
								statsView.show();
								countView.hide();
							}
						}
					});
				}
			});
		}
	}

	/**
	 * Reads the cached sales, schedule and nearby counts for this customer in the background; each
	 * PersonalConfigure holds its count as text in configureJson, and a missing entry counts as
	 * "0".
	 */
	public void loadLocalConfigs() {
		if (!executor.isShutdown()) {
			executor.execute(new Runnable() {
				@Override
				public void run() {
					final PersonalConfigure pc = PersonalConfigureService.getConfigure(ConfigureModule.CUSTOMER_SALES_NUMBER, "" + customerSid);
					final PersonalConfigure pc2 = PersonalConfigureService.getConfigure(ConfigureModule.CUSTOMER_SCHEDULE_NUMBER, "" + customerSid);
					final PersonalConfigure pc3 = PersonalConfigureService.getConfigure(ConfigureModule.CUSTOMER_NEAR_NUMBER, "" + customerSid);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String log = "";
							// Skipped once onSalesCountLoaded has stored a server count, so the
							// cached number only fills the gap until then.
							if (loadedSalesId == -1) {

								String newCnt = "0";
								if (pc != null) {
									newCnt = pc.configureJson;
									log += " sales数量:" + newCnt;
								}

								// Values above 99 are capped for display, for example "150"
								// becomes "99+" while "42" stays "42"; text that is not a number
								// fails to parse, the error is printed, and the raw text is shown
								// unchanged.
								try {
									int num = Integer.parseInt(newCnt);
									if (num > 99) {
										newCnt = "99+";
									}
								} catch (Exception | Error e) {
									e.printStackTrace();
								}
								countView.setSalesCountText(newCnt);
								statsView.setSalesCountText(newCnt);
							}

							if (loadedScheduleId == -1) {

								String newCnt2 = "0";
								if (pc2 != null) {
									newCnt2 = pc2.configureJson;

									log += " schedule数量:" + newCnt2;
								}

								try {
									int num = Integer.parseInt(newCnt2);
									if (num > 99) {
										newCnt2 = "99+";
									}
								} catch (Exception | Error e) {
									e.printStackTrace();
								}
								countView.setScheduleCountText(newCnt2);
								statsView.setScheduleCountText(newCnt2);
							}

							// The nearby count goes to countView only, because statsView has no
							// nearby field in this code.
							if (loadedNearId == -1) {
								String newCnt3 = "0";
								if (pc3 != null) {
									newCnt3 = pc3.configureJson;
								}

								try {
									int num = Integer.parseInt(newCnt3);
									if (num > 99) {
										newCnt3 = "99+";
									}
								} catch (Exception | Error e) {
									e.printStackTrace();
								}
								countView.setNearbyCountText(newCnt3);
							}

							// Only the sales and schedule values are added to this log line.
							AppLogger.info("CustomerInfoActivity", "本地加载:" + log);
						}
					});
				}
			});
		}
	}

	/**
	 * 读取intent extras
	 */
	public void readIntentExtras() {
		Intent intent = getIntent();
		// A missing id falls back to 0, and that value is also pushed into dataManager so later
		// loads use it.
		customerSid = intent.getLongExtra("customer_sid", 0);
		dataManager.setCustomerId(customerSid);
		fromLegwork = intent.getBooleanExtra("from_legwrk", false);
		String fromPkg = intent.getStringExtra("from_pkg");
		String fromAc = intent.getStringExtra("from_activity");
		// ComponentName's constructor throws on a null package or class name, so the launching
		// intent must carry both extras.
		sourceComponent = new ComponentName(fromPkg, fromAc);
		customerData = (CustomerLineVo) intent.getParcelableExtra("customer_data");
	}

	/**
	 * Inflated in addListHeader; the scroll listener checks it for null because a scroll event may
	 * arrive before it is set.
	 */
	private View headerView;

	/**
	 * 初始化布局
	 */
	public void initViews() {
		emptyText = (TextView) findViewById(R.id.txt_null_fresh);
		bottomFrame = (FrameLayout) findViewById(R.id.frame_bottom_gray);
		bottomFrame.setOnClickListener(this);

		pullListView = (PullListView) findViewById(R.id.pull);
		// Pull-up paging starts enabled and pull-down refresh starts disabled; the scroll listener
		// below turns pull-down on only while the list sits at its very top.
		pullListView.setPullLoadEnabled(true);
		pullListView.setPullRefreshEnabled(false);

		listView = pullListView.getRefreshableView();

		// The empty listener makes the notice clickable, so taps on it are taken by the notice
		// rather than passed to the list underneath.
		emptyText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// 监听滑动事件，判断是否允许下拉刷新
		listView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only checked when scrolling stops: a header top of 0 means the list is fully
				// scrolled up, and only then may a pull-down start a refresh instead of scrolling
				// the list.
				if (headerView != null && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					if (headerView.getTop() == 0) {
						pullListView.setPullRefreshEnabled(true);
					} else {
						pullListView.setPullRefreshEnabled(false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

	}

	/**
	 * 初始化头部控件
	 */
	public void initHeaderViews() {
		companyNameView = (TextView) headerView.findViewById(R.id.text_company_name);
		customerNameView = (TextView) headerView.findViewById(R.id.text_customer_name);

		try {
			// View.setAlpha exists from API level 11 on, hence the version guard.
			if (Build.VERSION.SDK_INT >= 11) {
				customerNameView.setAlpha(0.7f);
			}
		} catch (Exception e) {
			AppLogger.error("CustomerInfoActivity", e);
			e.printStackTrace();
		}

		followPersonForm = (TextImageNormalForm) headerView.findViewById(R.id.linear_follow_person);
		loadingView = (LinearLayout) headerView.findViewById(R.id.frame_loading_data);
		noDataView = (TextView) headerView.findViewById(R.id.frame_no_data);

		recordCountText = (TextView) headerView.findViewById(R.id.txt_comunicate_record);
		customerTypeForm = (TextImageNormalForm) headerView.findViewById(R.id.linear_customer_type);
		dividerImage = (ImageView) headerView.findViewById(R.id.img_line_3);

		// Both counter views are bound to the same header; refreshCustomerStatus decides which of
		// them is visible.
		countView = new CustomerCountView(this, headerView);
		statsView = new CustomerStatsView(this, headerView);
		labelContainer = (LinearLayout) headerView.findViewById(R.id.linear_label_container);
		showMoreLayout = (RelativeLayout) headerView.findViewById(R.id.relative_show_more);
		showMoreIcon = (ImageView) headerView.findViewById(R.id.img_show_more);
	}

	/**
	 * 切换头部的加载状态
	 * 
	 * @param status
	 */
	@Override
	public void switchHeaderViewStatus(ViewStatus status) {

		Log.i("CustomerInfoActivity", "switchHeaderViewStatus:" + status);
		// 如果是no_data和normal状态，设置pulllist的状态。
		if (isFinishing()) {
			return;
		}

		switch (status) {
		case LOADING_DATA:
			// 如果有一种数据已经加载到本地了，就不再执行渲染了
			if (!CollectionUtils.isNotEmpty(recordLines)) {
				pullListView.setPullLoadEnabled(false);
				loadingView.setVisibility(View.VISIBLE);
				noDataView.setVisibility(View.GONE);
			}
			break;
		case NO_DATA:
			// With no records there is no last time to page from, so pull-up stays off.
			pullListView.setPullLoadEnabled(false);
			loadingView.setVisibility(View.GONE);
			noDataView.setVisibility(View.VISIBLE);
			break;
		case NORMAL:
			// Ends a pending pull-up animation and allows paging again.
			pullListView.setPullLoadEnabled(true);
			pullListView.onPullUpRefreshComplete();
			loadingView.setVisibility(View.GONE);
			noDataView.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化imagefetcher
	 */
	public void initImageFetcher() {
		imageFetcher = (new ImageFetcherBuilder(this)).imageFetcher;
		imageFetcher.setLoadingBitmap((Bitmap) null);
	}

	/**
	 * 给沟通记录总数赋值
	 */
	@Override
	public void setRecordCount(int count) {
		// A count of 0 or less shows only the label and a space; 7 shows the label followed by "
		// (7)".
		if (count <= 0) {
			recordCountText.setText(getString(R.string.comunication_record) + " ");
		} else {
			recordCountText.setText(getString(R.string.comunication_record) + " "
					+ "(" + count + ")");
		}
	}

	@Override
	public boolean isActivityFinishing() {
		return isFinishing();
	}

	@Override
	public void onSalesCountLoaded(long salesNum) {
		// Storing the count makes it differ from -1, so a later loadLocalConfigs run no longer
		// overwrites the sales count with its cached value.
		this.loadedSalesId = salesNum;
		countView.setSalesCount(salesNum);
		statsView.setSalesCount(salesNum);
	}

	@Override
	public void onScheduleCountLoaded(long scheduleNum) {
		loadedScheduleId = scheduleNum;
		countView.setScheduleCount(scheduleNum);
		statsView.setScheduleCount(scheduleNum);
	}

	@Override
	public void onNearbyCountLoaded(long nearNum) {
		this.loadedNearId = nearNum;
		countView.setNearbyCount(nearNum);
	}

	/**
	 * 构建label的子标签
	 * 
	 * @param doc
	 */
	@Override
	public void onLabelsLoaded(CustomerLabelDoc doc) {
		// Rebuilds the label area from the server doc: the first label record fills
		// customerTypeForm, and the others become inflated rows in labelContainer, which the
		// show-more row expands and collapses. The current values come from the customer's local
		// labelDoc through bindLabelValue; a null doc changes nothing.
		if (doc != null) {
			labelContainer.removeAllViews();
			List<CustomerLabelRecord> labels = doc.labelRecords;
			List<CustomerLabelRecord> localLabels = null;
			if (dataManager.getCustomer() != null) {
				CustomerLabelDoc cld = dataManager.getCustomer().labelDoc;
				if (cld != null) {
					localLabels = cld.labelRecords;
				}
			}
			// An empty local list makes bindLabelValue find no match, so every row shows an empty
			// value.
			if (localLabels == null) {
				localLabels = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
			}
			if (CollectionUtils.isNotEmpty(labels)) {
				AppLogger.info("CustomerInfoActivity", "加载客户父标签:" + labels);
				final CustomerLabelRecord firstRecord = labels.get(0);
				// A first record without a label hides the type row and the show-more row and
				// returns before the adapter refresh.
				if (firstRecord.customerLabel == null) {
					customerTypeForm.setVisibility(View.GONE);
					showMoreLayout.setVisibility(View.GONE);
					return;
				}
				// Set to an empty string so that setName and the picker title built from it never
				// show the text "null".
				if (firstRecord.customerLabel.name == null) {
					firstRecord.customerLabel.name = "";
				}
				final CustomerLabelRecord currentLabel = bindLabelValue(customerTypeForm, firstRecord, localLabels);
				customerTypeForm.setName(firstRecord.customerLabel.name);
				customerTypeForm.setVisibility(View.VISIBLE);
				customerTypeForm.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						showLabelPicker(firstRecord.customerLabel.name, currentLabel, firstRecord);
					}
				});
				// With one label only, the divider stays and there is nothing to expand; with
				// several, the first is taken off the list and the rest are added as expandable
				// rows.
				if (labels.size() == 1) {
					dividerImage.setVisibility(View.VISIBLE);

					showMoreLayout.setVisibility(View.GONE);
				} else {
					// This removes the first record from doc.labelRecords itself, so the caller's
					// doc is shorter after this method has run.
					labels.remove(0);
					showMoreLayout.setVisibility(View.VISIBLE);
					showMoreLayout.setOnClickListener(this);
					dividerImage.setVisibility(View.GONE);

					for (final CustomerLabelRecord record : labels) {
						if (record.customerLabel != null) {
							final String name = record.customerLabel.name;
							// Inflated with attachToRoot false so the container's layout params
							// apply, then added to the container by hand.
							final TextImageNormalForm form = (TextImageNormalForm) inflater.inflate(R.layout.view_form_item_new, labelContainer, false);
							form.setTag(record.customerLabel.name);
							labelContainer.addView(form);
							form.setName(name);
							final CustomerLabelRecord currentChild = bindLabelValue(form, record, localLabels);
							form.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									showLabelPicker(name, currentChild, record);
								}
							});
						}
					}
				}
			} else {
				customerTypeForm.setVisibility(View.GONE);
				showMoreLayout.setVisibility(View.GONE);
			}
			if (recordAdapter != null) {
				recordAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 显示标签选择
	 * 
	 * @param name
	 * @param current
	 * @param parent
	 */
	public void showLabelPicker(String name, CustomerLabelRecord current, CustomerLabelRecord parent) {
		// Needs a parent record and a loaded customer, otherwise nothing opens. The title is the
		// label name plus the "setting" string. When the customer has no child label yet, the id
		// -1 record is preselected. Choices are saved by LabelSelectHandler into the customer's
		// labelDoc, and LabelChildLoader lists the children of the parent label.
		if (parent != null && dataManager.getCustomer() != null) {
			name += getString(R.string.setting);
			if (current != null) {
				current.isChild = true;
			}
			CustomerLabelRecord noneLabel = createNoneLabelRecord();
			ActivityRouter.LabelSelector.open(this, name, new LabelSelectHandler(dataManager.getCustomerId(), dataManager.getCustomer().labelDoc), parent, new LabelChildLoader(parent.customerLabel.id), 0, current != null ? current : noneLabel, 0, null, true,
					257);
		}
	}

	/**
	 * Builds a fresh id -1 record on each call; LabelChildLoader puts one first in each child
	 * list, and LabelSelectHandler treats choosing it as clearing the parent's child label.
	 */
	public static CustomerLabelRecord createNoneLabelRecord() {
		CustomerLabelRecord noneLabel = new CustomerLabelRecord();
		noneLabel.customerLabel = new CustomerLabel(-1, "无");
		noneLabel.isChild = true;
		return noneLabel;
	}

	/**
	 * 将本地子标签的名称绑定到输入框，返回第一个子标签
	 * 
	 * @param form
	 * @param record
	 */
	public CustomerLabelRecord bindLabelValue(TextImageNormalForm form, CustomerLabelRecord record, List<CustomerLabelRecord> localLabels) {
		// Finds the local record with the same label id and shows the names of its children joined
		// by ", " with the last separator cut off, for example children "A" and "B" give "A, B".
		// It returns the first child even when that child's name is empty, or null when there are
		// no children. When no local record matches, the form is cleared and null is returned.
		// record.customerLabel must not be null; both callers check this.
		for (CustomerLabelRecord r : localLabels) {
			if (r != null && r.customerLabel != null) {
				if (r.customerLabel.id == record.customerLabel.id) {
					List<CustomerLabelRecord> subs = r.childCustomerLabels;
					if (subs == null) {
						subs = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
					}
					StringBuilder sb = new StringBuilder();
					for (CustomerLabelRecord sub : subs) {
						if (sub.customerLabel != null && !TextUtils.isEmpty(sub.customerLabel.name)) {
							sb.append(sub.customerLabel.name + ", ");
						}
					}
					if (sb.length() >= 2) {
						form.setValue(sb.substring(0, sb.length() - 2));
					} else {
						form.setValue("");
					}
					return CollectionUtils.isNotEmpty(subs) ? subs.get(0) : null;
				}
			}
		}
		form.setValue("");
		return null;
	}

	/**
	 * 设置点击事件
	 */
	public void bindClickListeners() {
		// Called from onCustomerLoaded, so these views only react to taps once the detail has
		// loaded; each call sets the same listeners again.
		followPersonForm.setOnClickListener(this);
		companyNameView.setOnClickListener(this);
		bottomFrame.setOnClickListener(this);
	}

	/**
	 * 设置跟进人
	 * 
	 * @param followmen
	 */
	public void setFollowPersons(List<Contact> followmen) {
		// Joins the non-null names with ", " and cuts the last separator; when no name is found
		// the form keeps its previous value rather than being cleared.
		if (followmen == null) {
			followmen = new ArrayList<Contact>();
		}
		String followPersonsText = "";
		for (Contact p : followmen) {
			if (p != null) {
				if (p.getName() != null) {
					followPersonsText += p.getName() + ", ";
				}
			}
		}
		if (followPersonsText.length() > 0) {
			followPersonsText = followPersonsText.substring(0, followPersonsText.length() - 2);
			followPersonForm.setValue(followPersonsText);
		}
	}

	private void initReasonValidations() {
		reasonValidations = new ArrayList<Validation>();
		// (\s|.) matches any character including line breaks, so the first pattern requires input
		// that is not empty and the second requires at least two characters, each with its own
		// message.
		reasonValidations.add(new Validation(Direction.POSSITIVE, "(\\s|.){1,}", getString(R.string.please_enter_reason)));
		reasonValidations.add(new Validation(Direction.POSSITIVE, "(\\s|.){2,}", getString(R.string.reason_at_least_2_words)));
	}

	/**
	 * Asks for a delete reason of at most 500 characters; confirm runs the validator, and valid
	 * input closes the dialog, shows progress and calls deleteCustomer with the reason. The result
	 * is dropped once the activity is finishing or destroyed, and otherwise is handled on the UI
	 * thread: an error shows its code, a CUSTOMER_DELETED response shows a one-button alert that
	 * closes this screen, and any other success closes it at once.
	 */
	private void confirmDeleteCustomer(final long customerId) {
		final InputDialog dialog = new InputDialog(this);
		dialog.setTitle(R.string.delete_customer);
		dialog.setHint(R.string.please_input_reason_for_delete_customer);
		dialog.setMaxLength(500);
		if (reasonValidations == null) {
			initReasonValidations();
		}

		final Validator validator = new Validator(reasonValidations, new ValidatorListener() {

			@Override
			public void onValid(String toValidatePrompt) {
				dialog.dismiss();
				showProgress(R.string.customer_deleting);
				CustomerService.deleteCustomer(customerId, toValidatePrompt, new ResultCallback() {

					@Override
					public <T> void onResult(final CallbackResult<T> callResult) {
						if (isFinishing() || isActivityDestroyed()) {
							return;
						}
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								onRefresh();
								if (callResult.isError) {
									ErrorHandler handler = new ErrorHandler();
									handler.showError(CustomerInfoActivity.this, callResult.errorCode);
								} else {

									if (!isFinishing()) {
										if (dialog.isShowing()) {
											dialog.dismiss();
										}
									}

									// The unchecked cast trusts that deleteCustomer returns
									// CustomerResponse items; only the first one is inspected.
									List<CustomerResponse> customerResponseList = (List<CustomerResponse>) callResult.dataList;
									if (customerResponseList != null && customerResponseList.size() > 0) {
										CustomerResponse response = customerResponseList.get(0);
										if (ServerErrors.CUSTOMER_DELETED == response.resultCode) {
											MoaAlertDialog.AlertBuilder builder = new MoaAlertDialog.AlertBuilder(CustomerInfoActivity.this, AlertButtonMode.ONE);
											builder.setMessage(getString(R.string.customer_has_been_deleted));
											builder.setPositiveListener(new OnClickListener() {

												@Override
												public void onClick(View arg0) {
													finish();
												}
											});
											builder.show();
											return;
										}
									}
									finish();
								}
							}
						});
					}
				});
			}

			@Override
			public void onInvalid(String errorMsg) {
				showErrorMessage(errorMsg);
			}
		});

		dialog.setConfirmListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				validator.setInput(dialog.getInput());
				validator.validate();
			}
		});
		dialog.setCancelListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		dialog.show();
	}

	/**
	 * 初始化ActionMenu
	 */
	public void initActionMenu() {
		// The positions follow the order of R.array.customer_edit: 0 edits, 1 deletes and 2 opens
		// the edit history. Reordering that array means changing these cases. The menu is
		// dismissed after every choice.
		actionMenu = new ActionMenu(this, R.array.customer_edit);
		actionMenu.setListener(new ActionMenuListener() {
			@Override
			public void onItemClick(int pos, String item) {
				switch (pos) {
				case 0:
					ActivityRouter.FollowmenSelector.openEditCustomer(CustomerInfoActivity.this, dataManager.getCustomerId());
					break;
				case 1:// 删除客户
					confirmDeleteCustomer(dataManager.getCustomerId());
					break;
				case 2:// 编辑历史
					Intent in = new Intent(CustomerInfoActivity.this, CusEditHistoryActivity.class);
					in.putExtra("customer_sid", dataManager.getCustomerId());
					startActivity(in);
					break;
				default:
					break;
				}
				actionMenu.dismiss();
			}
		});
	}

	/**
	 * onResume中去根据情况加载沟通记录
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// 这里判断沟通记录是否已经加载过，没有的话就去加载
		if (!dataManager.isLoaded()) {
			dataManager.setRefreshing(true);
			if (recordLines == null) {
				recordLines = new ArrayList<ComRecordLineVo>();
			}
			int limit = 5;
			// Same sizing as pull-down, 5 or the current list length, but the third argument is
			// false here.
			dataManager.loadRecords(0, recordLines.size() > limit ? recordLines.size() : limit, false);
			dataManager.loadCustomerDetail();
			dataManager.loadCustomerLabels();
			dataManager.loadSummaryCounts();
			dataManager.loadPermission();
		}
		dataManager.setLoaded(false);
		imageFetcher.setPaused(false);
		pullListView.setPullLoadEnabled(true);
	}

	/**
	 * 暂停时停止加载图片
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Image loading pauses here and onResume starts it again, so no images load while the
		// screen is in the background.
		imageFetcher.setPaused(true);
		if (recordAdapter != null) {
			recordAdapter.onPause();
		}
	}

	@Override
	public String getUmengPageName() {
		return getString(R.string.umengpage_customer_info);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_title_left:
			finish();
			break;
		case R.id.view_title_right:
			actionMenu.showAt(v);
			break;
		case R.id.frame_bottom_gray:
			Intent intent = new Intent(this, CustomerComunicateTypeActivity.class);
			intent.putExtra("key_customer", dataManager.getCustomerId());
			startActivity(intent);
			break;
		case R.id.relative_show_more:
			// Toggles the extra label rows and swaps the arrow icon; the adapter is then told to
			// refresh after the header height changes.
			if (labelContainer.getVisibility() == View.GONE) {
				labelContainer.setVisibility(View.VISIBLE);
				showMoreIcon.setImageResource(R.drawable.filter_dismiss);
			} else {
				labelContainer.setVisibility(View.GONE);
				showMoreIcon.setImageResource(R.drawable.filter_show_rotate);
			}
			if (recordAdapter != null) {
				recordAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.text_company_name:
			Intent intent4 = new Intent(this, CustomerDetailActivity.class);
			intent4.putExtra("customer_sid", dataManager.getCustomerId());
			startActivity(intent4);
			break;

		// The two ids of each counter pair lead to the same screen.
		case R.id.sales_container_horizontal:
		case R.id.sales_container:
			Intent intent2 = new Intent(this, SalesOppFilterActivity.class);
			// The customer id travels as a serialized protobuf filter together with flags for the
			// title and the "new" button.
			PB_ScFilterCond cond = new PB_ScFilterCond();
			cond.custmid = dataManager.getCustomerId();
			intent2.putExtra("key_filter", cond.toByteArray());
			intent2.putExtra("key_sales_title", getString(R.string.sales_opportunity));
			intent2.putExtra("key_show_new", true);
			intent2.putExtra("key_customer_id", dataManager.getCustomerId());
			startActivity(intent2);
			break;
		case R.id.schedule_container_horizontal:
		case R.id.schedule_container:
			ScheduleLauncher.openCustomerSchedules(this, dataManager.getCustomerId());
			break;
		case R.id.nearly_container:
			// The position is null when the customer detail has not loaded yet.
			NearbyCustomerLauncher.openNearby(CustomerInfoActivity.this, customerSid, dataManager.getCustomer() != null ? dataManager.getCustomer().position : null);
			break;
		case R.id.linear_follow_person:
			if (dataManager.getCustomer() != null) {
				// Hands over a copy of the current follow-up people, plus a CustomerIdHolder that
				// FollowmenPicker.onConfirm casts back to find the customer.
				ActivityRouter.FollowmenSelector.selectFollowmen(CustomerInfoActivity.this, null, new ArrayList<Contact>(dataManager.getCustomer().followmen), new FollowmenPicker(), new CustomerIdHolder(dataManager.getCustomerId()));
			}
			break;
		case R.id.linear_customer_type:
			if (dataManager.getCustomer() != null) {
				String type = dataManager.getCustomer().typeName;
				// Request code 10001 is matched in onActivityResult, which shows the chosen type.
				ActivityRouter.FollowmenSelector.pickCustomerType(this, type, dataManager.getCustomerId(), 10001);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Serializable wrapper that carries the customer id into FollowmenPicker.onConfirm as its
	 * value argument.
	 */
	private static class CustomerIdHolder implements Serializable {
		public long customerId;

		private CustomerIdHolder(long customerId) {
			this.customerId = customerId;
		}
	}

	/**
	 * A static class, so it keeps no reference to this activity and works only on the selector
	 * activity that is passed in.
	 */
	private static class FollowmenPicker implements ShowFollowmenActivity.FollowmenSelectListener {

		@Override
		public boolean checkSelected(BaseFragmentActivity activity, ArrayList<Long> selected) {
			// Confirming is only allowed with at least one person selected; otherwise a toast asks
			// for a choice.
			if (selected != null && selected.size() > 0) {
				return true;
			} else {
				activity.showToast(R.string.please_select_followmen);
				return false;
			}
		}

		@Override
		public void onConfirm(final BaseFragmentActivity activity, ArrayList<Long> deleteds, final ArrayList<Long> shouldSaves, ArrayList<Long> dialogSelecteds, ArrayList<Long> allSelectedIds, Serializable value) {
			// When both selection lists are empty the selector closes without sending a request.
			if (dialogSelecteds.size() == 0 && allSelectedIds.size() == 0) {
				activity.finish();
				return;
			}
			activity.showProgress(R.string.modifying);
			CustomerService.modifyFollowers(((CustomerIdHolder) value).customerId, shouldSaves, dialogSelecteds, allSelectedIds, new ResultCallback() {

				@Override
				public <T> void onResult(final CallbackResult<T> callResult) {
					// The result is dropped when the selector is gone or closing; on success the
					// selector finishes on the UI thread, and on error it shows the error code.
					if (activity == null || activity.isFinishing() || activity.isActivityDestroyed()) {
						return;
					}
					activity.onRefresh();

					if (!callResult.isError) {
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								activity.finish();
							}
						});
					} else {
						ErrorHandler handler = new ErrorHandler();
						handler.showError(activity, callResult.errorCode);
					}
				}
			});
		}

	}

	/**
	 * 填充基本信息
	 * 
	 * @param customer
	 */
	public void fillBasicInfo(CustomerLineVo customer) {
		// Removes null entries and entries with a blank name from customer.contacts itself, then
		// shows the prefix string plus the name and "(title)" for a single contact, or the names
		// joined by "、" for several, for example "A" and "B" give the prefix plus "A、B". A null
		// customer or no named contacts leaves the text unchanged.
		if (customer != null) {
			companyNameView.setText(customer.name);
			List<CustomerLineContactVo> lineContactVos = customer.contacts;
			if (CollectionUtils.isNotEmpty(lineContactVos)) {
				Iterator<CustomerLineContactVo> iterator = lineContactVos.iterator();
				while (iterator.hasNext()) {
					CustomerLineContactVo vo = iterator.next();
					if (vo == null) {
						iterator.remove();
						continue;
					}
					if (TextUtils.isEmpty(vo.name)) {
						iterator.remove();
					}
				}
				String contacts = getString(R.string.copy_contact);
				if (lineContactVos.size() == 1) {
					CustomerLineContactVo vo = lineContactVos.get(0);
					contacts += vo.name;
					if (vo.title != null) {
						contacts += "(" + vo.title + ")";
					}
					customerNameView.setText(contacts);
				} else if (lineContactVos.size() > 1) {
					for (CustomerLineContactVo vo : lineContactVos) {
						contacts += vo.name + "、";
					}
					// Cuts the one trailing "、" left by the loop.
					contacts = contacts.substring(0, contacts.length() - 1);
					customerNameView.setText(contacts);
				}
			}
		}
	}

	/**
	 * 客户详细信息获取成功
	 */
	@Override
	public void onCustomerLoaded(final long customerSid, CustomerDetailVo c, RequestEvent.CallbackResultType callbackResultType) {

		// Ends a pending pull-down and wires the header taps now that the detail exists.
		pullListView.onPullDownRefreshComplete();
		bindClickListeners();

		// 根据回调结果，如果是来自本地的，就刷新内存缓存
		if (callbackResultType == RequestEvent.CallbackResultType.LOCALE) {
			dataManager.refreshCache();
		}

		// Nothing is shown when there is no detail or no current user.
		if (c != null && MoaApplication.getInstance2().getCurrentUser() != null) {
			if (TextUtils.isEmpty(c.name)) {
				c.name = "";
			}
			recordAdapter.setCustomerName(c.name);
			recordAdapter.setCustomerPosition(c.position);
			recordAdapter.notifyDataSetChanged();
			companyNameView.setText(c.name);
			List<CustomerContactVo> ctvs = c.contacts;
			if (CollectionUtils.isNotEmpty(ctvs)) {
				// Named contacts are copied into a new list, so c.contacts stays unchanged here,
				// unlike in fillBasicInfo.
				List<CustomerContactVo> realVos = new ArrayList<CustomerDetailVo.CustomerContactVo>();
				for (CustomerContactVo vo : ctvs) {
					if (!TextUtils.isEmpty(vo.name)) {
						realVos.add(vo);
					}
				}
				String contacts = getString(R.string.copy_contact);
				// With no named contact, the "contact not added" string is shown instead of a
				// list.
				if (realVos.size() <= 0) {
					customerNameView.setText(R.string.contact_detail_not_add);
				} else if (realVos.size() == 1) {
					CustomerContactVo vo = realVos.get(0);
					contacts += vo.name;
					if (vo.title != null) {
						contacts += "(" + vo.title + ")";
					}
					customerNameView.setText(contacts);
				} else {
					for (CustomerContactVo vo : realVos) {
						contacts += vo.name + "、";
					}
					contacts = contacts.substring(0, contacts.length() - 1);
					customerNameView.setText(contacts);
				}
			} else {
				customerNameView.setText(R.string.contact_detail_not_add);
			}
			setFollowPersons(c.followmen);

			// relative_user_card_container
			if (findViewById(R.id.relative_user_card_container) != null) {
				findViewById(R.id.relative_user_card_container).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent4 = new Intent(CustomerInfoActivity.this, CustomerDetailActivity.class);
						// Uses the customerSid parameter, which hides the field of the same name.
						intent4.putExtra("customer_sid", customerSid);
						startActivity(intent4);
					}

				});
			}

			// The counter containers start sending taps to onClick only after the detail has
			// loaded.
			countView.setItemClickListener(this);
			statsView.setItemClickListener(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 10001:
				// A missing extra shows an empty type rather than "null".
				String choosed = data.getStringExtra("extra_choosed_type");
				if (choosed == null) {
					choosed = "";
				}
				customerTypeForm.setValue(choosed);
				break;
			}
		}
	}

	/**
	 * 拉取沟通记录成功
	 */
	@Override
	public void onRecordsLoaded(long maxRecordTime, List<ComRecordLineVo> lines1) {
		if (lines1 == null) {
			lines1 = new ArrayList<ComRecordLineVo>();
		}
		// A maxRecordTime of 0 marks the first page, as sent by pull-down and onResume, so the old
		// list is cleared; a first page with fewer than 5 records means there is nothing more to
		// page. For later pages, an empty result turns paging off.
		if (maxRecordTime == 0) {
			recordLines.clear();
			if (lines1.size() < 5) {
				pullListView.setPullLoadEnabled(false);
			}
		} else {
			if (!CollectionUtils.isNotEmpty(lines1)) {
				pullListView.setPullLoadEnabled(false);
			}
		}
		// Records already present by equals are skipped, so overlapping pages add no duplicates.
		for (ComRecordLineVo vo : lines1) {
			if (!recordLines.contains(vo)) {
				recordLines.add(vo);
			}
		}
		// If sorting fails, the error is only printed and the list keeps its merged order.
		try {
			sortRecords();
		} catch (Exception e) {
			e.printStackTrace();
		}
		recordAdapter.notifyDataSetChanged();
		// 获取到数据以后，加载各条记录的回复信息
		if (recordLines != null && recordLines.size() > 0) {
			// Ids are collected on the UI thread and split by kind, because legwork records and
			// other records use different reply types.
			final List<Long> legworkIds = new ArrayList<Long>();
			final List<Long> otherIds = new ArrayList<Long>();

			for (ComRecordLineVo vo : recordLines) {
				if (vo.kind == ComRecordKind.LEGWORK) {
					legworkIds.add(vo.serverId);
				} else {
					otherIds.add(vo.serverId);
				}
			}

			if (!executor.isTerminated() && !executor.isShutdown()) {
				executor.submit(new Runnable() {

					@Override
					public void run() {
						// Two separate lookups: legwork replies are matched only against LEGWORK
						// lines and the others only against the remaining lines, each by serverId
						// equal to targetId. Errors and empty results leave the counts unchanged.
						ReplyService.loadReplyCounts(Reply.ReplyType.LEGWORK, legworkIds, new ResultCallback() {
							@Override
							public <T> void onResult(CallbackResult<T> callResult) {
								if (callResult.isError) {
									return;
								}
								final List<ReplyRecord> replies = (List<ReplyRecord>) callResult.dataList;
								if (recordLines != null && recordLines.size() > 0) {
									if (replies != null && replies.size() > 0) {
										// These callbacks arrive on a non-UI thread; replyCount is
										// written into the shared list on the UI thread, together
										// with the adapter refresh.
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// The reply counts are written on the UI thread,
												// right before the adapter refresh, so the list is
												// not changed while the adapter reads it.
												for (ComRecordLineVo line : recordLines) {
													if (line.kind == ComRecordKind.LEGWORK) {
														for (ReplyRecord reply : replies) {
															if (line.serverId == reply.targetId) {
																line.replyCount = reply.replyCount;
															}
														}
													}
												}
												recordAdapter.notifyDataSetChanged();
											}
										});
									}
								}
							}
						});
						ReplyService.loadReplyCounts(Reply.ReplyType.CUS_COMRECORD, otherIds, new ResultCallback() {
							@Override
							public <T> void onResult(CallbackResult<T> callResult) {
								if (callResult.isError) {
									return;
								}
								final List<ReplyRecord> replies = (List<ReplyRecord>) callResult.dataList;
								if (recordLines != null && recordLines.size() > 0) {
									if (replies != null && replies.size() > 0) {
										runOnUiThread(new Runnable() {
											@Override
											public void run() {
												for (ComRecordLineVo line : recordLines) {
													if (line.kind != ComRecordKind.LEGWORK) {
														for (ReplyRecord reply : replies) {
															if (line.serverId == reply.targetId) {
																line.replyCount = reply.replyCount;
															}
														}
													}
												}
												recordAdapter.notifyDataSetChanged();
											}
										});
									}
								}
							}
						});
					}
				});
			}
		}
	}

	/**
	 * 排序方法
	 */
	public void sortRecords() {
		// Orders legwork drafts before all other records; within each group the larger time comes
		// first. Equal-time non-drafts compare as 0, and a null left item goes after the other.
		// For example a draft at 4 with records at 3 and 9 sorts to draft 4, record 9, record 3.
		Collections.sort(recordLines, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareRecords((ComRecordLineVo) lhs, (ComRecordLineVo) rhs);
			}

			public int compareRecords(ComRecordLineVo lhs, ComRecordLineVo rhs) {
				int ret = -1;
				if (lhs == null) {
					ret = 1;
				} else {
					if (rhs != null) {
						if (lhs.kind == ComRecordHelper.ComRecordKind.LEGWORK_DRAFT && rhs.kind == ComRecordHelper.ComRecordKind.LEGWORK_DRAFT) {
							if (lhs.time <= rhs.time) {
								ret = 1;
							}
						} else if (lhs.kind != ComRecordHelper.ComRecordKind.LEGWORK_DRAFT && rhs.kind == ComRecordHelper.ComRecordKind.LEGWORK_DRAFT) {
							ret = 1;
						} else if (lhs.kind == ComRecordHelper.ComRecordKind.LEGWORK_DRAFT && rhs.kind != ComRecordHelper.ComRecordKind.LEGWORK_DRAFT) {
							ret = -1;
						} else {
							if (lhs.time <= rhs.time) {
								if (lhs.time == rhs.time) {
									ret = 0;
								} else {
									ret = 1;
								}
							}
						}
					}
				}
				return ret;
			}
		});
	}

	/**
	 * 权限检查结果，没有权限时提示并返回来源界面
	 */
	@Override
	public void onPermissionChecked(boolean hasPermission) {
		if (isFinishing()) {
			return;
		}
		// Access is denied through an alert shown with the application context; its button goes
		// back to the source screen, or finishes this one when there is no source or the launch
		// throws.
		AppLogger.info("CustomerInfoActivity", "hasPermission:" + hasPermission);
		if (!hasPermission) {
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {

					try {
						if (sourceComponent != null) {
							Intent intent = new Intent();
							intent.setComponent(sourceComponent);
							// SINGLE_TOP with CLEAR_TOP brings back an existing instance of the
							// source screen and removes the screens stacked above it, this one
							// included.
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

							startActivity(intent);
						} else {
							finish();
						}
					} catch (Exception e) {
						finish();
						e.printStackTrace();
					}
				}
			};
			AlertDialogs.showAlert(MoaApplication.getInstance2(), R.string.has_no_permission, R.string.ok, listener, true);
		}
	}

	/**
	 * 添加listView的头部
	 */
	public void addListHeader() {
		// Inflated with listView as parent only to get layout params, then added as a header; this
		// must happen before setAdapter in onCreate.
		headerView = LayoutInflater.from(this).inflate(R.layout.header_customer_info, listView, false);
		// The empty listener makes the header consume taps on its blank area.
		headerView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		listView.addHeaderView(headerView);
	}

	@Override
	public void onLoadFailed(RequestResult<?> result) {
		if (isFinishing()) {
			return;
		}
		// The error is always shown; only a network CUSTOMER_DELETED additionally shows the
		// deleted notice and hides the menu, while other failures allow paging again and show the
		// menu.
		new ErrorHandler().showError(this, result.errorCode);
		if (result.type == CallbackResultType.NET && result.errorCode == ServerErrors.CUSTOMER_DELETED) {
			emptyText.setText(R.string.customer_delte);
			emptyText.setVisibility(View.VISIBLE);
			titleBar.hideRightItem(0);
		} else {
			pullListView.setPullLoadEnabled(true);
			titleBar.showRightItem(0);
			emptyText.setVisibility(View.GONE);
		}

	}

	@Override
	public void onCustomerStatusLoaded(CallbackResultType type, boolean hasPermission, CustomerDetailVo customerVo) {
		// Only a status read from local storage is checked for deletion, and customerVo is read
		// without a null check in that case; with either permission value the menu button is shown
		// and the deleted notice hidden.
		if (type == RequestEvent.CallbackResultType.LOCALE) {

			if (customerVo.deleted) {
				emptyText.setText(R.string.customer_delte);
				emptyText.setVisibility(View.VISIBLE);
				titleBar.hideRightItem(0);
				return;
			}
		}

		if (hasPermission) {
			titleBar.showRightItem(0);
		} else {
			titleBar.showRightItem(0);
		}
		emptyText.setVisibility(View.GONE);
	}

	/**
	 * 处理标签的详情界面的子标签选择
	 */
	public static class LabelSelectHandler implements SingleSelectActivity.SelectListener {
		private long customerSid;
		private CustomerLabelDoc doc;

		public LabelSelectHandler(long customerSid, CustomerLabelDoc doc) {
			this.doc = doc;
			if (this.doc == null) {
				this.doc = new CustomerLabelDoc();
			}

			if (this.doc.labelRecords == null) {
				this.doc.labelRecords = new ArrayList<CustomerLabelRecord>();
			}
			this.customerSid = customerSid;
		}

		@Override
		public boolean onBack(AbsListSelectActivity activity) {
			return true;
		}

		@Override
		public boolean onSelected(final AbsListSelectActivity activity, List<Serializable> items, Serializable sel, Serializable parent) {
			// Acts only when both the selection and the parent are label records with labels, and
			// always returns true.
			if (sel instanceof CustomerLabelRecord) {
				CustomerLabelRecord tmpChild = (CustomerLabelRecord) sel;
				if (tmpChild.customerLabel != null) {
					if (parent instanceof CustomerLabelRecord) {
						final CustomerLabelRecord parentRecord = (CustomerLabelRecord) parent;
						if (parentRecord.customerLabel != null) {
							// 准备发送到服务端的父标签
							CustomerLabelRecord parentSend = null;

							int sub = parentRecord.customerLabel.id;

							// 在本地找到父标签
							CustomerLabelRecord currentRecord = null;
							// The parent is matched by label id within the local doc.
							for (CustomerLabelRecord record : doc.labelRecords) {
								if (record.customerLabel != null) {
									if (record.customerLabel.id == sub) {
										currentRecord = record;
										break;
									}
								}
							}

							// 在本地找不到父标签时，把传入的父标签加入本地
							if (currentRecord != null) {

								// 取出第一个子标签
								CustomerLabelRecord innerChild = CollectionUtils.isNotEmpty(currentRecord.childCustomerLabels) ? currentRecord.childCustomerLabels.get(0) : null;
								if (innerChild == null) {
									innerChild = createNoneLabelRecord();
								}
								// The local children are replaced by a new empty list before the
								// comparison below.
								currentRecord.childCustomerLabels = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
								parentSend = currentRecord;
								// Choosing what is already set closes the picker without sending a
								// request.
								if (innerChild.equals(tmpChild)) {
									activity.finish();
									return true;
								}
								// Choosing the id -1 record leaves the parent with no child, which
								// clears the label.
								if (tmpChild.customerLabel.id != -1) {
									currentRecord.childCustomerLabels.add(tmpChild);
								}
							} else {
								// When the parent is not stored locally, choosing id -1 closes the
								// picker at once; any other choice adds the parent with that child
								// to the local doc.
								parentSend = parentRecord;
								parentSend.childCustomerLabels = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
								if (tmpChild.customerLabel.id == -1) {
									activity.finish();
									return true;
								}
								parentSend.childCustomerLabels.add(tmpChild);
								doc.labelRecords.add(parentSend);
							}

							// Only the one changed parent is sent; an error keeps the picker open
							// and shows the code, and success closes it.
							CustomerLabelDoc messageDoc = new CustomerLabelDoc();
							messageDoc.labelRecords = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
							messageDoc.labelRecords.add(parentSend);
							CustomerService.modifyLabel(customerSid, messageDoc, new RequestSingleCallbackImpl() {
								@Override
								public void onSingleResult(CallbackResult<?> callResult) {
									if (callResult.isError) {
										try {
											new ErrorHandler().showError(activity, callResult.errorCode);
										} catch (Exception e) {
										}
									} else {
										activity.finish();
									}
								}
							});
						}
					}
				}
			}
			return true;
		}
	}

	/**
	 * 客户标签详情界面，子标签记载器
	 */
	public static class LabelChildLoader implements LoadSingleSelectActivity.LoadListener {

		/**
		 * Supplies the child labels of one parent label id to the select screen. onStart creates
		 * the executor and onRelease shuts it down, so onReload must come after onStart. loadedDoc
		 * holds the doc returned by the local lookup and decides whether the server query runs.
		 */
		private CustomerLabelDoc loadedDoc;
		private int labelId;
		private ExecutorService executor;

		public LabelChildLoader(int labelId) {
			this.labelId = labelId;
		}

		@Override
		public void onStart(LoadResult result) {
			executor = Executors.newSingleThreadExecutor();
			loadLabels(result);
		}

		public void loadLabels(final LoadResult result) {
			if (!executor.isTerminated()) {
				executor.execute(new Runnable() {
					@Override
					public void run() {
						// The local lookup finds the record for labelId, puts a new id -1 record
						// first, marks every child and passes them to onLocalLoaded; an empty list
						// is passed when no record matches.
						CustomerService.loadLabelRecord(labelId, new ResultCallback() {

							@Override
							public <T> void onResult(CallbackResult<T> callResult) {
								if (!callResult.isError) {
									loadedDoc = (CustomerLabelDoc) callResult.data;
									if (loadedDoc != null) {
										ArrayList<Serializable> returns = new ArrayList<Serializable>();
										List<CustomerLabelRecord> labels = loadedDoc.labelRecords;
										if (labels == null) {
											labels = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
										}
										for (CustomerLabelRecord record : labels) {
											if (record.customerLabel != null) {
												if (record.customerLabel.id == labelId) {
													if (record.childCustomerLabels == null) {
														record.childCustomerLabels = new ArrayList<CustomerLabelRecord>();
													}
													// The id -1 record is inserted into the loaded doc's
													// own child list.
													record.childCustomerLabels.add(0, createNoneLabelRecord());
													AppLogger.info("CustomerInfoActivity", "加载客户子标签:" + record.childCustomerLabels);
													for (CustomerLabelRecord child : record.childCustomerLabels) {
														child.isChild = true;
														returns.add(child);
													}
													break;
												}
											}
										}
										result.onLocalLoaded(returns);
										return;
									}
								}
							}
						});
						// Checked right after loadLabelRecord returns; while loadedDoc is still
						// null, the loading state is shown and all labels are queried from the
						// server.
						if (loadedDoc == null) {
							result.showLoading();
							CustomerService.queryAllLabels(new ResultCallback() {
								@Override
								public <T> void onResult(CallbackResult<T> callResult) {
									if (callResult.isError) {
										result.onFailed(callResult.errorCode);
									} else {
										CustomerLabelDoc cdoc = (CustomerLabelDoc) callResult.data;
										ArrayList<Serializable> returns = new ArrayList<Serializable>();
										if (cdoc != null) {
											CustomerLabelDoc d = new CustomerLabelDoc();
											for (CustomerLabelRecord r : cdoc.labelRecords) {
												if (r.customerLabel.id == labelId) {
													if (r.childCustomerLabels == null) {
														r.childCustomerLabels = new ArrayList<CustomerLabelRecord>();
													}
													// The children are copied into a new list, so
													// inserting the id -1 record leaves the server doc
													// unchanged; when no parent matches, the list holds
													// only the id -1 record.
													d.labelRecords = new ArrayList<CustomerLabelRecord>();
													d.labelRecords.addAll(r.childCustomerLabels);
													break;
												}
											}
											List<CustomerLabelRecord> labels = d.labelRecords;
											if (labels == null) {
												labels = new ArrayList<CustomerLabelDoc.CustomerLabelRecord>();
											}
											labels.add(0, createNoneLabelRecord());
											AppLogger.info("CustomerInfoActivity", "加载客户子标签:" + labels);
											for (CustomerLabelRecord child : labels) {
												child.isChild = true;
												returns.add(child);
											}
										}
										// onLoaded also runs with an empty list when the server
										// returned no doc.
										result.onLoaded(returns);
									}
								}
							});
						}
					}
				});
			}
		}

		@Override
		public void onRelease() {
			if (executor != null) {
				try {
					// shutdownNow interrupts the running lookup; if that throws, a plain shutdown
					// is used instead.
					executor.shutdownNow();
				} catch (Exception e) {
					executor.shutdown();
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onReload(LoadResult result) {
			// Reloads through the executor that onStart created.
			loadLabels(result);
		}

	}
}
