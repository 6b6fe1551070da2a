/*
 * Shows the legwork order list inherited from LegWrkCopyToActvity, but loads records only after a
 * legwork permission check succeeds, and opens an order's statistics screen when it is tapped.
 * loadRecords hands loadPermission a callback, and loadPermission starts a CustomerService
 * permission task that shows progress, calls onRefresh when the network sync ends, and forwards
 * only successful results. A SubscribeFuncMainPlugin is created in onBeforeInit and its executor
 * is shut down in onDestroy.
 */
package com.garsadex.pocket.subscribe.func.legwork_report;

import android.view.View;
import android.widget.AdapterView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.legwork.activity.LegWrkCopyToActvity;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.legwork.vo.LegWorkOrder;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.subscribe.func.SubscribeFuncMainPlugin;

public class LegWrkReportActivity extends LegWrkCopyToActvity {

    private CustomerService.PermissionLoadTask permissionTask;
    private SubscribeFuncMainPlugin funcPlugin;

    @Override
    protected boolean isSelfView() {
        return true;
    }

    @Override
    protected void onBeforeInit() {
        super.onBeforeInit();
        // The plugin is built from this activity and its launch intent, and it must exist before
        // onDestroy runs, because onDestroy shuts down its executor without a null check.
        funcPlugin = new SubscribeFuncMainPlugin(this, getIntent());
    }

    @Override
    protected void onDestroy() {
        funcPlugin.shutdownExecutor();
        super.onDestroy();
    }

    /**
     * Left empty, so none of the inherited title bar setup runs for this screen.
     */
    @Override
    protected void initTitleBar() {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions include header rows, so the header count is subtracted before indexing.
        // With one header, position 1 maps to items[0], and a tap on the header gives -1, which
        // the range check ignores.
        int wantedPosition = position - listView.getHeaderViewsCount();
        if (wantedPosition >= 0 && wantedPosition <= items.size() - 1) {
            LegWorkOrder order = items.get(wantedPosition);
            // The flag is set on the order itself and the adapter is refreshed so the row redraws
            // as selected before the statistics screen opens.
            order.selected = true;
            adapter.notifyDataSetChanged();
            AppRouter.LegworkIntents.startLegwrkStatistics(this, order.id, true);
        }
    }

    @Override
    public void loadRecords(final long minId) {
        loadPermission(new Callback() {
            @Override
            public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
                // The permission result can arrive after the user has left, so views are touched
                // only while the activity is neither finishing nor destroyed.
                if (!(isFinishing() || isActivityDestroyed())) {
                    if (callbackInfo.error) {
                        AppLogger.info("LegWrkCopyToActvity", "callback error:" + callbackInfo.error);
                        noPermissionView.setVisibility(View.VISIBLE);
                    } else {
                        CustomerService.ContactEntry contact = (CustomerService.ContactEntry) callbackInfo.data;
                        // A missing contact entry, or one whose index is 0, is treated as no
                        // permission, and the no-permission view is shown instead of loading data.
                        if (contact == null || contact.index == 0) {
                            noPermissionView.setVisibility(View.VISIBLE);
                        } else {
                            noPermissionView.setVisibility(View.GONE);
                            //有权限才会加载数据
                            fetchRecords(minId);
                        }
                    }
                }
            }
        });
    }

    protected void loadPermission(final Callback c) {
        // Any earlier permission task that has not been cancelled is cancelled and dropped, so
        // only the newest request can deliver a result.
        if (permissionTask != null && !permissionTask.isCancelled()) {
            permissionTask.cancel(true);
            permissionTask = null;
        }

        permissionTask = CustomerService.startPermissionTask(new CustomerService.PermissionCallback() {
            @Override
            public void startSyncNetPermissionCallback() {
                if (!isFinishing()) {
                    showProgressMessage("");
                }
            }

            @Override
            public void endSyncNetPermissionCallback() {
                onRefresh();
            }

            @Override
            public <T> void deliver(com.garsadex.pocket.common.callback.Callback.CallbackInfo<T> callbackInfo) {
                // Errors are only logged here and c is not called, so for an error nothing reaches
                // the caller's callback.
                if (callbackInfo.error) {
                    AppLogger.info("LegWrkCopyToActvity", "loadPermissionToEnterCopy callback error:" + callbackInfo.errorCode);
                } else {
                    c.deliver(callbackInfo);
                }
            }
        }, LegWorkPermission.PermissionType.PERMISSION_LEG_WRK);
    }

}
