/*
 * Shows a paged list of contracts, loaded first from local storage and then from the network, with
 * a sort filter and, in list mode 1, a member filter. fillQueryParams copies the sort and filter
 * fields into the shared queryParams before each query. newPageResult does the local query only
 * when no custom sort or filter is set. newPageResultWith then queries the network and may fall
 * back to the local items. Event-bus ContractLineHolder events insert, replace or remove rows in
 * place. loadPermissionToEnter runs a single permission task at a time and passes only successful
 * results to the caller.
 */
package com.garsadex.pocket.crm_contract.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_contract.ContractNavigator;
import com.garsadex.pocket.crm_contract.model.ContractLineHolder;
import com.garsadex.pocket.crm_contract.util.ContractItemMatcher;
import com.garsadex.pocket.crm_contract.util.ContractListUpdater;
import com.garsadex.pocket.crm_contract.view.CrmStatusBinder;
import com.garsadex.pocket.crm_contract.service.ContractListDataHelper;
import com.garsadex.pocket.crm_contract.service.CrmContractLineReq;
import com.garsadex.pocket.crm_contract.vo.CrmContractLineVo;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.search.SearchLauncher;
import com.garsadex.pocket.search.module.SearchType;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListLNFilterFloatingBarActivity;
import com.garsadex.pocket.uin.common.filter.FilterBarFactory;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CrmContractBaseListActivity extends BaseListLNFilterFloatingBarActivity<CrmContractLineVo> {
    private CustomerService.PermissionLoadTask permissionLoadTask;
    /**
     * A single request object that every query reuses; fillQueryParams overwrites all the fields
     * it sets each time, so no values are carried over between queries.
     */
    protected CrmContractLineReq queryParams = new CrmContractLineReq();
    protected int sortType = 0;
    /**
     * Sent as isAll in the request. In mode 1 it begins true (set in getFilterItems), and choosing
     * a contact clears it.
     */
    boolean hasContactFilter = false;
    /**
     * Sent as isMe in the request. It is true at first and becomes false when the member filter or
     * a contact is chosen.
     */
    boolean allContracts = true;


    /**
     * Sent as lookPids. onContactChosen replaces its contents with the one chosen contact's server
     * id.
     */
    protected List<Long> ownerIds = new ArrayList<Long>();

    /**
     * Mode 0 is the default. Subclasses that return 1 get the member filter, a different empty
     * text, a non-floating bar and a different default filter state.
     */
    protected int getListMode(){
        return 0;

    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
    }

    @Override
    protected Intent parseIntentExtras(Intent queryIntent) {
        return super.parseIntentExtras(queryIntent);
    }

    @Override
    public void onResume2() {

        super.onResume2();
    }

    @Override
    public void onLoadFinished2() {

        super.onLoadFinished2();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.app_name_crm_contract);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                ImageButton.class, R.drawable.title_add,
                TextView.class, R.string.manager,
        };
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    @Override
    protected void onRightButtonClick() {

    }

    protected void onTitleRightClick(){
    }

    @Override
    public void onClick(View v) {
        // Only the second right title view is handled here; onTitleRightClick does nothing unless
        // a subclass overrides it.
        switch (v.getId()) {
            case R.id.view_title_right2:
                onTitleRightClick();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public long getItemId2(int position) {
        return position;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {

        // The last argument is 0 in list mode 0 and 1 in any other mode.
        return CrmStatusBinder.ContractListAdapterFactory.getView(this, getDataList(), position, convertView, parent, inflater,getListMode() == 0 ? 0 : 1);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions include list headers. For example, position 3 with one header maps to data
        // index 2, and taps on a header give a negative index and are ignored.
        int index = position - getListHeaderCount();
        if (index < 0 || !CollectionUtils.isValidIndex(getDataList(), index))
            return;
        CrmContractLineVo item = getItem2(index);
        if(item == null || item.contract == null)
            return;
        ContractNavigator.startContractDetail(this, item.contract.serverId,true);
    }

    /**
     * object must be null or a CrmContractLineVo, because it is cast; it marks where the next page
     * starts. result's items are passed as local so the network query can see what was already
     * loaded. Each page asks for 15 rows.
     */
    protected void fillQueryParams(int type, @Nullable Object object, TaskResult result, boolean isRefresh) {
        queryParams.count = 15;
        queryParams.last = (CrmContractLineVo) object;
        if(result != null){
            queryParams.local = result.items;
        }else{
            queryParams.local = null;
        }
        queryParams.sortType = sortType;
        queryParams.isAll = hasContactFilter;
        queryParams.isMe = allContracts;
        queryParams.lookPids = ownerIds;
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
    protected TaskResult newPageResult(int type, @Nullable Object obj, BackgroundTask2 task) {
        TaskResult result = null;
        // For type 3 no local query runs and null is returned, so any result has to come from
        // newPageResultWith.
        if(type == 3){
            return result;
        }
        // The local store is only queried for the default sort and filter. With any custom choice
        // the result stays null and only the network answers.
        if(!hasCustomSortOrFilter()){
            fillQueryParams(type, obj, null, false);
            OnReturnResultWithCode loadResult = ContractListDataHelper.queryLocal(queryParams);
            result = new TaskResult(loadResult.error, loadResult.errorCode, loadResult.dataList, false);

            // For type 0, a non-empty local page is posted at once so it can show while the
            // network query runs.
            if (type == 0 && CollectionUtils.isNotEmpty(loadResult.dataList)) {
                task.postResult(result);
            }
        }
        return result;
    }

    @Override
    protected TaskResult newPageResultWith(int type, @Nullable Object obj, BackgroundTask2 task, TaskResult taskResult) {
        fillQueryParams(type, obj, taskResult, true);
        OnReturnResultWithCode loadResult = ContractListDataHelper.queryNet(queryParams);
        TaskResult rst = null;
        // On a network error with non-empty local items, those items are posted again and null is
        // returned. If there are no local items, the error result itself is posted and returned.
        if (loadResult.error) {
            // 网络失败时若已有本地数据则沿用本地数据
            if(taskResult!=null && CollectionUtils.isNotEmpty(taskResult.items)){
                task.postResult(taskResult);
            }else {
                rst = new TaskResult(loadResult.error, loadResult.errorCode, loadResult.dataList, true);
                task.postResult(rst);
            }
        } else {
            rst = new TaskResult(loadResult.error, loadResult.errorCode, loadResult.dataList, true);
            task.postResult(rst);
        }

        return rst;
    }

    @Override
    protected Object getItemKey(@android.support.annotation.NonNull CrmContractLineVo data) {
        // Each row object is its own key.
        return data;
    }

    @Override
    protected String getEmptyListText() {
        if (hasCustomSortOrFilter()) {
            return getString(R.string.no_apply_content);
        } else if (getListMode() == 0) {
            return getString(R.string.crm_contract_list_nono);
        } else {
            return getString(R.string.crm_contract_list_look_nono);
        }
    }

    // 使用了非默认的排序或筛选时返回 true
    protected boolean hasCustomSortOrFilter(){
        if(1 == getListMode()){
            // Mode 1 defaults are sortType 0 with hasContactFilter true, so choosing a contact
            // (which clears hasContactFilter) counts as custom. Mode 0 defaults are sortType 0,
            // hasContactFilter false and allContracts true, so here only a sort change or the
            // member filter's state counts.
            return sortType!=0||!hasContactFilter;
        }else{
            return sortType!=0 || (hasContactFilter&&!allContracts);
        }
    }

    @Override
    protected void onBeforeLoad() {
    }

    @Override
    protected boolean isDuplicate(@android.support.annotation.NonNull CrmContractLineVo data1, @android.support.annotation.NonNull CrmContractLineVo data2) {
        // Two nulls count as duplicates and one null does not; otherwise CrmContractLineVo.equals
        // decides.
        if (data1 == null && data2 == null) {
            return true;
        } else if (data1 == null || data2 == null) {
            return false;
        }
        return data1.equals(data2);
    }

    @Override
    public List<FilterItem> getFilterItems() {
        // The search item and the sort item are always present. The member item with id 4 is added
        // only in mode 1.
        List<FilterItem> items = new ArrayList<FilterItem>();
        items.add(FilterBarFactory.createSearchItem(this, 1, getString(R.string.search)));
        items.add(FilterBarFactory.createArrayFilter(this,3,R.array.crm_contract_order_list,null));
        if(1 == getListMode()){
            items.add(FilterBarFactory.createMemberQueryFilter(this,4));
            // Mode 1 starts with the contact filter on and allContracts off, which
            // hasCustomSortOrFilter treats as the default state there.
            hasContactFilter = true;
            allContracts = false;
        }
        return items;
    }

    @Override
    protected boolean isFloatingBar() {
        // Mode 1 never uses the floating bar; other modes defer to the superclass.
        return 1==getListMode()?false:super.isFloatingBar();
    }

    @Override
    public void onFilterChanged(FilterItem item, int pos) {
        switch (item.type) {
            case 4:

                // Only the first member option applies a change. Any other position returns
                // without clearing the list or reloading.
                if(pos==0){
                    hasContactFilter = true;
                    allContracts = false;

                }else{
                    return;
                }
                break;
            case 3:
                // Positions 0 and 1 set sortType to match. Any other position leaves sortType as
                // it was but still clears the list and reloads.
                switch (pos){
                    case 0:
                        sortType = 0;
                        clearData();
                        executeTask(65280, 3, new Object[0]);
                        break;
                    case 1:
                        sortType = 1;
                        clearData();
                        executeTask(65280, 3, new Object[0]);
                        break;
                    default:
                        clearData();
                        executeTask(65280, 3, new Object[0]);
                        break;
                }
                return;
            default:
                break;
        }

        // Reached for member option 0 and for any filter type not listed.
        clearData();
        executeTask(65280, 3, new Object[0]);
    }

    @Override
    public void onContactChosen(Contact contact) {
        if(contact == null)
            return;
        // Both flags are cleared, so the request has isAll and isMe false and only this contact's
        // id in lookPids. Unlike a filter change, the list is not cleared before the task starts.
        hasContactFilter = false;
        allContracts = false;
        ownerIds.clear();
        ownerIds.add(contact.serverId);
        executeTask(65280, 3, new Object[0]);
    }

    @Override
    protected LegWorkPermission getPermission() {
        LegWorkPermission permission = null;
        try {
            // Any exception is logged and null is returned, exactly as when no permission is
            // found.
            permission = LegWorkPermissionDao.INSTANCE.findPermission(
                    ApplicationUtils.getServerId(),
                    LegWorkPermission.PermissionType.PERMISSION_CRM_CONTRACT);
        } catch (Exception e) {
            AppLogger.info(TAG, Log.getStackTraceString(e));
            e.printStackTrace();
            return permission;
        }
        return permission;
    }

    View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchLauncher.startSearch(CrmContractBaseListActivity.this, SearchType.CONTRACT, null);
        }
    };

    @Override
    public View.OnClickListener getSearchClickListener() {
        return searchClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the activity's whole life, so contract events are applied even while the
        // screen is in the background.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(final ContractLineHolder event) {
        AppLogger.info(TAG, "======onEventMainThread==>onEventMainThread======" + event.position + event.line);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Rows are matched with indexOf, which uses CrmContractLineVo.equals.
                // event.position selects the action: 1 inserts, 2 replaces, 3 removes; 4 makes no
                // change to the list.
                if (event != null && event.line != null && event.line.contract != null) {
                    CrmContractLineVo line = event.line;
                    if (event.position == 1)
                    {
                        if (queryParams == null) {
                            fillQueryParams(0,null,null,false);
                        }
                        // A new contract is inserted only if it matches the current query and
                        // ContractListUpdater accepts it for the current list and query.
                        if(queryParams!=null&& ContractItemMatcher.matches(line, queryParams)){
                            if (ContractListUpdater.canInsert(line, getDataList(), queryParams)) {
                                ContractListUpdater.insert(line, getDataList(), queryParams);
                                notifyDataChanged();
                            }
                        }

                    } else if (event.position == 3) {
                        List<CrmContractLineVo> allList = getDataList();
                        if (CollectionUtils.isNotEmpty(allList)) {
                            int opIndex = allList.indexOf(line);
                            if (opIndex >= 0) {
                                allList.remove(opIndex);
                                notifyDataChanged();
                            }
                        }
                    } else if (event.position == 4) {
                        List<CrmContractLineVo> allList = getDataList();
                        if (CollectionUtils.isNotEmpty(allList)) {
                            int opIndex = allList.indexOf(line);

                            if (opIndex >= 0 && getItem2(opIndex).contract != null) {
                            }
                        }
                    } else if (event.position == 2) {
                        List<CrmContractLineVo> allList = getDataList();
                        if (CollectionUtils.isNotEmpty(allList)) {
                            int opIndex = allList.indexOf(line);
                            if (opIndex >= 0) {
                                allList.set(opIndex, line);
                                notifyDataChanged();
                            }
                        }
                    }
                }
                // Always runs, even for an ignored event: an empty list posts loading state true
                // and a non-empty one posts false.
                if (!CollectionUtils.isNotEmpty(getDataList())) {
                    postLoadingState(true);
                } else {
                    postLoadingState(false);
                }
            }
        });
    }

    /**
     * 加载合同权限，成功时交给回调
     */
    protected void loadPermissionToEnter(final Callback callback) {
        // A previous task that is still running is cancelled before a new one starts, so at most
        // one permission load is active from here.
        if (permissionLoadTask != null) {
            if (!permissionLoadTask.isCancelled()) {
                permissionLoadTask.cancel(true);
                permissionLoadTask = null;
            }
        }
        permissionLoadTask = CustomerService.startPermissionTask(new CustomerService.PermissionCallback() {

            @Override
            public void startSyncNetPermissionCallback() {
                if (!isFinishing())
                    showProgressMessage("");
            }

            @Override
            public void endSyncNetPermissionCallback() {
                // The list is refreshed once the network permission sync ends, whether or not the
                // sync succeeded.
                onRefresh();
            }

            @Override
            public <T> void deliver(com.garsadex.pocket.common.callback.Callback.CallbackInfo<T> info) {
                // Results that arrive after the screen is finishing or destroyed are dropped.
                // Errors are only logged, so callback runs only on success.
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                if (info.error) {
                    AppLogger.info(TAG, "loadPermissionToEnterCopy callback error:" + info.errorCode);
                } else {
                    callback.deliver(info);
                }
            }
        }, LegWorkPermission.PermissionType.PERMISSION_CRM_CONTRACT);
    }

}
