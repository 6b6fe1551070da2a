/*
 * Runs a schedule table screen that shows either a weekly member table (type 0) or a monthly shift
 * table (type 1). Subclasses supply the contacts, times, range ids and table type. onResume2
 * builds the views and one table controller. refreshData then either fetches the plan as
 * background task 101 or builds it locally, and may fetch shift links as task 102. Each loaded
 * plan is wrapped in a fresh adapter by refreshTables. In review mode, cell taps open a shift
 * dialog whose choices go into the adapter and set dataChanged, and monthly linked cells open
 * another screen whose result returns through onActivityResult.
 */
package com.garsadex.pocket.planwork.activity;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.planwork.PwNavigator;
import com.garsadex.pocket.planwork.PwNavigator.PwActivityResultHelper;
import com.garsadex.pocket.planwork.activity.shift.LinkedCellItem;
import com.garsadex.pocket.planwork.activity.shift.MemberTableAdapter;
import com.garsadex.pocket.planwork.activity.shift.ShiftDisplayFormat;
import com.garsadex.pocket.planwork.activity.shift.ShiftListItem;
import com.garsadex.pocket.planwork.activity.shift.ShiftTableAdapter;
import com.garsadex.pocket.planwork.pojo.PwOperateResult;
import com.garsadex.pocket.planwork.service.PlanworkFormApi;
import com.garsadex.pocket.planwork.service.PwMonthDataLoader;
import com.garsadex.pocket.planwork.utils.PwActionUtils;
import com.garsadex.pocket.planwork.utils.PwCellUtils;
import com.garsadex.pocket.planwork.utils.PwPlanUtils;
import com.garsadex.pocket.planwork.vo.PwDetailVo;
import com.garsadex.pocket.planwork.vo.PwShiftLinkVo;
import com.garsadex.pocket.planwork.vo.PwTableCellVo;
import com.garsadex.pocket.planwork.vo.PwTableLineVo;
import com.garsadex.pocket.planwork.vo.PwTimesVo;
import com.garsadex.pocket.planwork.widget.PwShiftInfoLayout;
import com.garsadex.pocket.planwork.widget.ShiftInfoPopup;
import com.garsadex.pocket.planwork.widget.ShiftSelectLayout;
import com.garsadex.pocket.planwork.widget.dialog.ShiftSelectDialog;
import com.garsadex.pocket.planwork.widget.item.TypedItem;
import com.garsadex.pocket.planwork.widget.table.controller.MonthlyTableController;
import com.garsadex.pocket.planwork.widget.table.controller.OnItemSelectListener;
import com.garsadex.pocket.planwork.widget.table.controller.WeeklyTableController;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.uin.common.BaseActivity;
import com.garsadex.pocket.uin.widget.PocketRecyclerView;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.procuratorate.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 排班主界面基类
 */
public abstract class PwBaseTableActivity extends BaseActivity implements OnItemSelectListener {
    /**
     * Monthly controller, created only when getTableType() is 1, so it stays null for the weekly
     * table.
     */
    protected MonthlyTableController shiftTableView;
    /**
     * Weekly adapter, replaced by refreshTables on every load; dialog assignments and member
     * removal write into it.
     */
    protected MemberTableAdapter shiftAdapter;
    /**
     * Monthly adapter, replaced by refreshTables on every load; also updated per week from
     * onActivityResult.
     */
    protected ShiftTableAdapter monthAdapter;
    private FrameLayout tableContainer;
    private LinearLayout tableLinearContainer;
    /** 辅助视图-排班信息展示 */
    private PwShiftInfoLayout shiftInfoLayout;
    /**
     * Created in onResume2, so any code that touches it needs onResume2 to have run first; it must
     * be dismissed in onDestroy.
     */
    private ShiftInfoPopup shiftPopup;

    /**
     * The one list view that either controller draws into.
     */
    private PocketRecyclerView recyclerView;
    /**
     * Weekly controller, created only when getTableType() is 1 is false and the type is 0; null
     * otherwise.
     */
    private WeeklyTableController memberTableView;
    /** 表格数据 */
    private PwDetailVo planData;
    /** 排班数据 */
    private ArrayList<PwShiftLinkVo> shiftLinks;
    /** 当前是否改动过排班 */
    private boolean dataChanged;
    /** 排班弹出界面回调 */
    private Callback refreshCallback;
    /**
     * Set only when a remote plan arrives in task 101, after preprocessPlan; it stays null when
     * the plan is built locally.
     */
    private Map<Long, Map<Long, Long>> memberShiftMap;
    /**
     * Kept between taps so that showShiftDialog gets the previous instance back, and so that
     * refreshCallback can refresh it when shift links reload.
     */
    private ShiftSelectDialog shiftDialog;

    @Override
    public final int getLayoutRes() {
        return R.layout.activity_pw_core_table;
    }

    @Override
    public final Object[] getTitleArgs() {
        return isReviewMode() ? getTitleBarItems() : new Object[]{ImageButton.class, R.drawable.new_back_btn,
                  TitleBar.LEFT_MARKER, TextView.class, R.string.planwork_core_review_title_tip};
    }

    @Override
    public final boolean isTitleEnabled() {
        return isReviewMode();
    }

    @Override
    protected String getLoggingTag() {
        return null;
    }

    @Override
    protected void onDestroy() {
        // 需要手动清理popup
        if (shiftPopup != null && shiftPopup.isShowing()) shiftPopup.dismiss();
        super.onDestroy();
    }

    /**
     * 右侧按钮点击事件处理
     * 1、非预览模式-显示或隐藏排班信息弹出窗口
     * 2、预览模式-确定按钮
     */
    @Override
    protected final void onRightButtonClick() {
        // Outside review mode the button toggles the popup, which is anchored to the bottom of the
        // loading view; in review mode it confirms.
        if (!isReviewMode()) {
            if (!shiftPopup.isShowing()) {
                shiftPopup.showAtLocation(getLoadingView(), Gravity.BOTTOM, 0, 0);
                shiftPopup.update();
            } else shiftPopup.dismiss();
        } else onConfirmClick(); // 预览界面确认
    }

    @Override
    public void onShowLoading() {
        super.onShowLoading();
    }

    @Override
    public final void onResume2() {
        super.onResume2();
        if (!isReviewMode()) {
            // Styles the first right-side title view as a link with a trailing tips icon; the cast
            // needs that view to be a TextView.
            TextView rightView = (TextView) titleBar.getRightView(0);
            rightView.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(R.dimen.padding5dp));
            rightView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    getResources().getDrawable(R.drawable.v2__public__link__tips), null);
            rightView.setTextColor(getResources().getColor(R.color.public_color_link));
        } else {
            initReviewTitle();
        }
        // init all views
        tableContainer = (FrameLayout) findViewById(R.id.fl_table_container);
        tableLinearContainer = (LinearLayout) findViewById(R.id.ll_table_container);
        shiftInfoLayout = (PwShiftInfoLayout) findViewById(R.id.shift_info_layout);
        shiftPopup = new ShiftInfoPopup(this);
        recyclerView = (PocketRecyclerView) findViewById(R.id.rv);

        // Any table type other than 0 or 1 creates neither controller, and later type checks then
        // skip the table work.
        if (getTableType() == 0) initMemberTable();
        else if (getTableType() == 1) initShiftTable();

        // notify subviews to init
        onViewsReady();
    }

    /**
     * 顶部标题栏附加项
     */
    protected Object[] getTitleBarItems() {
        return new Object[0];
    }

    /**
     * 确定点击回调-预览界面
     */
    protected void onConfirmClick() {

    }

    /**
     * 预览界面-标题初始化
     */
    protected void initReviewTitle() {
    }

    /**
     * 视图初始化完毕,开始刷数据
     * */
    protected void onViewsReady() {
    }

    /**
     * @return true 允许预览界面, 默认允许预览
     */
    protected boolean isReviewEnabled() {
        return true;
    }

    /**
     * @return true 当前界面为预览模式
     */
    protected final boolean isReviewMode() {
        // Both conditions must hold. For example, isReviewEnabled() true with empty times gives
        // edit mode. The value is recomputed on each call, so it follows whatever getTimes()
        // currently returns.
        return isReviewEnabled() && !PwPlanUtils.isTimesEmpty(getTimes());
    }

    @Override
    protected final void refreshData() {
        // The remote path is asynchronous and builds the tables in onTaskResult; the local path
        // builds them right away. Both need the controllers from onResume2.
        if (isRemoteLoad()) requestTableData(); // 远程读取表格数据
        else { // construct local data
            // A local plan leaves memberShiftMap untouched.
            planData = PwDetailVo.create(getContacts(), getTimes());
            refreshTables();
        }
        // Shift links are loaded separately and only when the subclass's shouldLoadShiftLinks() returns true.
        if (shouldLoadShiftLinks()) requestShiftData();
    }

    /**
     * 请求远程表格数据
     */
    protected void requestTableData() {
        // Task code 101 is matched in onTaskPreExecute, runTask and onTaskResult.
        dispatchAction(101, 0);
    }

    /**
     * 远程获取排班数据
     */
    protected void requestShiftData() {
        // Task 102 shows no loading view; its result goes to shiftLinks and to refreshCallback.
        dispatchAction(102, 0);
    }

    @Override
    public void onTaskPreExecute(int what, int arg) {
        // Only the table request shows the loading view.
        switch (what) {
            case 101:
                showLoadingView();
                break;
        }
    }

    @Override
    public Object runTask(int what, int arg, Object... params) {
        if (what == 101) {
            return PlanworkFormApi.fetchPlanData(getRangeStart(), getRangeEnd(), getTableType());
        } else if (what == 102) {
            return PwMonthDataLoader.load(0L, 0);
        }
        return null;
    }

    @Override
    public void onTaskResult(int what, int arg, Object result) {
        // A result that arrives after the activity is finishing or destroyed is dropped, so no
        // view is touched after teardown.
        if (isFinishing() || isActivityDestroyed()) return;
        if (what == 101) {
            showRefreshView();
            showInitialLoading();
            CallbackInfo ci = (CallbackInfo) result;
            // On error the previous planData and tables are kept, and subclasses are told through
            // onRequestError.
            if (ci.error) {
                setProgressVisible(true);
                new ErrorMessages().showErrorToast(this, ci.errorCode);
                onRequestError(ci.errorCode);
            } else {
                // preprocessPlan runs before the cell map is captured, so the map reflects any
                // changes the subclass makes.
                PwDetailVo planData = preprocessPlan((PwDetailVo) ci.data);
                memberShiftMap = planData.getCellValues(); // 记录当前表格各个单元格排班id
                this.planData = planData;
                refreshTables();
                onDataLoaded();
                // onReviewEntered fires after every successful remote load in review mode, not
                // just the first one.
                if (isReviewMode()) {
                    onReviewEntered();
                }
            }
        } else if (what == 102) {
            CallbackInfo ci = (CallbackInfo) result;
            // The cache is replaced only on success. The callback still gets an error result, so
            // the open dialog can react to it.
            if (!ci.error) shiftLinks = (ArrayList<PwShiftLinkVo>) ci.dataList;
            // refreshCallback is null until a shift dialog has been shown, and it then points at
            // the latest one.
            if (refreshCallback != null) refreshCallback.deliver(ci);
        }
    }

    /**
     * 远程表格数据请求结束, 标题栏右侧项复原
     */
    protected void showInitialLoading() {
    }

    protected void onDataLoaded() {
    }
    
    protected void onReviewEntered() {
    }

    protected void onRequestError(int errorCode) {
    }

    protected PwDetailVo getCurrentPlan() {
        // Returns null for any type other than 0 or 1.
        return getTableType() == 0 ? shiftAdapter.getPlan()
                : getTableType() == 1 ? monthAdapter.getPlan() : null;
    }

    @Override
    public void onItemSelected(int selectType, final int row, final int column, TypedItem item) {
        // Shared by both branches. It handles shifts that are created or edited inside the
        // dialog's shift layout.
        PwActionUtils.OnPwShiftLayoutListener layoutListener = new PwActionUtils.OnPwShiftLayoutListener() {
            @Override
            public void onShiftSelected(ShiftSelectLayout view, PwShiftLinkVo shiftVo) {
                // Example: if the list holds ids 5 and 7, an incoming 7 replaces index 1, while an
                // incoming 9 is appended to give 5, 7, 9.
                boolean inserted = false;
                // Replaces the entry with the same id, or else appends it. When shiftLinks is null
                // a new list is started.
                if (CollectionUtils.isNotEmpty(shiftLinks))
                    for (int i = 0; i < shiftLinks.size(); i++)
                        if (shiftLinks.get(i).id == shiftVo.id) {
                            shiftLinks.set(i, shiftVo);
                            inserted = true;
                            break;
                        }
                if (!inserted) {
                    if (shiftLinks == null) shiftLinks = new ArrayList<>();
                    shiftLinks.add(shiftVo);
                }
                // The dialog's list is rebuilt from the whole cache after each change.
                view.setDatas(ShiftDisplayFormat.ShiftLinkAdapterHelper
                        .buildLinkItems(PwBaseTableActivity.this, shiftLinks));
                // This acts only when the info panel is visible.
                showShiftInfo(shiftVo);
                // 同步排班信息面板
                updateInfoLayout();
            }
        };

        if (getTableType() == 0) {
            // 第一行头 或者 左列头不可编辑
            if (row < 1 || column < 1) return;
            // The first callback reloads shift links as task 102; the result reaches this dialog
            // through the refreshCallback set below.
            shiftDialog = PwActionUtils.showShiftDialog(this, shiftDialog, shiftLinks, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    requestShiftData();
                }
            }, new PwActionUtils.OnPwShiftClickListener() {
                @Override
                public void onClick(PwShiftLinkVo shiftVo) {
                    // 更新缓存中改动过的排班
                    PwActionUtils.updateShiftLinks(shiftLinks, shiftVo);
                    // 给该单元格赋值
                    if (shiftAdapter.assignShift(row - 1, column - 1, shiftVo)) dataChanged = true;
                    memberTableView.refresh();
                    // 同步排班信息面板
                    updateInfoLayout();
                }
            }, layoutListener);
            // Replaced on each tap, so later task 102 results always go to the current dialog.
            refreshCallback = new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    PwActionUtils.refreshShiftDialog(PwBaseTableActivity.this, shiftDialog,
                            (CallbackInfo) info);
                }
            };
        } else if (getTableType() == 1) {
            if (row < 1 || column < 1) return;
            // A linked cell opens another screen, whose result comes back through
            // onActivityResult. Items of any other type do nothing.
            if (item instanceof LinkedCellItem) { // launch linked activity
                PwNavigator.openLinkedCell(this, row, ((LinkedCellItem) item).getCell(), getTimes(),
                        shiftLinks);
            } else if (item instanceof ShiftListItem) { // assign shift
                shiftDialog = PwActionUtils.showShiftDialog(this, shiftDialog, shiftLinks, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        requestShiftData();
                    }
                }, new PwActionUtils.OnPwShiftClickListener() {
                    @Override
                    public void onClick(PwShiftLinkVo shiftVo) {
                        // 更新排班数据
                        PwActionUtils.updateShiftLinks(shiftLinks, shiftVo);
                        // 赋值
                        if (monthAdapter.assignShift(row - 1, column - 1, shiftVo)) dataChanged = true;
                        shiftTableView.refresh();
                        // 同步排班信息面板
                        updateInfoLayout();
                    }
                }, layoutListener);
                refreshCallback = new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        PwActionUtils.refreshShiftDialog(PwBaseTableActivity.this, shiftDialog,
                                (CallbackInfo) info);
                    }
                };
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The helper reports either a full list of shift links or an update for one week.
        PwActivityResultHelper.handleResult(requestCode, resultCode, data,
                new PwActivityResultHelper.ShiftResultListener() {
            @Override
            public void onShiftsLoaded(ArrayList<PwShiftLinkVo> shifts) {
                // Replaces the cache as a whole.
                shiftLinks = shifts;
            }

            @Override
            public void onShiftUpdated(int week, ArrayList<PwShiftLinkVo> shifts) {
                // A week of -1 is ignored. Weeks are 1-based, so week 3 updates adapter index 2.
                // This path uses the monthly adapter, so it needs table type 1.
                if (week != -1) {
                    dataChanged = true;
                    // 更新月排班缓存
                    monthAdapter.updateShifts(week - 1, shifts);
                    // 更新表格
                    shiftTableView.refresh();
                    // 弹出面板展示更新
                    updateInfoLayout();
                    // After the update, the table scrolls back to the current month row.
                    updateMonthRow();
                }
            }
        });
    }

    /**
     * @return 排班数据是否已经完毕
     */
    protected boolean isFilledUp() {
        // Defaults to true, so table types other than 0 and 1 count as filled.
        boolean filled = true;
        if (getTableType() == 0) filled = shiftAdapter.isFilled();
        else if (getTableType() == 1) filled = monthAdapter.isFilled();
        return filled;
    }

    protected boolean isTableEmpty() {
        // The table is empty unless some cell has a non-zero shiftId. Null cells and empty lines
        // are skipped, and a null plan or another table type returns true.
        if (getTableType() == 0 || getTableType() == 1) {
            PwDetailVo plan = getCurrentPlan();
            if (plan != null && CollectionUtils.isNotEmpty(plan.lines)) {
                for (PwTableLineVo line : plan.lines) {
                    if (CollectionUtils.isNotEmpty(line.cells)) for (PwTableCellVo cell : line.cells)
                        if (cell != null && cell.shiftId != 0) return false;
                }
            }
        }
        return true;
    }

    /**
     * 用于子类控制是否展示排班信息
     */
    protected boolean isInfoVisible() {
        // By default only one of the info panel (review mode) or the popup (edit mode) is used by
        // updateInfoLayout.
        return isReviewMode();
    }

    /**
     * 控制子类是否可以填写
     */
    protected boolean isEditable() {
        return !isReviewMode();
    }

    protected PwDetailVo preprocessPlan(PwDetailVo plan) {
        // Hook that runs on remote plans only, before the cell map is captured and before the
        // tables are built.
        return plan;
    }

    protected boolean isDataChanged() {
        return dataChanged;
    }

    protected boolean shouldCachePlan() {
        // When true, refreshTables normalizes planData before building the adapter.
        return false;
    }

    /**
     * Linear search that returns the first matching id, or null when no links are loaded.
     */
    protected PwShiftLinkVo findShiftById(long shiftId) {
        if (CollectionUtils.isNotEmpty(shiftLinks)) {
            for (PwShiftLinkVo shift : shiftLinks) {
                if (shift.id == shiftId) return shift;
            }
        }
        return null;
    }

    /**
     * 从预览列表里 移除指定的成员列表
     * 
     * @param memberIds 待移除的成员列表
     */
    protected void removeMembers(List<Long> memberIds) {
        // Edits the list returned by getContacts() in place, so that list must be mutable. The
        // index steps back after each removal, so the next element is checked too. For example,
        // with [A, B] both matching, A is removed at 0, i returns to 0, and B, now at index 0, is
        // removed as well.
        List<Contact> originMembers = getContacts();
        if (CollectionUtils.isNotEmpty(originMembers)) {
            for (Long id : memberIds) {
                for (int i = 0; i < originMembers.size(); i++) {
                    if (id == originMembers.get(i).serverId) {
                        originMembers.remove(i--);
                    }
                }
            }
        }

        // The adapter drops the same members, then its view redraws.
        if (getTableType() == 0) {
            shiftAdapter.removeMembers(memberIds);
            memberTableView.refresh();
        } else if (getTableType() == 1) {
            monthAdapter.removeMembers(memberIds);
            shiftTableView.refresh();
        }
    }

    /**
     * 排班是否填写完毕
     */
    protected boolean checkFillUp() {
        // Shows a centered toast and returns false when the table is not filled.
        if (!isFilledUp()) {
            showCenterToastById(R.string.planwork_core_table_no_fill_up_tip);
            return false;
        }
        return true;
    }

    /**
     * 存在冲突时进行相关动作处理
     * 
     * @return true.操作返回结果不包含冲突
     */
    protected <T> boolean checkMemberConflicts(PwOperateResult<T> result) {
        // 班次不存在
        if (result.errSfId != null) {
            // A missing shift takes priority, so member conflicts in the same result are not
            // shown.
            PwShiftLinkVo shift = findShiftById(result.errSfId);
            if (shift != null) showCenterToast(getString(R.string.planwork_core_table_shift_not_exist,
                    shift.name));
            else showCenterToast(getString(R.string.planwork_core_table_shift_not_exist_2));
        } else if (CollectionUtils.isNotEmpty(result.contacts)) { // 成员冲突
            // All members count as conflicting when the conflict count equals the contact count;
            // only sizes are compared. That case offers only cancel or quit.
            if (getContacts().size() == result.contacts.size()) {
                // 所有成员都存在冲突
                final MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.ButtonStyle.TWO);
                dialog.setMessage(getString(R.string.planwork_core_table_all_exist_other));
                dialog.setNegativeText(getString(R.string.cancel));
                dialog.setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveText(getString(R.string.quit));
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        PwNavigator.quitPlanwork(PwBaseTableActivity.this);
                    }
                });
                dialog.show();
            } else {
                final MoaAlertDialog dialog = new MoaAlertDialog(this, MoaAlertDialog.ButtonStyle.TWO);
                dialog.setNegativeText(getString(R.string.cancel));
                dialog.setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.setPositiveText(getString(R.string.remove));
                dialog.setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes by result.errPids, not by the contacts list shown in the
                        // message.
                        removeMembers(result.errPids);
                        dialog.dismiss();
                    }
                });
                // One conflict is named in the message. Several conflicts show the first name plus
                // the total, for example the first name and 3.
                if (result.contacts.size() == 1) {
                    dialog.setMessage(getString(R.string.planwork_core_table_member_exist_other,
                            result.contacts.get(0).name));
                } else dialog.setMessage(getString(R.string.planwork_core_table_members_exist_other,
                        result.contacts.get(0).name, result.contacts.size()));
                dialog.show();
            }
        } else return true;
        // Returns false whenever a toast or dialog was shown; it returns true only when errSfId is
        // null and contacts is empty.
        return false;
    }

    /**
     * removeMembers removes entries from this list in place.
     */
    public abstract List<Contact> getContacts();

    /**
     * Non-empty times switch to review mode when it is enabled, and they seed the local plan.
     */
    public abstract PwTimesVo getTimes();

    protected abstract boolean isRemoteLoad();

    protected abstract boolean shouldLoadShiftLinks();

    /**
     * 远程表格所属的排班 (fetchPlanData 的 planId)
     */
    public abstract long getRangeStart();

    /**
     * 远程表格的排班记录 (fetchPlanData 的 recordId)
     */
    public abstract long getRangeEnd();

    /**
     * @return 表格类型
     */
    public abstract int getTableType();

    /**
     * @return 当前的各个单元格排班id
     */
    protected Map<Long, Map<Long, Long>> getMemberShiftMap() {
        // Null until a remote plan has loaded.
        return memberShiftMap;
    }

    private void initMemberTable() {
        // The controller's editable flag is true outside review mode, yet the tap listener is
        // attached only in review mode.
        memberTableView = new WeeklyTableController(this, recyclerView, !isReviewMode());
        if (isReviewMode()) memberTableView.setOnItemSelectListener(this);
        else memberTableView.setOnItemSelectListener(null);
    }

    private void initShiftTable() {
        shiftTableView = new MonthlyTableController(this, recyclerView, !isReviewMode());
        if (isReviewMode()) shiftTableView.setOnItemSelectListener(this);
        else shiftTableView.setOnItemSelectListener(null);
    }

    /**
     * A new adapter wraps planData on every call. Outside review mode the table is unlinked.
     * Scrolling, the info view and the month row are then updated against the new adapter.
     */
    private void refreshTables() {
        if (planData != null) {
            if (shouldCachePlan()) PwCellUtils.normalizePlan(planData);
            if (getTableType() == 0) {
                memberTableView.setUp();
                shiftAdapter = new MemberTableAdapter(planData);
                memberTableView.setModel(shiftAdapter);
                if (!isReviewMode()) memberTableView.setLinked(false);
            } else if (getTableType() == 1) {
                shiftTableView.setUp();
                monthAdapter = new ShiftTableAdapter(planData, isReviewMode());
                shiftTableView.setModel(monthAdapter);
                if (!isReviewMode()) shiftTableView.setLinked(false);
            }
            scrollToCurrent();
            updateInfoLayout();
            updateMonthRow();
        }
    }

    /**
     * 把表格滑动到当前位置
     */
    private void scrollToCurrent() {
        // Runs only in review mode, because the else binds to the inner type check. The current
        // row must be above 0, is clamped to rowCount-1, and then moves down one for the header.
        // For example, row 5 with 4 rows becomes 3, then 4, giving updateRange(1, 4).
        if (isReviewMode()) if (getTableType() == 0) {
            int row = PwCellUtils.getCurrentRow(planData.times.dates);
            if (row > 0) {
                if (row + 1 > shiftAdapter.getRowCount()) row = shiftAdapter.getRowCount() - 1;
                row++;
                memberTableView.updateRange(1, row);
            }
        } else if (getTableType() == 1) {
            int row = PwCellUtils.getCurrentRow(planData.times.dates);
            if (row > 0) {
                if (row + 1 > monthAdapter.getRowCount()) row = monthAdapter.getRowCount() - 1;
                row++;
                shiftTableView.updateRange(1, row);
            }
        }
    }

    private void updateInfoLayout() {
        // Reads shift links from the adapter's plan, not from the activity's shiftLinks cache, so
        // it needs refreshTables to have run. Outside info mode the panel is hidden, and the popup
        // is filled and shown only when editable.
        if (isInfoVisible()) {
            if (getTableType() == 0) shiftInfoLayout.setLinks(shiftAdapter
                    .getPlan().shiftLinks);
            else if (getTableType() == 1) shiftInfoLayout
                    .setLinks(monthAdapter.getPlan().shiftLinks);
        } else {
            shiftInfoLayout.setVisibility(View.GONE);
            if (isEditable()) {
                if (getTableType() == 0) shiftPopup.showShifts(shiftAdapter
                        .getPlan().shiftLinks);
                else if (getTableType() == 1) shiftPopup
                        .showShifts(monthAdapter.getPlan().shiftLinks);
                if (!shiftPopup.isShowing()) {
                    shiftPopup.showAtLocation(getLoadingView(), Gravity.BOTTOM, 0, 0);
                    shiftPopup.update();
                }
            }
        }
    }

    private void showShiftInfo(PwShiftLinkVo shift) {
        // Updates one shift in the panel, using the adapter plan's links.
        if (isInfoVisible()) {
            if (getTableType() == 0) shiftInfoLayout.updateLink(shiftAdapter
                    .getPlan().shiftLinks, shift);
            else if (getTableType() == 1) shiftInfoLayout.updateLink(
                    monthAdapter.getPlan().shiftLinks, shift);
        }
    }

    private void updateMonthRow() {
        if (getTableType() == 1) {
            // A negative index skips scrolling; index 0 scrolls to row 1, past the header.
            int row = monthAdapter.getCurrentIndex();
            if (row >= 0) shiftTableView.scrollToRow(row+1);
        }
    }

}
