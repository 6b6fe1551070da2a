/*
 * Lists the contracts linked to one order, which arrives as a CrmOrderLineVo in the "extra_data"
 * extra. The whole list is fetched from the network in one call through ContractListDataHelper.
 * While the activity exists it is registered on EventBus. ContractLineHolder events then change
 * the shown list in place: position code 1 adds a contract, 2 replaces one and 3 removes one.
 * After any event the loading state is set from whether the list is empty.
 */
package com.garsadex.pocket.crm_contract.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_contract.ContractNavigator;
import com.garsadex.pocket.crm_contract.model.ContractLineHolder;
import com.garsadex.pocket.crm_contract.service.ContractListDataHelper;
import com.garsadex.pocket.crm_contract.view.CrmStatusBinder;
import com.garsadex.pocket.crm_contract.vo.CrmContractLineVo;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListTemplateNetActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CrmContrastInOrderListActivity extends BaseListTemplateNetActivity {
    public static final String LOG_TAG = CrmContrastInOrderListActivity.class.getSimpleName();
    protected CrmOrderLineVo orderLine;
    /**
     * This comes from the IS_SHOW_ADD_PIC extra and defaults to true; when it is false,
     * onLoadFinished2 hides every right title item, including the add button.
     */
    protected boolean showAddPic = true;

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        orderLine = intent.getParcelableExtra("extra_data");
        showAddPic = intent.getBooleanExtra("IS_SHOW_ADD_PIC", true);
        return super.parseIntentExtras(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        if (!showAddPic) {
            titleBar.hideAllRightItems();
        }
    }

    @Override
    public String getTitleText() {
        return getString(R.string.app_name_crm_contract);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                ImageButton.class, R.drawable.title_add
        };
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {
        // The create screen needs the order id, customer id, owner and customer name. If any part
        // of orderLine is missing, the tap is only logged.
        if (orderLine == null || orderLine.order == null || orderLine.customer == null) {
            AppLogger.info(LOG_TAG, String.valueOf(orderLine));
            return;
        }
        ContractNavigator.startContractCreateFromOrder(this, orderLine.order.serverId, orderLine.customer.serverId, orderLine.order.ownerPid, orderLine.customer.name);
    }

    @Override
    public long getItemId2(int position) {
        // This casts without a null check, so every position asked for must hold a
        // CrmContractLineVo with a contract.
        CrmContractLineVo data = (CrmContractLineVo) getItem2(position);
        return data.contract.serverId;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        return CrmStatusBinder.CrmContractItemViewFactory.createView(
                this, getDataList(), position, convertView, parent, inflater, 0);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // List positions include header rows, so the header count is subtracted to get the data
        // index. With one header, position 3 maps to data index 2; positions on headers come out
        // negative and are ignored.
        int remainPos = position - getListHeaderCount();
        if (remainPos >= 0) {
            if (CollectionUtils.isValidIndex(getDataList(), remainPos)) {
                CrmContractLineVo data = (CrmContractLineVo) getItem2(remainPos);
                if (data == null || data.contract == null) {
                    AppLogger.info(LOG_TAG, "onItemClick.data == null");
                    return;
                }
                ContractNavigator.startContractDetail(this, data.contract.serverId);
            }
        }
    }

    @Override
    protected boolean isLocalEnabled() {
        return false;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    @Override
    protected Object getItemKey(@NonNull Object raw) {
        CrmContractLineVo line = (CrmContractLineVo) raw;
        return getExtraData(line);
    }

    protected Object getExtraData(@NonNull CrmContractLineVo line) {
        return null;
    }

    /**
     * The marker is ignored, so each call loads the full contract list for the order again.
     */
    @Override
    protected TaskResult newPageResult(Object objMarkerId) {
        TaskResult result;
        if (orderLine != null && orderLine.order != null) {
            OnReturnResultWithCode rt = ContractListDataHelper.getContractsByOrder(orderLine.order.serverId);
            result = new TaskResult(rt.error, rt.errorCode, rt.dataList, null);
        } else {
            // With no order, the result is an error with code 0 and an empty list, so no request
            // is made.
            result = new TaskResult(true, 0, new ArrayList(), null);
        }
        return result;
    }

    @Override
    protected String getEmptyListText() {
        return getString(R.string.crm_contract_list_nono);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy limits event delivery to the activity's
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * 响应其他界面的 变更事件
     */
    @Subscribe
    public void onEventMainThread(final ContractLineHolder holder) {
        AppLogger.info(LOG_TAG, "======onEventMainThread==>onEventMainThread======" + holder.position + holder.line);
        // The list is changed inside runOnUiThread, so the change runs on the UI thread whichever
        // thread posted the event.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (holder != null && holder.line != null && holder.line.contract != null) {
                    CrmContractLineVo line = holder.line;
                    if (holder.position == 1) {//新增
                        // A new contract is inserted at the top only when its orderId matches this
                        // screen's order, so contracts created for other orders are not shown
                        // here.
                        if (line.contract != null && orderLine != null && orderLine.order != null && line.contract.orderId == orderLine.order.serverId) {
                            getDataList().add(0, line);
                            notifyDataChanged();
                        }
                    } else if (holder.position == 3) {//删除
                        List<CrmContractLineVo> lines = getDataList();
                        if (CollectionUtils.isNotEmpty(lines)) {
                            // indexOf relies on CrmContractLineVo's equals. The edit and delete
                            // branches therefore match the event's line to a shown line only as
                            // far as that equality allows, and they do nothing when nothing
                            // matches.
                            int idx = lines.indexOf(line);
                            if (idx >= 0) {
                                lines.remove(idx);
                                notifyDataChanged();
                            }
                        }
                    } else if (holder.position == 2) {//编辑
                        List<CrmContractLineVo> lines = getDataList();
                        if (CollectionUtils.isNotEmpty(lines)) {
                            int idx = lines.indexOf(line);
                            if (idx >= 0) {
                                lines.set(idx, line);
                                notifyDataChanged();
                            }
                        }
                    }
                }

                // The loading state is recomputed after every event, including ignored ones: true
                // when the list is empty, false otherwise. That keeps the empty hint in step after
                // the last contract is removed.
                if (!CollectionUtils.isNotEmpty(getDataList())) {
                    postLoadingState(true);
                } else {
                    postLoadingState(false);
                }
            }
        });
    }
}
