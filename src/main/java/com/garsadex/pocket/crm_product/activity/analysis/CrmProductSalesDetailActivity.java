/*
 * Shows a paged list of product sales-detail rows, each page fetched through SalesDetailRequest
 * using a filter taken from the launching intent and a sort order picked in a two-button header.
 * Pages are requested 15 rows at a time. Checking either radio button clears the list, sets
 * sortOrder and reloads from the first page. Tapping a row opens that product's info screen by its
 * id.
 */
package com.garsadex.pocket.crm_product.activity.analysis;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garsadex.pocket.base.BaseListAdapter;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.crm_product.CrmProductNavigator;
import com.garsadex.pocket.crm_product.adapter.DistributionAdapter;
import com.garsadex.pocket.crm_product.req.CrmPdAnalyFilter;
import com.garsadex.pocket.crm_product.service.SalesDetailRequest;
import com.garsadex.pocket.crm_product.vo.ProductAnalysisVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class CrmProductSalesDetailActivity extends BaseListTemplateNetActivity implements RadioGroup.OnCheckedChangeListener {

    protected View headerView;
    private FrameLayout titleContainer;
    private RadioGroup sortGroup;
    private RadioButton leftSortButton;
    private RadioButton rightSortButton;
    private CrmPdAnalyFilter filter;
    /**
     * Sort code sent with every page request: 0 when the left button is checked (the initial
     * state), 1 when the right one is.
     */
    private long sortOrder = 0;

    @Override
    protected Object getItemKey(@NonNull Object item) {
        // The key comes from the list's current state, not from the item: see computeCount.
        return computeCount((ProductAnalysisVo) item);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.crm_product_sales_detail);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }

    @Override
    public BaseListAdapter<ProductAnalysisVo> createAdapter() {
        return new DistributionAdapter(this, new ArrayList());
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // Read before super so the filter is set before any page request; if the extra is absent,
        // filter stays null and is passed to fetchSalesDetail as is.
        filter = intent.getParcelableExtra("product_analysis_req");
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

    protected Object computeCount(@NonNull ProductAnalysisVo localItem) {
        // The item argument is not read: this gives getCount2() while getDataList() holds entries,
        // and 0 when it is empty or null.
        return CollectionUtils.isNotEmpty(getDataList()) ? getCount2() : 0;
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // Runs after each finished load: it makes the row selector transparent and stops the title
        // bar's progress indicator.
        getListView().setSelector(R.color.transparent);
        titleBar.hideProgress();
    }

    @Override
    public void initListViews() {
        super.initListViews();
        initHeader();
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected View createItemView(int position, View view, ViewGroup parent, LayoutInflater mInflater) {
        return null;
    }

    @Override
    public boolean isListLoaded() {
        return true;
    }

    @Override
    protected TaskResult newPageResult(@Nullable Object startIndex) {
        // A null start index means the first page, so the request starts at 0. A non-null index is
        // cast to int, so it must be an Integer.
        Callback.CallbackInfo cbInfo = SalesDetailRequest.fetchSalesDetail(filter, sortOrder, 15, startIndex == null ? 0 : (int) startIndex);
        return new TaskResult(cbInfo.error, cbInfo.errorCode, cbInfo.dataList);
    }

    @Override
    protected String getEmptyListText() {
        return getString(R.string.no_data);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The lookup index is one less than the tapped position. If getItem2 returns null, nothing
        // opens.
        ProductAnalysisVo localItem = (ProductAnalysisVo) getItem2(position - 1);
        if (localItem != null) {
            CrmProductNavigator.openInfo(this, localItem.id, null);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_left_sort:
                sortByLeft();
                break;
            case R.id.rb_right_sort:
                sortByRight();
                break;
            default:
                break;
        }
    }

    private void sortByLeft() {
        // Clearing before the reload keeps rows fetched in the old order from mixing with rows in
        // the new order.
        clearData();
        sortOrder = 0;
        refreshData();
    }

    private void sortByRight() {
        clearData();
        sortOrder = 1;
        refreshData();
    }

    protected void initHeader() {
        headerView = inflateView(R.layout.crm_product_header_analysisi_sales_detail, getContentLayout(), false);
        titleContainer = (FrameLayout) headerView.findViewById(R.id.tab_title_container);
        sortGroup = (RadioGroup) headerView.findViewById(R.id.rb_radioGroup);
        leftSortButton = (RadioButton) headerView.findViewById(R.id.rb_left_sort);
        rightSortButton = (RadioButton) headerView.findViewById(R.id.rb_right_sort);

        //加入筛选操作view，负责筛选行为
        leftSortButton.setChecked(true);
        sortGroup.setOnCheckedChangeListener(this);
        addViewOnFrame(headerView,(FrameLayout.LayoutParams)null);
    }
}
