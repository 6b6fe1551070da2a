/*
 * Shows one staff schedule's details and lets its creator edit or delete it, or lets a member quit
 * it. The activity owns the views and the popup menu. The nested DetailsController reaches the
 * activity only through a weak reference and drives loading. refreshData dispatches action 301.
 * runTask answers with a first pass, which applySchedule binds with fromNet false before syncing
 * from the network and applying that result with fromNet true. Results go back to the caller as a
 * RESULT_OK intent carrying extra_data (the id) and extra_operation_type.
 */
package com.garsadex.pocket.schedule.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ErrorMessages;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.roster.pojo.WorkStatus;
import com.garsadex.pocket.sangforwidget.dialog.MoaAlertDialog;
import com.garsadex.pocket.schedule.ScheduleNavigator;
import com.garsadex.pocket.schedule.ScheduleRepeatFormatter;
import com.garsadex.pocket.schedule.remote.ScheduleSyncHelper;
import com.garsadex.pocket.schedule.vo.ScheduleVo;
import com.garsadex.pocket.ui.common.TitleBar;
import com.garsadex.pocket.uin.common.BaseScrollActivity;
import com.garsadex.pocket.uin.common.StringListPopup;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.procuratorate.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 员工日程详情
 */
public class StaffScheduleDetailsActivity extends BaseScrollActivity {

    /**
     * These view references are looked up in onResume2, so bindSchedule and the visibility setters
     * depend on it having run first.
     */
    View contentView6;
    View topView;
    View exitLayout;
    View exitButton;
    View memberView;
    View invalidImage;
    View repeatView;
    TextView timeText;
    TextView membersText;
    TextView contentText;
    TextView creatorText;
    TextView repeatText;
    /**
     * Built by showRightMenu once a load shows the current user is the creator, and replaced on
     * each such call; onClick on the right title item drops it down.
     */
    protected StringListPopup popupMenu = null;

    /**
     * Schedule id from the CUS_ID extra, 0 when absent; several methods reread the extra directly
     * instead of this field.
     */
    long customerId;
    /**
     * Created in onShowLoading; refresh, retry, pull-down and activity results all go through it.
     */
    DetailsController controller;

    @Override
    public void onShowLoading() {
        super.onShowLoading();
        // Each call replaces the controller, so its currentSchedule and showProgress start over.
        controller = new DetailsController(this);
    }

    protected void refreshData() {
        super.refreshData();
        // Starts the chain: first pass via action 301, then a network sync; false leaves
        // fetchFromNet free to show the loading view when asked.
        controller.loadSchedule(customerId, false);
    }

    protected Intent parseIntentExtras(Intent intent) {
        super.parseIntentExtras(intent);
        customerId = getIntent().getLongExtra("CUS_ID", 0);
        return intent;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.staff_schedule_details_title);
    }

    @Override
    public Object[] getTitleArgs() {
        return new Object[]{ImageButton.class, R.drawable.new_back_btn,
                TitleBar.LEFT_MARKER,
                ImageButton.class, R.drawable.menu_shrink};
    }

    // 控制右上角显示
    public void setTitleRightVisible(boolean visible) {
        if (visible) {
            // Right item 0 is the menu button declared in getTitleArgs; showing it also resets it
            // to the collapsed icon.
            titleBar.showRightItem(0);
            titleBar.setRightItemResource(0, R.drawable.menu_shrink);
        } else {
            titleBar.hideAllRightItems();
        }
    }

    // 控制退出行显示
    public void setExitVisible(boolean visible) {
        if (visible) {
            exitLayout.setVisibility(View.VISIBLE);
        } else {
            exitLayout.setVisibility(View.GONE);
        }
    }

    public void onResume2() {
        super.onResume2();
        // The menu stays hidden until bindSchedule or applySchedule confirms the current user
        // created the schedule.
        setTitleRightVisible(false);
        contentView6 = findViewById(R.id.sc_content_view);
        topView = findViewById(R.id.top_view);
        timeText = (TextView) findViewById(R.id.tv_time);
        contentText = (TextView) findViewById(R.id.tv_schedule_content);
        membersText = (TextView) findViewById(R.id.tv_members);
        repeatText = (TextView) findViewById(R.id.tx_repeat_times);
        creatorText = (TextView) findViewById(R.id.tv_schedule_creater);
        repeatView = findViewById(R.id.repeat_view);
        memberView = findViewById(R.id.member_view);
        exitLayout = findViewById(R.id.exit_view);
        exitButton = findViewById(R.id.ifb_exit);
        exitButton.setOnClickListener(this);
        invalidImage = findViewById(R.id.iv_invalid_image);
    }

    public void bindSchedule(ScheduleVo vo) {

        String s1 = getString(R.string.staff_schedule_format1);
        String s2 = getString(R.string.staff_schedule_format2);

        // Valid schedules show the next occurrence, invalid ones the last occurrence plus the
        // invalid stamp; the header takes the same color as the top view.
        if (vo.valid) {
            // 有效日程
            int color = getResources().getColor(R.color.staff_valide__scd_top_bg_color);
            topView.setBackgroundColor(color);
            invalidImage.setVisibility(View.GONE);
            setHeaderColor2(color);
            timeText.setText(TimeUtils.formatTime(vo.nextTime, s1, s2));
        } else {
            // 无效日程
            int color = getResources().getColor(R.color.staff_invalide__scd_top_bg_color);
            topView.setBackgroundColor(color);
            invalidImage.setVisibility(View.VISIBLE);
            setHeaderColor2(color);
            timeText.setText(TimeUtils.formatTime(vo.lastTime, s1, s2));
        }

        // Without an attachment the content text keeps whatever it showed before, so a rebind does
        // not clear it.
        if (vo.attachment != null) {
            contentText.setText(vo.attachment.text);
        }

        // 拼接相关人，干系人等
        String members = DetailsController.buildMembersText(vo);
        // An empty string from buildMembersText, for example with no assignee, groups or working
        // contacts, hides the whole member row.
        if (!TextUtils.isEmpty(members)) {
            membersText.setText(getString(R.string.staff_schedule_members, members));
            memberView.setVisibility(View.VISIBLE);
        } else {
            memberView.setVisibility(View.GONE);
        }

        // 拼接创建人
        if (vo.creator != null) {
            creatorText.setText(getString(R.string.staff_schedule_creater, vo.creator.getName() + " "));
            // The menu button shows only when the logged-in contact equals the creator; after a
            // network load applySchedule decides again.
            setTitleRightVisible(MoaApplication.getInstance2().getCurrentContact().equals(vo.creator));
        } else {
            creatorText.setText(getString(R.string.staff_schedule_creater, ""));
            setTitleRightVisible(false);
        }

        // repeatType 1 hides the repeat row; any other value shows ScheduleRepeatFormatter's
        // description including the end time.
        if (vo.repeatType != 1) {
            String descString = new ScheduleRepeatFormatter(this).describeWithEndTime(vo);
            repeatText.setText(descString);
            repeatView.setVisibility(View.VISIBLE);
        } else {
            repeatView.setVisibility(View.GONE);
        }

        // 退出
        if (vo.quitStatus == 2) {
            // Only quitStatus 2 shows the quit row, whose button opens showExitDialog.
            setExitVisible(true);
        } else {
            setExitVisible(false);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_staff_schedule_details;
    }

    public void onRetryClicked() {
        super.onRetryClicked();
        // Retry shows the loading view and restarts the same first-pass-then-network chain as
        // refreshData.
        showLoadingView();
        long id = getIntent().getLongExtra("CUS_ID", 0);
        controller.loadSchedule(id, false);
    }

    @Override
    protected void onPullDownRefresh() {
        super.onPullDownRefresh();
        // Pull-down skips the first pass and goes straight to the network; its reply posts message
        // 1 to end the pull-down.
        long id = getIntent().getLongExtra("CUS_ID", 0);
        controller.fetchFromNet(false, id);
    }

    public void showError(int errorCode) {
        // The message is resolved here for the log, and showErrorToast resolves it again for
        // display.
        String errMsg = new ErrorMessages().getErrorMessage(this, errorCode);
        AppLogger.info(getLoggingTag(), "error:" + errMsg);
        new ErrorMessages().showErrorToast(this, errorCode);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the quit confirmation, then still lets the base class handle the click.
            case R.id.ifb_exit:
                // 退出日程
                controller.showExitDialog();
                super.onClick(v);
                break;
            case R.id.view_title_right:
                // 展示右上角下拉菜单
                titleBar.setRightItemResource(0, R.drawable.menu_expand);
                // 菜单右边缘与按钮对齐
                int offset = -popupMenu.getWidth() + v.getWidth() - 14;
                popupMenu.showAsDropDown(v, offset, 0);
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onLeftButtonClick() {
        // Going back to a ScheduleCreateActivity returns operation type 1 with the id in a fresh
        // intent; other callers get the base behavior, and onBackPressed routes here too.
        if (getFromActivity() == ScheduleCreateActivity.class) {
            Intent intent = new Intent();
            intent.putExtra("extra_operation_type", 1);
            intent.putExtra("extra_data", getCustomerId());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.onLeftButtonClick();
        }
    }

    /**
     * 检查网络状态，如果没有网络状态，提示并更新视图。
     */
    public boolean checkNetwork() {
        // With no network the refresh view is restored, onRefresh runs and error toast 9 appears;
        // callers stop on false.
        if (!NetChangeReciver.isNetworkAvailable()) {
            showRefreshView();
            onRefresh();
            new ErrorMessages().showErrorToast(this, 9);
            return false;
        } else {
            return true;
        }
    }


    public void showRightMenu(int type) {
        // The selection is matched by label against menuItems, so the delete-only popup of type 2
        // still reaches showDeleteDialog through menuItems[1].
        final String menuItems[] = {getString(R.string.staff_schedule_menu_edit),
                getString(R.string.staff_schedule_menu_delete)};
        switch (type) {
            // Type 1 offers edit and delete, type 2 delete only, as chosen by applySchedule from
            // schedule.valid.
            case 1:
                // 未失效
                popupMenu = new StringListPopup(this, menuItems);
                break;
            case 2:
                // 已失效
                final String s[] = {getString(R.string.staff_schedule_menu_delete)};
                popupMenu = new StringListPopup(this, s);
                break;
            default:
                // Unknown types return before any listener is attached, leaving popupMenu as it
                // was.
                return;
        }

        popupMenu.setItemSelectListener(new StringListPopup.ItemSelectListener() {
            @Override
            public void onItemSelected(int location, String name) {
                popupMenu.dismiss();
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
                if (name.equals(menuItems[0])) {
                    controller.openEditor();
                } else if (name.equals(menuItems[1])) {
                    controller.showDeleteDialog();
                }
            }
        });
        // However the popup closes, the icon set to expanded in onClick is put back.
        popupMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                titleBar.setRightItemResource(0, R.drawable.menu_shrink);
            }
        });
    }

    public void setContentVisible(boolean contentVisible) {
        if (contentVisible) {
            contentView6.setVisibility(View.VISIBLE);
        } else {
            contentView6.setVisibility(View.GONE);
        }
        // Pull refresh is allowed only while content is shown, so a missing schedule cannot be
        // pulled to refresh.
        getRefreshView().setPullRefreshEnabled(contentVisible);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A frame or loading state still showing when the activity stops is switched back through
        // showRefreshView or onRefresh.
        if (isFrameShowing()) {
            showRefreshView();
        }
        if (isLoadingShowing()) {
            onRefresh();
        }
    }

    protected boolean isFillViewport() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 1 reloads the schedule and records operation type 2 for
        // the caller without closing the screen.
        if (Activity.RESULT_OK == resultCode && 1 == requestCode) {
            long id = getCustomerId();
            controller.loadSchedule(id, false);
            controller.setResultAndFinish(2, id, false);
        }
    }

    /**
     * 获取在该Intent中传入的customerId(id)
     */
    private long getCustomerId() {
        return getIntent().getLongExtra("CUS_ID", 0);
    }

    public void onLoadFinished2() {
        super.onLoadFinished2();
        titleBar.hideBottomLine();
    }

    @Override
    public void onBackPressed() {
        onLeftButtonClick();
    }

    @Override
    public String getEmptyText() {
        return getString(R.string.staff_schedule_detail_isdeleted);
    }

    @Override
    public Object runTask(int what, int arg1, Object... params) {
        switch (what) {
            case 301:
                // 从本地数据库获取
                final long id = (Long) params[0];
                // params[0] is the boxed Long id that requestDetail dispatches with action 301.
                Callback callback = new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // A failed first pass falls back to the network with the loading view. A
                        // success is applied on the UI thread with fromNet false, which then
                        // starts a quiet network sync.
                        if (controller.isActivityAlive()) {
                            if (info.error) {
                                AppLogger.info("StaffScheduleDetailsActivity", "load from local failed" + info.toString());
                                controller.fetchFromNet(true, id);
                            } else {
                                AppLogger.info("StaffScheduleDetailsActivity", "load from local success" + info.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ScheduleVo sc = (ScheduleVo) info.data;
                                        controller.applySchedule(sc, false);
                                    }
                                });
                            }
                        }
                    }
                };
                new ScheduleSyncHelper().deleteSchedule(id, callback, false);
                break;
            default:
                break;
        }
        // The base runTask runs for every action, including 301 after its callback is registered.
        return super.runTask(what, arg1, params);
    }

    /**
     * Holds the applied schedule and performs loading, quitting, deleting and result handling. Its
     * WeakReference does not keep the activity alive while callbacks are pending.
     */
    public static class DetailsController {
        /**
         * Last schedule applied; null until one loads or after an empty reply. The quit and delete
         * dialogs read it when confirmed.
         */
        ScheduleVo currentSchedule = null;

        // 配置当前Activity引用
        WeakReference<StaffScheduleDetailsActivity> activityRef;

        // 构造函数，配置引用
        public DetailsController(StaffScheduleDetailsActivity activity) {
            activityRef = new WeakReference<StaffScheduleDetailsActivity>(activity);
        }

        public boolean isActivityAlive() {
            // Callbacks check this before touching the activity, so replies arriving after
            // finish() or after the activity is collected are dropped.
            return activityRef != null && activityRef.get() != null && !activityRef.get().isFinishing();
        }

        // 数据更新等是否显示进度条。
        private boolean showProgress = false;

        /**
         * 配置一个日程，设置是否显示进度条。
         *
         * @param id           日程ID
         * @param showProgress 是否显示进度条
         */
        public void loadSchedule(long id, boolean showProgress) {
            // Read by fetchFromNet, where true suppresses the loading view.
            this.showProgress = showProgress;
            StaffScheduleDetailsActivity activity = activityRef.get();
            // 读取缓存的日程
            requestDetail(id);
        }

        /**
         * 通过消息的handler机制来设置UI
         */
        public void postMessage(int what, Object obj) {
            // Messages go through the controller's Handler, so callers on any thread reach
            // handleMessage on that Handler's looper.
            Message msg = handler.obtainMessage(what);
            msg.obj = obj;
            handler.sendMessage(msg);
        }

        /**
         * 检测是否错误。
         * 其逻辑默认需要显示相应的错误提示。
         * 如不需要，设定sendSysMsg为false
         *
         * @return boolean true表示返回错误
         */
        public boolean handleLoadError(CallbackInfo info, boolean sendSysMsg) {
            StaffScheduleDetailsActivity activity = activityRef.get();
            boolean result = false;
            if (info.error) {
                AppLogger.info("StaffScheduleDetailsActivity", "获取详情失败：info.errorCode = " + info.errorCode);
                // With nothing shown yet the progress view is raised; with sendSysMsg the error
                // code reaches showError through message 3. Returns true only when info.error is
                // set.
                if (null == currentSchedule) {
                    activity.setProgressVisible(true);
                }
                if (sendSysMsg) {
                    postMessage(3, info.errorCode);
                }
                result = true;
            }
            return result;
        }

        /**
         * 发送日程详情的检索请求
         *
         * @param id 日程ID
         */
        public void requestDetail(long id) {
            StaffScheduleDetailsActivity activity = activityRef.get();
            // Goes through the activity's dispatchAction so that runTask case 301 gets the id as
            // params[0].
            activity.dispatchAction(301, 0, id);
        }

        /**
         * 从服务器拿取最新日程信息
         */
        public void fetchFromNet(boolean showLoading, long id) {
            final StaffScheduleDetailsActivity activity = activityRef.get();
            // The loading view appears only when the caller asks and loadSchedule left
            // showProgress false. After an empty first pass (showLoading true) it shows; the sync
            // after a first-pass hit passes false and stays quiet.
            if (!this.showProgress && showLoading) {
                activity.showLoadingView();
            }
            Callback callback = new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (isActivityAlive()) {
                        // Every reply, success or error, completes the pull-down and restores the
                        // refresh view before the error check.
                        postMessage(1, null);
                        StaffScheduleDetailsActivity activity = activityRef.get();
                        activity.showRefreshView();
                        if (!handleLoadError(info, true)) {
                            AppLogger.info("StaffScheduleDetailsActivity", "load from net success :" + info.toString());
                            activity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    ScheduleVo sc = (ScheduleVo) info.data;
                                    // Applied with fromNet true, so no further fetch follows.
                                    applySchedule(sc, true);
                                }
                            });
                        }
                    }
                }
            };
            new ScheduleSyncHelper().finishSchedule(id, callback, true);
        }

        // 更新UI
        protected void applySchedule(ScheduleVo schedule, boolean fromNet) {
            StaffScheduleDetailsActivity activity = activityRef.get();
            // A null from the network hides the content, posts the empty state and sets operation
            // type 3 as the result while the screen stays open. A null from the first pass instead
            // waits on a network fetch with the loading view.
            if (null == schedule) {
                // 日程不存在
                activity.setContentVisible(false);
                currentSchedule = null;
                if (fromNet) {
                    activity.postLoadingState(true);
                    activity.setTitleRightVisible(false);
                    setResultAndFinish(3, activity.getCustomerId(), false);
                } else {
                    // load from local and wait for net
                    fetchFromNet(true, activity.getCustomerId());
                }
            } else {
                currentSchedule = schedule;
                // 显示UI
                activity.setContentVisible(true);
                // postLoadingState(false) is sent only when a frame is showing.
                if (activity.isFrameShowing()) {
                    activity.postLoadingState(false);
                }
                activity.bindSchedule(schedule);
                // After a network load only the creator keeps the menu: valid schedules get edit
                // and delete (type 1), invalid ones delete only (type 2).
                if (fromNet) {
                    // 检查权限
                    if (null == schedule.creator || !schedule.creator.equals(MoaApplication.getInstance2()
                            .getCurrentContact())) {
                        activity.setTitleRightVisible(false);
                    } else {
                        if (schedule.valid) {
                            activity.showRightMenu(1);
                        } else {
                            activity.showRightMenu(2);
                        }
                    }
                } else {
                    // The first pass may install the delete-only menu; the network sync that
                    // always follows either rebuilds it or hides the button.
                    if (null != schedule.creator && schedule.creator.equals(ApplicationUtils.getDid())) {
                        activity.showRightMenu(2);
                    }
                    // 显示UI并同步
                    fetchFromNet(false, activity.getCustomerId());
                }
            }
        }

        // 退出日程对话框
        public void showExitDialog() {
            final StaffScheduleDetailsActivity activity = activityRef.get();
            final MoaAlertDialog dialog = new MoaAlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.staff_schedule_is_exit_dialog_msg))
                    .setNegativeText(activity.getString(R.string.cancel))
                    .setPositiveText(activity.getString(R.string.quit))
                    .create();
            View.OnClickListener cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissDialog();
                }
            };
            View.OnClickListener confirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // currentSchedule is read at confirm time, so the schedule quit is whatever
                    // was applied last.
                    exitSchedule(currentSchedule);
                }
            };
            dialog.setNegativeListener(cancelListener);
            dialog.setPositiveListener(confirmListener);
            dialog.showDialog();
        }

        // 执行退出日程
        public void exitSchedule(ScheduleVo sc) {
            final StaffScheduleDetailsActivity activity = activityRef.get();
            // The network check runs first, then a null schedule only toasts data_error. A
            // successful reply finishes the screen with operation type 3.
            if (!activity.checkNetwork()) {
                return;
            }
            if (null == sc) {
                // 为避免异常，退出。
                AppLogger.info("StaffScheduleDetailsActivity", "schedule 为空");
                new ErrorMessages().showToast(activity, activity.getString(R.string.data_error));
                return;
            }
            activity.showProgress(R.string.staff_schedule_exiting);
            Callback callback = new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> info) {
                    if (isActivityAlive()) {
                        // onRefresh runs for every reply; an error then stops here once message 3
                        // has been posted.
                        activity.onRefresh();
                        if (handleLoadError(info, true)) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                setResultAndFinish(3, activity.getCustomerId(), true);
                            }
                        });
                    }
                }
            };
            new ScheduleSyncHelper().refreshSchedule(sc.scheduleId, callback, true);
        }

        // 设置结果
        public void setResultAndFinish(int operationType, long id, boolean finish) {
            StaffScheduleDetailsActivity activity = activityRef.get();
            // Extras are written into the activity's own launching intent, which is then set as
            // the RESULT_OK result. Seen types: 1 when returning to the create screen, 2 after an
            // edit, 3 when the schedule is gone, quit or deleted. With finish false the screen
            // stays open.
            Intent intent = activity.getIntent();
            intent.putExtra("extra_data", id);
            intent.putExtra("extra_operation_type", operationType);
            activity.setResult(Activity.RESULT_OK, intent);
            if (finish) {
                activity.finish();
            }
        }

        // 解析干系人
        public static String buildMembersText(ScheduleVo sc) {
            if (null == sc) {
                return "";
            }
            // index counts names written so far, and a separator goes before each name after the
            // first. With assignee A, groups [G1] and contacts [C1 on leave, C2], A sets index 1,
            // G1 makes 2 and gets a separator, C1 is skipped and C2 makes 3, giving A、G1、C2.
            int index = 1;
            StringBuilder members = new StringBuilder();
            if (sc.assignee != null) {
                members.append(sc.assignee.name);
            } else if (sc.assigneeGroup != null) {
                members.append(sc.assigneeGroup.name);
            } else {
                index = 0;
            }
            if (CollectionUtils.isNotEmpty(sc.groups)) {
                for (int i = 0; i < sc.groups.size(); i++) {
                    index++;
                    if (index > 1) {
                        members.append("、");
                    }
                    members.append(sc.groups.get(i).getName());
                }
            }
            if (CollectionUtils.isNotEmpty(sc.contacts)) {
                for (int i = 0; i < sc.contacts.size(); i++) {
                    // Contacts whose workStatus is LEAVE are neither written nor counted, so they
                    // never cause a separator.
                    if (sc.contacts.get(i).workStatus != WorkStatus.LEAVE) {
                        index++;
                        if (index > 1) {
                            members.append("、");
                        }
                        members.append(sc.contacts.get(i).getName());
                    }
                }
            }
            return members.toString();
        }

        // 删除日程对话框
        public void showDeleteDialog() {
            StaffScheduleDetailsActivity activity = activityRef.get();
            // Unlike quitting, the network check happens before the dialog opens.
            if (!activity.checkNetwork()) {
                return;
            }
            final MoaAlertDialog dialog = new MoaAlertDialog.Builder(activity)
                    .setMessage(activity.getString(R.string.staff_schedule_is_delete_dialog_msg))
                    .setNegativeText(activity.getString(R.string.staff_schedule_no))
                    .setPositiveText(activity.getString(R.string.staff_schedule_yes))
                    .create();
            View.OnClickListener cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissDialog();
                }
            };
            View.OnClickListener confirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteSchedule(currentSchedule);
                }
            };
            dialog.setNegativeListener(cancelListener);
            dialog.setPositiveListener(confirmListener);
            dialog.showDialog();
        }

        // 删除日程
        protected void deleteSchedule(ScheduleVo sc) {
            final StaffScheduleDetailsActivity activity = activityRef.get();
            if (sc == null) {
                AppLogger.info("StaffScheduleDetailsActivity", "can not delete schedule: sc == null");
                new ErrorMessages().showToast(activity, activity.getString(R.string.data_error));
            } else {
                activity.showProgress(R.string.staff_schedule_deleting);
                Callback callback = new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        if (isActivityAlive()) {
                            activity.onRefresh();
                            if (handleLoadError(info, true)) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setResultAndFinish(3, activity.getCustomerId(), true);
                                }
                            });
                        }
                    }
                };
                // The delete call takes a list, so the single id is wrapped in one.
                List<Long> list = new ArrayList<Long>(1);
                list.add(sc.scheduleId);
                new ScheduleSyncHelper().deleteSchedules(list, callback);
            }
        }

        public void openEditor() {
            StaffScheduleDetailsActivity activity = activityRef.get();
            ScheduleNavigator.startEdit(activity, activity.getCustomerId(), 0, 1);
        }

        // 使用Handler 控制主Activity的UI效果
        Handler handler = new Handler() {
            // Ignores every message once the activity is no longer alive. 1 ends the pull-down, 2
            // the pull-up, 3 shows an Integer error code and 6 toasts a String.
            public void handleMessage(android.os.Message msg) {
                super.handleMessage(msg);
                if (isActivityAlive()) {
                    StaffScheduleDetailsActivity activity = activityRef.get();
                    switch (msg.what) {
                        case 1:
                            activity.completePullDown();
                            break;
                        case 2:
                            activity.completePullUp();
                            break;
                        case 3:
                            int errorCode = (Integer) msg.obj;
                            activity.showError(errorCode);
                            break;
                        case 6:
                            String toastInfo = (String) msg.obj;
                            new ErrorMessages().showToast(activity, toastInfo);
                        default:
                            break;
                    }
                }
            }
        };
    }
}
