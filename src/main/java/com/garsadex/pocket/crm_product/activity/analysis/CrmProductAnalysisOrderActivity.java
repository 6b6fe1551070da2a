/*
 * Lists the sales orders that match a product-analysis filter taken from the launching intent.
 * parseIntentExtras stores that filter, and newPageResult later passes it to
 * SalesDetailRequest.querySaleOrders to fetch pages of 15 rows. getItemKey supplies each page's
 * starting offset through getPageStart, and SalesOrderAdapter draws the rows. Tapping a row opens
 * the order's detail screen by its order id.
 */
package com.garsadex.pocket.crm_product.activity.analysis;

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
import com.garsadex.pocket.crm_product.req.CrmPdAnalyFilter;
import com.garsadex.pocket.crm_product.service.SalesDetailRequest;
import com.garsadex.pocket.crm_product.vo.CrmPbSaleOrderVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class CrmProductAnalysisOrderActivity extends BaseListTemplateNetActivity<CrmPbSaleOrderVo> {

    private CrmPdAnalyFilter filter;

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    /**
     * Computes the paging offset that getItemKey hands back to the base class as the next page
     * key.
     */
    protected Object getPageStart(@NonNull CrmPbSaleOrderVo pbSaleOrderVo) {
        // The page key is 0 while the list is still empty; once rows are loaded it is
        // getCount2(), whatever item is passed in.
        return CollectionUtils.isEmpty(getDataList()) ? 0 : getCount2();
    }

    @Override
    protected Object getItemKey(@NonNull CrmPbSaleOrderVo pbSaleOrderVo) {
        return getPageStart(pbSaleOrderVo);
    }

    @Override
    protected TaskResult newPageResult(@Nullable Object pageStart) {
        // A null key, as on the first page, becomes offset 0; otherwise the key is unboxed as the
        // Integer that getPageStart produced.
        int start = pageStart == null ? 0 : (int) pageStart;

        // Page size is fixed at 15; the filter field is passed as it stands, so it is null if the
        // intent carried no filter.
        Callback.CallbackInfo result = SalesDetailRequest.querySaleOrders(filter, 15, start);
        return new TaskResult(result.error, result.errorCode, result.dataList);
    }

    @Override
    protected BaseListAdapter<CrmPbSaleOrderVo> createAdapter() {
        // The adapter starts with an empty list and renders every row, which is why createItemView
        // returns null.
        return new SalesOrderAdapter(this, new ArrayList<CrmPbSaleOrderVo>());
    }

    @Override
    protected View createItemView(int i, View view, ViewGroup parent, LayoutInflater inflater) {
        return null;
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // Reads the filter under the key "product_analysis_req"; newPageResult depends on this
        // field being set here.
        filter = intent.getParcelableExtra("product_analysis_req");
        return super.parseIntentExtras(intent);
    }

    @Override
    protected String getEmptyListText() {
        return getString(R.string.crm_product_no_order);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.crm_product_analysis_order);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[] {
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER
        };
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        CrmOrderLauncher.CrmOrderLaunchParams launchParams = new CrmOrderLauncher.CrmOrderLaunchParams();
        // Only the order id is handed over, so the order screen has no preloaded order object to
        // work from.
        launchParams.order = null;
        // The list position is shifted down by one before the lookup, so position 1 reads the
        // first loaded order.
        launchParams.orderSid = getItem2(position - 1).orderId;
        CrmOrderLauncher.startInfo(this, launchParams);
    }
}
