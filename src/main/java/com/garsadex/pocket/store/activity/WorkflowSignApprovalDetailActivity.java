/*
 * Shows a store product with its price and pictures plus the service period, and for managers a
 * switch row for signature approval. showServiceInfo shows the end date only when
 * isServiceAvailable accepts the data. It then either hides the switch for non-managers or binds
 * it through bindConfigItem under "signatureForApproval". Tapping the switch opens the signature
 * setting screen with the current state and request code 1111, and onActivityResult writes the
 * returned state back into the row. In IM mode the service section stays hidden.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.adapter.AttachmentGridAdapter;
import com.garsadex.pocket.store.dialog.StoreFormatUtils;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.widget.StoreDetailTextView;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

/**
 * 工作流签字审批详情页面
 */
public class WorkflowSignApprovalDetailActivity extends BaseStoreDetailActivity implements
		View.OnClickListener {

	private View serviceInfoView;
	private View storePeriodLine;
	private TextFieldView signatureField;

	@Override
	public View createContentView() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.store_bindphone_wrkatt_activity, null);
		recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_main);
		storeDetailView = (StoreDetailTextView) contentView.findViewById(R.id.detail);
		signatureField = (TextFieldView) contentView.findViewById(R.id.start_up);
		// The row starts with the close text; the manager branch of showServiceInfo sets it to
		// close again before binding.
		signatureField.setTextItemLabel(R.string.workflow_sign_approval);
		signatureField.setTextItemValue(R.string.close);
		tipView = (TextView) contentView.findViewById(R.id.store_period);
		storePeriodLine = (View) contentView.findViewById(R.id.store_period_line);
		serviceInfoView = contentView.findViewById(R.id.service_info);

		storeDetailView.setVisibility(View.GONE);
		serviceInfoView.setVisibility(View.GONE);

		recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,
				false));

		return contentView;
	}

	@Override
	public int getLayoutResId() {
		return R.string.enterprise_service_detail;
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
			// The yearly price text is the default; periodTimeType "2" replaces it with the
			// monthly text, and "1" sets the yearly text again.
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
			serviceInfoView.setVisibility(View.GONE);
		}
	}

	@Override
	public void showServiceInfo(ServerItemInfo data) {
		if (data != null) {
			if (isServiceAvailable(data)) {
				tipView.setText(getString(R.string.buy_service_period,
						TimeUtils.formatTime(data.endTime, TimeUtils.DATE_FORMAT)));
				tipView.setVisibility(View.VISIBLE);
				// The section starts hidden in createContentView, so an available service makes it
				// visible here.
				if (serviceInfoView.getVisibility() == View.GONE){
					serviceInfoView.setVisibility(View.VISIBLE);
				}
			} else {
				// When the service is not available only the tip is hidden; the manager check
				// below decides whether the whole section hides.
				tipView.setVisibility(View.GONE);
			}
		} else {
			AppLogger.info("BaseStoreDetailActivity", "data is null");
			serviceInfoView.setVisibility(View.GONE);
		}

		if (!isManager) {
			signatureField.setVisibility(View.GONE);
			storePeriodLine.setVisibility(View.GONE);
			// For non-managers, the section stays visible only if it still has the end-date tip to
			// show.
			if (tipView.getVisibility() == View.GONE) {
				serviceInfoView.setVisibility(View.GONE);
			}

		} else {
			// 只有管理员才可以设置
			signatureField.setTextItemValue(R.string.close);
			bindConfigItem("signatureForApproval",
					signatureField, storePeriodLine, new View.OnClickListener() {
			
						@Override
						public void onClick(View v) {
							String valueStr = signatureField.getTextItemValue()
									.toString();
							// The current row text sets the state handed to the setting screen: 1
							// when it equals R.string.kaiqi, otherwise 0.
							int status = getString(R.string.kaiqi)
									.equals(valueStr) ? 1 : 0;
							AppRouter.StoreIntents
									.startSignatureSetting(
											WorkflowSignApprovalDetailActivity.this,
											status, 1111);
						}
					});
		}
		// Applied last, so IM mode hides the section even after the manager branch showed the row.
		if (fromIm) {
			serviceInfoView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class handles every result first. The result code is not checked, so any
		// returned intent for 1111 updates the row.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1111:
				if (data == null) {
					return;
				}

				// A missing "setting_status" reads as 0, so the row shows the close text; only 1
				// shows kaiqi.
				int status = data.getIntExtra("setting_status", 0);
				if (status == 1) {
					signatureField.setTextItemValue(R.string.kaiqi);
				} else {
					signatureField.setTextItemValue(R.string.close);
				}

				break;
			default:
				break;
		}
	}
}
