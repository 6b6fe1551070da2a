/*
 * Shows a paged list of CrmBpLineVo rows loaded through CrmBpAnalysisService, either across all
 * customers (activity type 1) or for one customer (type 2). parseIntentExtras reads the mode and
 * the CrmBpLineReq from the intent, resets its sort to 0 and takes analysisType from its refunds
 * field. newPageResult then sets the page size and last item on that same request and calls
 * getBpLine or getCustomerBpLine. In mode 1 a sort header is added whose radio buttons set
 * lineReq.sortType to 0 or 1, clear the list and refresh. onLoadFinished2 rewrites the title with
 * the customer name or count, and a click opens a refund or bp detail depending on bpModel.
 */
package com.garsadex.pocket.crm_backpay.activity.analysis;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.crm_backpay.display.CrmBpListAdapters;
import com.garsadex.pocket.crm_backpay.service.CrmBpAnalysisService;
import com.garsadex.pocket.crm_backpay.service.CrmBpLineReq;
import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 回款明细列表界面
 */
public class CrmBpAnalysisBpListActivity extends BaseListTemplateNetActivity implements RadioGroup.OnCheckedChangeListener {

    public static final String TAG = CrmBpAnalysisBpListActivity.class.getSimpleName();

    protected View headerView;

    private FrameLayout tabTitleContainer;

    private RadioGroup radioGroup;

    private RadioButton leftSortButton;

    private RadioButton rightSortButton;


    // 1: 明细列表  2: 某个客户的明细
    public int activityType = 1;

    /**
     * Request shared by paging and sorting; its sortType, count and last fields are changed in
     * place, and without it newPageResult returns a result flagged as error with code 0 and an
     * empty list.
     */
    protected CrmBpLineReq lineReq;


    /**
     * Appended to the title in parentheses, and only when above zero.
     */
    public int totalCount = 0;

    // 1: 退款
    protected int analysisType;


    /**
     * Keys each row by whatever wrapItem returns, which here is the row itself.
     */
    @Override
    protected Object getItemKey(@NonNull Object o) {
        return wrapItem((CrmBpLineVo) o);
    }


    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        // Defaults to mode 1 when the extra is absent; sort is reset to 0 so the first load
        // matches the left button that init checks.
        activityType = intent.getIntExtra("extra_activity_type", 1);
        lineReq = intent.getParcelableExtra("extra_data");
        if (lineReq != null) {
            lineReq.sortType = 0;
            analysisType = lineReq.refunds;
        }
        return super.parseIntentExtras(intent);
    }


    @Override
    public void onResume2() {
        super.onResume2();
        // Only the mode-1 list gets the sort header, and init runs again on every resume in that
        // mode.
        if (activityType == 1) {
            init();
            titleBar.hideBottomLine();
        }
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        String title = getString(R.string.crm_backpay_analysis_bp_list);
        if (analysisType == 1) {
            title = getString(R.string.crm_refund_analysis_bp_list);
        }
        // Example: in mode 1 with totalCount 12 the title becomes the list title followed by (12),
        // and with 0 the getTitleText value stays; in mode 2 with a customer, the customer name
        // replaces the title and the count is appended only when positive.
        if (activityType == 1) {
            if (totalCount > 0) {
                titleBar.setCenterText(title + "(" + totalCount + ")");
            }
        } else if (activityType == 2) {
            if (lineReq == null || lineReq.customer == null) {
                if (totalCount > 0) {
                    titleBar.setCenterText(title + "(" + totalCount + ")");
                }
            } else if (totalCount > 0) {
                titleBar.setCenterText(lineReq.customer.name + "(" + totalCount + ")");
            } else {
                titleBar.setCenterText(lineReq.customer.name);
            }

        }
        // The center view is cast to TextView so long titles are cut in the middle; any exception
        // or error here is only logged and the title text stays as set.
        try {
            TextView centerView = (TextView) titleBar.getCenterView();
            if (centerView != null)
                centerView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        } catch (Exception | Error e) {
            AppLogger.error(TAG, Log.getStackTraceString(e));
        }
    }


    /**
     * A new header is inflated each call; the left button is checked before the listener is
     * attached, so that initial check does not trigger a reload.
     */
    protected void init() {
        headerView = inflateView(R.layout.header_crm_backpay_analysisi_bp_list, getContentLayout(), false);
        tabTitleContainer = (FrameLayout) headerView.findViewById(R.id.tab_title_container);
        radioGroup = (RadioGroup) headerView.findViewById(R.id.rb_radioGroup);
        leftSortButton = (RadioButton) headerView.findViewById(R.id.rb_left_sort);
        rightSortButton = (RadioButton) headerView.findViewById(R.id.rb_right_sort);
        leftSortButton.setChecked(true);
        radioGroup.setOnCheckedChangeListener(this);
        addViewOnFrame(headerView, (FrameLayout.LayoutParams) null);
    }


    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both branches empty the data and re-set the adapter so the list redraws from nothing
        // before refreshData loads the first page in the new order.
        switch (checkedId) {
            case R.id.rb_left_sort:
                clearData();
                if (adapter != null && getListView() != null) {
                    getListView().setAdapter(null);
                    getListView().setAdapter(adapter);
                }
                selectLeftSort();
                break;
            case R.id.rb_right_sort:
                clearData();
                if (adapter != null && getListView() != null) {
                    getListView().setAdapter(null);
                    getListView().setAdapter(adapter);
                }
                selectRightSort();
                break;
            default:
                break;
        }
    }

    protected void selectLeftSort() {

        // Without a request nothing is reloaded, though the data was already cleared by
        // onCheckedChanged.
        if (lineReq != null) {
            lineReq.sortType = 0;
            refreshData();
        }
    }

    protected void selectRightSort() {
        if (lineReq != null) {
            lineReq.sortType = 1;
            refreshData();
        }
    }

    @Override
    public String getTitleText() {
        return analysisType == 1 ? getString(R.string.crm_refund_analysis_bp_list) : getString(R.string.crm_backpay_analysis_bp_list);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER};
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {
    }


    /**
     * Row ids come from the backpay server id, so every row must carry a backpay.
     */
    @Override
    public long getItemId2(int position) {
        return ((CrmBpLineVo) getItem2(position)).backpay.serverId;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return CrmBpListAdapters.BpLineListAdapter.getView(this, getDataList(), position, convertView, parent, inflater, 3);

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // The list header count is subtracted from the clicked position; anything outside the data
        // list is then ignored.
        position -= getListHeaderCount();
        if (position < 0 || !CollectionUtils.isValidIndex(getDataList(), position)) {
            return;
        }

        CrmBpLineVo vo = (CrmBpLineVo) getItem2(position);
        if (vo == null || vo.backpay == null) {
            return;
        }
        // bpModel 1 opens the refund detail; any other value opens the bp detail, both by server
        // id.
        if (vo.backpay.bpModel == 1){
            CrmBpNavigator.openRefundDetail(this, vo.backpay.serverId,true , false);
        }else {
            CrmBpNavigator.openBpDetail(this, vo.backpay.serverId,true, false);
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

    protected Object wrapItem(@NonNull CrmBpLineVo item) {
        return item;
    }

    @Override
    protected TaskResult newPageResult(Object param) {
        if (lineReq == null) {
            return new TaskResult(true, 0, new ArrayList(), null);
        } else {
            // Page size is 15, and param, the item the base class hands in for the next page, is
            // stored as lineReq.last.
            lineReq.count = 15;
            lineReq.last = (CrmBpLineVo) param;
            // Any activityType other than 1 goes to the per-customer service call.
            if (activityType == 1) {
                OnReturnResultWithCode result = CrmBpAnalysisService.getBpLine(lineReq);
                return new TaskResult(result.error, result.errorCode, result.dataList, null);
            } else {
                OnReturnResultWithCode result = CrmBpAnalysisService.getCustomerBpLine(lineReq);
                return new TaskResult(result.error, result.errorCode, result.dataList, null);
            }
        }
    }


    @Override
    protected String getEmptyListText() {
        return analysisType == 1 ? getString(R.string.crm_refund_list_nono2) : getString(R.string.crm_backpay_list_nono2);
    }
}
