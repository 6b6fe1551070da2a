/*
 * Shows a paged, pull-to-refresh list of deleted CRM orders and lets the user view or restore each
 * one. All loading goes through loadOrders, which fetches one page in the background using
 * pageSize and a lastTime cursor. Pull-down sends 0 and replaces the list, while pull-up sends the
 * deletedTime of the current item and appends the next page. Each response updates totalCount, the
 * adapter, the empty hint and the title. Restoring goes through RestoreCrmOrderActivity; on an OK
 * result the remembered pendingOrder is removed and another page is requested.
 */
package com.garsadex.pocket.crm_order.activity.manager;

import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.CrmOrderLauncher.CrmOrderLaunchParams;
import com.garsadex.pocket.crm_order.service.CrmOrderDataProvider;
import com.garsadex.pocket.crm_order.vo.CrmOrderVo;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.salesopp.MoneyFormatter;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

public class CrmOrderDeletedListActivity extends BaseListActivity<CrmOrderVo> {
    private static final String logTag = CrmOrderDeletedListActivity.class.getSimpleName();
    /**
     * Number of orders asked for in each request; it is sent to the data provider together with
     * lastTime.
     */
    private int pageSize = 15;// 默认的
    /**
     * Paging cursor: 0 starts from the first page, otherwise it holds the deletedTime of an order
     * that is already loaded.
     */
    private long lastTime = 0;
    /**
     * Compared with the type passed to loadOrders; only this type clears the list before the new
     * rows are added.
     */
    private int refreshType = 0;// 下拉刷新
    /**
     * Only this type can turn the empty hint off, and only when it gets back an empty page.
     */
    private int loadMoreType = 1;// 上拉加载更多
    /**
     * Total from the last successful load; updateTitle shows a count only while this is above
     * zero.
     */
    private int totalCount = 0;
    /**
     * Order handed to the restore screen, kept so onActivityResult can remove that row once the
     * restore succeeds.
     */
    private CrmOrderVo pendingOrder;

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER};
    }

    @Override
    public String getTitleText() {
        return getString(R.string.crmorder_deleted2);
    }

    @Override
    protected void refreshData() {
        // Clears any error shown and resets the cursor so the reload starts from the first page.
        showError("");
        lastTime = 0;
        setEmptyHintEnabled(true);
        loadOrders(refreshType, lastTime);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        getPullListView().setBackgroundColor(0xFCFAF8);
        getPullListView().getRefreshableView().setBackgroundColor(Color.parseColor("#f6f6f6"));
    }

    /**
     * Ends both the pull-up and pull-down indicators, whichever one started the load, and stamps
     * the current time as the last update.
     */
    protected void finishRefresh() {
        getPullListView().onPullUpRefreshComplete();
        getPullListView().onPullDownRefreshComplete();
        getPullListView().setLastUpdateTime(System.currentTimeMillis());
    }

    /**
     * type decides whether the list is replaced or appended to, and time is the cursor sent to the
     * provider; both are final so the callback sees the values from the moment of the call.
     */
    private void loadOrders(final int type, final long time) {
        new BackgroundTask2() {
            @Override
            protected Object doInBackground(Object[] params) {
                return loadDeletedOrders(params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onOrdersLoaded((OnReturnResultWithCode) result);
            }

            protected OnReturnResultWithCode<CrmOrderVo> loadDeletedOrders(Object... params) {
                // 加载已删除订单的分页列表
                return CrmOrderDataProvider.getDeletedOrders(pageSize, time);
            }

            protected void onOrdersLoaded(OnReturnResultWithCode<CrmOrderVo> result) {
                // The task can finish after the screen has closed, so the result is dropped
                // instead of touching the views of a dead activity.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                onRefresh();
                finishRefresh();
                // Old rows are cleared only once the response has arrived, so they stay visible
                // while the request runs, even if it fails.
                if (type == refreshType) {
                    clearData();
                }
                if (!result.error) {
                    setProgressVisible(false);
                    totalCount = result.total;
                    if (result.dataList != null) {
                        addAllItems(result.dataList);
                        // An empty load-more page means no further orders, so the hint is turned
                        // off; for example, a page of 0 items after 15 loaded disables it, while a
                        // page of 3 keeps it on.
                        if (type == loadMoreType) {
                            if (result.dataList.size() > 0) {
                                setEmptyHintEnabled(true);
                            } else {
                                setEmptyHintEnabled(false);
                            }
                        } else {
                            setEmptyHintEnabled(true);
                        }
                    }
                    // The adapter is notified even when dataList is null, so rows cleared by a
                    // refresh still disappear.
                    adapter.notifyDataSetChanged();
                    // After the update, a list with no rows gets a fixed header message.
                    if (getCount2() == 0) {
                        setHeaderText("\u6ca1\u6709\u5220\u9664\u7684\u8ba2\u5355");
                    }
                } else if (type == refreshType) {
                    setProgressVisible(true);
                }
                // Runs after both success and failure, so the title follows the current row state.
                updateTitle();
            }
        }.execute();
    }

    @Override
    public void onRetryClicked() {
        // Hides the progress view first, then reloads from the first page.
        setProgressVisible(false);
        refreshData();
    }

    /**
     * Appends the value of getCount2() in parentheses; totalCount only decides whether any count
     * is shown at all.
     */
    private void updateTitle() {
        if (titleBar != null) {
            TextView titleView = (TextView) titleBar.getCenterView();
            if (titleView != null && totalCount > 0) {
                titleView.setText(getString(R.string.crmorder_deleted2) + "(" + getCount2()
                        + ")");
            } else {
                titleView.setText(getString(R.string.crmorder_deleted2));
            }
        }
    }

    @Override
    protected void onPullDownRefresh() {
        // Restarts from the first page like refreshData, but leaves any error message that is
        // shown.
        lastTime = 0;
        setEmptyHintEnabled(true);
        loadOrders(refreshType, lastTime);
    }

    @Override
    protected void onPullUpRefresh() {
        // The cursor comes from the current item only when rows exist; with no rows, lastTime
        // keeps its last value, which is 0 after a refresh.
        if (getDataList() != null && getDataList().size() > 0) {
            lastTime = getCurrentItem3().deletedTime;
        }
        loadOrders(loadMoreType, lastTime);
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent,
                                  LayoutInflater inflater) {
        ViewHolder holder = null;
        // Child views are looked up once per inflated row and kept in a tag, so recycled rows skip
        // findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_deleted_crmorder, parent, false);
            holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tvOrderNo = (TextView) convertView.findViewById(R.id.tv_order_no);
            holder.tvCustomerName = (TextView) convertView.findViewById(R.id.tv_customer_name);
            holder.tvDeleteAction = (TextView) convertView.findViewById(R.id.tv_delete_action);
            holder.tvDeleteReason = (TextView) convertView.findViewById(R.id.tv_delete_reason);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        CrmOrderVo order = getItem2(position);
        bindItemViews(order, holder);
        return convertView;
    }

    /**
     * Sets all five text views on every call, because a recycled row would otherwise keep text
     * from another order. When detail or lineVo is missing, it shows the labels with empty values
     * and a zero amount.
     */
    protected void bindItemViews(CrmOrderVo order, ViewHolder holder) {
        String moneyStr = null;
        String orderNo = null;
        String customer = null;
        String deleteActionStr = null;
        String deleteReasonStr = null;
        if (order.detail != null && order.detail.lineVo != null) {
            moneyStr = getString(R.string.store_order_money) + "  \u00a5";
            if (order.detail.lineVo.order != null) {
                // The price is divided by 100 before formatting with two decimals; for example, a
                // price of 12345 is passed as 123.45.
                moneyStr = moneyStr + MoneyFormatter.format(order.detail.lineVo.order.price / 100d, 2);
            }
            holder.tvMoney.setText(moneyStr);
            // set orderNo
            orderNo = getString(R.string.contract_order_number);
            if (order.detail.lineVo.order != null) {
                orderNo = orderNo + order.detail.lineVo.order.snumber;
            }
            holder.tvOrderNo.setText(orderNo);
            // set customer name
            customer = getString(R.string.customer_text_lable) + ": ";
            customer += getCustomerName(order.detail.lineVo.customer);
            holder.tvCustomerName.setText(customer);
            // set deleteActionStr
            if (order.deleter != null) {
                // The deleter's name and the deleted_on label appear only when a deleter is set;
                // the formatted deletion time is always appended.
                deleteActionStr = order.deleter.name + " " + getString(R.string.deleted_on) + " ";
            } else {
                deleteActionStr = "";
            }
            deleteActionStr = deleteActionStr + TimeUtils.formatTime(order.deletedTime);
            holder.tvDeleteAction.setText(deleteActionStr);
            // set deleteReason
            deleteReasonStr = getString(R.string.reason_for_delete2) + ": " + order.deleteReason;
            holder.tvDeleteReason.setText(deleteReasonStr);
        } else {
            moneyStr = getString(R.string.store_order_money) + "  \u00a50";
            holder.tvMoney.setText(moneyStr);
            // set orderNo
            orderNo = getString(R.string.contract_order_number) + ": ";
            holder.tvOrderNo.setText(orderNo);
            // set customer name
            customer = getString(R.string.customer_text) + ": ";
            holder.tvCustomerName.setText(customer);
            // set deleteActionStr
            holder.tvDeleteAction.setText("");
            // set deleteReason
            deleteReasonStr = getString(R.string.reason_for_delete2) + ": ";
            holder.tvDeleteReason.setText(deleteReasonStr);
        }
    }

    /**
     * Returns an empty string when there is no customer, the has_be_deleted label when the
     * customer is marked IsDelete.YES, and otherwise the name; a null isDelete counts as not
     * deleted.
     */
    protected String getCustomerName(Customer customer) {
        return customer == null ? "" : customer.isDelete != null
                && customer.isDelete == IsDelete.YES ? getString(R.string.has_be_deleted)
                : customer.name;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, View itemView, int position, long id) {
        // The order is taken from the list's own adapter at the clicked position.
        showItemOptions((CrmOrderVo) parent.getAdapter().getItem(position));
    }

    /**
     * A dialog position maps to the int array: 0 is check_detail and 1 is restore.
     */
    private void showItemOptions(final CrmOrderVo order) {
        new MoaSelectDialog(this, R.string.operation, new int[]{R.string.check_detail,
                R.string.restore,}, new MoaSelectDialog.OnItemSelectListener() {

            @Override
            public void onItemSelected(int position, String label) {
                switch (position) {
                    case 0:
                        setDecoration(order);
                        break;
                    case 1:
                        restoreOrder(order);
                    default:
                        break;
                }
            }
        }).show();
    }

    /**
     * Opens the order detail with fromTag 2 and the order's line data; any exception on the way,
     * including a missing link in the order chain, is logged and nothing opens.
     */
    protected void setDecoration(CrmOrderVo order) {
        try {
            CrmOrderLaunchParams crmOrderLaunchParams = new CrmOrderLaunchParams();
            crmOrderLaunchParams.orderSid = order.detail.lineVo.order.serverId;
            crmOrderLaunchParams.fromTag = 2;
            if (order.detail != null) {
                crmOrderLaunchParams.order = order.detail.lineVo;
            }
            CrmOrderLauncher.startInfo(this, crmOrderLaunchParams);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(logTag, e.toString());
        }
    }

    /**
     * Remembers the order before launching, so the result handler knows which row to remove.
     * Request code 100 must match the case in onActivityResult.
     */
    protected void restoreOrder(CrmOrderVo order) {
        try {
            Intent intent = new Intent(this, RestoreCrmOrderActivity.class);
            this.pendingOrder = order;
            intent.putExtra(RestoreCrmOrderActivity.extraCrmOrderId, order.detail.lineVo.order.serverId);
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error(logTag, e.toString());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed restore leaves the list unchanged.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 100:
                if (pendingOrder != null) {
                    adapter.removeItem(pendingOrder);
                    adapter.notifyDataSetChanged();
                    // After the restored row is removed, the next page is requested from the
                    // remaining current item's deletedTime, so rows are appended rather than the
                    // list being reloaded.
                    onPullUpRefresh();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Holds one row's text views so createItemView can reuse them through the view tag.
     */
    protected class ViewHolder {
        public TextView tvMoney;
        public TextView tvOrderNo;
        public TextView tvCustomerName;
        public TextView tvDeleteAction;
        public TextView tvDeleteReason;
    }
}
