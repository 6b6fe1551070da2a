/*
 * Shows a paged list of sales by customer for the CrmPdAnalyFilter passed in the intent, with only
 * the local source enabled. Pages of 15 rows come from SalesDetailRequest, offset by the number of
 * rows already loaded, and are drawn by a DistributionAdapter. Tapping a row opens that customer's
 * info screen.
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

import com.garsadex.pocket.AppRouter;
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
 * 产品销售数量分析---客户销量分布
 */
public class CrmProductDistributionOfCustomActivity extends BaseListTemplateNetActivity {

    /**
     * Read from the "product_analysis_req" extra and sent unchanged with every page request.
     */
    private CrmPdAnalyFilter filter;

    @Override
    protected Object getItemKey(@NonNull Object obj) {
        // The key is the current loaded-row count from nextOffset, not a value read from obj.
        return nextOffset((ProductAnalysisVo) obj);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.crm_product_distribution_sales_custom);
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
        // Uses the two-argument adapter constructor, unlike the area screen, which passes false as
        // a third argument.
        return new DistributionAdapter(this, new ArrayList<ProductAnalysisVo>());
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        filter = intent.getParcelableExtra("product_analysis_req");
        return super.parseIntentExtras(intent);
    }

    @Override
    protected void onLeftButtonClick() {
        super.onLeftButtonClick();
        finish();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        getListView().setSelector(R.color.transparent);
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
     * The argument is not read. An empty list gives 0; after 30 rows it gives 30, the offset of
     * the third page.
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
        Callback.CallbackInfo callbackInfo = SalesDetailRequest.request(filter, 15, offset == null ? 0 : (int) offset);
        return new TaskResult(callbackInfo.error, callbackInfo.errorCode, callbackInfo.dataList);
    }


    @Override
    protected String getSubtitle() {
        return null;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The data index is the clicked position minus one. A null item opens nothing; otherwise
        // the customer info screen opens for item.id with the flag false.
        ProductAnalysisVo item = (ProductAnalysisVo) getItem2(position - 1);
        if (null != item) {
           AppRouter.CustomerIntents.startCustomerInfo(this,item.id, false);
        }
    }


    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return null;
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }
}
