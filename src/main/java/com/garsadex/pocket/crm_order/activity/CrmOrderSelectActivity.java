/*
 * Lists one customer's orders, local and from the network, 15 a page, using each row object itself
 * as its key. The customer id and allowed states come from extras "customer_id" and
 * "extra_order_state". Rows are drawn by the shared order line adapter in mode 2, and tapping a
 * row that has an order returns it and closes.
 */
package com.garsadex.pocket.crm_order.activity;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_order.display.CrmOrderListAdapters;
import com.garsadex.pocket.crm_order.service.CrmOrderConverter;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;

/**
 * 选择订单: the orders of one customer in the given states, 15 a page; the tapped order goes back
 * to the caller as the parcelable extra "extra_data".
 */
public class CrmOrderSelectActivity extends BaseListTemplateNetActivity<CrmOrderLineVo> {

    /**
     * 0 when the extra is absent, and passed as it is to the order query.
     */
    private long customerId;
    /** The order states offered; null or empty lists every state. */
    private ArrayList<Integer> states;

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        customerId = intent.getLongExtra("customer_id", 0L);
        states = intent.getIntegerArrayListExtra("extra_order_state");
        return super.parseIntentExtras(intent);
    }

    @Override
    public String getTitleText() {
        return getString(R.string.bp_choose_order_info);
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
    protected String getEmptyListText() {
        return getString(R.string.crm_order_list_nono2);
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
    protected Object getItemKey(@NonNull CrmOrderLineVo item) {
        // The row object itself is the key, so newPageResult receives a CrmOrderLineVo.
        return item;
    }

    /** The key is the last row shown; its order id is the cursor of the next page. */
    @Override
    protected TaskResult newPageResult(@Nullable Object key) {
        // 0 for the first page or for a key without an order; if the last row's order has serverId
        // 900, 900 is passed as from.
        long from = 0;
        if (key instanceof CrmOrderLineVo && ((CrmOrderLineVo) key).order != null) {
            from = ((CrmOrderLineVo) key).order.serverId;
        }
        OnReturnResultWithCode<CrmOrderLineVo> orders = CrmOrderConverter.getOrdersByCustomer(customerId, 15, from,
                states, true);
        // Error flag, code and list are passed unchanged to the base list, which shows the rows or
        // the error.
        return new TaskResult(orders.error, orders.errorCode, orders.dataList);
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return CrmOrderListAdapters.OrderLineListAdapter.bindView(this, getDataList().get(position), convertView,
                parent, inflater, 2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include list headers; with one header, a tap at position 3 is data row 2.
        position -= getListView().getHeaderViewsCount();
        if (position < 0 || !CollectionUtils.isValidIndex(getDataList(), position)) {
            return;
        }
        CrmOrderLineVo line = getDataList().get(position);
        // Rows without an order are ignored, so nothing is returned and the screen stays open.
        if (line == null || line.order == null) {
            return;
        }
        Intent data = new Intent();
        data.putExtra("extra_data", line);
        setResult(RESULT_OK, data);
        finish();
    }
}
