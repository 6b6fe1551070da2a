/*
 * Static helpers that open screens of the schedule module by building Intents and passing
 * arguments as extras; the class keeps no state. The extra keys written here are what the target
 * activities read, so a key renamed on one side must change on the other. Methods that take a
 * requestCode use startActivityForResult, so the caller hears back through onActivityResult. The
 * other methods start the screen without asking for a result.
 */
package com.garsadex.pocket.schedule;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.schedule.activity.CustmScheduleEditActivity;
import com.garsadex.pocket.schedule.activity.CustmScheduleListActivity;
import com.garsadex.pocket.schedule.activity.CustmScheduleNewActivity;
import com.garsadex.pocket.schedule.activity.MessageSelectScheduleReminderActivity;
import com.garsadex.pocket.schedule.activity.RevisitScheduleDetailsActivity;
import com.garsadex.pocket.schedule.activity.RevisitScheduleMainListActivity;
import com.garsadex.pocket.schedule.activity.ScheduleCreateActivity;
import com.garsadex.pocket.schedule.activity.ScheduleEditActivity;
import com.garsadex.pocket.schedule.activity.ScheduleSelectRepeatTypeActivity;
import com.garsadex.pocket.schedule.activity.ScheduleTodayListActivity;
import com.garsadex.pocket.schedule.activity.StaffScheduleDetailsActivity;
import com.garsadex.pocket.schedule.activity.StaffScheduleMainListActivity;
import com.garsadex.pocket.schedule.vo.RepeatTypeVo;

import java.util.ArrayList;

/**
 * 行事历模块跳转类 用于集中管理行事历模块内从A跳转B的接口
 */
public class ScheduleNavigator {

    /**
     * 进入建立行动页面
     *
     * @param custmSid 客户sid
     */
    public static void startCustmNew(Activity act, long custmSid) {
        Intent intent = new Intent(act, CustmScheduleNewActivity.class);
        // The customer sid goes under "extra_custm_sid", the same key startCustmList and
        // startCreateWithCustomer use.
        intent.putExtra("extra_custm_sid", custmSid);
        act.startActivity(intent);
    }

    /**
     * 客户管理行动记录编辑
     *
     * @param scheduleSid 行动记录
     */
    public static void startCustmEdit(Activity act, long scheduleSid) {
        Intent intent = new Intent(act, CustmScheduleEditActivity.class);
        intent.putExtra("extra_schedule_sid", scheduleSid);
        act.startActivity(intent);
    }

    /**
     * 跳转到指定的客户的日程列表
     *
     * @param custmSid    客户sid
     * @param fromJourney 未使用
     */
    public static void startCustmList(Activity act, long custmSid, boolean fromJourney) {
        Intent intent = new Intent(act, CustmScheduleListActivity.class);
        // Only the customer sid reaches the intent; the boolean parameter is never written.
        intent.putExtra("extra_custm_sid", custmSid);
        act.startActivity(intent);
    }

    /**
     * 拜访日程的详情
     *
     * @param act activity
     * @param sid 拜访id
     */
    public static void startStaffDetails(Activity act, long sid, int requestCode) {
        Intent intent = new Intent(act, StaffScheduleDetailsActivity.class);
        // This detail screen reads its id under "CUS_ID", unlike the "extra_schedule_sid" key used
        // by the other detail and edit screens.
        intent.putExtra("CUS_ID", sid);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * 回访日程的详情
     *
     * @param sid 拜访id
     */
    public static void startRevisitDetails(Activity act, long sid, boolean fromMsg, int entryType,
                                           int requestCode) {
        Intent intent = new Intent(act, RevisitScheduleDetailsActivity.class);
        intent.putExtra("extra_schedule_sid", sid);
        // fromMsg is carried under "extra_load_local".
        intent.putExtra("extra_load_local", fromMsg);
        intent.putExtra("extra_entry_type", entryType);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * 跳转到回访日程详情，并带上来源页面和intent flag
     *
     * @param act    activity
     * @param sid    拜访id
     * @param extras 来源页面的类
     */
    public static void startRevisitDetailsFrom(Activity act, long sid, Class extras, boolean fromMsg, int flag) {
        Intent intent = new Intent(act, RevisitScheduleDetailsActivity.class);
        intent.putExtra("extra_schedule_sid", sid);
        // The Class object goes through the Serializable overload of putExtra.
        intent.putExtra("extra_from_activity", extras);
        intent.putExtra("extra_load_local", fromMsg);
        // The given flag is added to the intent's existing flags; no result is requested from this
        // screen.
        intent.addFlags(flag);
        act.startActivity(intent);
    }

    /**
     * 跳转回访列表
     */
    public static void startRevisitMainList(Activity act) {
        Intent intent = new Intent(act, RevisitScheduleMainListActivity.class);
        act.startActivity(intent);
    }

    /**
     * 进入日程创建页面，不带客户
     */
    public static void startCreate(Activity activity, int entryType, int requestCode) {
        // Passing null as the customer means the customer extra is left out entirely.
        startCreateWithCustomer(activity, entryType, null, requestCode);
    }

    /**
     * 进入日程创建页面，cusId不为空时带上客户sid
     *
     * @param cusId 客户sid，可为空
     */
    public static void startCreateWithCustomer(Activity activity, int entryType, Long cusId, int requestCode) {
        Intent intent = new Intent(activity, ScheduleCreateActivity.class);
        intent.putExtra("extra_entry_type", entryType);
        // With a null cusId the key is absent, so the create screen sees no customer extra at all
        // rather than a default value.
        if (cusId != null) {
            intent.putExtra("extra_custm_sid", cusId);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 选择重复类型
     */
    public static void startRepeatTypeSelect(Activity activity, RepeatTypeVo repeatType, int frequency,
                                             ArrayList<Integer> selectedDays, long scheduleTime, int requestCode) {
        Intent intent = new Intent(activity, ScheduleSelectRepeatTypeActivity.class);
        // The cast selects the Parcelable overload of putExtra; a null repeatType passes through
        // the cast unchanged.
        intent.putExtra("extra_default_repeat_type", (Parcelable) repeatType);
        intent.putExtra("extra_frequency", frequency);
        intent.putIntegerArrayListExtra("extra_repeat_days", selectedDays);
        intent.putExtra("extra_schedule_time", scheduleTime);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 选择重复类型，结果返回给fragment所在的activity
     */
    public static void startRepeatTypeSelectFromFragment(Fragment fragment, RepeatTypeVo repeatType,
                                                         int frequency, ArrayList<Integer> selectedDays, long scheduleTime, int requestCode) {
        // getActivity returns null when the fragment is not attached, so the fragment must be
        // attached when this is called.
        FragmentActivity activity = fragment.getActivity();
        Intent intent = new Intent(activity, ScheduleSelectRepeatTypeActivity.class);
        intent.putExtra("extra_default_repeat_type", (Parcelable) repeatType);
        intent.putExtra("extra_frequency", frequency);
        intent.putIntegerArrayListExtra("extra_repeat_days", selectedDays);
        intent.putExtra("extra_schedule_time", scheduleTime);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 进入编辑页面
     */
    public static void startEdit(Activity act, long vo, int entryType, int requestCode) {
        Intent intent = new Intent(act, ScheduleEditActivity.class);
        // Despite its name, vo is a schedule sid, stored under "extra_schedule_sid".
        intent.putExtra("extra_schedule_sid", vo);
        intent.putExtra("extra_entry_type", entryType);
        act.startActivityForResult(intent, requestCode);
    }

    /**
     * 发送短信
     *
     * @param context   当前环境
     * @param type      发送类型
     * @param phoneList 手机号
     */
    public static void startReminderMessage(Activity context, int type, ArrayList<String> phoneList) {
        Intent intent = new Intent(context, MessageSelectScheduleReminderActivity.class);
        // This screen receives its arguments through a Bundle under the keys "phoneList" and
        // "sendType".
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("phoneList", phoneList);
        bundle.putInt("sendType", type);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    /**
     * 展示某一天的日程
     */
    public static void startTodayList(Activity activity, long dayTimeTimestamp, Contact c) {
        Intent i = new Intent(activity, ScheduleTodayListActivity.class);
        // The day timestamp is stored under "extra_pid", next to the contact under
        // "extra_contact_data".
        i.putExtra("extra_pid", dayTimeTimestamp);
        i.putExtra("extra_contact_data", c);
        activity.startActivity(i);
    }

    /**
     * 进入日程主页 (员工日程列表)
     */
    public static void startMain(Activity activity) {
        // Starts the main list with no extras.
        activity.startActivity(new Intent(activity, StaffScheduleMainListActivity.class));
    }
}
