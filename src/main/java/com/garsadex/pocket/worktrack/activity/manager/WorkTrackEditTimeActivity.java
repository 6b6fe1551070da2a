/*
 * Lets the user edit one existing work-time record: the record and a list of user times arrive in
 * the intent, the repeat-day line and time points are filled from the record, and on save the
 * record is rebuilt and either committed through WorkTrackApi or posted on the EventBus, depending
 * on actionFromType. A clone of the incoming record is kept as the baseline that isModified
 * compares against, so saving and leaving only ask or send when the rebuilt record differs. The
 * number of time points (two or four) picks whether the page starts in normal (repeat-day) or
 * custom (per-day) mode. fourTimeMode remembers that start, and it decides whether each mode's
 * first date line comes from the record or from the item view. Deletion asks the server first when
 * actionFromType is 0, and otherwise checks the local pidTimeList.
 */
package com.garsadex.pocket.worktrack.activity.manager;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.ui.common.ConfirmDialog;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.worktrack.WorkTrackNavigator;
import com.garsadex.pocket.worktrack.event.WtTimeLineEvent;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.pojo.WtSelfDefineAddTime;
import com.garsadex.pocket.worktrack.pojo.WtSelfDefineTime;
import com.garsadex.pocket.worktrack.pojo.WtTimePart;
import com.garsadex.pocket.worktrack.pojo.WtTimePoint;
import com.garsadex.pocket.worktrack.pojo.WtUserTime;
import com.garsadex.pocket.worktrack.sync.WorkTrackApi;
import com.garsadex.pocket.worktrack.util.WorkTrackFormatter;
import com.garsadex.pocket.worktrack.vo.WtSelectDateLineVo;
import com.garsadex.procuratorate.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: WorkTrackEditTimeActivity
 * </p>
 * <p/>
 * Description: 编辑工作时间的activity
 * </p>
 */

public class WorkTrackEditTimeActivity extends WorkTrackTimeEditBaseActivity {

    // 从上一个界面传入的位置时间信息，提交前会重新构造
    protected WtLocationTime locationTime;

    // 用户时间列表
    private ArrayList<WtUserTime> pidTimeList;

    // 记录ID
    protected long recordId = -1;

    // 最原始的位置信息（不允许被改变）
    protected WtLocationTime originalLocationTime = new WtLocationTime();

    // 采取四个时间点记录的模式
    private boolean fourTimeMode = false;

    /*********** life ***********/
    @Override
    protected Intent parseIntentExtras(Intent intent) {
        locationTime = intent.getParcelableExtra("action_wt_location_vo");
        // If the extra is missing, locationTime is null and clone throws a NullPointerException;
        // it is caught, and originalLocationTime stays the empty default instance.
        try {
            // 从上一个界面传递过来的位置信息是用来指导界面构造的（不得改变）
            originalLocationTime = locationTime.clone();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }

        // Only containsRecord reads this list, to refuse a local delete of a record that is still
        // referenced.
        pidTimeList = intent.getParcelableArrayListExtra("action_wt_pid_time_list");

        return super.parseIntentExtras(intent);
    }

    @Override
    protected String getLoggingTag() {
        return "WorkTrackEditTimeActivity";
    }

    @Override
    public String getTitleText() {
        return getString(R.string.work_track_edit_time_title);
    }

    @Override
    protected boolean isDeleteVisible() {
        return true;
    }

    /*********** time part handler ***********/
    // 1.显示返回时确认信息
    @Override
    protected void exitPage() {
        // The dialog appears only when the rebuilt record differs from the original; otherwise the
        // page finishes at once.
        onBackWithConfirm();
        super.exitPage();
    }

    // 2.加载完成后根据位置信息初始化界面
    @Override
    public void onLoadFinished2() {
        super.onLoadFinished2();
        // Runs after the base load step, then copies the passed record into the date line and time
        // points and chooses the starting mode.
        toggleSwitch();
    }

    // 3.保存修改
    @Override
    protected void reloadData() {
        // An empty date value blocks saving and only shows a toast.
        if (TextUtils.isEmpty(dateForm.getValue())) {
            showCenterToast(getString(R.string.select_repeat_time));
        } else {
            // 有改变需要更新数据
            if (isModified()) {
                // The first-load date line for the current mode must exist before
                // buildLocationTime reads the edited state.
                if (isCustomTime) updateTimePartTwo();
                else updateTimePartOne();
                // 构造出位置信息
                locationTime = buildLocationTime(recordId);
                // 0 sends the record to the server; any other value posts event type 4 with the
                // record and leaves the caller to apply it.
                if (actionFromType == 0) commitLocationTime();
                else {
                    // 通过事件通知修改结果
                    EventBus.getDefault().post(new WtTimeLineEvent(4, locationTime));
                    finish();
                }
            } else finish();
        }
    }

    // 4.点击了时间设置
    @Override
    protected void onDateClick() {
        // The current mode picks the editor: custom time opens the per-day editor, normal time
        // opens the repeat editor.
        if (isCustomTime) launchDayEditor();
        else launchRepeatEditor();
    }

    @Override
    protected void onBottomButtonClick() {
        // 0 means a server-backed record, which is checked and deleted remotely; otherwise the
        // check uses pidTimeList and the delete is posted as an event.
        if (actionFromType == 0) requestDeleteById();
        else confirmDelete();
    }

    @Override
    protected WtSelectDateLineVo createDefaultDateLine() {
        // Built from locationTime, which save replaces with the rebuilt record.
        return WtSelectDateLineVo.create(locationTime, itemView);
    }

    /**
     * Builds the date line from the item view's current state instead of from the record.
     */
    protected WtSelectDateLineVo initViews() {
        return WtSelectDateLineVo.createFromItem(itemView);
    }

    /**
     * Returns whether the edit differs from the original; onBackWithConfirm uses it to decide
     * whether leaving needs confirmation.
     */
    @Override
    public boolean isReadOnly() {
        // 判断是否有改变
        return isModified();
    }

    /**
     * The clone taken in parseIntentExtras is the baseline isModified compares against, so it must
     * not be edited in place.
     */
    @Override
    protected WtLocationTime getDefaultLocationTime() {
        // 返回的是原始的定位信息（不得改变）
        return originalLocationTime;
    }

    /*********** private method ***********/
    // 根据位置信息初始化重复日期和时间点
    private void toggleSwitch() {
        // A null record leaves recordId at -1 and the mode flags at their defaults.
        if (locationTime != null) {
            recordId = locationTime.id;
            // Only records with at least one time part are applied to the page.
            if (CollectionUtils.isNotEmpty(locationTime.timeParts)) {
                List<WtTimePoint> points = locationTime.timePoints;
                List<WtTimePart> parts = locationTime.timeParts;
                if (CollectionUtils.isNotEmpty(parts)) {
                    // Days from all non-null parts are merged into one list before formatting;
                    // parts with days [1,2] and [5] give [1,2,5].
                    List<Integer> repeatDays = new ArrayList<Integer>();
                    for (WtTimePart part : parts) {
                        if (null != part)
                            repeatDays.addAll(part.days);
                    }
                    String value = WorkTrackFormatter.formatDays(repeatDays);
                    dateForm.setValue(value);
                } else {
                    dateForm.setValue(getString(R.string.repeat_day));
                }
                // 判断是按照何种模式进行显示的
                if (CollectionUtils.isNotEmpty(points)) {
                    itemView.setTimePoints(points);
                    if (points.size() == 2) {
                        isCustomTime = false;
                        switchView.setText(getString(R.string.work_track_switch_to_two));
                        fourTimeMode = false;
                    }
                    if (points.size() == 4) {
                        isCustomTime = true;
                        switchView.setText(getString(R.string.work_track_switch_to_one));
                        fourTimeMode = true;
                    }
                }
            }
        }
    }

    // 首次加载时构造普通时间的日期数据
    private void updateTimePartOne() {
        // Only called in normal mode (isCustomTime false), so the test holds when the record
        // started with two points. A record with four points that the user switched to normal mode
        // takes its line from the item view instead.
        if (isNormalFirstLoad) {
            if (fourTimeMode == isCustomTime) normalDateLine = createDefaultDateLine();
            else normalDateLine = initViews();
            // 都要执行的
            applyDateLine(normalDateLine);
        }
    }

    // 首次加载时构造自定义时间的日期数据
    private void updateTimePartTwo() {
        // Only called in custom mode, so the record supplies the line only when it started with
        // four points.
        if (isCustomFirstLoad) {
            if (isCustomTime == fourTimeMode) customDateLine = createDefaultDateLine();
            else customDateLine = initViews();
            // 都要执行的
            applyDateLine(customDateLine);
        }
    }

    /**
     * 列表中存在该记录时给出提示，否则确认后删除
     */
    private void confirmDelete() {
        // A record id found in pidTimeList shows a tip instead of deleting.
        if (containsRecord()) {
            showLocationTimeTips();
        } else {
            doConfirmDelete();
        }
    }

    private void requestDeleteById() {
        // The server answers whether the record is still referenced: true shows the tip, false
        // asks to delete, and a null answer does nothing after the refresh.
        WorkTrackApi.queryRecord(recordId, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                // The answer is handled on the UI thread and dropped if the activity is destroyed
                // or finishing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityDestroyed() || isFinishing())
                            return;
                        onRefresh();
                        if (info.error) {
                            showCenterToast(getLocalizedString(info.errorCode));
                        } else {
                            Boolean b = (Boolean) info.data;
                            if (b != null) {
                                if (b) {
                                    showLocationTimeTips();
                                } else {
                                    confirmRemoteDelete();
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    private void confirmRemoteDelete() {
        // Deletion starts only after the dialog is confirmed; an error shows a toast and keeps the
        // page open, and success closes it.
        ConfirmDialog.show(this, R.string.work_track_delete_date_dialog_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgressMessage(getString(R.string.deleting_1));
                WorkTrackApi.deleteRecord(recordId, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isActivityDestroyed() || isFinishing())
                                    return;
                                onRefresh();
                                if (info.error) {
                                    showCenterToast(getLocalizedString(info.errorCode));
                                } else {
                                    finish();
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    private void commitLocationTime() {
        // The page closes only after a successful commit; an error keeps the edit on screen with a
        // toast.
        showProgressMessage(getString(R.string.commiting));
        WorkTrackApi.commitRecord(locationTime, new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isActivityDestroyed() || isFinishing())
                            return;
                        onRefresh();
                        if (info.error) {
                            showCenterToast(getLocalizedString(info.errorCode));
                        } else {
                            finish();
                        }
                    }
                });

            }
        });
    }

    private void doConfirmDelete() {
        ConfirmDialog.show(this, R.string.work_track_delete_date_dialog_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProgress(R.string.deleting_1);
                // Event type 5 hands the record to whoever holds the list; no server call is made,
                // and the page closes at once.
                EventBus.getDefault().post(new WtTimeLineEvent(5, locationTime));
                onRefresh();
                finish();
            }
        });
    }

    private boolean containsRecord() {
        if (CollectionUtils.isNotEmpty(pidTimeList)) {
            for (WtUserTime recordTime : pidTimeList) {
                // Null entries are skipped, and a null or empty list gives false.
                if (null != recordTime && recordId == recordTime.recordId) {
                    return true;
                }
            }
        }
        return false;
    }

    private void onBackWithConfirm() {
        // Shows confirmation only when there are unsaved changes; the dialog's click closes the
        // page.
        if (isReadOnly()) {
            ConfirmDialog.show(this, R.string.work_track_edit_dialog_title, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else finish();
    }

    // 跳转到编辑repeat_time的界面
    private void launchRepeatEditor() {
        // 第一次进入这个界面
        if (isNormalFirstLoad) {
            // The first open builds the line once and clears the flag, so later opens pass the
            // existing line through refreshDateLine instead of rebuilding it.
            normalDateLine = createDefaultDateLine();
            isNormalFirstLoad = false;
            if (fourTimeMode == isCustomTime) normalDateLine = createDefaultDateLine();
            else normalDateLine = initViews();
        } else {
            normalDateLine = refreshDateLine(normalDateLine);
        }
        // The two editors are opened with different codes, 303 here and 304 in launchDayEditor,
        // together with the current time points.
        WorkTrackNavigator.openSelectDate(this, false, normalDateLine, itemView.getTimePoints(), 303);
    }

    // 跳转到编辑指定日期的界面
    private void launchDayEditor() {
        // Same first-load rule as launchRepeatEditor, with the record used only when it started in
        // four-point mode.
        if (isCustomFirstLoad) {
            isCustomFirstLoad = false;
            if (isCustomTime == fourTimeMode) customDateLine = createDefaultDateLine();
            else customDateLine = initViews();
        } else {
            customDateLine = refreshDateLine(customDateLine);
        }
        WorkTrackNavigator.openSelectDate(this, true, customDateLine, itemView.getTimePoints(),
                304);
    }

    /**
     * 比较当前编辑结果与原始时间信息是否有差异
     *
     * @return 有差异返回true
     */
    private boolean isModified() {
        // Builds the first-load date line for the current mode so that buildLocationTime sees the
        // edited state.
        if (isCustomTime) {
            updateTimePartTwo();
        } else {
            updateTimePartOne();
        }
        WtLocationTime originalLocTime = getDefaultLocationTime();
        WtLocationTime updatedLocTime = buildLocationTime(recordId);

        List<WtTimePart> loadParts = updatedLocTime.timeParts;
        List<WtTimePart> localParts = originalLocTime.timeParts;
        List<WtTimePoint> loadPoints = updatedLocTime.timePoints;
        List<WtTimePoint> localPoints = originalLocTime.timePoints;
        WtSelfDefineTime remoteSelfTime = updatedLocTime.selfDefineTime;
        WtSelfDefineTime localSelfTime = originalLocTime.selfDefineTime;
        // A different part count or different time points decide the result without comparing
        // text.
        if (loadParts.size() != localParts.size() || !WorkTrackFormatter.isSameTimePoints(loadPoints, localPoints)) {
            return true;
        } else {
            // Otherwise each record is flattened to a string of type and days for each non-empty
            // part, then self-defined type and added times. Here local collects the rebuilt record
            // and remote the original. The same parts in a different order give different strings
            // and count as a change; a part changed from days [1,2] to [1,3] also does.
            StringBuilder local = new StringBuilder();
            StringBuilder remote = new StringBuilder();
            if (CollectionUtils.isNotEmpty(loadParts)) {
                for (WtTimePart part : loadParts) {
                    if (null != part && CollectionUtils.isNotEmpty(part.days)) {
                        local.append(WorkTrackFormatter.formatTimeType(part.type));
                        local.append(WorkTrackFormatter.formatDays(part.days));
                    }
                }
            }
            if (null != remoteSelfTime) {
                local.append(WorkTrackFormatter.formatSelfType(remoteSelfTime.type));
                if (CollectionUtils.isNotEmpty(remoteSelfTime.addTimes)) {
                    for (WtSelfDefineAddTime addTime : remoteSelfTime.addTimes) {
                        if (null != addTime) {
                            local.append(WorkTrackFormatter.formatAddTime(addTime));
                        }
                    }
                }
            }
            if (CollectionUtils.isNotEmpty(localParts)) {
                for (WtTimePart part : localParts) {
                    if (null != part && CollectionUtils.isNotEmpty(part.days)) {
                        remote.append(WorkTrackFormatter.formatTimeType(part.type));
                        remote.append(WorkTrackFormatter.formatDays(part.days));
                    }
                }
            }
            if (null != localSelfTime) {
                remote.append(WorkTrackFormatter.formatSelfType(localSelfTime.type));
                if (CollectionUtils.isNotEmpty(localSelfTime.addTimes)) {
                    for (WtSelfDefineAddTime addTime : localSelfTime.addTimes) {
                        if (null != addTime) {
                            remote.append(WorkTrackFormatter.formatAddTime(addTime));
                        }
                    }
                }
            }
            // Equal strings mean no change.
            return !remote.toString().equals(local.toString());
        }
    }
}
