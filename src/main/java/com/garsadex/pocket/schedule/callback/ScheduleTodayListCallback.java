/*
 * Handles the reply listing today's reminders: it applies the reply's deletions and valid
 * schedules to the local database, then reads the schedules due at the current time. Read states
 * on those schedules are adjusted and sent to the server, their customers are loaded, and view
 * objects are delivered. A null reply or an SQL failure during the reads is delivered as an error;
 * a failure while saving is only logged and the reads still run.
 */
package com.garsadex.pocket.schedule.callback;

import android.support.annotation.Nullable;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.NoopCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_SdInfo;
import com.garsadex.pocket.protobuf.PB_SdRemindGetTodayListRsp;
import com.garsadex.pocket.schedule.dao.ScheduleDaoImpl;
import com.garsadex.pocket.schedule.helper.ScheduleServiceHelper;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.schedule.pojo.ScheduleFlags;
import com.garsadex.pocket.schedule.remote.ScheduleNetService;
import com.garsadex.pocket.schedule.transform.ScheduleTransform;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 今日提醒日程
 *
 */
public class ScheduleTodayListCallback extends NoopCallback {

    private Callback callback;

    public ScheduleTodayListCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public <T> void deliver(CallbackInfo<T> callbackInfo) {
        super.deliver(callbackInfo);
        PB_SdRemindGetTodayListRsp response = (PB_SdRemindGetTodayListRsp) callbackInfo.data;
        if (response == null) {
            CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
            return;
        }
        //返回后先保存至本地
        saveRemindChanges(response.delete_sids, response.valid_sd_infos, null);
        try {
            // The due list is read from the database after the save above, so it includes what
            // this reply just stored.
            List<Schedule> due = ScheduleDaoImpl.instance.queryDueSchedules(ApplicationUtils.getCurrentTime());
            // markReadState changes the objects in place before they are built into view objects,
            // so the delivered states match the ones sent to the server.
            markReadState(due);
            Set<Long> custumerIds = ScheduleServiceHelper.collectRelateIds(due, null);
            CallbackInfo customersInfo = ScheduleServiceHelper.loadCustomers(custumerIds);
            List customerList = customersInfo.dataList;

            List list = ScheduleServiceHelper.buildScheduleVosWithRefs(due, null, null, null, customerList);
            CallbackUtils.successCallback(callback, list);
        } catch (SQLException e) {
            e.printStackTrace();
            AppLogger.logException("ScheduleTodayListCallback", e);
            CallbackUtils.sqlExceptionErrorCallback(callback);
        }

    }

    // 分开已读未读
    private void markReadState(List<Schedule> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        // A schedule whose time has passed moves from STATE_FIRST to STATE_SECOND, one still in
        // the future is set to STATE_FIRST, and a past one in any other state is left alone and
        // not reported. Example: with current 1000, times 900 (first state), 900 (second state)
        // and 1100 give readIds holding the first and unreadIds holding the third.
        long current = ApplicationUtils.getCurrentTime();
        List<Long> readIds = new ArrayList<Long>();
        List<Long> unreadIds = new ArrayList<Long>();
        for (Schedule schedule : list) {
            if (schedule.nextScheduleTime <= current && schedule.readState == ScheduleFlags.STATE_FIRST.intValue()) {
                // 已到时间，变成已读
                schedule.readState = ScheduleFlags.STATE_SECOND;
                readIds.add(schedule.serverId);
            } else if (schedule.nextScheduleTime > current) {
                // 没到时间，全部设为未读
                schedule.readState = ScheduleFlags.STATE_FIRST;
                unreadIds.add(schedule.serverId);
            }
        }

        // Both status updates are sent even when one of the lists is empty.
        ScheduleNetService.updateScheduleStatus(readIds, ScheduleFlags.STATE_SECOND.intValue());
        ScheduleNetService.updateScheduleStatus(unreadIds, ScheduleFlags.STATE_FIRST.intValue());
    }

    /**
     * Deletes the given server ids, then converts both info lists, skipping null entries and
     * setting valid by list, and saves them in one call. Any exception, not only SQLException, is
     * logged and turns the result to false, and the steps after it in the try are skipped.
     */
    private static boolean saveRemindChanges(@Nullable List<Long> deleteIds, @Nullable List<PB_SdInfo> validSchedules, @Nullable List<PB_SdInfo> invalidSchedules) {
        boolean ret = true;
        try {
            if (deleteIds != null && deleteIds.size() > 0) {
                ScheduleDaoImpl.instance.deleteByServerIds(deleteIds);
            }

            List<Schedule> list = new ArrayList<Schedule>();
            if (invalidSchedules != null && !invalidSchedules.isEmpty()) {
                for (PB_SdInfo info : invalidSchedules) {
                    if (info == null) {
                        continue;
                    }
                    Schedule s = ScheduleTransform.fromSdInfo(info);
                    s.valid = false;
                    list.add(s);
                }
            }
            if (validSchedules != null && validSchedules.size() > 0) {
                for (PB_SdInfo info : validSchedules) {
                    if (info == null) {
                        continue;
                    }
                    Schedule s = ScheduleTransform.fromSdInfo(info);
                    s.valid = true;
                    list.add(s);
                }
            }
            // saveAll is skipped when nothing was converted.
            if (list.size() > 0) {
                ScheduleDaoImpl.instance.saveAll(list);
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.logException("ScheduleTodayListCallback", e);
            ret = false;
        }
        return ret;

    }
}
