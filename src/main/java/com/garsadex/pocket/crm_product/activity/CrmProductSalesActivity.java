/*
 * Shows a paged list of sale orders for one product and one year-month, both read from the
 * launching intent along with the screen title. Each page is fetched through CrmProductLineCache,
 * fifteen orders at a time from an offset taken from the page request. The result is wrapped in a
 * TaskResult for the base list activity. Tapping a row opens that order's detail screen through
 * CrmOrderLauncher, using the order id.
 */
package com.garsadex.pocket.crm_product.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_product.adapter.SalesOrderAdapter;
import com.garsadex.pocket.crm_product.service.CrmProductLineCache;
import com.garsadex.pocket.crm_product.vo.CrmPbSaleOrderVo;
import com.garsadex.pocket.crm_product.vo.CrmPdYearMonth;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 产品销售明细
 * 
 */
public class CrmProductSalesActivity extends BaseListTemplateNetActivity<CrmPbSaleOrderVo> {

	private String salesTitle;
	/**
	 * Stays -1 when the intent has no "crm_product_id" extra, and that value is passed unchanged
	 * to the sale order query.
	 */
	private long productId = -1; // 产品id
	private CrmPdYearMonth yearMonth;

	@Override
	protected Object getItemKey(@NonNull CrmPbSaleOrderVo extraData) {
		// The key ignores the given item's fields and is the number of orders already loaded, as
		// counted by countSaleOrders.
		return countSaleOrders((CrmPbSaleOrderVo) extraData);
	}

	@Override
	protected Intent parseIntentExtras(Intent intent) {
		salesTitle = intent.getStringExtra("str_sales_title");
		yearMonth = intent.getParcelableExtra("crm_pd_year_month");
		productId = intent.getLongExtra("crm_product_id", -1);
		return super.parseIntentExtras(intent);
	}

	@Override
	protected boolean isLocalEnabled() {
		return true;
	}

	@Override
	protected boolean isNetEnabled() {
		return true;
	}

	@Override
	protected String getEmptyListText() {
		return getString(R.string.no_data);
	}

	@Override
	public Object[] getTitleArgs() {
		return new Object[] { ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER, };
	}

	@Override
	protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
		return null;
	}

	@Override
	public String getTitleText() {
		return salesTitle;
	}

	@Override
	protected BaseListAdapter<CrmPbSaleOrderVo> createAdapter() {
		return new SalesOrderAdapter(this, new ArrayList<CrmPbSaleOrderVo>());
	}

	protected Object countSaleOrders(@NonNull CrmPbSaleOrderVo sample) {
		List<CrmPbSaleOrderVo> saleOrders = getDataList();
		// A null data list counts as zero, so before any page has loaded the key is 0.
		return (saleOrders != null ? saleOrders.size() : 0);
	}

	@Override
	protected TaskResult newPageResult(@Nullable Object extraData) {
		// A null extraData means the first page at offset 0; an offset of 15, for example, asks
		// for the second page of fifteen orders.
		int offset = extraData == null ? 0 : (Integer) extraData;
		Callback.CallbackInfo cbInfo = CrmProductLineCache.getSaleOrders(productId, yearMonth, 15, offset);
		return new TaskResult(cbInfo.error, cbInfo.errorCode, cbInfo.dataList);
	}

	@Override
	public int getBackgroundColor() {
		return this.getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		CrmOrderLauncher.CrmOrderLaunchParams params = new CrmOrderLauncher.CrmOrderLaunchParams();
		params.order = null;
		// The clicked position is shifted down by one before lookup, so position 1 opens the first
		// loaded order. params.order stays null, so only the order id is handed to the launcher.
		params.orderSid = getItem2(position - 1).orderId;
		CrmOrderLauncher.startInfo(this, params);
	}
}
