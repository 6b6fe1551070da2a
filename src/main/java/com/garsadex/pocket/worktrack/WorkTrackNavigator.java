/*
 * Static launch helpers for the work-track screens. Each method builds an explicit Intent for one
 * Activity, puts its arguments under string extra keys, and starts it, using
 * startActivityForResult where the caller passes a requestCode. The methods that take a Context go
 * through start, which adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. List
 * arguments are copied into new ArrayLists before being put, and putList leaves null lists out.
 */
package com.garsadex.pocket.worktrack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import com.garsadex.pocket.worktrack.activity.RealtimeLocationActivity;
import com.garsadex.pocket.worktrack.activity.WorkTrackDetailsActivity;
import com.garsadex.pocket.worktrack.activity.WorkTrackDialogActivity;
import com.garsadex.pocket.worktrack.activity.WorkTrackMainListActivity;
import com.garsadex.pocket.worktrack.activity.WorkTrackStaffHistoryActivity;
import com.garsadex.pocket.worktrack.activity.WorkTrackStaffListActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackCreateTimeActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackEditTimeActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackFrequencyManagerActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackFrequencySettingsActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackLocationSettingsActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackManagerActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackRangeManagerActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackRangeSettingsActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackSettingsActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackStaffListManagerActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackStaffListSettingsActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackTimeListManagerActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackTimeListSettingsActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackSuccessActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackSelectDateActivity;
import com.garsadex.pocket.worktrack.activity.manager.WorkTrackTimePickActivity;
import com.garsadex.pocket.worktrack.pojo.WtTimePoint;
import com.garsadex.pocket.worktrack.vo.WtSelectDateLineVo;
import com.garsadex.pocket.search.SearchLauncher;
import com.garsadex.pocket.search.module.SearchType;
import com.garsadex.pocket.worktrack.pojo.WtLocationTime;
import com.garsadex.pocket.worktrack.pojo.WtSettingOrdinary;
import com.garsadex.pocket.worktrack.state.WorkTrackFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * 外勤轨迹各界面的跳转。
 */
public class WorkTrackNavigator {

    /**
     * Android refuses startActivity from a non-Activity context unless FLAG_ACTIVITY_NEW_TASK is
     * set, so the flag is added only in that case.
     */
    private static void start(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    // ---- 主界面与员工轨迹 ----

    public static void openMain(Context context) {
        start(context, new Intent(context, WorkTrackMainListActivity.class));
    }

    public static void startStaffTrack(Activity activity) {
        activity.startActivity(new Intent(activity, WorkTrackStaffListActivity.class));
    }

    public static void startStaffLocation(Activity activity) {
        Intent intent = new Intent(activity, RealtimeLocationActivity.class);
        // The caller's Class is put as a Serializable extra.
        intent.putExtra("extra_form_activity", activity.getClass());
        activity.startActivity(intent);
    }

    /** 员工某天的轨迹详情；lineVo 为 WtTrackLineVo */
    public static void startDetailActivity(Activity activity, Parcelable lineVo, boolean showHistory) {
        // Uses show type 0.
        startDetailActivityWithMode(activity, lineVo, 0, showHistory);
    }

    public static void startDetailActivityWithMode(Activity activity, Parcelable lineVo, int showType, boolean showHistory) {
        Intent intent = new Intent(activity, WorkTrackDetailsActivity.class);
        intent.putExtra("extra_wttrack_linevo", lineVo);
        intent.putExtra("extra_showtype", showType);
        intent.putExtra("extra_show_history", showHistory);
        intent.putExtra("extra_form_activity", activity.getClass());
        activity.startActivity(intent);
    }

    /** 员工的历史轨迹 */
    public static void openHistory(Activity activity, int mode, long staffId) {
        Intent intent = new Intent(activity, WorkTrackStaffHistoryActivity.class);
        // These two keys are upper-case, unlike the action_ and extra_ keys used elsewhere, and
        // the target must read them with exactly these names.
        intent.putExtra("MODE", mode);
        intent.putExtra("STAFFID", staffId);
        activity.startActivity(intent);
    }

    // ---- 本人上报 ----

    /** 设置本人是否上报位置 */
    public static void startStateSetting(Activity activity, int state) {
        Intent intent = new Intent(activity, WorkTrackLocationSettingsActivity.class);
        intent.putExtra("action_wt_location_state", state);
        activity.startActivity(intent);
    }

    /** 弹出“需要上报位置”的确认 */
    public static void showUploadPrompt(Context context, WtSettingOrdinary setting) {
        Intent intent = new Intent(context, WorkTrackDialogActivity.class);
        intent.putExtra("action_wt_setting_ordinary", setting);
        // Goes through start, so the prompt can also be raised from a non-Activity context.
        start(context, intent);
    }

    /** 后台期间收到的待确认设置：回到前台时弹出确认，已有弹窗时不再弹 */
    public static void handleOrdinarySetting(Context context, WtSettingOrdinary setting) {
        // This only reads pendingAlert and never sets it; while it is true, the setting is dropped
        // without a prompt.
        if (!WorkTrackFlags.pendingAlert) {
            showUploadPrompt(context, setting);
        }
    }

    // ---- 管理 ----

    public static void startManagerActivity(Activity activity) {
        activity.startActivity(new Intent(activity, WorkTrackManagerActivity.class));
    }

    public static void startSettingsActivity(Activity activity) {
        activity.startActivity(new Intent(activity, WorkTrackSettingsActivity.class));
    }

    /** 设置保存成功后的提示页 */
    public static void afterSettingsSaved(Activity activity) {
        activity.startActivity(new Intent(activity, WorkTrackSuccessActivity.class));
    }

    public static void openNeedLocation(Activity activity) {
        activity.startActivity(new Intent(activity, WorkTrackStaffListManagerActivity.class));
    }

    public static void openFrequency(Activity activity, int frequency) {
        Intent intent = new Intent(activity, WorkTrackFrequencyManagerActivity.class);
        // Uses the same frequency key as openFrequencyChooser, but opens the manager screen with
        // no result expected.
        intent.putExtra("action_wt_frequency", frequency);
        activity.startActivity(intent);
    }

    public static void openFrequencyChooser(Activity activity, int frequency, int requestCode) {
        Intent intent = new Intent(activity, WorkTrackFrequencySettingsActivity.class);
        intent.putExtra("action_wt_frequency", frequency);
        // The chosen frequency comes back to the caller's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openAllowWhoSee(Activity activity) {
        activity.startActivity(new Intent(activity, WorkTrackRangeManagerActivity.class));
    }

    /** 设置流程中编辑查看范围 */
    public static void openRangeList(Activity activity, ArrayList<? extends Parcelable> rangeVos) {
        Intent intent = new Intent(activity, WorkTrackRangeSettingsActivity.class);
        // The copy turns the wildcard list into the ArrayList<Parcelable> the extra needs;
        // rangeVos must not be null here, since the ArrayList copy constructor throws on null.
        intent.putParcelableArrayListExtra("action_wt_range_list", new ArrayList<Parcelable>(rangeVos));
        activity.startActivity(intent);
    }

    /** 新建定位时间；fromType 0 为管理流程，1 为设置流程 */
    public static void openCreateLocationTime(Activity activity, int fromType, long lastLocationTimeId) {
        Intent intent = new Intent(activity, WorkTrackCreateTimeActivity.class);
        intent.putExtra("action_from_type", fromType);
        // The last location time id is passed along with the flow type.
        intent.putExtra("action_wt_location_time_last_id", lastLocationTimeId);
        activity.startActivity(intent);
    }

    public static void openEditLocationTime(Activity activity, int fromType, WtLocationTime locationTime,
                                            ArrayList<? extends Parcelable> pidTimes) {
        Intent intent = new Intent(activity, WorkTrackEditTimeActivity.class);
        intent.putExtra("action_from_type", fromType);
        intent.putExtra("action_wt_location_vo", locationTime);
        // The pid time list is optional and is omitted when null.
        if (pidTimes != null) {
            intent.putParcelableArrayListExtra("action_wt_pid_time_list", new ArrayList<Parcelable>(pidTimes));
        }
        activity.startActivity(intent);
    }

    /** 设置中：需定位的员工列表(带已选员工、定位时间、部门和人员) */
    public static void openNeedLocationSettings(Activity activity, ArrayList<? extends Parcelable> userTimeLines,
            ArrayList<? extends Parcelable> locationTimes, ArrayList<? extends Parcelable> groups,
            ArrayList<? extends Parcelable> contacts) {
        Intent intent = new Intent(activity, WorkTrackStaffListSettingsActivity.class);
        // Each of the four lists is optional; a null one is simply absent from the intent.
        putList(intent, "action_wt_user_time_line_vo_list", userTimeLines);
        putList(intent, "action_wt_location_vo_list", locationTimes);
        putList(intent, "action_wt_group_list", groups);
        putList(intent, "action_wt_contact_list", contacts);
        activity.startActivity(intent);
    }

    /** 设置中：定位时间列表，pidTimes 为各员工所用的定位时间 */
    public static void startWorkTrackSettingsWithUsers(Activity activity, ArrayList<? extends Parcelable> locationTimes,
            ArrayList<? extends Parcelable> pidTimes) {
        Intent intent = new Intent(activity, WorkTrackTimeListSettingsActivity.class);
        putList(intent, "action_wt_location_vo_list", locationTimes);
        putList(intent, "action_wt_pid_time_list", pidTimes);
        activity.startActivity(intent);
    }

    /** 管理中：定位时间列表 */
    public static void startWorkTrackLocationSettings(Activity activity) {
        activity.startActivity(new Intent(activity, WorkTrackTimeListManagerActivity.class));
    }

    // ---- 定位时间的日期、员工的定位时间、搜索 ----

    /** 新建定位时间：选择日期(custom 为指定日期，否则为重复日期)，结果以 requestCode 带回 */
    public static void openSelectDate(Activity activity, boolean custom, WtSelectDateLineVo dateLine,
                                      List<WtTimePoint> timePoints, int requestCode) {
        Intent intent = new Intent(activity, WorkTrackSelectDateActivity.class);
        // The custom flag goes under action_wt_time_type as a boolean.
        intent.putExtra("action_wt_time_type", custom);
        intent.putExtra("action_wt_select_date_line_vo", dateLine);
        if (timePoints != null) {
            // Copied into ArrayList<WtTimePoint> for the parcelable-list extra; a null list is
            // omitted.
            intent.putParcelableArrayListExtra("action_wt_time_point_list", new ArrayList<WtTimePoint>(timePoints));
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /** 实时位置中搜索员工 */
    public static void openSearch(Activity activity) {
        // Opens search with the work-track staff search type and null as the third argument.
        SearchLauncher.startSearch(activity, SearchType.WORKTRACK_STAFF, null);
    }

    /** 设置中给一名员工换定位时间：从 locationList 中选，结果经 WtTimeLineEvent 带回 */
    public static void startWorkTrackLocationEdit(Activity activity, ArrayList<WtLocationTime> locationList,
                                                  long locationId, long pid) {
        Intent intent = new Intent(activity, WorkTrackTimePickActivity.class);
        // A null list is replaced by an empty one, so the extra is present in every case.
        intent.putParcelableArrayListExtra("action_wt_location_vo_list",
                locationList != null ? locationList : new ArrayList<WtLocationTime>());
        intent.putExtra("action_wt_location_id", locationId);
        intent.putExtra("action_wt_pid", pid);
        activity.startActivity(intent);
    }

    /** 管理中给一名员工换定位时间，结果以 requestCode 带回 action_wt_location_vo 与 action_wt_pid */
    public static void startWorkTrackLocationSelect(Activity activity, long locationId, long pid, int requestCode) {
        Intent intent = new Intent(activity, WorkTrackTimePickActivity.class);
        // Same target screen as startWorkTrackLocationEdit, but it passes no location list and
        // expects a result under requestCode.
        intent.putExtra("action_wt_location_id", locationId);
        intent.putExtra("action_wt_pid", pid);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Copies a non-null wildcard list into ArrayList<Parcelable> for putParcelableArrayListExtra
     * and skips null.
     */
    private static void putList(Intent intent, String key, ArrayList<? extends Parcelable> list) {
        if (list != null) {
            intent.putParcelableArrayListExtra(key, new ArrayList<Parcelable>(list));
        }
    }
}
