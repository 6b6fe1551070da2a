/*
 * Shows a paged list of backpay lines that the user can switch between two modes with a radio pair
 * in the title, filter by date, status, type and member, and tap to open a detail screen. The tab
 * listener and filter callbacks write to fields, and fillRequest copies those fields into the
 * shared request before each load. newPageResult reads the local list first and newPageResultWith
 * then reads the network; each posts a result only when its returned code equals the current mode.
 * Bus events arriving between loads patch the loaded rows in place.
 */
package com.garsadex.pocket.crm_backpay.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.OnReturnResultWithCode;
import com.garsadex.pocket.crm_backpay.CrmBpNavigator;
import com.garsadex.pocket.crm_backpay.display.CrmBpLineFilter;
import com.garsadex.pocket.crm_backpay.display.CrmBpLineSorter;
import com.garsadex.pocket.crm_backpay.display.CrmBpListAdapters;
import com.garsadex.pocket.crm_backpay.event.CrmBpMainListEvent;
import com.garsadex.pocket.crm_backpay.pojo.CrmBp;
import com.garsadex.pocket.crm_backpay.service.BackpayService;
import com.garsadex.pocket.crm_backpay.service.CrmBpLineReq;
import com.garsadex.pocket.crm_backpay.vo.CrmBpLineVo;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.legwork.permission.LegWorkPermissionDao;
import com.garsadex.pocket.legwork.pojo.LegWorkPermission;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListLNFilterBarActivity;
import com.garsadex.pocket.uin.common.BaseListLNFilterFloatingBarActivity;
import com.garsadex.pocket.uin.common.filter.FilterBarFactory;
import com.garsadex.pocket.uin.common.model.ChooserItem;
import com.garsadex.pocket.uin.widget.EntryView;
import com.garsadex.pocket.utils.BackgroundTask2;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DrawableUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * getKind returns 0 here; any other value switches the title tabs, the filter set, the row
 * argument, the empty texts and the member rule in isFiltered.
 */
public class CrmBpBaseListActivity extends BaseListLNFilterFloatingBarActivity<CrmBpLineVo> implements RadioGroup.OnCheckedChangeListener {

    //当前模式
    private int mode = 0;
    /**
     * These title views are assigned only in initTitleView, so they stay null until it has run.
     */
    protected View titleView;
    private FrameLayout titleContainer;
    private RadioGroup radioGroup;
    private RadioButton leftButton;
    private RadioButton rightButton;
    /**
     * Created lazily by setCouponVisible and reused on every later call.
     */
    private View couponButton;


    /**
     * One request object is reused for every load and fillRequest overwrites its fields each time.
     * A field that is not overwritten keeps its value from the previous load, such as the times
     * when a date filter is set but has no usable item.
     */
    protected CrmBpLineReq request = new CrmBpLineReq();
    /**
     * 当前时间过滤
     */
    protected boolean dateUnlimited = true;
    /**
     * 当前日期过滤项
     */
    protected ChooserItem currentFilter;
    //状态过滤
    protected ArrayList statusFilters = new ArrayList(){
        {
            // Status 0 is the default. isFiltered treats a list whose first element is 0 as
            // unfiltered, and resetFilters restores exactly this one-element list.
            add(0);
        }
    };
    /**
     * 回款方式
     */
    protected int bpTypeFilter = 0;
    /**
     * fillRequest copies onlyMine into request.isAll and showAll into request.isMe. For kind 1,
     * getFilterItems sets them to true and false, and onContactChosen sets both to false.
     */
    boolean onlyMine = false;
    boolean showAll = true;
    /**
     * 联系人
     */
    protected List<Long> contactIds = new ArrayList<>();

    //具体的子类实现
    protected int getKind() {
        return 0;
    }


    /**
     * Returns the value last passed to canLoad. fillRequest turns 1 into request.refunds = 1, and
     * loaded results are posted only when their code equals this value.
     */
    public int getMode() {
        return mode;
    }

    /**
     * Only stores the mode and loads nothing. onCheckedChanged calls it before clearing and
     * refreshing, so the next fillRequest sees the new mode.
     */
    public void canLoad(int mode) {
        this.mode = mode;
    }

    @Override
    public int getBackgroundColor() {
        return getResources().getColor(R.color.activity_bg2);
    }


    @Override
    public void handleIntent(Intent intent) {
        super.handleIntent(intent);
    }

    @Override
    public void onResume2() {
        super.onResume2();
        // setCouponVisible inflates the button only once; on later calls it detaches and re-adds
        // the same view.
        setCouponVisible(true);
        // The tab title is built only for kind 0, once: onResume2 runs when the screen is created.
        if (getKind() == 0) {
            initTitleView();
        }
    }



    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();

    }



    protected void initTitleView() {

        //设置顶部的title
        titleView = inflateView(R.layout.crm_backpay_title_center_radio, getContentLayout(), false);
        titleContainer = (FrameLayout) titleView.findViewById(R.id.tab_title_container);
        radioGroup = (RadioGroup) titleView.findViewById(R.id.rb_radioGroup);
        leftButton = (RadioButton) titleView.findViewById(R.id.rb_left_sort);
        rightButton = (RadioButton) titleView.findViewById(R.id.rb_right_sort);

        // Each segment is 19% of the screen width, truncated to whole pixels: on a 1080 px wide
        // screen, 1080 * 0.19 = 205.2 gives 205.
        int radioWidth = (int) (getResources().getDisplayMetrics().widthPixels * 0.19);
        // A failure to resize is only logged, and the buttons keep the width from the layout.
        try {
            ViewGroup.LayoutParams params = leftButton.getLayoutParams();
            params.width = radioWidth;
            leftButton.setLayoutParams(params);

            params = rightButton.getLayoutParams();
            params.width = radioWidth;
            rightButton.setLayoutParams(params);
        } catch (Exception | Error e) {
            AppLogger.info(TAG, Log.getStackTraceString(e));
        }

        int normalColor = getResources().getColor(com.jalnenix.pullrefresh.R.color.white);
        int selectedColor = Color.parseColor("#ff6633");
        ColorStateList colorStateList = DrawableUtils.createColorStateList(selectedColor, normalColor);
        leftButton.setTextColor(colorStateList);
        rightButton.setTextColor(colorStateList);
        // setBackground exists from API 16 (JELLY_BEAN), and older versions use
        // setBackgroundDrawable. The left button passes 1 and the right passes 2, so each segment
        // gets its own background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            leftButton.setBackground(DrawableUtils.createSegmentBackground(CrmBpBaseListActivity.this, 1, normalColor, selectedColor));
        } else {
            leftButton.setBackgroundDrawable(DrawableUtils.createSegmentBackground(CrmBpBaseListActivity.this, 1, normalColor, selectedColor));
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            rightButton.setBackground(DrawableUtils.createSegmentBackground(CrmBpBaseListActivity.this, 2, normalColor, selectedColor));
        } else {
            rightButton.setBackgroundDrawable(DrawableUtils.createSegmentBackground(CrmBpBaseListActivity.this, 2, normalColor, selectedColor));
        }

        // The left button starts checked, matching the initial mode 0. The listener is attached
        // only after this, so the initial check does not trigger onCheckedChanged and a second
        // load.
        leftButton.setChecked(true);
        rightButton.setChecked(false);

        radioGroup.setOnCheckedChangeListener(this);


        // The built view replaces the center item of the title bar.
        titleBar.replaceItem(R.id.view_title_center, titleView, null);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Both cases run in the same order: set the mode, drop the loaded rows, then reset the
        // filters and reload. Setting the mode first means the reload request carries the new
        // refunds flag.
        switch (checkedId) {
            case R.id.rb_left_sort:
                canLoad(0);
                clearData();
                if (adapter != null && getListView() != null) {
                    // Removing and re-setting the adapter makes the list view drop its existing
                    // row views before the rows for the new mode arrive.
                    getListView().setAdapter(null);
                    getListView().setAdapter(adapter);
                }
                onLeftSortSelected();
                break;
            case R.id.rb_right_sort:
                canLoad(1);
                clearData();
                if (adapter != null && getListView() != null) {
                    getListView().setAdapter(null);
                    getListView().setAdapter(adapter);
                }
                onRightSortSelected();
                break;
        }
    }

    /**
     * The default resets the filters and refreshes. resetFilters does not touch onlyMine, showAll
     * or contactIds, so the member choice survives a tab switch.
     */
    protected void onLeftSortSelected(){
        resetFilters();
        refreshData();
    }

    protected void onRightSortSelected() {
        resetFilters();
        refreshData();
    }

    @Override
    public String getTitleText() {
        return getString(R.string.app_name_crm_backpay);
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

    @Override
    protected void onRightButtonClick() {
    }

    /**
     * Called for the view_title_right2 click that onClick dispatches; it is empty by default.
     */
    protected void onTitleRightClick() {

    }

    @Override
    public void onClick(View v) {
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
        // Ids are list positions, so an id stays stable only while the data list is unchanged.
        return position;
    }

    @Override
    protected View createItemView(int index, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // Passes 0 for kind 0 and 1 for every other kind to the shared row builder.
        return CrmBpListAdapters.BpLineListAdapter.getView(
                this, getDataList(), index, convertView, parent, inflater, getKind() == 0 ? 0 : 1);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list header count is subtracted to turn the list position into a data index.
        // Negative or out-of-range indexes are ignored.
        int realPos = position - getListHeaderCount();
        if ((realPos >= 0) && CollectionUtils.isValidIndex(getDataList(), realPos)) {
            CrmBpLineVo vo = getItem2(realPos);
            if (vo != null) {
                CrmBp bp = vo.backpay;
                if (bp != null) {
                    // A bpModel of 1 opens the refund detail for the row's serverId; any other
                    // value opens the backpay detail.
                    if (bp.bpModel == 1) {
                        CrmBpNavigator.openRefundDetail(this,bp.serverId,true,false);
                    } else {
                        CrmBpNavigator.openBpDetail(this,bp.serverId,true,false);
                    }
                }
            }
        }
    }

    /**
     * Copies the current mode and filter fields into the shared request. Example: mode 1, a null
     * lastItem and dateUnlimited true give refunds 1, count 15, last null, and start and end times
     * of 0.
     */
    protected void fillRequest(int pageActionType, @Nullable Object lastItem, TaskResult pendingFutureResult, boolean refreshLocal) {
        if (getMode() == 1) {
            request.refunds = 1;
        } else {
            request.refunds = 0;
        }
        // Page size is fixed at 15 rows. last is the row to continue after, or null for the first
        // page.
        request.count = 15;
        request.last = (CrmBpLineVo) lastItem;

        // Local rows from a pending result are attached to the network request. Without one,
        // localVos is cleared so rows from an earlier load are not sent.
        if(pendingFutureResult != null){
            request.localVos = pendingFutureResult.items;
        }else{
            request.localVos=null;
        }

        request.sortType = bpTypeFilter;
        request.isAll = onlyMine;
        request.isMe = showAll;
        request.lookPids = contactIds;
        // With no date limit, both times are sent as 0.
        if (dateUnlimited) {
            request.startTime = 0l;
            request.endTime = 0l;
        } else if (currentFilter != null) {
            // The chosen item carries its start and end times as text in code and subCode. If
            // either fails to parse, the exception is logged and the earlier times are kept,
            // though startTime is already updated when only subCode fails.
            try {
                request.startTime = Long.valueOf(currentFilter.code);
                request.endTime = Long.valueOf(currentFilter.subCode);
            } catch (Exception e) {
                AppLogger.info(TAG, "Exception: currentFilterTime Long.valueOf" + Log.getStackTraceString(e));
            }

        } else {
            // With a limited date but no chosen item, the times stay as they were in the previous
            // request.
            AppLogger.info(TAG, "currentFilterTime == null !!!!");
        }
        request.statuses = statusFilters;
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
    protected TaskResult newPageResult(int actionType, @Nullable Object startFrom, BackgroundTask2 task) {
        TaskResult result = null;
        // The local read is skipped for action type 3 and whenever a non-default filter is set. In
        // those cases null is returned and only the network path supplies rows.
        if (actionType != 3 && !isFiltered()) {
            fillRequest(actionType, startFrom, null, false);
            OnReturnResultWithCode resultWithCode = BackpayService.getLocalList(request);
            result = new TaskResult(resultWithCode.error, resultWithCode.errorCode, resultWithCode.dataList, false);
            //可以先刷新ui
            if (actionType == 0 && CollectionUtils.isNotEmpty(resultWithCode.dataList) && resultWithCode.code == getMode()) {
                task.postResult(result);
            }
        }
        return result;
    }


    @Override
    protected TaskResult newPageResultWith(int actionType, @Nullable Object startFrom, BackgroundTask2 task, TaskResult pendingFutureResult) {
        // There are three outcomes. A network error with no pending local rows posts the error
        // result. A network error with pending local rows reposts those rows. Success posts the
        // network rows. Each branch posts only when the code equals the current mode, and null is
        // returned whenever no new result was posted.
        fillRequest(actionType, startFrom, pendingFutureResult, true);
        OnReturnResultWithCode resultWithCode = BackpayService.getNetList(request);
        TaskResult result = null;
        if(resultWithCode.error){
            // The negated isNotEmpty covers both a null item list and an empty one.
            if (pendingFutureResult == null || !CollectionUtils.isNotEmpty(pendingFutureResult.items)) {
                if(resultWithCode.code == getMode()){
                    result = new TaskResult(resultWithCode.error, resultWithCode.errorCode, resultWithCode.dataList, true);
                    task.postResult(result);
                }
            }else {
                if(resultWithCode.code == getMode()){
                    task.postResult(pendingFutureResult);
                }
            }
        }else {
            if(resultWithCode.code == getMode()){
                result = new TaskResult(resultWithCode.error, resultWithCode.errorCode, resultWithCode.dataList, true);
                task.postResult(result);
            }
        }
        return result;
    }

    /**
     * Each row is its own key, so key equality follows CrmBpLineVo.equals.
     */
    @Override
    protected Object getItemKey(@NonNull CrmBpLineVo item) { return item; }


    @Override
    protected String getEmptyListText() {
        // Any non-default filter shows the generic no-content text. Otherwise the text depends on
        // the kind (0 or other) and the mode (1 or other).
        if (isFiltered()) {
            return getString(R.string.no_apply_content);
        } else {
            if (getKind() == 0) {
                return (getMode() == 1) ? getString(R.string.crm_refund_list_nono) : getString(R.string.crm_backpay_list_nono);
            } else {
                return (getMode() == 1) ? getString(R.string.crm_refund_list_look_nono) : getString(R.string.crm_backpay_list_look_nono);
            }
        }
    }
    /**
     * 是否设置了非默认的过滤条件
     */
    protected boolean isFiltered(){
        // The date, status and type rules are the same for both kinds; only the member rule
        // differs. Kind 1 counts onlyMine false as filtered, which is what onContactChosen
        // produces. Kind 0 counts onlyMine true with showAll false as filtered, so its field
        // defaults of false and true give no filter.
        if (1 == getKind()){
            if(!dateUnlimited){
                return true;
            }else if(!CollectionUtils.isNotEmpty(statusFilters) || (Integer) statusFilters.get(0) != 0 ){
                return true;
            }else if(bpTypeFilter != 0){
                return true;
            }else if(!onlyMine){
                return true;
            }
            return false;
        }else {
            if(!dateUnlimited){
                return true;
            }else if(!CollectionUtils.isNotEmpty(statusFilters) || (Integer) statusFilters.get(0) != 0 ){
                return true;
            }else if(bpTypeFilter != 0){
                return true;
            }else if(onlyMine && !showAll){
                return true;
            }
            return false;
        }
    }

    /**
     * 重置过滤条件
     */
    protected void resetFilters(){
        // Restores date, status and type to their defaults and resets the filter bar sections. The
        // member fields and contactIds keep their values.
        dateUnlimited = true;
        currentFilter = null;
        statusFilters.clear();
        statusFilters.add(0);
        bpTypeFilter = 0;
        resetSections();

    }


    @Override
    protected void onBeforeLoad() {
    }

    @Override
    protected boolean isDuplicate(@NonNull CrmBpLineVo left, @NonNull CrmBpLineVo right) {
        // Two nulls count as duplicates and a single null does not; otherwise equals decides.
        if (left == null && right == null) {
            return true;
        } else if (left == null || right == null) {
            return false;
        } else return left.equals(right);
    }

    @Override
    public List<BaseListLNFilterBarActivity.FilterItem> getFilterItems() {
        // Builds date, status and type filters numbered 1 to 3, plus a member filter numbered 4
        // for kind 1. These numbers match the cases onFilterChanged switches on.
        List<BaseListLNFilterBarActivity.FilterItem> filterItems = new ArrayList<BaseListLNFilterBarActivity.FilterItem>();
        BaseListLNFilterBarActivity.FilterItem item_0 = FilterBarFactory.createYearFilter(this, 1, getFilterDateText());
        BaseListLNFilterBarActivity.FilterItem item_1 = FilterBarFactory.createArrayFilter(this, 2, R.array.crm_order_state_list, null);
        BaseListLNFilterBarActivity.FilterItem item_2 = FilterBarFactory.createArrayFilter(this, 3, R.array.crm_backpay_order_list, null);
        filterItems.add(item_0);
        filterItems.add(item_1);
        filterItems.add(item_2);

        if (1 == getKind()) {
            BaseListLNFilterBarActivity.FilterItem item_4 = FilterBarFactory.createMemberQueryFilter(this, 4);
            filterItems.add(item_4);
            // Kind 1 starts from onlyMine true and showAll false, the state its branch of
            // isFiltered treats as unfiltered. Each call of this method resets the member flags to
            // that state.
            onlyMine = true;
            showAll = false ;
            getFilterBar().setFaceInnerMargin(DensityUtils.dpToPx(this, 3f));
            getFilterBar().setFaceSidePadding(DensityUtils.dpToPx(this, 6f));
        }
        return filterItems;
    }

    protected String getFilterDateText(){
        // The label follows the mode at the moment the filter items are built.
        return (getMode() == 1)?getString(R.string.crm_refund_list_filter_date):getString(R.string.crm_backpay_list_filter_date);
    }

    @Override
    protected boolean isFloatingBar() {
        // Kind 1 never uses the floating filter bar; other kinds defer to the parent.
        if (1 == getKind()) {
            return false;
        } else {
            return super.isFloatingBar();
        }
    }

    @Override
    public void onFilterChanged(BaseListLNFilterBarActivity.FilterItem items, int selectedIndex) {
        // Each case updates one filter field. Unless a case returns early, control reaches the
        // end, which clears the rows and starts a reload.
        switch (items.type) {
            case 1:// 日期
                // Index 0 means no date limit. For any other index dateUnlimited is cleared, but
                // an index past the option list leaves currentFilter as it was, possibly null,
                // which fillRequest then only logs.
                if (selectedIndex == 0) {
                    dateUnlimited = true;
                } else {
                    dateUnlimited = false;
                    if (selectedIndex < items.options.size()) {
                        currentFilter = (ChooserItem) items.options.get(selectedIndex);
                    }
                }
                break;
            case 2:// 状态
                // Status indexes map to codes as follows: 0 to [0], 1 to [2], 2 to [1, 5], 3 to
                // [3] and 4 to [4]. An index above 4 leaves the list empty, which isFiltered
                // counts as filtered.
                statusFilters.clear();
                switch (selectedIndex) {
                    case 0:
                        statusFilters.add(0);
                        break;
                    case 1:
                        statusFilters.add(2);
                        break;
                    case 2:
                        statusFilters.add(1);
                        statusFilters.add(5);
                        break;
                    case 3:
                        statusFilters.add(3);
                        break;
                    case 4:
                        statusFilters.add(4);
                        break;
                }
                break;
            case 3:// 回款方式
                // Only indexes 0 and 1 are mapped. Another index keeps the previous bpTypeFilter
                // but still triggers a reload.
                switch (selectedIndex) {
                    case 0:
                        bpTypeFilter = 0;
                        break;
                    case 1:
                        bpTypeFilter = 1;
                        break;
                }

                break;
            case 4:
                // Index 0 returns to the user's own rows. Any other index returns without clearing
                // or reloading; onContactChosen is what sets a contact.
                if (selectedIndex == 0) {
                    onlyMine = true;
                    showAll = false;
                } else {
                    return;
                }
                break;
        }

        // Loaded rows are cleared before the reload, so rows from the old filter are not shown
        // next to the new ones.
        clearData();
        executeTask(65280, 3,
                new Object[0]);
    }

    @Override
    public void onContactChosen(Contact contact) {
        // A chosen contact turns both member flags off and replaces contactIds with that one id
        // before reloading; a null contact changes nothing. Unlike onFilterChanged, this path does
        // not call clearData first.
        if(contact != null){
            onlyMine = false;
            showAll = false;
            contactIds.clear();
            contactIds.add(contact.serverId);
            executeTask(65280, 3,
                    new Object[0]);
        }
    }

    @Override
    protected LegWorkPermission getPermission() {
        // Any exception from the lookup is logged, and null is returned.
        LegWorkPermission permission = null;
        try {
            permission = LegWorkPermissionDao.INSTANCE.findPermission(ApplicationUtils.getServerId(), LegWorkPermission.PermissionType.PERMISSION_CRM_BACKPAY);
        } catch (Exception e) {
            AppLogger.info(TAG, Log.getStackTraceString(e));
            e.printStackTrace();
        }
        return permission;
    }


    /**
     * The button is inflated and wired only once, then reused. Each true call adds it to the
     * content area again, and false removes it if it exists.
     */
    protected void setCouponVisible(boolean visible) {
        if (visible) {
            if (couponButton == null) {
                EntryView entryView = (EntryView) inflateView(R.layout.view_coupon_button, getContentContainer(), false);
                int color = getResources().getColor(R.color.entry_view_default_color);
                entryView.setColor(color);
                entryView.setIcon(R.drawable.ico_sales_analysis);
                entryView.setText(R.string.title_ananisy);

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) entryView.getLayoutParams();
                if (lp != null) {
                    lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                    lp.rightMargin = lp.bottomMargin = getResources().getDimensionPixelSize(R.dimen.coupon_button_margin);
                }
                entryView.setLayoutParams(lp);
                entryView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A click loads the backpay permission first. Only a delivered, non-null
                        // ContactEntry opens openBpMyLook with its index and contact.
                        loadPermission(new Callback() {
                            @Override
                            public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
                                if (callbackInfo.error) {
                                    Log.e(TAG, "callback error:" + callbackInfo.error);
                                } else {
                                    final CustomerService.ContactEntry entry = (CustomerService.ContactEntry) callbackInfo.data;
                                    if (entry != null) {
                                        CrmBpNavigator.openBpMyLook(CrmBpBaseListActivity.this, entry.index, entry.contact);
                                    }
                                }
                            }
                        }, LegWorkPermission.PermissionType.PERMISSION_CRM_BACKPAY);
                    }
                });
                couponButton = entryView;
            }
            // Android's addView throws if the child already has a parent, so a button still
            // attached from an earlier call is detached before it is added again.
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
        // Registering here and unregistering in onDestroy bound the period in which
        // onEventMainThread receives list events.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(final CrmBpMainListEvent event) {
        AppLogger.info(TAG, "======onEventMainThread==>onEventMainThread======" + event.action + event.lineVo);
        // The work is posted to the UI thread because it changes the data list and notifies the
        // adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (event != null && event.lineVo != null && event.lineVo.backpay != null) {
                    final CrmBpLineVo lineVo = event.lineVo;
                    // Only inserts are filtered by model: an inserted row whose bpModel differs
                    // from the current mode is dropped. Updates and removals apply to whichever
                    // loaded row matches.
                    if (lineVo.backpay.bpModel != getMode() && event.action == 1) {
                        return;
                    }

                    if (event.action == 1) {

                        if (request == null) {
                            fillRequest(0, null, null, false);
                        }

                        // A new line is inserted only if it passes the current filters and sorts
                        // before the last loaded row, or the list is empty. Rows beyond the last
                        // loaded page arrive through paging instead.
                        if (request != null && CrmBpLineFilter.matches(lineVo, request) &&
                                CrmBpLineSorter.isAfterLast(lineVo, getDataList(), request)) {
                            CrmBpLineSorter.addAndSort(lineVo, getDataList(), request);
                            notifyDataChanged();
                        }
                    } else if (event.action == 3) {
                        // Action 3 removes the matching row. indexOf uses CrmBpLineVo.equals, so
                        // the event row does not have to be the same object as the loaded one.
                        List<CrmBpLineVo> data = getDataList();
                        if (CollectionUtils.isNotEmpty(data)) {
                            int i = data.indexOf(lineVo);
                            if (i >= 0) {
                                data.remove(i);
                                notifyDataChanged();
                            }
                        }

                    } else if(event.action == 4) {
                        // Action 4 copies only bpStatus into the loaded row, and removes that row
                        // when the new status is -1.
                        List<CrmBpLineVo> data = getDataList();
                        if (CollectionUtils.isNotEmpty(data)) {
                            int i = data.indexOf(lineVo);
                            if (i >= 0) {
                                CrmBpLineVo tempLineVo = getItem2(i);
                                if(tempLineVo != null && tempLineVo.backpay != null && lineVo.backpay != null){
                                    tempLineVo.backpay.bpStatus = lineVo.backpay.bpStatus;
                                    if (tempLineVo.backpay.bpStatus == -1) {
                                        data.remove(i);
                                    }
                                    notifyDataChanged();
                                }
                            }
                        }
                    } else if (event.action == 2) {
                        // Action 2 replaces the matching row with the row from the event.
                        List<CrmBpLineVo> data = getDataList();
                        if (CollectionUtils.isNotEmpty(data)) {
                            int i = data.indexOf(lineVo);
                            if (i >= 0) {
                                data.set(i, lineVo);
                                notifyDataChanged();
                            }
                        }
                    }
                }

                {
                    // After every event, including ones that changed nothing, the loading state is
                    // posted as true when the list is empty and false otherwise.
                    if (!CollectionUtils.isNotEmpty(getDataList())) {
                        postLoadingState(true);
                    } else {
                        postLoadingState(false);
                    }
                }
            }
        });


    }


    /**
     * Any running permission task is cancelled first, so only the latest request delivers. Errors
     * are logged and not passed on, and results that arrive after the activity is finishing or
     * destroyed are dropped.
     */
    protected void loadPermission(final Callback callback, LegWorkPermission.PermissionType type) {
        if(permissionTask != null && !permissionTask.isCancelled()){
            permissionTask.cancel(true);
            permissionTask = null;
        }
        permissionTask = CustomerService.startPermissionTask(new CustomerService.PermissionCallback() {

            @Override
            public void startSyncNetPermissionCallback() {
                // An empty progress message is shown while the network permission sync runs,
                // unless the activity is finishing.
                if (!isFinishing()) showProgressMessage("");
            }

            @Override
            public void endSyncNetPermissionCallback() {
                // When the sync ends, the list is refreshed.
                onRefresh();
            }

            @Override
            public <T> void deliver(com.garsadex.pocket.common.callback.Callback.CallbackInfo<T> callbackInfo) {
                if (isFinishing() || isActivityDestroyed()) {
                    return;
                }
                if (callbackInfo.error) {
                    AppLogger.info(TAG, "loadPermissionToEnterCopy callback error:" + callbackInfo.errorCode);
                } else {
                    callback.deliver(callbackInfo);
                }
            }
        }, type);
    }

    /**
     * Holds the running permission task so that a later loadPermission can cancel it.
     */
    private CustomerService.PermissionLoadTask permissionTask;
}
