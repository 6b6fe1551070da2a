/*
 * Shows a paged list of per-customer analysis rows (CrmBpAnalysisCustomerLineVo) loaded through
 * CrmBpAnalysisService.getCustomerLine with the CrmBpLineReq passed in the intent.
 * parseIntentExtras stores that request and takes analysisType from its refunds field, which picks
 * the title, empty text and adapter style. Each page goes through prepareRequest, which sets size
 * 15 and the last customer row on the same request object. A click writes the chosen customer into
 * that shared request and opens the line list in mode 2 with the row's count.
 */
package com.garsadex.pocket.crm_backpay.activity.analysis;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.crm_backpay.display.CrmBpListAdapters;
import com.garsadex.pocket.crm_backpay.service.CrmBpAnalysisService;
import com.garsadex.pocket.crm_backpay.service.CrmBpLineReq;
import com.garsadex.pocket.crm_backpay.vo.CrmBpAnalysisCustomerLineVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

/**
 * 回款分析客户列表界面
 */
public class CrmBpAnalysisCustomerListActivity extends BaseListTemplateNetActivity {


    public int activityType = 1;

    /**
     * One request object reused for every page and handed on when a row is clicked; since it is
     * changed in place, the next screen receives the customer, count and lastCustomer set here.
     */
    protected CrmBpLineReq lineReq;

    /**
     * Appended to the title only when positive, e.g. 8 gives the list title followed by (8).
     */
    public int totalCount = 0;

    // 1: 退款
    protected int analysisType;


    @Override
    protected Object getItemKey(@NonNull Object o) {
        return wrapItem((CrmBpAnalysisCustomerLineVo) o);
    }


    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        activityType = intent.getIntExtra("extra_activity_type", 1);
        lineReq = intent.getParcelableExtra("extra_data");
        // analysisType stays 0 when no request is passed, which selects the non-refund title and
        // empty text.
        if (lineReq != null) {
            analysisType = lineReq.refunds;
        }
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // afterResume does nothing here; it is a hook that runs after every resume.
        afterResume();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();

        String title = getString(R.string.crm_backpay_analysis_customer_list);
        if (analysisType == 1) {
            title = getString(R.string.crm_refund_analysis_customer_list);
        }
        if (totalCount > 0) {
            titleBar.setCenterText(title + "(" + totalCount + ")");
        }
    }

    protected void afterResume() {
    }

    @Override
    public String getTitleText() {
        return analysisType == 1 ? getString(R.string.crm_refund_analysis_customer_list) : getString(R.string.crm_backpay_analysis_customer_list);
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
     * Row ids are list positions, not server ids.
     */
    @Override
    public long getItemId2(int position) {
        return position;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return CrmBpListAdapters.CustomerListAdapter.getView(this, getDataList(), position, convertView, parent, inflater, analysisType == 1 ? 3 : 2);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // Header rows are subtracted first; positions outside the data list are ignored.
        position -= getListHeaderCount();
        if (position < 0 || !CollectionUtils.isValidIndex(getDataList(), position)) {
            return;
        }

        CrmBpAnalysisCustomerLineVo vo = (CrmBpAnalysisCustomerLineVo) getItem2(position);
        // The row's customer is written into the shared request before navigating, so the mode-2
        // line list shows that customer's name in its title and loads through getCustomerBpLine.
        if (vo == null || vo.customer == null || lineReq == null) {
            return;
        }
        lineReq.customer = vo.customer;
        CrmBpNavigator.openBpAnalysisBpList(this, 2, lineReq, vo.count);
    }

    /**
     * lineReq must already be set by parseIntentExtras; param is cast to a customer row and stored
     * as lastCustomer, so a null param leaves lastCustomer null.
     */
    protected void prepareRequest(@Nullable Object param) {
        CrmBpAnalysisCustomerLineVo vo = (CrmBpAnalysisCustomerLineVo) param;
        lineReq.count = 15;
        lineReq.lastCustomer = vo;
    }


    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    protected Object wrapItem(@NonNull CrmBpAnalysisCustomerLineVo item) {
        return item;
    }

    @Override
    protected TaskResult newPageResult(Object param) {
        // Fills the shared request for this page, then maps the service's error flag, code and
        // rows into the base class's TaskResult.
        prepareRequest(param);
        OnReturnResultWithCode result = CrmBpAnalysisService.getCustomerLine(lineReq);
        return new TaskResult(result.error, result.errorCode, result.dataList, null);
    }


    @Override
    protected String getEmptyListText() {
        return analysisType == 1 ? getString(R.string.crm_refund_customer_list_nono) : getString(R.string.crm_backpay_customer_list_nono);

    }
}
