/*
 * Base screen for account pages, showing three form items: service in use, purchase history and
 * invoice setting. onResume2 looks up the items, and onLoadFinished2 attaches click listeners to
 * them before calling the onInitialized hook. onLoadFinished2 therefore depends on onResume2
 * having run first. Each onStart dispatches action 301; getValue asks AccountService whether there
 * are new orders, and onTaskResult shows or hides the "new" marker on the history item. Opening
 * the history dispatches 302, which clears that flag. Subclasses supply isServiceInUse.
 */
package com.garsadex.pocket.store.activity;

import android.view.View;
import android.widget.ImageButton;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.store.entity.DomainInfo;
import com.garsadex.pocket.store.service.AccountService;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.uin.widget.FormItem;
import com.garsadex.procuratorate.R;

/**
 * 账户基类
 * 
 */
public abstract class BaseAccountActivity extends BaseScrollActivity {
	// 服务使用情况
	protected FormItem serviceInUseItem;
	// 购买历史
	protected FormItem historyOfBuyItem;
	// 开票设置
	protected FormItem billSettingItem;

	@Override
	protected int getContentLayoutId() {
		return R.layout.view_enterprise_account;
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[] { ImageButton.class, R.drawable.new_back_btn };
	}

	@Override
	public void onResume2() {
		super.onResume2();
		serviceInUseItem = (FormItem) findViewById(R.id.fi_service_in_use);
		historyOfBuyItem = (FormItem) findViewById(R.id.fi_history_of_buy);
		billSettingItem = (FormItem) findViewById(R.id.fi_bill_setting);
	}

	@Override
	public void onLoadFinished2() {
		super.onLoadFinished2();
		serviceInUseItem.setOnClickListener(this);
		historyOfBuyItem.setOnClickListener(this);
		billSettingItem.setOnClickListener(this);
		onInitialized();
	}

	protected void onInitialized() {
	}

	@Override
	protected void onStart() {
		super.onStart();
		dispatchAction(301, 0);
	}

	@Override
	public Object getValue(int actionId, int subType, Object... args) {
		Object result = null;
		switch (actionId) {
		// 检查是否有新的购买记录
		case 301:
			result = AccountService.hasOrderUpdate();
			break;

		// 清除新购买记录标记
		case 302:
			AccountService.setOrderUpdate(false);
			break;
		}
		return result;
	}

	@Override
	public void onTaskResult(int actionId, int subType, Object result) {
		switch (actionId) {
		case 301:
			// Only a Boolean result changes the marker, and both branches set it to isNew; a null
			// result leaves it unchanged.
			if (result instanceof Boolean) {
				boolean isNew = ((Boolean) result).booleanValue();
				if (isNew) {
					historyOfBuyItem.setNewVisible(isNew);
				} else {
					historyOfBuyItem.setNewVisible(false);
				}
			}
			break;
		case 302:
			break;
		}
	}

	private void onServiceInUseClicked() {
		AppRouter.store.startAccount(this, Boolean.valueOf(isServiceInUse()));
	}

	private void onHistoryOfBuyClicked() {
		AppRouter.store.startOrderList(this);
		// The flag is cleared after the order list is launched, so the next onStart's check for
		// action 301 hides the marker.
		dispatchAction(302, 0);
	}

	private void onBillSettingClicked() {
		DomainInfo di = AccountService.getDomainInfo();
		// When a valid DomainInfo exists, the stored invoice detail is replaced by null. Otherwise
		// the stored detail is passed along with di, which may be null or invalid.
		AppRouter.store.startInvoiceSetting(this, (di == null || !di.isValid() ? AccountService.getInvoiceDetail() : null), di, false, 10300);
	}

	@Override
	protected boolean isPullRefreshEnabled() {
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fi_service_in_use:
			this.onServiceInUseClicked();
			break;
		case R.id.fi_history_of_buy:
			this.onHistoryOfBuyClicked();
			break;
		case R.id.fi_bill_setting:
			this.onBillSettingClicked();
			break;
		default:
			// Clicks on any other view go to the parent's handler.
			super.onClick(v);
			break;
		}
	}

	@Override
	protected String getLoggingTag() {
		return "BaseAccountActivity";
	}

	/**
	 * The value is boxed and passed to startAccount when the service item is clicked.
	 */
	protected abstract boolean isServiceInUse();
}
