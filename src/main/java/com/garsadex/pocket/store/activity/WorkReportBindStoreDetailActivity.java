/*
 * Shows a store product with its price and pictures, the service end date and an entry for the
 * work report binding settings. showServiceInfo decides whether the service is still running
 * today. Only then is the service section shown and the current binding fetched by
 * loadWithoutProduct into reportBindParams, summarised in the bind form. Clicking that form passes
 * reportBindParams to WorkReportBindSettingActivity under "init_data" with request code 4097, and
 * onActivityResult reads the edited value back under the same key. In IM mode the service section
 * stays hidden.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.store.activity.setting.WorkReportBindSettingActivity;
import com.garsadex.pocket.store.adapter.AttachmentGridAdapter;
import com.garsadex.pocket.store.dialog.StoreFormatUtils;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.widget.StoreDetailTextView;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workreport.service.WrkReportService;
import com.garsadex.pocket.workreport.service.model.WrkGetReportBindDataParamContoller;
import com.garsadex.procuratorate.R;

import java.text.ParseException;

/**
 * 工作汇报绑定的store详情页面
 */
public class WorkReportBindStoreDetailActivity extends BaseStoreDetailActivity implements
		View.OnClickListener {

	private View serviceInfoView;
	private View storePeriodLine;
	private TextImageNormalForm bindUpForm;

	/**
	 * Current binding settings: null until the background load succeeds, and replaced by whatever
	 * the settings screen returns.
	 */
	WrkGetReportBindDataParamContoller reportBindParams;

	@Override
	public int getLayoutResId() {
		return R.string.enterprise_service_detail;
	}

	@Override
	public View createContentView() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.store_workreportbind_detail_activity, null);
		recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_main);
		storeDetailView = (StoreDetailTextView) contentView.findViewById(R.id.detail);
		bindUpForm = (TextImageNormalForm) contentView.findViewById(R.id.bind_up);
		tipView = (TextView) contentView.findViewById(R.id.store_period);
		storePeriodLine = (View) contentView.findViewById(R.id.store_period_line);
		serviceInfoView = contentView.findViewById(R.id.service_info);

		// Both sections start hidden; showProduct reveals the detail view and showServiceInfo the
		// service section once data arrives.
		storeDetailView.setVisibility(View.GONE);
		serviceInfoView.setVisibility(View.GONE);
		bindUpForm.setOnClickListener(this);

		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
				false));

		return contentView;
	}

	@Override
	protected void applyImMode() {
		super.applyImMode();
		serviceInfoView.setVisibility(View.GONE);
	}

	@Override
	public void initSubviews() {
		adapter = new AttachmentGridAdapter(this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void showProduct(Product product, boolean addProd) {
		if (product != null) {
			this.product = product;
			storeDetailView.setStoreIcon(product.getLogo());
			storeDetailView.setVisibility(View.VISIBLE);
			storeDetailView.setStoreTxt(product.name);
			storeDetailView.setStoreDetail(product.descD);
			bindUpForm.setVisibility(View.VISIBLE);
			// The yearly price text is set first as the default. periodTimeType "1" sets it again
			// as yearly, "2" switches it to monthly, and any other or missing value keeps the
			// yearly text.
			storeDetailView.setStorePriceValue(getString(R.string.price_of_year,
					StoreTextHelper.formatYuanAmount(product.price),
					StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
			if (product != null && product.getAttrMap() != null) {
				String st = product.attrMap
						.get("periodTimeType");
				if ("1".equals(st)) {
					storeDetailView.setStorePriceValue(getString(R.string.price_of_year,
							StoreTextHelper.formatYuanAmount(product.price),
							StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
				} else if ("2".equals(st)) {
					storeDetailView.setStorePriceValue(getString(R.string.price_of_month,
							StoreTextHelper.formatYuanAmount(product.price),
							StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
				}
			}

			adapter.setAttachments(getPictureAttachments(product));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView
					.getLayoutParams();
			if (adapter.isHorizontalLayout()) {
				params.height = getResources().getDimensionPixelSize(R.dimen.store_image_horizontal);
			} else {
				params.height = getResources().getDimensionPixelSize(R.dimen.store_image_vertical);
			}
			recyclerView.setLayoutParams(params);
		} else {
			// Without a product only the service section is hidden; the product views keep their
			// earlier state.
			serviceInfoView.setVisibility(View.GONE);
		}
	}

	@Override
	public void showServiceInfo(ServerItemInfo data) {
		if (data != null) {
			// now becomes midnight of today: the current time is formatted to a date, " 00:00:00"
			// is appended, and the result is parsed back to millis. If parsing fails now stays 0,
			// so any positive endTime counts as running.
			long now = 0;
			try {
				now = TimeUtils.parseToMillis(TimeUtils.formatTime(ApplicationUtils.getCurrentTime(),
						TimeUtils.DATE_FORMAT) + " 00:00:00");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			AppLogger.info("BaseStoreDetailActivity", "endTIme:" + data.endTime + " server time:" + now);
			// A service ending at any time after today's midnight, including later today, counts
			// as running.
			if (data.endTime > now) {
				tipView.setText(getString(R.string.buy_service_period,
						TimeUtils.formatTime(data.endTime, TimeUtils.DATE_FORMAT)));
				serviceInfoView.setVisibility(View.VISIBLE);
				
				// The binding is fetched only for a running service, so otherwise reportBindParams
				// stays null and the settings screen receives null.
				loadWithoutProduct();
			} else {
				serviceInfoView.setVisibility(View.GONE);
			}
		} else {
			AppLogger.info("BaseStoreDetailActivity", "data is null");
			serviceInfoView.setVisibility(View.GONE);
		}
		// Applied last, so IM mode hides the section whatever the branches above chose.
		if (fromIm) {
			serviceInfoView.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * 获得第一次进来获得绑定标识
	 */
	void loadWithoutProduct() {
		// Fetches the binding with WrkReportService.getReportBindData in doInBackground and hands
		// the result to onBindDataLoaded from onPostExecute; a null result passes through
		// unchanged.
		new BackgroundTask2() {

			@Override
			protected Object doInBackground(Object[] params) {
				return loadBindData(params);
			}

			@Override
			protected void onPostExecute(Object result) {
				onBindDataLoaded((OnReturnResultWithCode) result);
			}

			protected OnReturnResultWithCode<WrkGetReportBindDataParamContoller> loadBindData(Object... params) {
				OnReturnResultWithCode<WrkGetReportBindDataParamContoller> result = null;
				result = WrkReportService.getReportBindData();
				if (result == null) {
					return null;
				}
				return result;
			}

			protected void onBindDataLoaded(OnReturnResultWithCode<WrkGetReportBindDataParamContoller> result) {
				// The reply is ignored once the screen is finishing or destroyed.
				if (isFinishing() || isActivityDestroyed()) {
					return;
				}
				
				if (result != null) {
					// Any error, with or without network, returns before the super call and leaves
					// reportBindParams and the form text unchanged.
					if (result.error) {
						if (!NetChangeReciver.isNetworkAvailable()) {
							return;
						}
						return;
					} else {
						onRefresh();
						reportBindParams = result.data;
						if (reportBindParams!=null) {
							// The form text comes from describeSelectedItems and is set only for a
							// non-null payload.
							String check = reportBindParams.describeSelectedItems(WorkReportBindStoreDetailActivity.this);
							bindUpForm.setValue(check);
						}
					}
				}
			
				super.onPostExecute(result);
			}
		}.execute(new Object[0]);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bind_up:
			
				Intent intent = new Intent(this,
						WorkReportBindSettingActivity.class);
				// This may still be null if the binding load has not finished or did not succeed.
				intent.putExtra("init_data", reportBindParams);
				startActivityForResult(intent,
						4097);
			
			break;
		default:
			break;
		}
		// The base class also receives every click, including bind_up.
		super.onClick(v);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip the handling below and go straight to the base class.
		if (resultCode != RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		switch (requestCode) {
			case 4097:
				// A result without the "init_data" extra keeps the current settings and form text.
				if (data == null || !data.hasExtra("init_data")) {
					break;
				}
				reportBindParams = (WrkGetReportBindDataParamContoller) data.getExtras().getParcelable("init_data");	
				String check = reportBindParams.describeSelectedItems(WorkReportBindStoreDetailActivity.this);
				bindUpForm.setValue(check);
				break;
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
