/*
 * Base screen for picking customers from a paged list. It reads a CustmChooseParam from the
 * launching intent and uses it for the title, the empty-list text and the request filter.
 * Selection itself is left to subclasses. Once loading finishes, a ListController is built with
 * two loaders, a single-shot one and a paging one, and both call CustomerLineService with the
 * param's request parameter. A tappable search-bar header opens customer search, and a successful
 * search result is passed to onCustomersChosen.
 */
package com.garsadex.pocket.customer.activity.choose;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.callback.ListResult;
import com.garsadex.pocket.common.interfaces.ListTask;
import com.garsadex.pocket.customer.pojo.CustmListReqParam;
import com.garsadex.pocket.customer.service.CustomerLineService;
import com.garsadex.pocket.customer.dao.CustomerListType;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.logics.list.filter.ListFilter;
import com.garsadex.pocket.logics.list.standards.StandardListController;
import com.garsadex.pocket.logics.list.standards.controller.ListController;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.procuratorate.R;

import java.util.List;

public abstract class CustmBaseChooseActivity extends BaseListActivity<CustomerLineVo> {
    /**
     * Null when the intent carries no chooser extra; every reader in this class checks for that.
     */
    protected CustmChooseParam param;
    /**
     * Assigned only in onLoadFinished2, so refreshData relies on that callback having run first.
     */
    private ListController<CustomerLineVo, ListResult<CustomerLineVo>> loader;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        param = (CustmChooseParam) intent.getParcelableExtra("extra_chooser_param");
        return intent;
    }

    @Override
    public String getTitleText() {
        // Falls back to the default title when there is no param or its title is empty, which
        // includes a param that never changed its initial empty title.
        return (param == null || TextUtils.isEmpty(param.title)) ? getString(R.string.title_select_customer) : param.title;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        addSearchBar();
        setSelection2(-1);
    }

    public void addSearchBar() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.view_searchbar, getListView(), false);
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 9394 is the request code handled in onActivityResult
                AppRouter.CustomerIntents.startCustomerSearchWithNearby(CustmBaseChooseActivity.this,
                        CustomerListType.FOLLOW, 9394);
            }
        });
        addHeaderView(headerView);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // Built only after the first load has finished, holding the once loader and the paging
        // loader defined below.
        loader = new ListController<CustomerLineVo, ListResult<CustomerLineVo>>(this,
                this,
                getListManagerCopy(),
                this,
                new CustmOnceLoader(),
                new CustmRefreshableLoader());
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        loader.refresh();
    }

    @Override
    protected boolean isPullLoadEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result goes straight to the superclass, so the search branch only reads data
        // from a successful return.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }
        switch (requestCode) {
            case 9394:
                // This is the key CustmMultipleChooseActivity.completeSelection writes its chosen
                // customers under.
                List<CustomerLineVo> selectedCustomers = data.getParcelableArrayListExtra("extra_customer_vos_selected");
                onCustomersChosen(selectedCustomers);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getEmptyText() {
        String emptyText;
        if (param != null && param.listReqParam != null) {
            // CustmChooseParamFactory sets listType 2, so screens launched through it show the
            // choose-all empty hint. Any other list type gets the generic no-customer text, and a
            // missing param or request falls back to the superclass text.
            if (param.listReqParam.listType == 2) {
                emptyText = getString(R.string.choose_all_customer_empty_hint);
            } else {
                emptyText = getString(R.string.customer_null);
            }

        } else {
            emptyText = super.getEmptyText();
        }

        return emptyText;
    }

    /**
     * Empty hook that receives the customers returned from search; subclasses override it to merge
     * them into their selection.
     */
    protected void onCustomersChosen(List<CustomerLineVo> customers) {
    }

    /**
     * Loader whose isAutoLoad returns false; it asks getCustomerLines with only the filter's
     * anchor.
     */
    private class CustmOnceLoader extends StandardListController.DefaultAction {
        @Override
        public ListTask createTask(ListFilter standListFilter) {
            return fetchCustomers(standListFilter);
        }

        @Override
        public ListTask createErrorTask(Throwable throwable) {
            return toErrorResult(throwable);
        }

        public ListResult<CustomerLineVo> fetchCustomers(ListFilter<CustomerLineVo, ListResult<CustomerLineVo>> filter) {
            CustmListReqParam reqParam = param != null ? param.listReqParam : null;
            return CustomerLineService.getCustomerLines(reqParam, filter.anchor);
        }

        public ListResult<CustomerLineVo> toErrorResult(Throwable throwable) {
            ListResult<CustomerLineVo> loadResult = new ListResult<CustomerLineVo>();
            // A failure becomes a result flagged with hasError that carries the throwable, instead
            // of being thrown.
            loadResult.hasError = true;
            loadResult.error = throwable;
            return loadResult;
        }

        @Override
        public boolean isAutoLoad() {
            return false;
        }
    }

    /**
     * Loader whose isAutoLoad returns true; unlike the once loader, it also passes the filter's
     * previous result to fetchCustomerLines.
     */
    private class CustmRefreshableLoader extends StandardListController.PagingAction {
        @Override
        public ListTask createTask(ListFilter filter) {
            return fetchCustomers(filter);
        }

        @Override
        public ListTask createErrorTask(Throwable throwable) {
            return toErrorResult(throwable);
        }

        public ListResult<CustomerLineVo> fetchCustomers(ListFilter<CustomerLineVo, ListResult<CustomerLineVo>> filter) {
            CustmListReqParam filterParam = param != null ? param.listReqParam : null;
            return CustomerLineService.fetchCustomerLines(filterParam, filter.anchor, filter.lastResult);
        }

        public ListResult<CustomerLineVo> toErrorResult(Throwable throwable) {
            ListResult<CustomerLineVo> loadResult = new ListResult<CustomerLineVo>();
            loadResult.hasError = true;
            loadResult.error = throwable;
            return loadResult;
        }

        @Override
        public boolean isAutoLoad() {
            return true;
        }
    }
}
