/*
 * Lets the user pick a customer for an order from a paged list, fetched 20 at a time from
 * CrmOrderDataProvider and filtered by customerType, with a search header that opens a separate
 * customer search. Both ways of choosing end the same way: an OrderCustomerLineVo is built from
 * the customer's id and name and returned to the caller with RESULT_OK under
 * "SELECTED_ORDER_CUSTOMER". A choice from the list is returned straight away. A choice from the
 * search comes back through onActivityResult with request code 1 and is wrapped the same way.
 */
package com.garsadex.pocket.crm_contract.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_contract.ContractNavigator;
import com.garsadex.pocket.crm_contract.view.CrmStatusBinder;
import com.garsadex.pocket.crm_contract.vo.OrderCustomerLineVo;
import com.garsadex.pocket.crm_order.service.CrmOrderDataProvider;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.workflow.custom.item.ItemCustomerValue;
import com.garsadex.procuratorate.R;

/**
 * 选择订单关联客户
 * 有关键字搜索 分页
 */
public class OrderCustomerSelectActivity extends BaseListTemplateNetActivity {

    /**
     * Despite its name, this holds the screen title: it is read from the extraTitle extra and
     * returned by getTitleText.
     */
    private String keyword = "";
    /**
     * This is read from the extraOrderStatus extra, defaults to 0, and is passed both to the page
     * query and to the search screen.
     */
    private int customerType = 0;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request code 1 is the one addSearchHeader passes to startCustomerSearch, so this
                // case handles the search screen's pick.
                case 1: {
                    Intent i = new Intent();
                    CustomerLineVo temp = data.getParcelableExtra("SELECTED_ORDER_CUSTOMER");
                    // If the search returns no customer, the result is still RESULT_OK but carries
                    // no customer extra, so callers have to check that the extra is present.
                    if (null != temp) {
                        i.putExtra("SELECTED_ORDER_CUSTOMER", new OrderCustomerLineVo(temp.id, temp.name, 0l));
                    }
                    setResult(RESULT_OK, i);
                    finish();
                    break;
                }
            }
        }
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        keyword = intent.getStringExtra(ContractNavigator.extraTitle);
        // TextUtils.isEmpty covers both a missing extra (null) and an empty one, and in either
        // case the default title string is used.
        if (TextUtils.isEmpty(keyword)) {
            keyword = getString(R.string.title_select_order_customer);
        }
        customerType = intent.getIntExtra(ContractNavigator.extraOrderStatus, 0);
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // 关键字搜索
        addSearchHeader();
    }

    @Override
    public String getTitleText() {
        return keyword;
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[] {
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
        };
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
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
    protected Object getItemKey(@NonNull Object raw) {
        ItemCustomerValue itemCustomerValue = (ItemCustomerValue) raw;
        return getExtraData(itemCustomerValue);
    }

    /**
     * This returns the current size of the data list as an Integer. That is the same type
     * newPageResult expects for a non-null marker, which it casts directly to Integer.
     */
    protected Object getExtraData(@NonNull ItemCustomerValue value) {
        return getDataList().size();
    }

    @Override
    protected TaskResult newPageResult(@Nullable Object objMarkerId) {
        // A null marker means the first page: offset 0 and limit 20 load customers 0 to 19, and a
        // marker of 20 loads customers 20 to 39.
        Integer offset = objMarkerId == null ? 0 : (Integer) objMarkerId;
        OnReturnResultWithCode rt = CrmOrderDataProvider.getOrderCustomers(offset, 20, customerType);
        return new TaskResult(rt.error, rt.errorCode, rt.dataList, null);
    }

    @Override
    protected String getEmptyListText() {
        return getString(R.string.selected_order_customer_empty_hint);
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return CrmStatusBinder.CrmContractSimpleItemViewFactory.createView(getDataList(), position, convertView, parent, inflater);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // The header count is subtracted because the search header sits at list position 0. With
        // only that header, tapping position 1 selects data item 0.
        int remainPos = position - getListHeaderCount();
        if (remainPos >= 0) {
            if (CollectionUtils.isValidIndex(getDataList(), remainPos)) {
                Intent i = new Intent();

                ItemCustomerValue customerValue = (ItemCustomerValue) getItem2(remainPos);
                // The third constructor value is 0, the same as on the search path, so both ways
                // of choosing return the same shape.
                if (customerValue != null) {
                    i.putExtra("SELECTED_ORDER_CUSTOMER", new OrderCustomerLineVo(customerValue.id, customerValue.name, 0l));
                    setResult(RESULT_OK, i);
                    finish();
                }

            }
        }
    }


    private void addSearchHeader() {
        //进入搜索框
        View header = getLayoutInflater().inflate(R.layout.view_searchbar, getHeaderView(), false);
        // The search bar is added as a list header, so it shifts item positions by one;
        // onItemClick allows for this through getListHeaderCount.
        addHeaderView(header);

        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Request code 1 connects this launch to the case handled in onActivityResult.
                ContractNavigator.startCustomerSearch(OrderCustomerSelectActivity.this, 1, customerType);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //搜索框
            case R.id.ll_search: {
                break;
            }
            default:
                super.onClick(v);
                break;
        }
    }
}
