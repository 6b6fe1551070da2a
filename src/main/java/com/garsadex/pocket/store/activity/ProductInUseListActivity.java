/*
 * Shows the services the user is currently using as a paged list, one row per purchased item, each
 * row handed to a per-function controller that fills its action lines. When the base list finishes
 * loading, a privilege check runs through dispatchAction/runTask, and onTaskResult stores the
 * result, sets the title and starts the first page request. Three LoadCallback objects feed the
 * list: one for the first page, one for a full reload and one for appending pages. The lastTag
 * cursor is shared by all of them. Controllers are created lazily per ProductType, cached in a map
 * and also receive activity results and new intents.
 */
package com.garsadex.pocket.store.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.acl.service.PrivilegeChecker;
import com.garsadex.pocket.acl.pojo.PrivilegeType;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.pojo.StoreAttachment;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.roster.service.DomainService;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedDefault;
import com.garsadex.pocket.store.activity.controller.productused.ProductUsedView;
import com.garsadex.pocket.store.activity.controller.productused.base.BaseProductUsedController;
import com.garsadex.pocket.store.activity.controller.productused.base.ProductUsedSubController;
import com.garsadex.pocket.store.activity.controller.productused.common.CustomerDailyReportController;
import com.garsadex.pocket.store.activity.controller.productused.common.CustomerFollowupTimeController;
import com.garsadex.pocket.store.activity.controller.productused.common.NearbyCustomerController;
import com.garsadex.pocket.store.activity.controller.productused.common.StoreLegworkMapController;
import com.garsadex.pocket.store.activity.controller.productused.common.WorkReportRemindController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.AdvancedCloudController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.EmptyController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.PlaceholderController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.StubController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.ExpensesExportController2;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.GlobalSearchController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.BirthdayBlessController2;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.ImRecordRoamController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.LegWorkExportController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.PhotoTimeMarkController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.SmsSendController2;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.MissionExportController2;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.NotifyRemindController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.PlanWorkController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.StartupPageController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.VipServiceController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.AddWebAppController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.HwSignSettingController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.AttendanceBindController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.SignApprovalController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.WorkReportBindController;
import com.garsadex.pocket.store.activity.controller.productused.enterprise.PlainItemController;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.entity.Product;
import com.garsadex.pocket.store.entity.ServerItemInfo;
import com.garsadex.pocket.store.entity.ProductType;
import com.garsadex.pocket.store.entity.PaymentRecord;
import com.garsadex.pocket.store.service.StoreService3;
import com.garsadex.pocket.store.dialog.StoreTextHelper;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.uin.widget.FormItem;
import com.garsadex.pocket.uin.widget.TextImageNormalForm;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.FilterUtils.Filter2;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 正在使用的产品列表
 */
public class ProductInUseListActivity extends BaseListActivity<ServerItemInfo> implements ProductUsedView {
    /**
     * 当前用户是否有管理权限,{@code true}有权限,{@code false}没有权限,{@code null}还没有查询
     */
    private Boolean hasPrivilege;

    /**
     * Paging cursor: the tag of the last non-null item in the newest page, passed as the start
     * point of the next load-more request. The first-page and reload requests pass an empty tag
     * instead.
     */
    private String lastTag = "";

    /**
     * Read from resources the first time a row with a logo is bound, then reused for every later
     * row. These two fields are only used for loading icons.
     */
    private Integer headColor;
    private Integer iconWidth;

    /**
     * One controller per function type, filled in by bindItem on first use and kept for the life
     * of the activity. Every row of the same type shares that instance, and each entry in this map
     * also receives onActivityResult and onNewIntent.
     */
    private Map<ProductType, BaseProductUsedController> controllers = new HashMap<ProductType, BaseProductUsedController>();

    /**
     * Handles the first page. Success sets the list data, or reports an empty result. Failure
     * leaves the list untouched.
     */
    private LoadCallback<PaymentRecord> initialCallback = new LoadCallback<PaymentRecord>() {
        @Override
        public void onSuccess(final PaymentRecord paymentRecord) {
            // The work is posted to the UI thread and skipped once the activity is destroyed or
            // finishing, because every branch touches views.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }
                    showRefreshView();
                    // A page with items replaces the data and moves the cursor. A null record or
                    // an empty item list goes to postLoadingState(true) instead of an empty
                    // setData call.
                    if (paymentRecord != null && CollectionUtils.isNotEmpty(paymentRecord.items)) {
                        List<ServerItemInfo> items = new ArrayList<ServerItemInfo>();
                        if (paymentRecord.items != null) {
                            lastTag = extractTag(paymentRecord.items);
                            items.addAll(paymentRecord.items);
                        }
                        setData(items);
                    } else {
                        postLoadingState(true);
                    }
                }
            });
        }

        // On failure the refresh view is restored and setProgressVisible(true) is called.
        // onRetryClicked undoes this with false before it requests the first page again.
        @Override
        public void onError(final int errorCode, final String errorReason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }
                    showRefreshView();
                    setProgressVisible(true);
                }
            });
        }
    };

    /**
     * Handles a full reload. clearData runs before setData, so the reloaded items replace the old
     * ones rather than being added after them. The cursor is then taken from the reloaded items.
     */
    private LoadCallback<PaymentRecord> refreshCallback = new LoadCallback<PaymentRecord>() {
        @Override
        public void onSuccess(final PaymentRecord records) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }
                    completePullDown();
                    clearData();
                    if (records != null && CollectionUtils.isNotEmpty(records.items)) {
                        List<ServerItemInfo> items = new ArrayList<ServerItemInfo>();
                        if (records.items != null) {
                            lastTag = extractTag(records.items);
                            items.addAll(records.items);
                        }
                        setData(items);
                    } else {
                        postLoadingState(true);
                    }
                }
            });
        }

        // A failed reload keeps the current rows. It shows the server's reason if there is one,
        // and otherwise shows the message ErrorMessages maps from the error code.
        @Override
        public void onError(final int errorCode, final String errorReason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }
                    completePullDown();
                    if (!TextUtils.isEmpty(errorReason)) {
                        showToast(errorReason);
                    } else {
                        ErrorMessages errorMessages = new ErrorMessages();
                        errorMessages.showErrorToast(ProductInUseListActivity.this, errorCode);
                    }
                }
            });
        }
    };

    /**
     * Handles load-more. Items are appended with addAllAndRefresh instead of replacing the data,
     * and the cursor moves to the new page's last tag.
     */
    private LoadCallback<PaymentRecord> loadMoreCallback = new LoadCallback<PaymentRecord>() {
        @Override
        public void onSuccess(final PaymentRecord records) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }
                    completePullUp();
                    List<ServerItemInfo> items = new ArrayList<ServerItemInfo>();
                    // An empty or null page keeps lastTag as it was, turns the empty hint off and
                    // then appends an empty list. This ends the pull-up without changing the rows.
                    if (records.items != null && records.items.size() > 0) {
                        lastTag = extractTag(records.items);
                        items.addAll(records.items);
                    } else {
                        setEmptyHintEnabled(false);
                    }
                    addAllAndRefresh(items);
                }
            });
        }

        @Override
        public void onError(final int errorCode, final String errorReason) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isActivityDestroyed() || isFinishing()) {
                        return;
                    }
                    completePullUp();
                    if (!TextUtils.isEmpty(errorReason)) {
                        showToast(errorReason);
                    } else {
                        ErrorMessages errorMessages = new ErrorMessages();
                        errorMessages.showErrorToast(ProductInUseListActivity.this, errorCode);
                    }
                }
            });
        }
    };

    @Override
    public String getEmptyText() {
        return getString(R.string.no_product_in_use);
    }

    /**
     * The privilege flag is preset from the intent only when the extra is present. Otherwise it
     * stays null until the privilege check answers.
     */
    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        if (intent.hasExtra("extra_has_privilege")) {
            hasPrivilege = intent.getBooleanExtra("extra_has_privilege", false);
        }
        return intent;
    }

    /**
     * Walks backwards and returns the tag of the last non-null item. For example, with [A(tag
     * "x"), B(tag "y"), null] it skips the null at index 2 and returns "y". If every entry is
     * null, the loop ends with i at -1, the list is logged and "" is returned.
     */
    private String extractTag(List<ServerItemInfo> items) {
        int i = items.size() - 1;
        // 取最后一个非空项的标记作为下一页的起点
        while (i >= 0) {
            ServerItemInfo item = items.get(i);
            if (item != null) {
                return item.tag;
            }
            i--;
        }
        if (i < 0) {
            AppLogger.error("ProductInUseListActivity", "Data error  data =  " + items);
        }
        return "";
    }

    /**
     * resetList runs before the privilege check is dispatched. The first page request is only made
     * later, from onTaskResult.
     */
    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        resetList();
        dispatchAction(10300, 1, new Object[0]);
    }

    /**
     * For task 10300 with action 1, returns the store-management privilege as a Boolean;
     * onTaskResult handles the same code and action. Other actions under 10300 return null, and
     * other codes go to the base class.
     */
    @Override
    public Object runTask(int what, int action, Object... objects) {
        switch (what) {
            case 10300:
                if (action == 1) {
                    return PrivilegeChecker.hasPrivilege(PrivilegeType.PRVLG_MNG_STORE);
                }
                return null;
        }
        return super.runTask(what, action, objects);
    }

    /**
     * Applies the privilege answer. Managers get the plain title, and others get a title formatted
     * with the domain type. If the result is not a Boolean, the value from the intent extra (or
     * null) is kept. When hasPrivilege is still null, the title is left unchanged.
     */
    @Override
    public void onTaskResult(int taskCode, int action, Object result) {
        switch (taskCode) {
            case 10300:
                if (action == 1) {
                    if (result instanceof Boolean) {
                        hasPrivilege = (Boolean) result;
                    }
                    if (hasPrivilege != null) {
                        if (hasPrivilege) {
                            titleBar.setCenterTextResource(R.string.product_in_use_title);
                        } else {
                            titleBar.setCenterText(getString(R.string.company_product_in_use_title_of, DomainService.getDomainType()));
                        }
                    }
                    // The first page is requested whatever the privilege outcome, so the list
                    // loads even when the check returned nothing usable.
                    loadInitial();
                }
                break;
        }
        super.onTaskResult(taskCode, action, result);
    }

    /**
     * Of the three loading modes, only pull-up is turned on, so new pages arrive through
     * onPullUpRefresh and loadMoreList.
     */
    @Override
    protected boolean isScrollLoadEnabled() {
        return false;
    }

    @Override
    protected boolean isPullLoadEnabled() {
        return true;
    }

    @Override
    protected boolean isPullRefreshEnabled() {
        return false;
    }

    /**
     * If the frame is already showing, postLoadingState(false) runs before the loading view
     * appears. The request asks for 15 items from the start, which is the empty tag.
     */
    private void loadInitial() {
        if (isFrameShowing()) {
            postLoadingState(false);
        }
        showLoadingView();
        StoreService3.getProductsInUse("", 15, initialCallback);
    }

    /**
     * Reloads from the start with a size that covers everything already shown, so a reload does
     * not shrink the list back to one page.
     */
    private void refreshList() {
        StoreService3.getProductsInUse("", getRefreshCount(), refreshCallback);
    }

    private void loadMoreList() {
        StoreService3.getProductsInUse(lastTag, 15, loadMoreCallback);
    }

    /**
     * Returns the current row count, but never less than one page of 15. For example, 40 loaded
     * rows give 40, while 8 rows (or 0) give 15.
     */
    private int getRefreshCount() {
        int count = getCount2();
        if (count <= 15) {
            count = 15;
        }
        return count;
    }

    @Override
    protected void onPullDownRefresh() {
        refreshList();
    }

    @Override
    protected void onPullUpRefresh() {
        loadMoreList();
    }

    /**
     * Clears the flag set by a failed first load, then repeats the same first-page request.
     */
    @Override
    public void onRetryClicked() {
        super.onRetryClicked();
        setProgressVisible(false);
        loadInitial();
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{
                ImageButton.class,
                R.drawable.new_back_btn
        };
    }

    /**
     * Mirrors the title choice in onTaskResult. It is empty until the privilege is known from the
     * intent or the check.
     */
    @Override
    public String getTitleText() {
        if (hasPrivilege != null) {
            if (hasPrivilege) {
                return getString(R.string.product_in_use_title);
            } else {
                return getString(R.string.company_product_in_use_title_of, DomainService.getDomainType());
            }
        }
        return "";
    }

    /**
     * Two view types match the two layouts inflated in createItemView: type 0 uses the one-line
     * layout and type 1 the two-line layout.
     */
    @Override
    public int getViewTypeCount2() {
        return 2;
    }

    /**
     * A row with no product uses type 0. Otherwise BaseProductUsedController.getTypeFlag maps the
     * product's function to a flag.
     */
    @Override
    public int getItemViewType2(int i) {
        ServerItemInfo info = getItem2(i);
        Product product = info.product;
        int flag = 0;
        if (product != null) {
            flag = BaseProductUsedController.getTypeFlag(product.getFunction());
        }
        return flag;
    }

    /**
     * A new view is inflated by type, and its widgets are cached in a ViewHolder stored as the
     * view's tag. A recycled view reuses its holder. Either way the common fields are refilled,
     * shared state is reset and the row is passed to bindItem.
     */
    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        int type = getItemViewType2(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case 0:
                    // Only the two-line layout has secondItem and the bottom divider looked up
                    // below. One-line holders keep them null, which is why every ViewHolder setter
                    // checks for null.
                    convertView = inflater.inflate(R.layout.item_product_in_use_one_bottom, null);
                    break;
                case 1:
                    convertView = inflater.inflate(R.layout.item_product_in_use_two_bottom, null);
                    break;
            }
            holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.typeView = (TextView) convertView.findViewById(R.id.tv_type);
            holder.descView = (TextView) convertView.findViewById(R.id.tv_desc);

            holder.firstItem = (FormItem) convertView.findViewById(R.id.fi_first);
            // The value area inside the first row, or null when the layout has no fi_first item.
            holder.firstActionView = holder.firstItem != null ? holder.firstItem.findViewById(R.id.fl_value_wrapper) : null;
            switch (type) {
                case 1:
                    holder.secondItem = (TextImageNormalForm) convertView.findViewById(R.id.second_item);
                    holder.dividerView = convertView.findViewById(R.id.v_bottom_divider);
                    break;
            }

            // Runs once per new view, before the holder is attached as its tag.
            initHolder(holder, type);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Updated on every bind, because a recycled holder still carries the position of the row
        // it showed before.
        holder.position = position;

        ServerItemInfo info = getItem2(position);
        Product product = info.product;
        if (product != null) {
            StoreAttachment icon = product.getLogo();
            if (icon != null) {
                // The colour and size are looked up once, on the first row whose product has a
                // logo. A product without a logo leaves the icon view as it was.
                if (headColor == null) {
                    headColor = getResources().getColor(R.color.store_default_head_color);
                }
                if (iconWidth == null) {
                    iconWidth = getResources().getDimensionPixelSize(R.dimen.store_list_icon_width);
                }
                loadPictureAsPng(StoreAttachment.toImPictureOrFile(icon), holder.iconView, true, headColor, iconWidth, iconWidth);
            }
            holder.nameView.setText(product.name);
            holder.typeView.setText(StoreTextHelper.getServiceName(this, product.type));
            holder.descView.setText(product.descS);
        } else {
            holder.nameView.setText("");
            holder.typeView.setText("");
            holder.descView.setText("");
        }
        // Divider, visibility and enabled state are reset before each bind. Controllers can change
        // them, and a recycled view would otherwise carry one row's settings into another row.
        // Setting the holder as the tag lets the holder be reached from these views.
        if (holder.dividerView != null) {
            holder.dividerView.setVisibility(View.GONE);
        }
        if (holder.firstItem != null) {
            holder.firstItem.setTag(holder);
            holder.firstItem.setVisibility(View.VISIBLE);
            holder.firstItem.setEnabled(true);
        }
        if (holder.secondItem != null) {
            holder.secondItem.setTag(holder);
            holder.secondItem.setVisibility(View.VISIBLE);
            holder.secondItem.setEnabled(true);
        }

        bindItem(holder, info);

        return convertView;
    }

    /**
     * Clears the action values, then lets the function's controller fill the row. Rows with no
     * product or no function type get empty names and values instead. firstItem is used here
     * without a null check, so every layout passed in must contain fi_first.
     */
    private void bindItem(ViewHolder holder, ServerItemInfo info) {
        Product product = info.product;
        holder.firstItem.setValue("");
        if (holder.secondItem != null) {
            holder.secondItem.setValue("");
        }
        if (product != null) {
            ProductType functionType = product.getFunction();
            if (functionType != null) {
                BaseProductUsedController controller = getController(functionType);
                // First use of a function type creates its controller and caches it, so later rows
                // of that type reuse the same instance. createController returns null only for a
                // null type, which is already excluded above.
                if (controller == null) {
                    controller = createController(functionType);
                    registerController(functionType, controller);
                }
                if (controller != null) {
                    controller.bindItem(holder, info);
                }
                return;
            }
        }
        holder.firstItem.setName("");
        holder.firstItem.setValue("");
        if (holder.secondItem != null) {
            holder.secondItem.setName("");
            holder.secondItem.setValue("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int id, long position) {
        // The adapter position includes list headers; getListHeaderCount is used here as the header
        // offset. Positions past the data, such as footers, are only logged.
        int offset = getListHeaderCount();
        // The offset turns the adapter position into a data index. For example, with one header
        // and 5 items, position 3 opens item 2, while position 6 is past the data and is only
        // logged.
        if (id - offset < getCount2()) {
            Product product = getItem2(id - offset).product;
            AppRouter.StoreIntents.startProductDetail(this, product, null);
        } else {
            AppLogger.error("ProductInUseListActivity", "position = " + id + ",  headerViewsCount = " + offset + ",  getCount() = " + getCount2());
        }
    }

    // 按类型初始化条目,目前不需要额外处理
    private void initHolder(ViewHolder holder, int type) {
    }

    /**
     * Each cached controller sees every result, whatever the request code, so it must ignore codes
     * it did not start. A controller that has never been created gets nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (BaseProductUsedController controller : controllers.values()) {
            if (controller != null) {
                controller.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * The new intent is forwarded to each cached controller after the base class has handled it.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (BaseProductUsedController controller : controllers.values()) {
            if (controller != null) {
                controller.onNewIntent(intent);
            }
        }
    }

    /**
     * Returns the item that findItem matches for this function type, comparing enum identity.
     * Items without a product never match.
     */
    public ServerItemInfo findItemByType(final ProductType type) {
        return findItem(new Filter2<ServerItemInfo>() {
            @Override
            public boolean matches(ServerItemInfo serverItemInfo) {
                return serverItemInfo.product != null && serverItemInfo.product.getFunction() == type;
            }
        });
    }

    /**
     * Editing is allowed only when the privilege is known and true. A null value, meaning not yet
     * checked, counts as no privilege.
     */
    @Override
    public boolean isEditable() {
        return hasPrivilege != null && hasPrivilege;
    }

    @Override
    public boolean isEnabled() {
        return isEditable();
    }

    /** 列表中该功能的已购服务，没有时为 null */
    public ServerItemInfo getItem(ProductType type) {
        for (int i = 0; i < getCount2(); i++) {
            ServerItemInfo item = getItem2(i);
            if (item != null && item.product != null && item.product.getFunction() == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * Only looks in the cache. A type that has not been bound yet returns null.
     */
    protected BaseProductUsedController getController(ProductType functionType) {
        return controllers.get(functionType);
    }

    protected void registerController(ProductType functionType, BaseProductUsedController controller) {
        controllers.put(functionType, controller);
    }

    /**
     * Maps a function type to its controller class. The activity is passed as both constructor
     * arguments. A null type is logged and yields null, and any type not listed falls through to
     * ProductUsedDefault.
     */
    protected BaseProductUsedController createController(ProductType functionType) {
        BaseProductUsedController controller;
        if (functionType == null) {
            logMessage("getController:  functionType == null");
            controller = null;
        } else {
            switch (functionType) {
                case PLAN_WORK:
                    controller = new PlanWorkController(this, this);
                    break;
                case HAPPY_BIRTHDAY:
                    controller = new BirthdayBlessController2(this, this);
                    break;
                // All of these types share ProductUsedSubController, but each type still gets its
                // own instance in the cache.
                case ORDERANDMORE:
                case CUSTMSEA:
                case WORKTRACK:
                case CUSTOMER:
                case NEARBY_CUSTOMER_COMP:
                case CUSTOMER_ANALYZE:
                case CUSTOMER_UNLIMIT:
                case ORDER_UNLIMIT:
                case SALEOPP_UNLIMIT:
                case CRM_ORDER_ANALYZE:
                case CRM_BP_ANALYZE:
                case CRM_PRODUCT_ANALYZE:
                case CRM_ORDER_BP_EXPORT:
                case SALESOPP:
                case CUSTOMER_FOLLOWUP_TIME_COMP:
                case CUSTOMER_EXPORT:
                    controller = new ProductUsedSubController(this, this);
                    break;
                case STORE_LEGWORK_MAP:
                    controller = new StoreLegworkMapController(this, this);
                    break;
                case STORE_CUSTOMER_MAP:
                    controller = new PlaceholderController(this, this);
                    break;
                case CUSTOMER_FOLLOWUP_TIME:
                    controller = new CustomerFollowupTimeController(this, this);
                    break;
                case NEARBY_CUSTOMER:
                    controller = new NearbyCustomerController(this, this);
                    break;
                case CUSTOMER_DAILY_REPORT:
                    controller = new CustomerDailyReportController(this, this);
                    break;
                case PHOTO_TIME_MARK:
                    controller = new PhotoTimeMarkController(this, this);
                    break;
                case CUSTOMER_PHOTO_AND_ATTACHMENT:
                    controller = new StubController(this, this);
                    break;
                case IM_RECORD_ROAM:
                    controller = new ImRecordRoamController(this, this);
                    break;
                case FILE_SIZE_UNlIMIT:
                    controller = new EmptyController(this, this);
                    break;
                case GLOBALSEARCH:
                    controller = new GlobalSearchController(this, this);
                    break;
                case LEG_WORK_EXPORT:
                    controller = new LegWorkExportController(this, this);
                    break;
                case WORK_REPORT_AGGREGATION:
                    controller = new WorkReportBindController(this, this);
                    break;
                case WORK_REPORT_EXPORT:
                    controller = new PlainItemController(this, this);
                    break;
                case NOTIFY_REMIND:
                    controller = new NotifyRemindController(this, this);
                    break;
                case WORK_REPORT_REMIND:
                    controller = new WorkReportRemindController(this, this);
                    break;
                case MASS_TEXT:
                    controller = new SmsSendController2(this, this);
                    break;
                case MISSION_EXPORT:
                    controller = new MissionExportController2(this, this);
                    break;
                case VIP_SERVICE:
                    controller = new VipServiceController(this, this);
                    break;
                case EXPENSES_EXPORT:
                    controller = new ExpensesExportController2(this, this);
                    break;
                case STARTUP_SREEN:
                    controller = new StartupPageController(this, this);
                    break;
                case WEB_APP:
                    controller = new AddWebAppController(this, this);
                    break;
                case ADVANCED_CLOUD:
                    controller = new AdvancedCloudController(this, this);
                    break;
                case WRKATT_BIND_PHONE:
                    controller = new AttendanceBindController(this, this);
                    break;
                case WORKFLOW_HWSIGN:
                    controller = new HwSignSettingController(this, this);
                    break;
                case WORKFLOW_SIGN_APPROVE:
                    controller = new SignApprovalController(this, this);
                    break;
                default:
                    controller = new ProductUsedDefault(this, this);
            }
        }
        return controller;
    }

    /**
     * Wraps one row's widgets. The two action rows stay private and are reached only through
     * setters that do nothing when the row is missing from the layout.
     */
    public static class ViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView typeView;
        public TextView descView;

        private FormItem firstItem;
        private TextImageNormalForm secondItem;

        public View dividerView;

        /** 第一行右侧的操作区（值） */
        public View firstActionView;

        /**
         * Index of the row this holder last displayed, set on every bind.
         */
        public int position;

        public void setFirstClickable(boolean clickable) {
            if (firstItem != null) {
                firstItem.setClickable(clickable);
            }
        }

        public void setDividerVisible(boolean visible) {
            if (dividerView != null) {
                dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        }

        public void setSecondHint(String hint) {
            if (secondItem != null) {
                secondItem.setValueHint(hint);
            }
        }

        /**
         * The arrow follows the clickable state, so it only shows when the second row responds to
         * taps.
         */
        public void setSecondClickable(boolean clickable) {
            if (secondItem != null) {
                secondItem.setClickable(clickable);
                secondItem.setArrowVisible(clickable);
            }
        }

        public void setTitle(String name) {
            if (firstItem != null) {
                firstItem.setName(name);
            }
        }

        public void setTitle(int resId) {
            if (firstItem != null) {
                firstItem.setName(resId);
            }
        }

        public void setFirstClickListener(View.OnClickListener listener) {
            if (firstItem != null) {
                firstItem.setOnClickListener(listener);
            }
        }

        public void setFirstSecondaryIconVisible(boolean secondaryIconVisible) {
            if (firstItem != null) {
                firstItem.setSecondaryIconVisible(secondaryIconVisible);
            }
        }

        public void setFirstEnabled(boolean enabled) {
            if (firstItem != null) {
                firstItem.setEnabled(enabled);
            }
        }

        public void setSubtitle(String value) {
            if (firstItem != null) {
                firstItem.setValue(value);
            }
        }

        public void setSubtitle(int resId) {
            if (firstItem != null) {
                firstItem.setValue(resId);
            }
        }

        public void setFirstBottomDividerIndent(boolean indent) {
            if (firstItem != null) {
                firstItem.setBottomDividerIndent(indent);
            }
        }

        public void setFirstVisibility(int visibility) {
            if (firstItem != null) {
                firstItem.setVisibility(visibility);
            }
        }

        public void setSecondName(String name) {
            if (secondItem != null) {
                secondItem.setName(name);
            }
        }

        public void setSecondName(int resId) {
            if (secondItem != null) {
                secondItem.setName(resId);
            }
        }

        public void setSecondClickListener(View.OnClickListener listener) {
            if (secondItem != null) {
                secondItem.setOnClickListener(listener);
            }
        }

        public void setSecondValue(String value) {
            if (secondItem != null) {
                secondItem.setValue(value);
            }
        }

        public void setSecondValue(int resId) {
            if (secondItem != null) {
                secondItem.setValue(resId);
            }
        }

        public void setSecondVisibility(int visibility) {
            if (secondItem != null) {
                secondItem.setVisibility(visibility);
            }
        }

        /**
         * Returns null for one-line rows, which have no second item.
         */
        public String getSecondValue() {
            return secondItem != null ? secondItem.getValue() : null;
        }
    }
}
