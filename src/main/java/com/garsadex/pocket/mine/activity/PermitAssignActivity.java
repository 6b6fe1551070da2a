/*
 * Shows the data-permission categories that can be handed over to someone else, and opens the
 * handover screen for the category the user picks. Each resume rebuilds the screen with an empty
 * title map. refreshData relies on that map and fills it: it adds the roster entry and asks the
 * task framework for the locally stored app list. Each recognised built-in app then adds one
 * entry, and one servertype starts a cloud-config load that may add the cloud entry later. The
 * SparseArray of titles, keyed by enum ordinal, is the only state shared by the adapter that draws
 * it and the click handler that maps a row back to its type. A separate button confirms and then
 * opens the administrator change screen.
 */
package com.garsadex.pocket.mine.activity;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.app.settings.AppCenterService;
import com.garsadex.pocket.cloud.activity.presenter.CloudConfigPresenter;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.store.entity.ProductConfig;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.List;

/**
 * 数据权限交接查看界面
 * 
 */
public class PermitAssignActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Action id used to dispatch the app-list load and to recognise that action again in runTask
     * and onTaskResult.
     */
    private static final int TID_APPLIST = 101;

    /** 列表项标题 */
    private SparseArray<String> itemTitles;
    /** 列表 */
    private ListView listView;
    /** 适配器 */
    private PermitItemAdapter adapter;

    /**
     * Used only by requestCloudConfig, so the cloud lookup depends on onResume2 having assigned it
     * first; before that the field is null.
     */
    CloudConfigPresenter cloudPresenter;

    @Override
    public int getLayoutRes() {
        return R.layout.activity_permit_assgin;
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // A new presenter is built on every resume, as is the rest of the screen in setUpScreen.
        cloudPresenter = new CloudConfigPresenter();
        setUpScreen();
    }

    @Override
    protected void refreshData() {
        // The roster entry is added unconditionally, while every other entry depends on the app
        // list.
        putRosterTitle();
        // Entries from the app list appear only once onTaskResult handles TID_APPLIST.
        requestAppList();
    }

    private void setUpScreen() {
        // The activity itself is passed as the listener, and onClick finishes the screen for the
        // view_title_left id.
        TitleBar.create(this, this, this, this, R.string.permission_assign_title, this, ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER);
        listView = (ListView) findViewById(android.R.id.list);
        View btnMove = findViewById(R.id.btn_move_admin);
        btnMove.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        initAdapter();
    }

    private void initAdapter() {
        // A fresh map on every setup means entries from an earlier resume are dropped. SparseArray
        // keeps its keys sorted, so rows appear in enum declaration order rather than insertion
        // order. 8 is only the starting capacity.
        itemTitles = new SparseArray<String>(8);
        adapter = new PermitItemAdapter(this);
        listView.setAdapter(adapter);
    }

    /**
     * 添加联系人权限
     */
    private void putRosterTitle() {
        String title = getResources().getString(R.string.permission_assign_item_member);
        // Putting an existing key again replaces its title, so repeated refreshes never duplicate
        // a row.
        itemTitles.put(AssignItemType.ROSTER_TYPE.ordinal(), title);
    }

    private void requestAppList() {
        // Pairs with the TID_APPLIST branches in runTask and onTaskResult.
        dispatchAction(TID_APPLIST, 0);
    }

    @Override
    public Object runTask(int actionId, int dispatchFlag, Object... params) {
        Object result = null;
        switch (actionId) {
            case TID_APPLIST: {
                // Synchronous local read; the List<App> it returns is cast back in onTaskResult.
                result = AppCenterService.getAppLineLocalSync(false);
            }
                break;
            default: {
                // Any other action id is left to the base class.
                result = super.runTask(actionId, dispatchFlag, params);
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onTaskResult(int tid, int flag, Object result) {
        // Results for other task ids are ignored here.
        if (tid == TID_APPLIST) {
            List<App> apps = (List<App>) result;
            // A null or empty list leaves only the roster row, but the adapter is still notified
            // below.
            if (CollectionUtils.isNotEmpty(apps)) {
                for (App app : apps) {
                    // Only non-null built-in apps with built-in info are considered. Each matching
                    // servertype adds or replaces one title under its enum ordinal, and unmatched
                    // servertypes add nothing. Example: apps with servertypes 6 and 28 add the
                    // workflow and expense rows beside the roster row.
                    if (app != null && app.appType == App.AppType.BUILTIN && app.builtInAppInfo != null) {
                            switch (app.builtInAppInfo.servertype) {
                            case 66:
                                // The cloud row is not added here, because it depends on the
                                // result of the config load.
                                requestCloudConfig();
                                break;
                            case 17: {
                                String attendTitle = getResources().getString(R.string.permission_assign_item_attend);
                                itemTitles.put(AssignItemType.WORKATD_TYPE.ordinal(), attendTitle);
                            }
                                break;
                            case 6: {
                                String processTitle = getResources().getString(R.string.permission_assign_item_process);
                                itemTitles.put(AssignItemType.WORKFLOW_TYPE.ordinal(), processTitle);
                            }
                                break;
                            case 28: {
                                String expsTitle = getResources().getString(R.string.permission_assign_item_expenses);
                                itemTitles.put(AssignItemType.EXPENSE_TYPE.ordinal(), expsTitle);
                            }
                                break;
                            case 55: {
                                String lgTitle = getResources().getString(R.string.permission_assign_item_legwork);
                                itemTitles.put(AssignItemType.LEGWORK_TYPE.ordinal(), lgTitle);
                            }
                                break;
                            case 57: {
                                String wrTitle = getResources().getString(R.string.permission_assign_item_wrk_report);
                                itemTitles.put(AssignItemType.WRK_REPORT_TYPE.ordinal(), wrTitle);
                            }
                                break;
                            case 87: {

                                // 服务端的开关
                                if (StoreService3.isModuleEnabled(ConfigureModule.DC_WORKTRACK)) {
                                    String contitle = getResources().getString(R.string.permission_assign_item_worktrack);
                                    itemTitles.put(AssignItemType.WORKTRACK_TYPE.ordinal(), contitle);
                                }

                            }
                                break;
                            case 69: {
                                String momentTitle = getResources().getString(R.string.permission_assign_item_monment);
                                itemTitles.put(AssignItemType.COLLEAGUE_TYPE.ordinal(), momentTitle);
                            }
                                break;
                            case 80: {
                                String planworkTitle = getResources().getString(R.string.permission_assign_item_planwork);
                                itemTitles.put(AssignItemType.PLANWORK.ordinal(), planworkTitle);
                            }
                                break;
                            }
                    }
                }
            }
            // Notified once after the loop, which covers every title put above.
            adapter.notifyDataSetChanged();
        }
    }

    private void requestCloudConfig() {
        // The loading and error callbacks do nothing, so a failed load simply leaves the cloud row
        // absent.
        cloudPresenter.loadConfig(this, new CloudConfigPresenter.CloudConfigListener() {

            @Override
            public void showLoading() {
            }

            @Override
            public void onError(int errCode) {
            }

            @Override
            public void onSuccess(ProductConfig config) {
                // Only an info value of exactly 1 adds the row. This result is handled apart from
                // onTaskResult, so the adapter is notified again here.
                if (config.info == 1L) {
                    itemTitles.put(AssignItemType.CLOUD_YPET.ordinal(), PermitAssignActivity.this
                            .getString(R.string.permission_assign_item_cloud));
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The title-bar back button and the move-admin button share this listener.
        switch (v.getId()) {
        case R.id.view_title_left:
            finish();
            break;
        case R.id.btn_move_admin:
            showChangeAdminDialog();
            break;
        default:
            break;
        }
    }

    private void showChangeAdminDialog() {
        // Final so that both button listeners can dismiss the same dialog.
        final MoaAlertDialog dialog = new MoaAlertDialog(this);
        dialog.setMessage(getString(R.string.move_right_hint));
        dialog.setTitle(getString(R.string.move_admin));
        dialog.setNegativeText(getString(R.string.cancel));
        dialog.setNegativeListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
            }
        });
        dialog.setPositiveText(getString(R.string.ok));
        // Only the positive button leads on to the admin change screen; the negative one just
        // closes the dialog.
        dialog.setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismissDialog();
                Intent intent = new Intent(PermitAssignActivity.this, ChangeAdminActivity.class);
                intent.putExtra("serverid", 1L);
                intent.putExtra("manager_change", 1);
                startActivity(intent);

            }
        });

        dialog.showDialog();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the last title have no type and are ignored.
        if (position >= itemTitles.size()) {
            return;
        }
        Intent intent = new Intent(this, BaseAssignManagerActivity.class);
        // The row position picks the key at that index, which is an enum ordinal. Example: with
        // roster (0), planwork (3) and workflow (4) present, position 1 gives PLANWORK.
        AssignItemType type = AssignItemType.fromOrdinal(itemTitles.keyAt(position));
        // Every enum value has a case here. Each case sends its own privilege type and title to
        // the same BaseAssignManagerActivity.
        switch (type) {
        case ROSTER_TYPE: {
            intent.putExtra("assign_type", PrivilegeType.PRVLG_MNG_ROSTER);
            intent.putExtra("assign_title",
                    getString(R.string.permission_assign_item_member));
            startActivity(intent);
        }
            break;
        case CLOUD_YPET: {
            intent.putExtra("assign_type", PrivilegeType.PRVLG_MNG_CLOUDDISKGROUP);
            intent.putExtra("assign_title", getString(R.string.permission_assign_item_cloud));
            startActivity(intent);
        }
            break;
        case CRM_TYPE: {
            intent.putExtra("assign_type", PrivilegeType.PRVLG_MNG_CRM);
            intent.putExtra("assign_title", getString(R.string.permission_assign_item_crm));
            startActivity(intent);
        }
            break;
        case WORKATD_TYPE: {
            intent.putExtra("assign_type", PrivilegeType.PRVLG_MNG_WORKATD);
            intent.putExtra("assign_title", getString(R.string.permission_assign_item_attend));
            startActivity(intent);
        }
            break;
        case WORKFLOW_TYPE: {
            intent.putExtra("assign_type", PrivilegeType.PRVLG_MNG_WORKFLOW);
            intent.putExtra("assign_title", getString(R.string.permission_assign_item_process));
            startActivity(intent);
        }
            break;
        case LEGWORK_TYPE: {
            intent.putExtra("assign_type", PrivilegeType.PRVLG_MNG_LEGWORK);
            intent.putExtra("assign_title", getString(R.string.permission_assign_item_legwork));
            startActivity(intent);
        }
            break;
        case WRK_REPORT_TYPE: {
            intent.putExtra("assign_type", PrivilegeType.PRVLG_MNG_WORKREPORT);
            intent.putExtra("assign_title", getString(R.string.permission_assign_item_wrk_report));
            startActivity(intent);
        }
            break;
        case COLLEAGUE_TYPE: {
            intent.putExtra("assign_type", PrivilegeType.PRVLG_MNG_MONMENT);
            intent.putExtra("assign_title", getString(R.string.permission_assign_item_monment));
            startActivity(intent);
        }
            break;
        case WORKTRACK_TYPE: {
            intent.putExtra("assign_type", PrivilegeType.PRVLG_MNG_WORKTRACK);
            intent.putExtra("assign_title",
                    getString(R.string.permission_assign_item_worktrack));
            startActivity(intent);
        }
            break;
        case EXPENSE_TYPE: {
            intent.putExtra("assign_type", PrivilegeType.PRVLG_MNG_EXPENSE);
            intent.putExtra("assign_title",
                    getString(R.string.permission_assign_item_expenses));
            startActivity(intent);
        }
            break;
        case PLANWORK: {
            intent.putExtra("assign_type", PrivilegeType.PRVLG_MNG_PLANWORK);
            intent.putExtra("assign_title",
                    getString(R.string.permission_assign_item_planwork));
            startActivity(intent);
        }
            break;
        }

    }

    /**
     * Reads itemTitles by index instead of keeping its own copy, so getItem and getItemId carry no
     * data. The adapter must be notified after each change to the map.
     */
    private class PermitItemAdapter extends BaseAdapter {

        private LayoutInflater inflater;

        public PermitItemAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Zero rows until the map exists.
            return itemTitles == null ? 0 : itemTitles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Recycled rows reuse the holder stored in their tag, so the child views are looked up
            // only once per inflated row.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.permit_assgin_item, parent, false);
                holder.titleView = (TextView) convertView.findViewById(R.id.permit_content);
                holder.helpLine = convertView.findViewById(R.id.help_line);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.titleView.setText(itemTitles.valueAt(position));
            // The separator line is hidden on the last row only. Example: with 3 titles, rows 0
            // and 1 show it and row 2 hides it.
            if (position == itemTitles.size() - 1) {
                holder.helpLine.setVisibility(View.GONE);
            } else {
                holder.helpLine.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Child views of one row, stored as that row view's tag.
     */
    public static class ViewHolder {
        TextView titleView;
        View helpLine;
    }

    private enum AssignItemType {
        /**
         * The declaration order fixes both the ordinals used as map keys and the order of rows on
         * screen.
         */
        ROSTER_TYPE, CRM_TYPE, WORKATD_TYPE, PLANWORK, WORKFLOW_TYPE, LEGWORK_TYPE, WRK_REPORT_TYPE, EXPENSE_TYPE, WORKTRACK_TYPE, CLOUD_YPET, COLLEAGUE_TYPE;

        public static AssignItemType fromOrdinal(int ordinal) {
            AssignItemType[] apps = AssignItemType.values();
            // Out-of-range ordinals fall back to ROSTER_TYPE. Example: there are 11 values, so -1
            // or 11 both become index 0.
            ordinal = ordinal < 0 || ordinal >= apps.length ? 0 : ordinal;
            return apps[ordinal];
        }
    }

}
