/*
 * Shows the read-only details of one schedule and the customers linked to it, as a list whose
 * headers hold the schedule details and a "customer" title row. Intent extras supply the schedule
 * id, a load-local flag and an entry type. onLoadFinished2 wires a StandardListController to a
 * ListStateHolder and two load actions: a non-remote one calling
 * ScheduleNetService.getScheduleInfo and a remote one calling fetchScheduleInfo. Loaded schedules
 * reach bindSchedule through onSchedulesChanged, and customer rows drive the title row, the
 * mass-text buttons and the per-row text icon through onItemsLoaded. Edits, deletes and back
 * navigation report to the caller through setResult, using an operation type and a schedule id.
 */
package com.garsadex.pocket.schedule.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.garsadex.pocket.AppRouter;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.interfaces.ResultHolder;
import com.garsadex.pocket.common.util.PhoneUtils;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.logics.list.ListController;
import com.garsadex.pocket.logics.list.ListDecoration;
import com.garsadex.pocket.logics.list.callback.ListActionListener;
import com.garsadex.pocket.logics.list.callback.SpecDataSource;
import com.garsadex.pocket.logics.list.callback.SpecTaskUpdater;
import com.garsadex.pocket.logics.list.request.SpecRequestParams;
import com.garsadex.pocket.logics.list.standards.ListStateHolder;
import com.garsadex.pocket.logics.list.standards.SpecListController;
import com.garsadex.pocket.logics.list.standards.impl.StandardListController;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.sangforwidget.dialog.MoaSelectDialog;
import com.garsadex.pocket.schedule.ScheduleNavigator;
import com.garsadex.pocket.schedule.helper.ShareHelper;
import com.garsadex.pocket.schedule.pojo.ShareMsg;
import com.garsadex.pocket.schedule.remote.ScheduleNetService;
import com.garsadex.pocket.schedule.vo.ScheduleCustomerLinesCallback;
import com.garsadex.pocket.schedule.vo.ScheduleVo;
import com.garsadex.pocket.schedule.widget.ScheduleCustmView;
import com.garsadex.pocket.schedule.widget.ScheduleDetailsView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseListActivity;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.uin.common.visibility.ItemVisibilityListener;
import com.garsadex.pocket.uin.widget.AttachedFormButton;
import com.garsadex.pocket.uin.widget.SpaceView;
import com.garsadex.pocket.uin.widget.TitleView;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.DensityUtils;
import com.garsadex.pocket.utils.IntentUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity implements the controller's callback interfaces itself. One instance is the item
 * filter, data source, task updater and page callback, and it also listens for row call and text
 * actions, header colour changes and row visibility.
 */
public class RevisitScheduleDetailsActivity extends BaseListActivity<CustomerLineVo> implements
        ListActionListener<CustomerLineVo>, SpecDataSource, SpecTaskUpdater<ScheduleVo, CustomerLineVo, ScheduleCustomerLinesCallback>,
        SpecListController.ItemFilter<ScheduleVo, CustomerLineVo, ScheduleCustomerLinesCallback>, ListStateHolder.StateCallback<ScheduleVo>,
        ScheduleCustmView.ActionListener, ScheduleDetailsView.ColorWatcher, ItemVisibilityListener {

    // 展示,不可编辑的详情，所以所有的字段和输入均为只读的

    /** 日程sid */
    private long scheduleSid;

    /** 是否优先加载本地数据 */
    private boolean loadLocal;

    /** 来源类型 */
    private int entryType;

    /** 当前日程数据 */
    private ScheduleVo schedule;

    /** 编辑菜单 */
    protected StringListPopup menu = null;

    /** 日程列表控制器 */
    private StandardListController<ScheduleVo, CustomerLineVo, ScheduleCustomerLinesCallback> listController;

    /** 数据状态改变回调类 */
    private ListStateHolder<ScheduleVo> listHelper2;

    /** 日程详细信息视图 */
    private ScheduleDetailsView detailsView;

    /** 顶部条目：客户 */
    private TitleView titleView;

    /** 短信群发按钮 */
    private AttachedFormButton massTextButton;

    /**
     * Second copy of the mass-text button, pinned to the bottom of the content container. It
     * shares its click listener with massTextButton and is shown or hidden by onItemShow and
     * onItemHide.
     */
    private AttachedFormButton massTextButtonBottom;

    /**
     * Floating footer that holds massTextButton. It is inflated once, when the list first has more
     * than one customer, then added or removed as the customer count changes.
     */
    private View topFooter;

    /**
     * Footer holding massTextButtonBottom. It is added to the content container once and starts as
     * GONE.
     */
    private View bottomFooter;

    /**
     * True when the list has at most one customer. createItemView passes it to every row view it
     * binds.
     */
    private boolean showTextIcon;

    /**
     * Built on the first mass-text click and reused for every later click.
     */
    private MoaSelectDialog massTextDialog;

    @Override
    public Object getMainData() {
        // Null until bindSchedule has run at least once.
        return getSchedule();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Asks for a fullscreen window before the base activity's onCreate runs.
        Window win = getWindow();
        win.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onTitleShown() {
        super.onTitleShown();
        // The title bar gets the status bar height before the immersive style is applied, because
        // a fullscreen window draws under the status bar.
        int statusBarHeight = TitleBar.getStatusBarHeight(this);
        titleBar.setStatusBarHeight(statusBarHeight);
        titleBar.applyImmersiveStyle();
        // White matches the white back icon.
        titleBar.setCenterTextColor(Color.WHITE);
    }

    @Override
    protected String getLoggingTag() {
        return "RevisitScheduleDetailsActivity";
    }

    @Override
    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        // Defaults when an extra is missing: sid 0, loadLocal true and entryType 1. entryType 2
        // shows members in the details view, and the value is also passed to the delete and edit
        // calls.
        scheduleSid = intent.getLongExtra("extra_schedule_sid", 0L);
        loadLocal = intent.getBooleanExtra("extra_load_local", true);
        entryType = intent.getIntExtra("extra_entry_type", 1);
        return intent;
    }

    /**
     * Read by onItemOperation to decide whether a type 1 operation is accepted.
     */
    protected boolean isLoadLocal() {
        return loadLocal;
    }

    /**
     * 设置标题栏最左侧和最右侧按钮
     */
    @Override
    public Object[] getTitleArgs() {
        // Spec for the left button (view class, then drawable), then TitleBar.LEFT_MARKER, then
        // the spec for the right button. The right button opens the edit/delete menu in
        // onRightButtonClick.
        return new Object[] { ImageButton.class, R.drawable.new_back_btn_white, TitleBar.LEFT_MARKER, ImageButton.class,
                R.drawable.v3_public_menu_shrink };
    }

    @Override
    public String getTitleText() {
        return getString(R.string.schedule_details);
    }

    @Override
    protected String getPageName() {
        return getString(R.string.no_schedule_customer);
    }

    /**
     * 按下手机返回键时，执行和标题栏按钮一样的操作
     */
    @Override
    public void onBackPressed() {
        onLeftButtonClick();
    }

    /**
     * 按下返回按钮，回到上一界面
     */
    @Override
    protected void onLeftButtonClick() {
        // When opened from ScheduleCreateActivity, it returns RESULT_OK with operation type 1 and
        // the loaded schedule's scheduleId, or 0 if no schedule has been loaded. Otherwise it
        // restarts the return activity with clear-top, and falls back to the default behaviour
        // when there is none.
        if (getFromActivity() == ScheduleCreateActivity.class) {
            Intent data = new Intent();
            data.putExtra("extra_operation_type", 1);
            ScheduleVo temp = listHelper2.getData();
            data.putExtra("extra_data", temp != null ? temp.scheduleId : 0L);
            setResult(Activity.RESULT_OK, data);
            finish();
        } else {
            Class returnActivity = getReturnActivity();
            // The class is checked to be an Activity subclass before it is used to build an
            // Intent.
            if (returnActivity != null && Activity.class.isAssignableFrom(returnActivity)) {
                AppRouter.startIntentClearTop(this, new Intent(this, returnActivity));
                finish();
            } else {
                super.onLeftButtonClick();
            }
        }
    }

    /** 删除前确认 */
    protected void confirmDelete() {

        // Only the positive button starts the network delete. The negative button just closes the
        // dialog.
        MoaAlertDialog.Builder builder = new MoaAlertDialog.Builder(this);
        builder.setMessage(getString(R.string.delete_schedule_prompt)).setPositiveText(getString(R.string.yes))
                .setNegativeText(getString(R.string.no)).setPositiveListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 显示Loading框
                showProgress(R.string.deleting_now);

                // The result is posted to the main thread, because the dialog dismissal, the toast
                // and finish() are UI work.
                ScheduleNetService.deleteScheduleNet(scheduleSid, entryType, new Callback() {
                    @Override
                    public <T> void deliver(final CallbackInfo<T> info) {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // 隐藏Loading框
                                dismissLoadingSafely();
                                // On error it shows a toast for the error code and stays open. On
                                // success it reports operation type 3 with the deleted sid and
                                // closes.
                                if (info.error) {
                                    new ErrorMessages().showErrorToast(RevisitScheduleDetailsActivity.this, info.errorCode);
                                } else {
                                    setOperationResult(3, scheduleSid);
                                    finish();
                                }
                            }

                        });
                    }
                });
            }
        }).show();

    }

    /**
     * 按下编辑和删除按钮
     */
    @Override
    protected void onRightButtonClick() {
        // The popup is built on the first tap and reused on later taps.
        if (menu == null) {
            menu = new StringListPopup(RevisitScheduleDetailsActivity.this, R.array.schedule_details_menu);
            menu.setItemSelectListener(new StringListPopup.ItemSelectListener() {

                @Override
                public void onItemSelected(int position, String item) {
                    menu.dismiss();
                    // Menu positions follow the order of R.array.schedule_details_menu: 0 opens
                    // the editor with request code 10300, which onActivityResult handles, and 1
                    // asks to delete.
                    switch (position) {
                    case 0: {
                        ScheduleNavigator.startEdit(RevisitScheduleDetailsActivity.this, scheduleSid, entryType, 10300);
                        break;
                    }
                    case 1: {
                        confirmDelete();
                        break;
                    }
                    default:
                        break;
                    }

                }
            });
        }

        // Drops down under the first right-side title bar view.
        menu.showAsDropDown(titleBar.getRightView(0));
    }

    @Override
    public void onResume2() {
        super.onResume2();

        // detailsView 头视图
        View content = inflateView(R.layout.view_schedule_details, getHeaderView(), false);
        detailsView = (ScheduleDetailsView) content.findViewById(R.id.sdv_schedule_details);
        detailsView.setColorWatcher(this);
        addHeaderView(content);

        // 间隔
        SpaceView space = new SpaceView(this);
        // The same 10dp value is reused below as the spacing between list items.
        int scale = DensityUtils.dpToPx(this, 10.0F);
        space.setSpace(scale);
        addHeaderView(space);

        // A 40dp title row that stays GONE until onItemsLoaded sees at least one customer.
        ViewGroup.LayoutParams topLP = getListManagerCopy().createLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dpToPx(this, 40.0F));
        titleView = new TitleView(this);
        titleView.setLayoutParams(topLP);
        titleView.setTitle(R.string.customer);
        titleView.showBottomDivider(true);
        titleView.setBottomDividerIndent(true);
        titleView.setVisibility(View.GONE);
        titleView.setBackgroundColor(Color.WHITE);
        // Opaque grey text.
        titleView.setTextColor(0xff999999);
        addHeaderView(titleView);

        // 为避免和群发短信按钮重叠，添加个底部项
        SpaceView bottomSpace = new SpaceView(this);
        bottomSpace.setSpace(DensityUtils.dpToPx(this, 30.0F));
        // A clickable view consumes taps that land on it.
        bottomSpace.setClickable(true);
        setHeaderFixed(bottomSpace);

        getListManagerCopy().setHeadMode(2);
        getListManagerCopy().addItemDecoration(new ListDecoration(this).setSpacing(scale));

    }

    /**
     * 初始化工作已经完成，填充数据
     */
    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // Clears any selected row.
        setSelection2(ListView.INVALID_POSITION);

        // 列表控制器回调
        listHelper2 = new ListStateHolder<ScheduleVo>(this, this);
        // Keeps the holder that init() returns, so all later calls use that instance.
        listHelper2 = listHelper2.init();
        listHelper2.setStateCallback(this);

        // 列表控制器
        listController = new StandardListController<ScheduleVo, CustomerLineVo, ScheduleCustomerLinesCallback>(this, this, getListManagerCopy(), listHelper2,
                this, new ScheduleRecordBuilder(), new ScheduleRecordLoader());
        listController.setFilterCallback(this);
        listController.setDataSource(this);
        listController.setTaskCallback(this);
        listController.setPageCallback(this);

        showEmpty();
    }

    // ===========================================================================
    // 子类重载的方法
    // ===========================================================================

    /**
     * 下拉刷新
     */
    @Override
    protected void refreshData() {
        // Pull-to-refresh runs the base refresh and then asks the controller to load more.
        super.refreshData();
        listController.loadMore();
    }

    /**
     * Operation types used in this class: 1 is back to the create screen, 2 is modified, 3 is
     * deleted and 4 is sid changed. Each call replaces any earlier result, so the last setResult
     * before finish() is what the caller receives.
     */
    public void setOperationResult(int operationType, long sid) {
        Intent data = new Intent();
        data.putExtra("extra_data", sid);
        data.putExtra("extra_operation_type", operationType);
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * Type 4 carries both ids, so the caller can swap the old entry for the new one.
     */
    public void setScheduleChangeResult(long oldSid, long newSid) {
        Intent data = new Intent();
        data.putExtra("extra_data", oldSid);
        data.putExtra("extra_data_new", newSid);
        data.putExtra("extra_operation_type", 4);
        setResult(Activity.RESULT_OK, data);
    }

    /**
     * Acts only when the editor reports extra_modified. Example: with scheduleSid 5 and a returned
     * sid of 9, the result holds 5 and 9 with type 4, and scheduleSid becomes 9. The result is set
     * before the reassignment, which keeps the old id available. If the sid is unchanged, type 2
     * is reported. Either way everything is reloaded, and getSid now returns the current id.
     */
    protected void handleScheduleModified(Intent data) {
        if (data != null && data.getBooleanExtra("extra_modified", false)) {
            // 修改过
            long tempSid = data.getLongExtra("extra_schedule_sid", scheduleSid);
            if (tempSid != scheduleSid) {
                setScheduleChangeResult(scheduleSid, tempSid);
                scheduleSid = tempSid;
            } else {
                setOperationResult(2, scheduleSid);
            }

            listController.reloadAll();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go straight to the base class, so a cancelled edit never
        // triggers a reload.
        if (resultCode != RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
        case 10300: {
            handleScheduleModified(data);
            break;
        }
        default: {
            super.onActivityResult(requestCode, resultCode, data);
            break;
        }
        }
    }

    /**
     * 客户
     */
    @Override
    protected View createItemView(int position, View convertView, ViewGroup parent, LayoutInflater inflater) {
        // A new ScheduleCustmView is built only when there is no view to recycle. Recycled views
        // hand back their holder from the tag. Every setter runs again on each bind, because a
        // recycled view may still show another row's customer and an old showTextIcon value.
        ItemViewHolder vh = null;
        if (convertView == null) {
            vh = new ItemViewHolder();
            ScheduleCustmView custmView = new ScheduleCustmView(this);
            convertView = custmView;
            vh.custmView = custmView;
            convertView.setTag(vh);
        } else {
            vh = (ItemViewHolder) convertView.getTag();
        }
        // position here is an index into the customer items.
        CustomerLineVo data = (CustomerLineVo) getItem2(position);
        vh.custmView.setCustm(data);
        vh.custmView.setScheduleCustmActionListener(this);
        vh.custmView.setShowTextIcon(showTextIcon);
        vh.custmView.showBottomDivider(true);
        vh.custmView.setBottomDividerIndent(true);

        return convertView;
    }

    public void bindSchedule(ScheduleVo vo, int operationType) {
        // The schedule is stored even when it is null or disabled. The details view is bound only
        // for an enabled, non-null schedule, and the list is notified either way.
        this.schedule = vo;

        if (vo != null && vo.isEnabled()) {
            showError();
            // The member section is shown only when entryType is 2.
            detailsView.setShowMember(entryType == 2);
            detailsView.bind(vo);
        }
        getListManagerCopy().notifyDataChanged();
    }

    @Override
    public boolean onItemOperation(SpecListController.SpecStandardOperation<ScheduleVo, CustomerLineVo, ScheduleCustomerLinesCallback> operation, int result, int type) {
        // Returns false only for type 1 when loadLocal is false. For example, an intent with
        // extra_load_local=false rejects type 1, and every other case returns true.
        if (type == 1 && !isLoadLocal())
            return false;
        return true;
    }

    /**
     * Non-remote action. It loads the schedule and its customer lines with getScheduleInfo for the
     * request's sid, and any error becomes a null result.
     */
    private class ScheduleRecordBuilder extends SpecListController.DefaultAction {

        @Override
        public ResultHolder buildResult(SpecRequestParams params) {
            return load(params);
        }

        @Override
        public ResultHolder buildErrorResult(Throwable error) {
            return onLoadError(error);
        }

        public ScheduleCustomerLinesCallback load(SpecRequestParams<ScheduleVo, CustomerLineVo, ScheduleCustomerLinesCallback> holder) {
            return ScheduleNetService.getScheduleInfo(holder.sid);
        }

        /**
         * Every load error maps to a null result, with no error detail kept.
         */
        public ScheduleCustomerLinesCallback onLoadError(Throwable holder) {
            return null;
        }

        @Override
        public boolean isRemote() {
            return false;
        }

    }

    /**
     * Remote action. It uses fetchScheduleInfo for the same sid and handles errors the same way as
     * ScheduleRecordBuilder.
     */
    private class ScheduleRecordLoader extends SpecListController.PagingAction {

        @Override
        public ResultHolder buildResult(SpecRequestParams params) {
            return load(params);
        }

        @Override
        public ResultHolder buildErrorResult(Throwable error) {
            return onLoadError(error);
        }

        public ScheduleCustomerLinesCallback load(SpecRequestParams<ScheduleVo, CustomerLineVo, ScheduleCustomerLinesCallback> holder) {
            return ScheduleNetService.fetchScheduleInfo(holder.sid);
        }

        public ScheduleCustomerLinesCallback onLoadError(Throwable holder) {
            return null;
        }

        @Override
        public boolean isRemote() {
            return true;
        }

    }

    /**
     * Left empty. Row changes are handled in onItemsLoaded and schedule changes in
     * onSchedulesChanged.
     */
    @Override
    public void onTaskFinished(ListController<CustomerLineVo> controller, ListStateHolder<ScheduleVo> helper, int type, int operation) {

    }

    @Override
    public void onDataLoaded(List<CustomerLineVo> cacheItems, int operateType, int dataType) {

    }

    @Override
    public void onDataRefreshed(List<CustomerLineVo> presentItems, int operateType, int dataType) {

    }

    @Override
    public void onDataAppended(List<CustomerLineVo> presentItems, int operateType, int dataType) {

    }

    public ScheduleVo getSchedule() {
        return schedule;
    }

    @Override
    public boolean isSupportedType(int type) {
        // The controller filter accepts type 2 only.
        if (type == 2) {
            return true;
        }
        return false;
    }

    @Override
    public long getSid() {
        // Returns the current id, which handleScheduleModified may have replaced after an edit.
        return scheduleSid;
    }

    public void onSchedulesChanged(ScheduleCustomerLinesCallback oldObject, ScheduleCustomerLinesCallback newObject, ListController<CustomerLineVo> controller,
            ListStateHolder<ScheduleVo> helper, int type, int operation) {
        // A null new result binds null, which clears the stored schedule without touching the
        // details view.
        bindSchedule(newObject != null ? newObject.data : null, operation);
    }

    // ==================================================================
    // 日程的客户手机号码列表的Listener
    // ==================================================================

    private class ContactEntry {
        /**
         * The full, untruncated contact name, which may be null. Only the display strings use the
         * shortened name.
         */
        public String name;

        public String number;

        public ContactEntry(String name, String number) {
            this.name = name;
            this.number = number;
        }

    }

    /**
     * Appends, and never clears, one entry per number: phones first, then mobiles, contact by
     * contact. Either output list may be null to skip it. Returns true when nothing was found,
     * meaning a null customer, no contacts, or no contact with a non-empty phones or mobiles list.
     * Example: contact "ABCDEFGH" with phone "123" adds ContactEntry("ABCDEFGH","123") and the
     * string "ABCDEF... 123". Both lists grow in the same order, so index i in one matches index i
     * in the other.
     */
    private boolean collectContacts(CustomerLineVo customer, List<ContactEntry> contactNumbers, List<String> stringNumbers) {
        boolean zeroCount = true;
        if (customer != null) {
            List<CustomerLineVo.CustomerLineContactVo> contacts = customer.contacts;
            if (CollectionUtils.isNotEmpty(contacts)) {
                zeroCount = true;
                for (CustomerLineVo.CustomerLineContactVo contactV : contacts) {
                    String contactName = contactV.contactName == null ? "" : contactV.contactName;
                    // Names longer than six characters are cut to six plus "...", which keeps
                    // dialog rows short.
                    if (contactName.length() > 6) {
                        contactName = contactName.substring(0, 6);
                        contactName += "...";
                    }

                    if (CollectionUtils.isNotEmpty(contactV.phones)) {
                        for (String number : contactV.phones) {
                            if (contactNumbers != null) {
                                contactNumbers.add(new ContactEntry(contactV.contactName, number)); // 可能联系人为空
                            }
                            if (stringNumbers != null) {
                                stringNumbers.add(contactName + " " + number);
                            }
                        }
                        // Set as soon as a contact's list is non-empty, whatever the numbers in it
                        // contain.
                        zeroCount = false;
                    }

                    if (CollectionUtils.isNotEmpty(contactV.mobiles)) {
                        for (String number : contactV.mobiles) {
                            if (contactNumbers != null) {
                                contactNumbers.add(new ContactEntry(contactV.contactName, number)); // 可能联系人为空
                            }
                            if (stringNumbers != null) {
                                stringNumbers.add(contactName + " " + number);
                            }
                        }
                        zeroCount = false;
                    }
                }
            }
        }
        return zeroCount;
    }

    /**
     * Maps a dialog index back to a ContactEntry. This relies on collectContacts filling the
     * display strings and the entries in the same order. A null list or an out-of-range index is
     * only logged, and nothing is dialled.
     */
    private class ContactSelectListener implements MoaSelectDialog.OnItemSelectListener {

        private List<RevisitScheduleDetailsActivity.ContactEntry> contactNumbers;

        public ContactSelectListener(List<RevisitScheduleDetailsActivity.ContactEntry> contactNumbers) {
            this.contactNumbers = contactNumbers;
        }

        @Override
        public void onItemSelected(int itemIndex, String item) {
            if (contactNumbers != null) {
                if (itemIndex < contactNumbers.size()) {
                    ContactEntry entry = contactNumbers.get(itemIndex);
                    IntentUtils.dialPhone(RevisitScheduleDetailsActivity.this, entry.number, false);
                } else {
                    logMessage("itemIndex >= contactNumbers.size()" + "   itemIndex = " + itemIndex + "   contactNumbers.size()  = " + contactNumbers.size());
                }
            } else {
                logMessage("contactNumbers == null");
            }
        }
    }

    /**
     * Both lists are filled in one collectContacts call, so dialog row i dials entry i. A customer
     * with no numbers gets a toast and no dialog.
     */
    @Override
    public void onCallClick(CustomerLineVo custom) {
        if (custom != null) {
            // 电话
            final ArrayList<String> contactNumbers = new ArrayList<String>();
            final ArrayList<ContactEntry> contacts = new ArrayList<ContactEntry>();
            boolean zeroCount = collectContacts(custom, contacts, contactNumbers);
            if (zeroCount) {
                showToast(R.string.contacts_of_custm_have_no_phones);
                return;
            }

            // 记住搜索出的号码，点击选项时要用
            MoaSelectDialog.SelectItem si = new MoaSelectDialog.SelectItem();
            // Dialog rows use a custom layout. textViewId names the TextView that receives each
            // display string.
            si.layoutId = R.layout.item_diy_select_dialog;
            si.textViewId = R.id.tv_of_select_dialog_item;
            MoaSelectDialog moaSelectDialog = new MoaSelectDialog(this, R.string.telephone_call, contactNumbers, new ContactSelectListener(contacts), new MoaSelectDialog.SelectItem[] { si });
            moaSelectDialog.show();

        } else {
            logMessage("custm == null");
        }
    }

    /**
     * Sends every number of this customer to ShareHelper.shareWithList with a new ShareMsg, phones
     * before mobiles for each contact. A null customer yields an empty number list.
     */
    @Override
    public void onTextClick(CustomerLineVo custom) {
        // 发日程
        List<ContactEntry> contacts = new ArrayList<ContactEntry>();
        collectContacts(custom, contacts, null);
        ArrayList<String> contactNumbers = new ArrayList<String>(contacts.size());
        for (ContactEntry entry : contacts) {
            contactNumbers.add(entry.number);
        }

        ShareMsg shareMsg = new ShareMsg();
        ShareHelper.shareWithList(this, shareMsg, contactNumbers);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The list position includes header views, so the header count is subtracted. For example,
        // with three headers, position 3 is customer 0. Taps on headers or past the end are
        // ignored.
        int headerViewsCount = ((ListView) parent).getHeaderViewsCount();
        int index = position - headerViewsCount;
        if (0 <= index && index < getCount2()) {
            CustomerLineVo vo = (CustomerLineVo) getItem2(index);
            AppRouter.CustomerIntents.startCustomerInfo(this, vo.sid, false, vo);
        }
    }

    private void updateTitleVisibility(int size) {
        // The title row is shown only when there is at least one customer.
        titleView.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
    }

    private int toSendType(int dialogIndex) {
        // Dialog index 0, 1 and 2 become send types 1, 2 and 3. Any other index gives 0.
        int r = 0;
        switch (dialogIndex) {
        case 0:
            r = 1;
            break;
        case 1:
            r = 2;
            break;
        case 2:
            r = 3;
            break;
        default:
            break;
        }
        return r;
    }

    /**
     * With more than one customer, both footers are built once and the top footer is attached if
     * it is not already. With one or none, the top footer is removed if it was ever built. The
     * bottom footer is not removed here; only its visibility changes elsewhere.
     */
    private void updateMassTextingButtons(int size) {
        if (size > 1) {
            if (massTextButton == null) {
                
                // The same layout is inflated twice: once into the footer parent and once into the
                // content container. Neither is attached now; each is added explicitly later.
                topFooter = inflateView(R.layout.view_schedule_details_mass_texting_btn, getFooterView(), false);
                massTextButton = (AttachedFormButton) topFooter.findViewById(R.id.afb_mass_texting);

                bottomFooter = inflateView(R.layout.view_schedule_details_mass_texting_btn, getContentContainer(), false);
                massTextButtonBottom = (AttachedFormButton) bottomFooter.findViewById(R.id.afb_mass_texting);

                View.OnClickListener listener = new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        if (massTextDialog == null) {
                            // The listener reads the current list items on every selection, so the
                            // dialog can be built once and still see rows loaded later.
                            massTextDialog = new MoaSelectDialog(RevisitScheduleDetailsActivity.this, R.string.way_of_send, R.array.revisit_schedule_masstexting_type,
                                    new MoaSelectDialog.OnItemSelectListener() {

                                        @Override
                                        public void onItemSelected(int itemIndex, String item) {
                                            // Options 0 and 1 first check through ShareHelper that
                                            // the needed app is installed. If it is missing, a
                                            // one-button alert is shown and nothing is sent. Other
                                            // options skip the check.
                                            switch (itemIndex) {
                                            case 0:
                                                // 检查微信是否安装
                                                if (!ShareHelper.hasWeChat(RevisitScheduleDetailsActivity.this)) {
                                                    new MoaAlertDialog.Builder(RevisitScheduleDetailsActivity.this, MoaAlertDialog.ButtonStyle.ONE)
                                                            .setMessage(RevisitScheduleDetailsActivity.this.getString(R.string.no_install_wechat)).show();
                                                    return;
                                                }
                                                break;
                                            case 1:
                                                // 检查QQ是否安装
                                                if (!ShareHelper.hasQq(RevisitScheduleDetailsActivity.this)) {
                                                    new MoaAlertDialog.Builder(RevisitScheduleDetailsActivity.this, MoaAlertDialog.ButtonStyle.ONE)
                                                            .setMessage(RevisitScheduleDetailsActivity.this.getString(R.string.no_install_qq)).show();
                                                    return;
                                                }
                                                break;
                                            default:
                                                break;
                                            }

                                            // Gathers the numbers of every current customer and
                                            // keeps only those that PhoneUtils.isPhoneNumber
                                            // accepts.
                                            List<CustomerLineVo> list = getListManagerCopy().getItems();

                                            List<ContactEntry> contacts = new ArrayList<ContactEntry>();
                                            for (CustomerLineVo custom : list) {
                                                collectContacts(custom, contacts, null);
                                            }

                                            ArrayList<String> numbers = new ArrayList<String>(contacts.size());
                                            for (ContactEntry c : contacts) {
                                                boolean valid = PhoneUtils.isPhoneNumber(c.number);
                                                if (valid) {
                                                    numbers.add(c.number);
                                                }
                                            }

                                            // The chosen dialog index is turned into a send type
                                            // before opening the reminder message screen.
                                            ScheduleNavigator.startReminderMessage(RevisitScheduleDetailsActivity.this, toSendType(itemIndex), numbers);
                                        }
                                    }, new MoaSelectDialog.SelectItem[0]);
                        }
                        massTextDialog.show();
                    }
                };
                massTextButton.setOnClickListener(listener);
                massTextButtonBottom.setOnClickListener(listener);
                
                // 监听显示隐藏
                bottomFooter.setVisibility(View.GONE);
                // FrameLayout params with bottom gravity pin this copy to the bottom of the
                // content container.
                FrameLayout.LayoutParams bottomLP = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                bottomLP.gravity = Gravity.BOTTOM;
                addViewWithParams(bottomFooter, bottomLP);
                // Registers this activity so onItemShow and onItemHide can toggle the bottom copy.
                getListManagerCopy().setVisibilityListener(this);
            }

            // An index below zero means the footer is not attached yet, so reloads never add it
            // twice.
            if(getFooterView().indexOfChild(topFooter)<0){
                addFloatingFooter(topFooter);
            }
        } else {
            if (topFooter != null) {
                removeFloatingFooter(topFooter);
            }
        }
    }

    private void updateShowTextIcon(int size) {
        // True for zero or one customer. The mass-text buttons use the opposite threshold, size
        // greater than one.
        showTextIcon = (size <= 1);
    }

    private class ItemViewHolder {
        ScheduleCustmView custmView;
    }

    @Override
    public void onItemsLoaded(List<CustomerLineVo> schedules, int dataType, int operation) {
        // A null list is treated the same as an empty one: title hidden, mass-text footer removed,
        // text icon flag on.
        if (!CollectionUtils.isNotEmpty(schedules)) {
            updateTitleVisibility(0);
            updateMassTextingButtons(0);
            updateShowTextIcon(0);
        } else {
            updateTitleVisibility(schedules.size());
            updateMassTextingButtons(schedules.size());
            updateShowTextIcon(schedules.size());
        }
    }

    @Override
    public void onItemShow(View view) {
        // Visibility is checked first, so setVisibility runs only when the state actually changes.
        if(bottomFooter!=null&&bottomFooter.getVisibility()!=View.VISIBLE){
            bottomFooter.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemHide(View view) {
        // Hides the bottom copy, again only when it is not already GONE.
        if(bottomFooter!=null&&bottomFooter.getVisibility()!=View.GONE){
            bottomFooter.setVisibility(View.GONE);
        }
    }

    @Override
    public void onColorChanged(int color) {
        // The colour reported by the details view goes to both the title bar and the list header,
        // so they stay the same colour.
        titleBar.setBackgroundColor2(color);
        getListManagerCopy().setHeaderColor(color);
    }

}
