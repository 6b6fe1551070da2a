/*
 * Shows a filterable list of CRM orders, with a floating analysis button and live updates from
 * order events. Filter-bar choices in onFilterChanged and onContactChosen update the filter fields
 * and start a reload. Each load calls fillQueryParam, which copies those fields into the shared
 * queryParam. newPageResult then reads the local cache, and newPageResultWith reads the network.
 * IndexedOrderLine events arrive between onCreate and onDestroy and change the in-memory list in
 * place. getViewMode switches between the own-orders view (0) and the viewer view (1), which
 * changes filters, item style, creation rights and empty text.
 */
package com.garsadex.pocket.crm_order.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_order.CrmOrderLauncher;
import com.garsadex.pocket.crm_order.event.IndexedOrderLine;
import com.garsadex.pocket.crm_order.helper.CrmOrderFilter;
import com.garsadex.pocket.crm_order.helper.CrmOrderListHelper;
import com.garsadex.pocket.crm_order.helper.view.CrmOrderItemViewBuilder;
import com.garsadex.pocket.crm_order.req.CrmOrderListParam;
import com.garsadex.pocket.crm_order.req.LookPerson;
import com.garsadex.pocket.crm_order.req.TimeParam;
import com.garsadex.pocket.crm_order.service.CrmOrderDataProvider;
import com.garsadex.pocket.crm_order.vo.CrmOrderLineVo;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListLNFilterFloatingBarActivity;
import com.garsadex.pocket.uin.common.filter.FilterBarFactory;
import com.garsadex.pocket.uin.common.model.ChooserItem;
import com.garsadex.pocket.uin.widget.EntryView;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CrmOrderBaseListActivity extends BaseListLNFilterFloatingBarActivity<CrmOrderLineVo> {

    /**
     * Shared request object: fillQueryParam overwrites its fields before each local or network
     * load, and the event handler matches incoming orders against it.
     */
    protected CrmOrderListParam queryParam = new CrmOrderListParam();
    // 是否使用默认日期过滤条件
    protected boolean defaultDate = true;
    /**
     * Date option picked in the date filter; fillQueryParam reads it only while defaultDate is
     * false.
     */
    protected ChooserItem selectedFilterItem;
    // 状态过滤条件
    protected List stateFilters = new ArrayList<Integer>() {
        {
            add(0);
        }
    };
    // 订单类型
    protected int orderTypeFilter = 0;
    // 查看人（我的界面不需要这个过滤条件）
    protected LookPerson lookPerson = null;
    // 分析按钮
    private View couponButton;
    /**
     * Latest permission task; requestAclCheck cancels a still-running one before starting another,
     * so only one check is in flight.
     */
    private CustomerService.PermissionLoadTask permissionTask;


    /**
     * Mode 0 sets queryParam.mine to true. Subclasses returning 1 get the member filter, lose the
     * create action, use item style 1 and get the viewer empty text.
     */
    protected int getViewMode() {
        //我的订单是0，查看订单是1
        return 0;
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg2);
    }

    @Override
    protected Intent parseIntentExtras(final Intent oldIntent) {
        return super.parseIntentExtras(oldIntent);
    }

    /**
     * Runs on every resume; updateCouponButton detaches the button before adding it, so repeated
     * resumes do not stack copies.
     */
    @Override
    public void onResume2() {
        super.onResume2();
        updateCouponButton(true);
    }

    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.app_name_crm_order);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                ImageButton.class, R.drawable.new_back_btn, TitleBar.LEFT_MARKER,
                ImageButton.class, R.drawable.title_add,
                TextView.class, R.string.manager
        };
    }

    @Override
    protected void onLeftButtonClick() {
        finish();
    }

    /**
     * Empty hook; the second right button is routed by onClick to onRightButtonClick2, which
     * subclasses can override.
     */
    @Override
    protected void onRightButtonClick() {

    }

    protected void onRightButtonClick2() {

    }

    /**
     * Only view_title_right2 is handled here; every other id goes to the base class.
     */
    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.view_title_right2:
                onRightButtonClick2();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Ids equal positions, so they change when rows are inserted or removed by the event handler.
     */
    @Override
    public long getItemId2(int position) {
        return position;
    }

    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // The builder's style flag is 0 in mode 0 and 1 in any other mode.
        return CrmOrderItemViewBuilder.getView(this, getDataList(), position, convertView, parent, inflater,
                getViewMode() == 0 ? 0 : 1);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted by the list header count before it is used as an index; a negative
        // or out-of-range result is ignored.
        position -= getListHeaderCount();
        if (position < 0 || !CollectionUtils.isValidIndex(getDataList(), position)) {
            return;
        }
        CrmOrderLineVo order = getItem2(position);
        // Rows without an inner order are skipped, because the launch needs order.serverId.
        if (order == null || order.order == null) {
            return;
        }
        CrmOrderLauncher.CrmOrderLaunchParams params = new CrmOrderLauncher.CrmOrderLaunchParams();
        params.order = order;
        params.orderSid = order.order.serverId;
        CrmOrderLauncher.startInfo(this, params);
    }


    /**
     * Rebuilds queryParam from the filter fields with a page size of 15. filterParam is cast to
     * CrmOrderLineVo and stored as lastItem, the item the next page starts after; null means the
     * first page.
     */
    protected void fillQueryParam(int actionType, final @Nullable Object filterParam, TaskResult viewResult, boolean fillQueryedParam) {
        queryParam.mine = getViewMode() == 0;
        queryParam.count = 15;
        queryParam.lastItem = (CrmOrderLineVo) filterParam;
        if (defaultDate) {
            // With the default date no time range is sent.
            queryParam.timeParam = null;
        } else {
            if (selectedFilterItem != null) {
                TimeParam timeParam = new TimeParam();
                // If parsing fails, the TimeParam is still assigned with whatever fields parsed:
                // for a non-numeric startTime neither time is set, but for a valid startTime and a
                // bad endTime only beginTime is set.
                try {
                    timeParam.beginTime = Long.valueOf(selectedFilterItem.startTime);
                    timeParam.endTime = Long.valueOf(selectedFilterItem.endTime);
                } catch (Exception e) {
                    AppLogger.info(TAG, "currentFilterTime 转换为Long异常：" + selectedFilterItem.startTime + "," + selectedFilterItem.endTime);
                }
                queryParam.timeParam = timeParam;
            } else {
                // In this branch timeParam is not reassigned, so queryParam keeps the time range
                // from the previous call.
                AppLogger.info(TAG, "currentFilterTime == null !!!!");
            }
        }
        queryParam.states = stateFilters;
        queryParam.orderType = orderTypeFilter;
        queryParam.lookPerson = lookPerson;
        // Items already shown are passed along with the network request; the local path always
        // passes null here.
        if (viewResult != null) {
            queryParam.loadedItems = viewResult.items;
        } else {
            queryParam.loadedItems = null;
        }
    }

    @Override
    protected boolean isLocalEnabled() {
        return true;
    }

    @Override
    protected boolean isNetEnabled() {
        return true;
    }

    /**
     * Local cache read. Action 3 or any active filter returns null, so only the network result is
     * used. Action 0 with cached rows posts them at once, so they show before the network load
     * finishes. The result is built with false, where the network path passes true.
     */
    @Override
    protected TaskResult newPageResult(int actionType, @Nullable Object filterParam, BackgroundTask2 task) {
        TaskResult result = null;
        if (actionType == 3 || hasFilter()) {
            // 加载更多或有过滤条件时不读本地数据
            return null;
        }
        fillQueryParam(actionType, filterParam, null, false);
        OnReturnResultWithCode request = CrmOrderDataProvider.loadLocal(queryParam);
        result = new TaskResult(request.error, request.errorCode, request.dataList, false);
        if (actionType == 0 && CollectionUtils.isNotEmpty(request.dataList)) {
            task.postResult(result);
        }
        return result;
    }

    @Override
    protected TaskResult newPageResultWith(int actionType, final @Nullable Object filterParam, BackgroundTask2 task, final TaskResult viewResult) {
        TaskResult result = null;
        fillQueryParam(actionType, filterParam, viewResult, true);
        OnReturnResultWithCode dataStatus = CrmOrderDataProvider.loadNet(queryParam);
        // On a network error the rows already on screen are posted again and null is returned, so
        // a failed refresh does not replace visible data with an error. Only when nothing is shown
        // is the error result posted.
        if (dataStatus.error) {
            if (viewResult != null && CollectionUtils.isNotEmpty(viewResult.items)) {
                task.postResult(viewResult);
            } else {
                result = new TaskResult(dataStatus.error, dataStatus.errorCode, dataStatus.dataList, true);
                task.postResult(result);
            }
        } else {
            // On success the network rows are posted directly.
            result = new TaskResult(dataStatus.error, dataStatus.errorCode, dataStatus.dataList, true);
            task.postResult(result);
        }
        return result;
    }

    @Override
    protected Object getItemKey(@NonNull CrmOrderLineVo item) {
        // The item itself is the key, so keying relies on CrmOrderLineVo's own equality.
        return item;
    }

    @Override
    protected String getEmptyListText() {
        // With an active filter the generic no-result text is shown; otherwise the text depends on
        // the mode.
        if (hasFilter()) {
            return getString(R.string.no_apply_content);
        } else {
            if (getViewMode() == 0) {
                return getString(R.string.crm_order_list_nono);
            } else {
                return getString(R.string.crm_order_list_look_nono);
            }
        }
    }

    protected boolean hasFilter() {
        // The empty-list check comes first, so get(0) never runs on an empty list. Example: state
        // option 2 gives [1, 5], and its first element 1 makes this true.
        return !defaultDate || !CollectionUtils.isNotEmpty(stateFilters)
                || (Integer) stateFilters.get(0) != 0 || orderTypeFilter != 0 || lookPerson != null;
    }

    @Override
    protected void onBeforeLoad() {
    }

    @Override
    protected boolean isDuplicate(@NonNull CrmOrderLineVo newItem, @NonNull CrmOrderLineVo oldItem) {
        // Two nulls count as duplicates; otherwise the test falls to CrmOrderLineVo.equals.
        if (newItem == null && oldItem == null) {
            return true;
        } else if (newItem != null && oldItem != null) {
            return newItem.equals(oldItem);
        } else {
            return false;
        }
    }

    @Override
    public List<FilterItem> getFilterItems() {
        // The type numbers 1 to 4 given here are the item.type values that onFilterChanged
        // switches on.
        List<FilterItem> aList = new ArrayList<FilterItem>();
        aList.add(FilterBarFactory.createYearFilter(this, 1, getString(R.string.crm_order_list_filter_date)));
        aList.add(FilterBarFactory.createArrayFilter(this, 2, R.array.crm_order_state_list, null));
        aList.add(FilterBarFactory.createArrayFilter(this, 3, R.array.crm_order_order_list, null));
        // Only the viewer mode gets the member filter and the tighter filter-bar spacing.
        if (1 == getViewMode()) {
            aList.add(FilterBarFactory.createMemberQueryFilter(this, 4));
            getFilterBar().setFaceInnerMargin(DensityUtils.dpToPx(this, 3f));
            getFilterBar().setFaceSidePadding(DensityUtils.dpToPx(this, 6f));
        }
        return aList;
    }

    @Override
    protected boolean canCreate() {
        // The viewer mode never allows creating orders; mode 0 defers to the base class.
        if (1 == getViewMode()) {
            return false;
        }
        return super.canCreate();
    }

    @Override
    public void onFilterChanged(FilterItem item, int index) {
        switch (item.type) {
            case 1:
                // Index 0 restores the default date. Any other index sets a custom range and
                // stores the option if the index is in range; an out-of-range index keeps the
                // previous selectedFilterItem.
                if (index == 0) {
                    defaultDate = true;
                } else {
                    defaultDate = false;
                    if (index < item.options.size()) {
                        this.selectedFilterItem = (ChooserItem) item.options.get(index);
                    }
                }
                break;
            case 2://按照状态过滤
                // Option index to state codes: 0 to [0], 1 to [2], 2 to [1, 5], 3 to [3], 4 to
                // [4]. An unknown index leaves the list empty, which hasFilter counts as filtered.
                stateFilters.clear();
                switch (index) {
                    case 0:
                        stateFilters.add(0);
                        break;
                    case 1:
                        stateFilters.add(2);
                        break;
                    case 2:
                        stateFilters.add(1);
                        stateFilters.add(5);
                        break;
                    case 3:
                        stateFilters.add(3);
                        break;
                    case 4:
                        stateFilters.add(4);
                        break;
                    default:
                        break;
                }

                break;
            case 3:
                // Option index equals the stored type; other indices keep the previous value.
                switch (index) {
                    case 0:
                        orderTypeFilter = 0;
                        break;
                    case 1:
                        orderTypeFilter = 1;
                        break;
                    case 2:
                        orderTypeFilter = 2;
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                // Only index 0, a reset, reloads. Other indices return without clearing or
                // reloading; onContactChosen is the method in this class that sets a viewer.
                if (0 == index) {//重置查看人
                    lookPerson = null;
                    break;
                }
                return;
            default:
                break;
        }

        // Old rows are cleared before the reload so results from the previous filter are not shown
        // or merged.
        clearData();
        dispatchAction(65280, 3, new Object[0]);
    }


    /**
     * A null contact is ignored. Otherwise lookPerson is replaced by the chosen contact's single
     * serverId, contacts is cleared, and a reload is dispatched without clearData, unlike
     * onFilterChanged.
     */
    @Override
    public void onContactChosen(Contact c) {
        if (null != c) {
            if (null == lookPerson) {
                lookPerson = new LookPerson();
            }
            if (null == lookPerson.contacts) {
                lookPerson.contacts = new ArrayList<>();
            }
            if (null == lookPerson.personIds) {
                lookPerson.personIds = new ArrayList<Long>();
            }
            lookPerson.contacts.clear();
            lookPerson.personIds.clear();
            lookPerson.personIds.add(c.serverId);
            dispatchAction(65280, 3, new Object[0]);
        }
    }

    @Override
    protected LegWorkPermission getPermission() {
        // Lookup failures are logged and yield null instead of propagating.
        LegWorkPermission permission = null;
        try {
            permission = LegWorkPermissionDao.INSTANCE.findPermission(ApplicationUtils.getServerId(), LegWorkPermission.PermissionType.PERMISSION_CRM_ORDER);
        } catch (Exception e) {
            AppLogger.info(TAG, Log.getStackTraceString(e));
            e.printStackTrace();
        }
        return permission;
    }

    /**
     * true builds the button once and attaches it to the content; false removes it if it exists. A
     * click runs requestAclCheck and, on a non-null ContactEntry, opens the analysis screen with
     * the mode and the entry's index.
     */
    private void updateCouponButton(boolean show) {
        // 底部分析按钮
        if (show) {
            if (couponButton == null) {
                EntryView view = (EntryView) inflateView(R.layout.view_coupon_button, getContentContainer(), false);
                view.setColor(getResources().getColor(R.color.entry_view_default_color));
                view.setIcon(R.drawable.ico_sales_analysis);
                view.setText(R.string.title_ananisy);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
                // Margins and gravity are applied only when the inflated view has FrameLayout
                // params.
                if (params != null) {
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    params.rightMargin = params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.coupon_button_margin);
                }
                view.setLayoutParams(params);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestAclCheck(new Callback() {
                            @Override
                            public <T> void deliver(Callback.CallbackInfo<T> result) {
                                if (result.error) {
                                    Log.e(TAG, "callback error:" + result.error);
                                } else {
                                    CustomerService.ContactEntry receiver = (CustomerService.ContactEntry) result.data;
                                    if (receiver != null) {
                                        CrmOrderLauncher.startAnalysisMain(CrmOrderBaseListActivity.this, getViewMode(), receiver.index);
                                    }
                                }
                            }
                        });
                    }
                });
                couponButton = view;
            }
            // A View can have only one parent, so it is detached before being re-added.
            if (couponButton.getParent() != null) {
                ((ViewGroup) couponButton.getParent()).removeView(couponButton);
            }
            addViewOnContent(couponButton);
        } else {
            if (couponButton != null) {
                removeViewOnContent(couponButton);
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration here is paired with unregister in onDestroy, so events reach this screen
        // only while it exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * The subscriber is not tied to the main thread, so the list changes run through
     * runOnUiThread. Index 1 inserts the line if it matches queryParam and the helper allows it.
     * Index 3 removes the matching row. Index 4 copies the status and drops the row when it
     * becomes -1. Index 2 replaces the row. Other indices leave the list unchanged.
     */
    @Subscribe
    public void onEventMainThread(final IndexedOrderLine event) {
        AppLogger.info(TAG, "======onEventMainThread==>onEventMainThread======" + event.index + event.line);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event != null && event.line != null && event.line.order != null) {
                    final CrmOrderLineVo modifyOrder = event.line;

                    if (event.index == 1) {
                        if (queryParam == null) {
                            // queryParam is created with the field, so this rebuild runs only if a
                            // subclass has set it to null.
                            fillQueryParam(0, null, null, false);
                        }
                        if (queryParam != null && CrmOrderFilter.match(modifyOrder, queryParam)
                                && CrmOrderListHelper.canInsert(modifyOrder, getDataList(), queryParam)) {
                            CrmOrderListHelper.insert(modifyOrder, getDataList(), queryParam);
                            notifyDataChanged();
                        }
                    } else if (event.index == 3) {
                        List<CrmOrderLineVo> dataList = getDataList();
                        if (CollectionUtils.isNotEmpty(dataList)) {
                            // indexOf uses CrmOrderLineVo.equals, so the event line has to compare
                            // equal to the stored row to be found.
                            int position = dataList.indexOf(modifyOrder);
                            if (position >= 0) {
                                dataList.remove(position);
                                notifyDataChanged();
                            }
                        }
                    } else if (event.index == 4) {
                        List<CrmOrderLineVo> dataList = getDataList();
                        if (CollectionUtils.isNotEmpty(dataList)) {
                            int position = dataList.indexOf(modifyOrder);
                            if (position >= 0) {
                                // The stored object is updated in place rather than replaced, so
                                // only status comes from the event.
                                CrmOrderLineVo saveOrder = getItem2(position);
                                if (saveOrder != null && saveOrder.order != null && modifyOrder.order != null) {
                                    saveOrder.order.status = modifyOrder.order.status;
                                    if (saveOrder.order.status == -1) {
                                        dataList.remove(position);
                                    }
                                    notifyDataChanged();
                                }
                            }
                        }
                    } else if (event.index == 2) {
                        List<CrmOrderLineVo> dataList = getDataList();
                        if (CollectionUtils.isNotEmpty(dataList)) {
                            int position = dataList.indexOf(modifyOrder);
                            if (position >= 0) {
                                dataList.set(position, modifyOrder);
                                notifyDataChanged();
                            }
                        }
                    }
                }

                // Recomputed after every event: an empty list switches the loading state on and a
                // non-empty one switches it off.
                if (!CollectionUtils.isNotEmpty(getDataList())) {
                    postLoadingState(true);
                } else {
                    postLoadingState(false);
                }
            }
        });
    }

    /**
     * Cancels any running check, then starts a permission task for the CRM order permission. Its
     * start callback shows progress unless the activity is finishing, and its end callback calls
     * onRefresh. Results arriving after finish or destroy are dropped.
     */
    protected void requestAclCheck(final Callback callback) {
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
            public <T> void deliver(com.garsadex.pocket.common.callback.Callback.CallbackInfo<T> result) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }

                // Errors are only logged, so the caller's callback receives successful results
                // alone.
                if (result.error) {
                    AppLogger.info(TAG, "loadPermissionToEnterCopy callback error:" + result.errorCode);
                } else {
                    callback.deliver(result);
                }
            }

        }, LegWorkPermission.PermissionType.PERMISSION_CRM_ORDER);
    }


}
