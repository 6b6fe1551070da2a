/*
 * Drives the optional service section of an enterprise service detail page. createView inflates
 * the row layout and shows or hides the second form row, and updateView later decides what to show
 * from a ServerItemInfo. The section appears only while the service counts as active: in
 * profession mode that depends on the product's module being enabled, otherwise on the end time
 * falling after the start of today. Subclasses plug into the second row through showsSecondItem,
 * isSecondItemEnabled, onFormReady and onFormBound, which here keep it hidden.
 */
package com.garsadex.pocket.store.activity.controller.base;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.store.activity.BaseStoreDetailActivity;
import com.garsadex.pocket.store.callback.OnViewClickCallback;
import com.garsadex.pocket.store.constants.StoreModuleMapping;
import com.garsadex.pocket.store.constants.StorePermissionHelper;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.text.ParseException;

public class EnterpriseServiceController extends BaseStoreController {
	
	protected TextView periodText;
	protected TextImageNormalForm periodForm;
	protected View periodLine;
	
	public EnterpriseServiceController(Product mProduct, BaseStoreDetailActivity activity) {
		super(mProduct, activity);
	}

	@Override
	public int getTitleRes() {
		return R.string.enterprise_service_detail;
	}

	@Override
	public View createView() {
		View view = LayoutInflater.from(activity).inflate(R.layout.store_common_server_item, null);
		periodText = (TextView) view.findViewById(R.id.store_period);
		periodLine = view.findViewById(R.id.store_period_line);
		periodForm = (TextImageNormalForm) view.findViewById(R.id.second_item);

		// showsSecondItem is false in this class, so by default the form and its divider start
		// hidden and onFormReady is not called.
		if (showsSecondItem()) {
			onFormReady(periodForm);
			periodLine.setVisibility(View.VISIBLE);
			periodForm.setVisibility(View.VISIBLE);
		} else {
			periodLine.setVisibility(View.GONE);
			periodForm.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void updateView(View view, ServerItemInfo item, boolean isStaffVisible) {
		boolean serverAvailable = isServiceActive(item);
		if (serverAvailable) {
			boolean packageAvailable = false;
			boolean periodAvailable = false;
			//判断包有效期
			if (showsSecondItem() && isSecondItemEnabled()) {
				packageAvailable = true;
				onFormBound(periodForm, item, isStaffVisible);
				periodForm.setVisibility(View.VISIBLE);
			} else {
				periodForm.setVisibility(View.GONE);
			}
			//判断服务有效期
			if(shouldHidePeriod(item)){
				periodAvailable  = true ;
				periodText.setText(getPeriodText(item));
				periodText.setVisibility(View.VISIBLE);
			}else{
				periodText.setVisibility(View.GONE);
			}
			// The divider shows only when both the period text and the second form are visible, so
			// a single row has no dangling line.
			if(periodText.getVisibility()==View.VISIBLE && periodForm.getVisibility()==View.VISIBLE)
			periodLine.setVisibility(View.VISIBLE);
			else periodLine.setVisibility(View.GONE);
			if (packageAvailable|| periodAvailable) {
				view.setVisibility(View.VISIBLE);
			} else {
				view.setVisibility(View.GONE);
			}
		}else{
			view.setVisibility(View.GONE);
		}
		// Runs last, so it overrides every visibility chosen above and hides the section whenever
		// isStaffVisible is true.
		if (isStaffVisible ) {
			view.setVisibility(View.GONE);
		}
	}
	/**
	 * 是否显示周期
	 */
	public boolean shouldHidePeriod(ServerItemInfo item){
		//专业版，不展示
		if(StorePermissionHelper.isProfessionEnabled()){
			return false;
		}else return true;
	}

	/**
	 * 服务是否有效(专业版、旗舰版根据功能判断)
	 */
	public boolean isServiceActive(ServerItemInfo info) {
		boolean available = false;
		// 专业版/旗舰版/高级版
		if (StorePermissionHelper.isProfessionEnabled()) {
			// The bound product's function name picks the module; without a product, the
			// activity's productType is used instead.
			if (product != null) {
				available = StoreService3.isModuleEnabled(StoreModuleMapping.getModule(product.getFunctionName()));
			} else {
				available = StoreService3.isModuleEnabled(StoreModuleMapping.getModule(activity.productType));
			}
		} else {
			if (info != null) {
				long curTime = 0;
				try {
					// Today's date is formatted and parsed back with a midnight time, giving the
					// start of the current day. If parsing fails, curTime stays 0 and any positive
					// endTime counts as active.
					curTime = TimeUtils.parseTime(TimeUtils.formatTime(ApplicationUtils.getCurrentTime(), TimeUtils.DATE_FORMAT) + " 00:00:00", TimeUtils.DATE_TIME_FORMAT);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				AppLogger.info(logTag, "endTIme:" + info.endTime + " server time:" + curTime);
				// The comparison is strict: an endTime exactly at today's midnight counts as
				// expired, while one a second later counts as active.
				available = info.endTime > curTime;
			}else{
				available = false;
			}
		}
		return available;
	}

	/**
	 * 第二个控件是否可点击
	 */
	protected boolean isSecondItemEnabled() {
		// In profession mode the answer comes from the overridable defaultEnabled; otherwise only
		// managers get an enabled second row.
		if (StorePermissionHelper.isProfessionEnabled()) {
			return defaultEnabled();
		}
		return activity.isManager ;
	}
	/**
	 * 是否显示第二行控件(即包有效期、学习帮助、一键设置控件)
	 */
	protected boolean showsSecondItem() {
		return false;
	}

	public void onFormReady(TextImageNormalForm form) {

	}

	protected boolean defaultEnabled() {
		return true;
	}

	public void onFormBound(TextImageNormalForm form, ServerItemInfo item, boolean isStaffVisible) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void handleIntent(Intent data) {
		// 同步到生意界面未处理
	}

	@Override
	public OnViewClickCallback createClickListener() {
		return null;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

}
