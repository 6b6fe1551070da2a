/*
 * Shows a store product's detail page with a picture strip, a price line, a service-expiry tip and
 * an edit field for managers, filling views inherited from BaseStoreDetailActivity.
 * createContentView binds the layout and hides the detail and service-info areas until showProduct
 * and showServiceInfo fill them in. A click on the edit field opens BirthdayBlessEditNavigator.
 */
package com.garsadex.pocket.store.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.adapter.AttachmentGridAdapter;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.dialog.StoreFormatUtils;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.store.widget.StoreDetailTextView;
import com.garsadex.pocket.storefunction.birthdaybless.BirthdayBlessEditNavigator;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.workflow.widget.TextFieldView;
import com.garsadex.procuratorate.R;

import java.text.ParseException;

public class BirthdayBlesStoreActivity extends BaseStoreDetailActivity {
    private TextFieldView blessField;
    private View formLine;
    private View serviceInfo;
    
    @Override
    public View createContentView() {
        // Inflated with a null parent. The inherited fields recyclerView, storeDetailView and
        // tipView are bound here because the other methods use them.
        View result = LayoutInflater.from(this).inflate(R.layout.store_birthday_bless_activity,null);
        recyclerView = (RecyclerView) result.findViewById(R.id.recycler_main);
        formLine = result.findViewById(R.id.form_line);
        storeDetailView = (StoreDetailTextView) result.findViewById(R.id.detail);
        blessField = (TextFieldView) result.findViewById(R.id.bir_bless_tfv);
        blessField.getTextNameTextView().setMaxEms(12);
        tipView = (TextView) result.findViewById(R.id.store_period);
        serviceInfo = result.findViewById(R.id.service_info);
        // Detail and service info start hidden; showProduct and showServiceInfo make them visible.
        storeDetailView.setVisibility(View.GONE);
        serviceInfo.setVisibility(View.GONE);
        
        blessField.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        return result;
    }

    @Override
    public int getLayoutResId() {
        return R.string.enterprise_service_detail;
    }

    @Override
    public void initSubviews() {
        adapter = new AttachmentGridAdapter(this);
        recyclerView.setAdapter(adapter);
    }

	@Override
	public void showProduct(Product product, boolean showDialog) {
		if (product != null) {
			this.product = product;
			storeDetailView.setStoreIcon(product.getLogo());
			storeDetailView.setVisibility(View.VISIBLE);
			storeDetailView.setStoreTxt(product.name);
			storeDetailView.setStoreDetail(product.descD);
			// The yearly price text is set first as the default. periodTimeType "1" sets the same
			// text again and "2" replaces it with the monthly text, so any other or missing type
			// keeps the yearly wording.
			storeDetailView.setStorePriceValue(getString(R.string.price_of_year,
					StoreTextHelper.formatYuanAmount(product.price),
					StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
			if (product != null && product.getAttrMap() != null) {
				String periodType = product.attrMap.get("periodTimeType");
				if ("1".equals(periodType)) {
					storeDetailView.setStorePriceValue(getString(R.string.price_of_year,
									StoreTextHelper.formatYuanAmount(product.price),
									StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
				} else if ("2".equals(periodType)) {
					storeDetailView.setStorePriceValue(getString(R.string.price_of_month,
									StoreTextHelper.formatYuanAmount(product.price),
									StoreFormatUtils.getPeriodTimeText(this.product.attrMap)));
				}
			}
			// After the attachments are set, the strip height follows the adapter's orientation;
			// the cast expects the RecyclerView to sit inside a LinearLayout.
			adapter.setAttachments(getPictureAttachments(product));
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
			if (adapter.isHorizontalLayout()) {
				params.height = getResources().getDimensionPixelSize(R.dimen.store_image_horizontal);
			} else {
				params.height = getResources().getDimensionPixelSize(R.dimen.store_image_vertical);
			}
			recyclerView.setLayoutParams(params);
		} else {
			// A null product keeps the previous one and only hides the service info.
			serviceInfo.setVisibility(View.GONE);
		}
	}

	@Override
	public void showServiceInfo(ServerItemInfo serverItemInfo) {
		if (serverItemInfo != null) {
			// backupTime is the current time formatted with DATE_FORMAT and parsed back; if
			// parsing fails it stays 0, so any positive expiry counts as not yet expired.
			long backupTime = 0L;
			try {
				backupTime = TimeUtils.parseToMillis(TimeUtils.formatTime(ApplicationUtils.getCurrentTime(), TimeUtils.DATE_FORMAT) + "");
			} catch (ParseException e) {
				e.printStackTrace();
			}
			AppLogger.info("BaseStoreDetailActivity", "" + serverItemInfo.expireTime + " server time:" + backupTime);
			// The service info and its expiry tip appear only when expireTime is later than
			// backupTime.
			if (serverItemInfo.expireTime > backupTime) {
				tipView.setText(getString(R.string.buy_service_period, TimeUtils.formatTime(serverItemInfo.expireTime, TimeUtils.DATE_FORMAT)));
				serviceInfo.setVisibility(View.VISIBLE);
			} else {
				serviceInfo.setVisibility(View.GONE);
			}
			// The edit field and its divider are shown only when isManager; a null serverItemInfo
			// leaves them untouched.
			if (!isManager) {
				AppLogger.info("BaseStoreDetailActivity", "");
				blessField.setVisibility(View.GONE);
				formLine.setVisibility(View.GONE);
			} else {
				blessField.setVisibility(View.VISIBLE);
				formLine.setVisibility(View.VISIBLE);
			}
		} else {
			AppLogger.info("BaseStoreDetailActivity", "data is null");
			serviceInfo.setVisibility(View.GONE);
		}
	}

	@Override
	protected void applyImMode() {
		super.applyImMode();
	}

	@Override
	public void onClick(View v) {
		// Only the edit field is handled here; every other click goes to the base class.
		switch (v.getId()) {
		case R.id.bir_bless_tfv:
			BirthdayBlessEditNavigator.start(this);
			break;
		default:
			super.onClick(v);
			break;
		}
	}
}
