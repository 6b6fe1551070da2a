/*
 * A paged list of order lines for one back-pay or refund analysis request, which parseIntentExtras
 * reads from the launching intent. When activityType is 1, a header with two sort radio buttons is
 * added on resume. Picking a button empties the list and sets the request's sortType to 0 or 1
 * before reloading. Each page load sends the shared request to CrmBpAnalysisService with a page
 * size of 15 and a cursor taken from the page argument. Tapping a row opens that order's detail
 * screen through CrmOrderLauncher.
 */
package com.garsadex.pocket.crm_backpay.activity.analysis;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_backpay.service.CrmBpAnalysisService;
import com.garsadex.pocket.crm_backpay.service.CrmBpLineReq;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.adapter.CrmOrderItemViews;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

public class CrmBpAnalysisOrderListActivity extends BaseListTemplateNetActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Read from "extra_activity_type", defaulting to 1; only the value 1 adds the sort header and
     * puts the count in the title.
     */
    public int activityType = 1;
    /**
     * Copied from the request's refunds field; 1 selects the refund title strings, and any other
     * value keeps the back-pay title.
     */
    protected int orderType;
    protected View headerView;
    /**
     * Shared, mutable request: sortType, count and lastOrder are rewritten on it before loads.
     * When it is null, the sort handlers do nothing and pages come back empty.
     */
    protected CrmBpLineReq lineRequest;
    /**
     * The count goes into the title only while it is above zero.
     */
    public int totalCount = 0;

    @Override
    protected Object getItemKey(@NonNull Object o) {
        // The key is whatever wrapLineItem returns, which here is the order line object itself.
        return wrapLineItem((CrmOrderLineVo) o);
    }

    @Override
    public int getBackgroundColor() {
        return this.getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        this.activityType = intent.getIntExtra("extra_activity_type", 1);
        this.lineRequest = intent.getParcelableExtra("extra_data");
        if (lineRequest != null) {
            // Every fresh launch starts on sort 0, matching the left radio button that initHeaderView
            // checks.
            lineRequest.sortType = 0;
            orderType = lineRequest.refunds;
        }
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // This runs once, when the screen is created, so the header is added once.
        if (activityType == 1) {
            initHeaderView();
        }
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        String title = getString(R.string.crm_backpay_analysis_order_list);
        if (orderType == 1) {
            title = getString(R.string.crm_refund_analysis_order_list);
        }
        // For example, a totalCount of 12 turns the title into "<title>(12)". With a zero count or
        // activityType other than 1, the plain title is kept.
        if (activityType == 1 && totalCount > 0) {
            titleBar.setCenterText(title + "(" + totalCount + ")");
        }
        // Runs in every case, so the title bar redraws whether or not the count was appended.
        titleBar.refresh();
    }

    private FrameLayout tabTitleContainer;
    private RadioGroup sortRadioGroup;
    private RadioButton leftSortButton;
    private RadioButton rightSortButton;

    protected void initHeaderView() {
        // Inflated without attaching to the content layout; addViewOnFrame below places it
        // instead.
        headerView = inflateView(R.layout.crm_backpay_header_analysisi_order_list, getContentLayout(), false);
        tabTitleContainer = (FrameLayout) headerView.findViewById(R.id.tab_title_container);
        sortRadioGroup = (RadioGroup) headerView.findViewById(R.id.rb_radioGroup);
        leftSortButton = (RadioButton) headerView.findViewById(R.id.rb_left_sort);
        rightSortButton = (RadioButton) headerView.findViewById(R.id.rb_right_sort);
        // Checked before the listener is registered, so this initial selection does not fire
        // onCheckedChanged and start a second load.
        leftSortButton.setChecked(true);

        sortRadioGroup.setOnCheckedChangeListener(this);
        addViewOnFrame(headerView, (FrameLayout.LayoutParams) null);

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_left_sort:
                // Old rows are dropped before the reload, so results from the previous sort never
                // mix with the new order.
                clearData();
                if (adapter != null && getListView() != null) {
                    // Detaching and reattaching the adapter makes the list view rebuild from the
                    // now-empty data.
                    getListView().setAdapter(null);
                    getListView().setAdapter(adapter);
                }
                sortByLeft();
                break;
            case R.id.rb_right_sort:
                clearData();
                if (adapter != null && getListView() != null) {
                    getListView().setAdapter(null);
                    getListView().setAdapter(adapter);
                }
                sortByRight();
                break;
        }
    }

    protected void sortByLeft() {
        if (lineRequest == null) {
            return;
        }
        // Sort 0 belongs to the left button and sort 1 to the right; the changed request is sent
        // again by refreshData.
        lineRequest.sortType = 0;
        refreshData();
    }

    protected void sortByRight() {
        if (lineRequest == null) {
            return;
        }
        lineRequest.sortType = 1;
        refreshData();
    }

    //===================================================================
    // 标题栏
    //===================================================================
    @Override
    public String getTitleText() {
        String title = getString(R.string.crm_backpay_analysis_order_list);
        if (orderType == 1) {
            title = getString(R.string.crm_refund_analysis_order_list);
        }
        return title;
    }

    @Override
    public Object[] getTitleArgs() {
        // Puts a back image button on the left side of the title bar.
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {

    }

    //===================================================================
    // 列表视图
    //===================================================================
    @Override
    public long getItemId2(int position) {
        CrmOrderLineVo vo = (CrmOrderLineVo) getItem2(position);
        // An item without an order has no server id, so it reports an invalid row id.
        if (vo == null || vo.order == null) {
            return AdapterView.INVALID_ROW_ID;
        }
        // The order's server id doubles as the adapter row id.
        return vo.order.serverId;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // Row views come from the shared order-line view helper, which is given the whole data
        // list and the position.
        return CrmOrderItemViews.LineItem.getView(this, getDataList(), position, convertView, parent, inflater, 3);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The list header count is subtracted from the raw position before lookup, and anything below
        // 0 or out of range is ignored.
        position = position - getListHeaderCount();
        if (position < 0 || !CollectionUtils.isValidIndex(getDataList(), position)) {
            return;
        }
        // The position has already been corrected for headers, so it indexes the data list
        // directly.
        CrmOrderLineVo vo = (CrmOrderLineVo) getItem2(position);
        if (vo != null && vo.order != null) {
            CrmOrderLauncher.CrmOrderLaunchParams params = new CrmOrderLauncher.CrmOrderLaunchParams();
            params.order = vo;
            // The launcher receives both the full line object and its server id.
            params.orderSid = vo.order.serverId;
            CrmOrderLauncher.startInfo(this, params);
        }
    }

    @Override
    public boolean isListLoaded() {
        return true;
    }

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    protected Object wrapLineItem(@NonNull CrmOrderLineVo vo) {
        return vo;
    }

    @Override
    protected TaskResult newPageResult(Object args1) {
        TaskResult taskResult;
        if (lineRequest == null) {
            // With no request, no network call is made; the result is built with true as its first
            // argument, code 0 and an empty list.
            taskResult = new TaskResult(true, 0, new ArrayList<CrmOrderLineVo>(), null);
        } else {
            // The page size is fixed at 15. The page argument, cast to an order line, is sent as
            // lastOrder so the service can continue after it.
            lineRequest.count = 15;
            lineRequest.lastOrder = (CrmOrderLineVo) args1;
            OnReturnResultWithCode result = CrmBpAnalysisService.getCustomerOrderLine(this.lineRequest);
            // The service's error flag, error code and list are passed straight into the task
            // result.
            taskResult = new TaskResult(result.error, result.errorCode, result.dataList, null);
        }

        return taskResult;
    }

    @Override
    protected String getEmptyListText() {
        return getString(R.string.crm_order_list_nono2);
    }
}
