/*
 * Shows a paged list of sales by area for the CrmPdAnalyFilter and area type passed in the intent,
 * with only the local source enabled. Each page of 15 rows comes from SalesDetailRequest at an
 * offset equal to the number of rows already loaded. Rows are drawn by a DistributionAdapter, and
 * after each load a header line is placed on the frame.
 */
package com.garsadex.pocket.crm_product.activity.analysis;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_product.adapter.DistributionAdapter;
import com.garsadex.pocket.crm_product.req.CrmPdAnalyFilter;
import com.garsadex.pocket.crm_product.service.SalesDetailRequest;
import com.garsadex.pocket.crm_product.vo.ProductAnalysisVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 产品销售数量分析---地区销量分布
 */
public class CrmProductDistributionOfAreaActivity extends BaseListTemplateNetActivity {

    private CrmPdAnalyFilter filter;
    /**
     * -1 when the "area_type" extra is missing; it is passed unchanged to the request.
     */
    private int areaType;

    @Override
    protected Object getItemKey(@NonNull Object obj) {
        // The key is the current loaded-row count from nextOffset, not a value read from obj.
        return nextOffset((ProductAnalysisVo) obj);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.crm_product_distribution_sales_area);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER,
        };
    }

    @Override
    public BaseListAdapter<ProductAnalysisVo> createAdapter() {
        return new DistributionAdapter(this, new ArrayList<ProductAnalysisVo>(), false);
    }



    @Override
    protected Intent parseIntentExtras(Intent intent) {
        filter = intent.getParcelableExtra("product_analysis_req");
        areaType=intent.getIntExtra("area_type", -1);
        return super.parseIntentExtras(intent);
    }

    @Override
    protected void onLeftButtonClick() {
        super.onLeftButtonClick();
        finish();
    }

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return false;
    }

    /**
     * The argument is not read. With no rows this returns 0; after a first page of 15 it returns
     * 15, which newPageResult then uses as the offset of the next page.
     */
    protected Object nextOffset(@NonNull ProductAnalysisVo o) {
        if (CollectionUtils.isNotEmpty(getDataList())) {
            return getCount2();
        }
        return 0;
    }

    @Override
    protected TaskResult newPageResult(@Nullable Object offset) {
        // A null offset asks for the first page at 0.
        Callback.CallbackInfo callbackInfo = SalesDetailRequest.request(filter, areaType, 15, offset == null ? 0 : (int) offset);
        return new TaskResult(callbackInfo.error, callbackInfo.errorCode, callbackInfo.dataList);
    }

    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // A transparent selector drops the tap highlight on rows.
        getListView().setSelector(R.color.transparent);
        addHeaderView();
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return null;
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    private void addHeaderView() {
        // Inflated without a parent and added through addViewOnFrame with null layout params.
        View headerView = LayoutInflater.from(this).inflate(R.layout.public_wrk_time, null);
        TextView tv = (TextView) headerView.findViewById(R.id.day_time);
        tv.setText(getString(R.string.crm_product_distribution_sales_area_top));
        addViewOnFrame(headerView, (FrameLayout.LayoutParams) null);
    }

}
