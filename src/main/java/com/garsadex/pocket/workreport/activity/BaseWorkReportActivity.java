/*
 * Runs the shared parts of a screen for writing a daily, weekly or monthly work report. Concrete
 * subclasses answer the title buttons and must assign formLayout, dateField, contentEdit,
 * imageGrid, annexView and annexIcon, because this class reads those views but never sets them.
 * setReportTime stores the chosen period in reportTime and in dateField's text and tag. Bind data
 * flows from checkBindData to loadBindData to bindDataParam to showBindData, which queries counts
 * for the period of reportTime in the background and fills a grid. onSelectLocation locates with
 * bounded retries and writes the result into a form field, and onActivityResult routes each
 * returned request to the image grid, the form layout or the date change.
 */
package com.garsadex.pocket.workreport.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.garsadex.pocket.IM.activity.ImJsonParser;
import com.garsadex.pocket.base.BaseUmengStatisActivity;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.ResultCallback;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.location.LocationPointInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.ui.common.AnnexView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.ActivityUtils;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workattendance.api.LocationCache;
import com.garsadex.pocket.workflow.custom.LocationHelper;
import com.garsadex.pocket.workflow.custom.item.ItemField;
import com.garsadex.pocket.workflow.widget.CustomFormLayout;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.pocket.workreport.pojo.WrkReport;
import com.garsadex.pocket.workreport.pojo.WrkReport.ReportType;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.pocket.workreport.service.model.WrkGetReportBindDataParamContoller;
import com.garsadex.pocket.workreport.vo.WrkReportBindDataVo;
import com.garsadex.pocket.workreport.vo.WrkReportVo;
import com.garsadex.pocket.workreport.wedgit.GridLayoutView;
import com.garsadex.pocket.workreport.wedgit.ImageGridView;
import com.garsadex.pocket.workreport.wedgit.ReportTimeDayDialog;
import com.garsadex.pocket.workreport.wedgit.ReportTimeUtils;
import com.garsadex.pocket.workreport.wedgit.WrkReportCustomFormLayout;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 新建工作报告界面
 */
public abstract class BaseWorkReportActivity extends BaseUmengStatisActivity implements CustomFormLayout.LocationPickListener {

	/**
	 * Created by setupTitleBar; updateTitle writes its centre text, so setupTitleBar has to run
	 * first.
	 */
	protected TitleBar titleBar;
	protected WrkReportCustomFormLayout formLayout;
	/**
	 * Shows the formatted report period; its tag holds the same period as a Long, which
	 * getSelectedTime reads back.
	 */
	protected TextFieldView dateField;
	protected EditText contentEdit;
	/* 日期选择dialog */
	protected ReportTimeDayDialog timeDialog;
	protected ImageGridView imageGrid;

	protected ExecutorService executor;
	/**
	 * Report type used to pick the title, the hint, the date format and the bind data time range;
	 * a null value leaves each of these at its default.
	 */
	protected WrkReport report;
	protected WrkReport.ReportType reportType;
	protected WrkReportVo reportVo;
	/* 拍照 */
	protected final static int REQUEST_TAKE_PHOTO = 123;
	/* 选择照片 */
	protected final static int REQUEST_PICK_PHOTO = 456;
	/* 删除照片 */
	protected final static int REQUEST_DELETE_PHOTO = 789;
	/**
	 * The result for this code is read as a ChooseReportDateActivity.DateEntity under
	 * "extra_report_time", the key that screen uses for its result.
	 */
	protected final static int REQUEST_MODIFY_TIME = 12578;
	protected List<ItemField> itemFields = new ArrayList<ItemField>();

	/* 附件 */
	protected List<Attachment> attachments = new ArrayList<Attachment>();
	/* 图片附件 */
	protected List<Attachment> pictureAttachments = new ArrayList<Attachment>();
	protected AnnexView annexView;
	protected ImageView annexIcon;

	protected final Handler handler = new Handler();

	protected LocationHelper locationHelper;
	protected boolean flag = false;
	/**
	 * Shared by both location callbacks in onSelectLocation, so error reports and unusable fixes
	 * add to the same counts.
	 */
	protected int locateFailCount = 0;
	protected int locateRetryCount = 0;
	// bindData
	WrkGetReportBindDataParamContoller bindDataParam;
	protected GridLayoutView bindDataLayout;
	protected TextView bindDataTitle;
	protected LinearLayout bindDataContainer;

	@Override
	public String getPageName() {
		return getString(R.string.umengpage_wrkreport_new_edit);
	}

	protected abstract void onClickLeftBtn();

	protected abstract void onClickRightBtn();

	/**
	 * The left item (cancel) calls onClickLeftBtn and the right item (finish) calls
	 * onClickRightBtn; the title starts as the daily text until updateTitle changes it.
	 */
	protected void setupTitleBar() {
		titleBar = TitleBar.create(this, this, this, this, R.string.write_daily_report, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
					case R.id.view_title_left:
						onClickLeftBtn();
						break;
					case R.id.view_title_right:
						onClickRightBtn();
						break;
				}
			}
		}, TextView.class, R.string.cancel, TitleBar.LEFT_MARKER, TextView.class, R.string.finish);
	}

	protected void updateTitle() {
		// An unknown or null type leaves the title as it is, which is the daily title set in
		// setupTitleBar.
		if (reportType == ReportType.DAILY) {
			titleBar.setCenterItemResource(R.string.write_daily_report);
		} else if (reportType == ReportType.WEEKLY) {
			titleBar.setCenterItemResource(R.string.write_weekly_report);
		} else if (reportType == ReportType.MONTHLY) {
			titleBar.setCenterItemResource(R.string.write_monthly_report);
		}
	}

	/**
	 * Nothing happens when contentEdit is null; the weekly branch also sets dateField's item text
	 * to 13dip, so dateField must be set before it runs.
	 */
	protected void updateHint() {
		if (contentEdit != null) {
			if (reportType == ReportType.DAILY) {
				contentEdit.setHint(R.string.input_daily_report_content);
			} else if (reportType == ReportType.WEEKLY) {
				contentEdit.setHint(R.string.input_weekly_report_content);
				dateField.setItemTextSize(TypedValue.COMPLEX_UNIT_DIP, 13.0f);
			} else if (reportType == ReportType.MONTHLY) {
				contentEdit.setHint(R.string.input_monthly_report_content);
			}
		}
	}

	/**
	 * Returns null until one of setDayTime, setWeekTime or setMonthTime has tagged dateField with
	 * a boxed long; any other tag type also yields null.
	 */
	protected Long getSelectedTime() {
		Object object = dateField.getTag();
		return (object != null && object instanceof Long) ? (Long) object : null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is created and initialised here and released in onDestroy, so
		// onSelectLocation can only be used between those two calls.
		locationHelper = new LocationHelper(this);
		locationHelper.init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		locationHelper.release();
	}

	@Override
	public void finish() {
		super.finish();
		ActivityUtils.onActivityFinish(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1000, 1001 and 26214 go to the form layout's radio, checkbox and map
		// handlers, and any code not listed here goes to handleCustomerResult.
		switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				/* 拍照数据处理 */
				imageGrid.onCameraResult(requestCode, resultCode, data);
				break;
			case REQUEST_PICK_PHOTO:
				/* 选择图片 */
				imageGrid.onPicturesSelected(requestCode, resultCode, data);
				break;
			case REQUEST_DELETE_PHOTO:
				/* 删除图片 */
				imageGrid.onPicturesDeleted(requestCode, resultCode, data);
				break;
			case 1000:
				formLayout.handleRadioResult(requestCode, resultCode, data);
				break;
			case 1001:
				formLayout.handleCheckboxResult(requestCode, resultCode, data);
				break;
			case 1009:
				// The return value is discarded, and the key includes a leading quote character.
				// The call is skipped when data is null.
				if (data != null) {
					data.getParcelableArrayListExtra("'data");
				}
				break;
			case REQUEST_MODIFY_TIME:
				if (resultCode == RESULT_OK && data != null) {
					ChooseReportDateActivity.DateEntity dateEntity = data.getParcelableExtra("extra_report_time");
					// The old value is kept so bind data reloads only when the period really
					// changes; picking the same date again leaves the grid as it is.
					long oldTime = reportTime;
					setReportTime(dateEntity.time);
					if (oldTime != reportTime && bindDataParam != null) {
						if (bindDataLayout != null) {
							// Clearing the tag drops the bind data stored for the previous period
							// before showBindData asks for the new one.
							bindDataLayout.setTag(null);
						}
						showBindData(bindDataParam);
					}
				}
				break;
			case 26214:
				formLayout.handleMapResult(requestCode, resultCode, data);
				break;
			default:
				formLayout.handleCustomerResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		formLayout.handleCustomerIntent(intent);
	}

	@Override
	public void onSelectLocation(final TextFieldView textField, final ItemField itemField) {
		// Both counters are reset for each pick. In the callbacks, every failure adds one; the
		// fourth failure in a round restarts continuous location, adds a retry and zeroes the
		// count. After three retries (twelve failures), the thirteenth failure stops locating.
		showProgress(R.string.wait_locating);
		/* 重置次数 */
		locateFailCount = 0;
		locateRetryCount = 0;
		{
			locationHelper.startLocating();
			locationHelper.setErrorCallback(new LocationHelper.LocationErrorCallback() {

				@Override
				public void errorCallback(LocationPointInfo info, int errorCode, String errorDesc) {

					AppLogger.info("CreateWorkReportActivity", "Location failed time == " + locateFailCount);
					locateFailCount++;
					if (locateFailCount > 3 && locateRetryCount < 3) {
						locationHelper.stopLocating();
						locateRetryCount++;
						locateFailCount = 0;
						// Restarting with continuous location replaces the single request made by
						// requestLocation.
						locationHelper.startContinuousLocation(false);
					} else {
						if (locateRetryCount >= 3) {
							/* 定位真的失败了 */
							locationHelper.stopLocating();
							onRefresh();
						}
					}
				}
			});

			locationHelper.setLocationCallback(new LocationHelper.LocationCallback() {

				@Override
				public void locationCallback(LocationPointInfo info, LocationCache locationCache, double ds) {
					boolean isLocationSuccess = info != null && info.success;
					// A fix counts only if it reports success and its longitude and latitude are
					// not both exactly zero; anything else counts as a failure.
					if (isLocationSuccess && (info.longitude != 0.0 || info.latitude != 0.0)) {
						AppLogger.info("CreateWorkReportActivity", "Location once success");
						// 真的定位到了，
						locationHelper.stopLocating();
						onRefresh();
						// 返回数据
						itemField.value = ItemField.locationToString(info);
						textField.setTextItemValue(info.getDisplayAddress());
						textField.setTag(info);
					} else {
						AppLogger.info("CreateWorkReportActivity", "Location failed time == " + locateFailCount);
						locateFailCount++;
						if (locateFailCount > 3 && locateRetryCount < 3) {
							locationHelper.stopLocating();
							locateRetryCount++;
							locateFailCount = 0;
							locationHelper.startContinuousLocation(false);
						} else {
							if (locateRetryCount >= 3) {
								/* 定位真的失败了 */
								locationHelper.stopLocating();
								onRefresh();
							}
						}
						// On a failed fix that still returned an info object, its poiName is shown
						// as a toast.
						if (info != null) {
							Toast.makeText(BaseWorkReportActivity.this, info.poiName, Toast.LENGTH_LONG).show();
						}
					}
				}
			});
			locationHelper.requestLocation();
		}
	}

	/**
	 * reportTime is updated even when reportType is null; only the date field text and tag depend
	 * on the type.
	 */
	protected void setReportTime(long time) {
		reportTime = time;
		if (reportType != null) {
			switch (reportType) {
				case DAILY:
					setDayTime(reportTime);
					break;
				case WEEKLY:
					setWeekTime(reportTime);
					break;
				case MONTHLY:
					setMonthTime(reportTime);
					break;
			}
		}
	}

	protected void setDayTime(long time) {
		dateField.setTextItemValue(ReportTimeUtils.formatDay(time));
		dateField.setTag(time);
	}

	protected void setWeekTime(long time) {
		dateField.setTextItemValue(ReportTimeUtils.formatWeek(time));
		dateField.setTag(time);
	}

	protected void setMonthTime(long time) {
		dateField.setTextItemValue(ReportTimeUtils.formatMonth(time));
		dateField.setTag(time);
	}

	/**
	 * Zero means no report time has been set, and showBindData does nothing while it stays zero.
	 */
	long reportTime = 0;

	/**
	 * Bind data is loaded only when the WORKREPORT_BINDDATA module is enabled; otherwise
	 * bindDataParam stays null and date changes never trigger a reload.
	 */
	public void checkBindData() {
		boolean showBinddata = StoreService3.isModuleEnabled(ConfigureModule.WORKREPORT_BINDDATA);
		if (showBinddata) {
			loadBindData();
		}
	}

	public void loadBindData() {
		WrkReportService.getBindDataParam(new ResultCallback<WrkGetReportBindDataParamContoller>() {
			@Override
			public void onSuccess(final WrkGetReportBindDataParamContoller bindData, List<WrkGetReportBindDataParamContoller> datas) {
				// A result arriving after the activity is finishing or destroyed is dropped, so no
				// views of a dead screen are touched.
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				// The field write and showBindData both run on the UI thread, because showBindData
				// looks up and hides views.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						bindDataParam = bindData;
						showBindData(bindData);
					}
				});

			}

			@Override
			public void onError(int errorCode) {
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Views are looked up again on every call, and the container is hidden before the query. If
	 * none of the seven count flags in bindData is selected, no query runs and the section stays
	 * hidden.
	 */
	protected void showBindData(final WrkGetReportBindDataParamContoller bindData) {
		if (bindData == null) {
			return;
		}
		if (reportTime == 0) {
			return;
		}

		bindDataLayout = (GridLayoutView) findViewById(R.id.glv_binddata);
		bindDataTitle = (TextView) findViewById(R.id.tv_binddata);
		bindDataContainer = (LinearLayout) findViewById(R.id.ly_binddata);
		bindDataContainer.setVisibility(View.GONE);
		if (bindDataLayout != null) {
			bindDataLayout.removeAllViews();

			if (bindData.salefollowCountSelected || bindData.saleOppCountSelected || bindData.customerCountSelected || bindData.cusvisCountSelected
					|| bindData.custalkCountSelected || bindData.orderCountSelected || bindData.bpCountSelected) {
				new BackgroundTask2() {
					@Override
					protected Object doInBackground(Object[] params) {
						return queryBindData(params);
					}

					@Override
					@SuppressWarnings("unchecked")
					protected void onPostExecute(Object callbackInfo) {
						showBindDataResult((Callback.CallbackInfo<WrkReportBindDataVo>) callbackInfo);
					}

					protected Callback.CallbackInfo<WrkReportBindDataVo> queryBindData(Object... arg0) {
						// With a null or unknown reportType, the range stays {0, 0}. Otherwise the
						// day, week or month range around reportTime is passed as the start and
						// end bounds.
						long[] times = new long[2];
						if (reportType == ReportType.DAILY) {
							times = TimeUtils.getDayRange(reportTime);
						} else if (reportType == ReportType.WEEKLY) {
							times = TimeUtils.getWeekRange(reportTime);
						} else if (reportType == ReportType.MONTHLY) {
							times = TimeUtils.getMonthRange(reportTime);
						}
						Callback.CallbackInfo<WrkReportBindDataVo> callbackInfo = WrkReportService.getBindData(times[0], times[1], bindData);
						if (callbackInfo != null) {
							return callbackInfo;
						} else {
							return null;
						}

					}

					protected void showBindDataResult(Callback.CallbackInfo<WrkReportBindDataVo> info) {
						if (isFinishing() || isActivityDestroyed()) {
							return;
						}
						// Three outcomes: an error hides the section, data with new entries fills
						// and shows it, and a null result hides the title and grid; the container
						// was already hidden in showBindData.
						if (info != null) {
							if (info.error) {
								bindDataTitle.setVisibility(View.GONE);
								bindDataLayout.setVisibility(View.GONE);
								bindDataContainer.setVisibility(View.GONE);
								// 没网络
								if (!NetChangeReciver.isNetworkAvailable()) {
									return;
								}
								return;
							} else {
								WrkReportBindDataVo data = info.data;
								// 标记
								bindDataLayout.setTag(data);
								if (data != null && data.hasAnyNewData(bindData)) {
									// The grid receives 1, 2 or 3 for a daily, weekly or monthly
									// report, and -1 when the type matches none of them.
									int reportTypeID = -1;
									if (reportType == ReportType.DAILY) {
										bindDataTitle.setText(getString(R.string.workreport_binddata_day));
										reportTypeID = 1;
									} else if (reportType == ReportType.WEEKLY) {
										bindDataTitle.setText(getString(R.string.workreport_binddata_week));
										reportTypeID = 2;
									} else if (reportType == ReportType.MONTHLY) {
										bindDataTitle.setText(getString(R.string.workreport_binddata_month));
										reportTypeID = 3;
									}
									bindDataLayout.bindData(data, bindData, reportTypeID, reportTime);

									bindDataTitle.setVisibility(View.VISIBLE);
									bindDataLayout.setVisibility(View.VISIBLE);
									bindDataContainer.setVisibility(View.VISIBLE);
								} else {
									bindDataTitle.setVisibility(View.GONE);
									bindDataLayout.setVisibility(View.GONE);
									bindDataContainer.setVisibility(View.GONE);
									return;
								}
							}
						} else {
							bindDataTitle.setVisibility(View.GONE);
							bindDataLayout.setVisibility(View.GONE);
						}
						// Reached only on the null-result path and the shown-data path; the error
						// and no-new-data paths return before it.
						super.onPostExecute(info);
					}
				}.execute(new Object[0]);
			}
		}
	}

	/**
	 * A null report changes nothing. Otherwise both attachment lists are rebuilt from
	 * workReport.attachments, skipping null entries and entries with a null attachValue.
	 */
	protected void showAttachments(WrkReport workReport) {
		if (workReport != null) {
			if (attachments == null) {
				attachments = new ArrayList<Attachment>();
			} else {
				attachments.clear();
			}
			if (pictureAttachments == null) {
				pictureAttachments = new ArrayList<Attachment>();
			} else {
				pictureAttachments.clear();
			}
			List<Attachment> workAttachments = workReport.attachments;
			if (workAttachments != null) {
				Gson gson = new Gson();
				int len = workAttachments.size();
				for (int i = 0; i < len; i++) {
					Attachment attachment = workAttachments.get(i);
					if (attachment != null && attachment.attachValue != null) {
						String type = new String(attachment.attachInfo);
						// 展现在图片中
						if (type != null && type.equals("picture")) {
							String json = new String(attachment.attachValue);
							if (!TextUtils.isEmpty(json)) {
								ImJsonParser.ImPictureOrFile pictureOrFile = gson.fromJson(json, ImJsonParser.ImPictureOrFile.class);
								imageGrid.addPicture(i, pictureOrFile);
								pictureAttachments.add(attachment);
							}
						} else {
							attachments.add(attachment);
						}
					}
				}
				// The annex row is shown only when at least one non-picture attachment exists;
				// otherwise its visibility is left unchanged. The listener hides it again once
				// AnnexView reports that it has no data left.
				if (attachments != null && attachments.size() > 0) {
					annexView.setOnNullDataListener(new AnnexView.OnNullDataListener() {
						@Override
						public void onNullData() {
							annexView.setVisibility(View.GONE);
							annexIcon.setVisibility(View.GONE);
						}
					});

					annexIcon.setVisibility(View.VISIBLE);
					annexView.setVisibility(View.VISIBLE);
					annexView.setAttachment(attachments);
				}
			}
		}
	}
}
