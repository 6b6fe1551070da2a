/*
 * Applies the server's reply to a schedule modification to the local Schedule and saves it.
 * Version, modify time and, for two relateModule values, the valid flag are copied from the reply;
 * if the reply carries a sid, the row under the old server id is deleted and the schedule is saved
 * under the new one. The updated schedule is delivered on success, while an error, a null reply,
 * an SQL failure or a save that affects no rows is delivered as an error instead.
 */
package com.garsadex.pocket.schedule.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.NoopCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_SdModifyRsp;
import com.garsadex.pocket.schedule.dao.ScheduleDaoImpl;
import com.garsadex.pocket.schedule.pojo.Schedule;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ScheduleModifyCallback extends NoopCallback {
    /**
     * Edited in place and then delivered as the success result, so the caller's object carries the
     * server's values.
     */
    public Schedule schedule;
    public Callback callback;

    public ScheduleModifyCallback(Callback callback, Schedule schedule) {
        this.schedule = schedule;
        this.callback = callback;
    }

    @Override
    public <T> void deliver(CallbackInfo<T> callbackInfo) {
        if (callbackInfo.error) {
            callback.deliver(callbackInfo);
            return;
        }
        PB_SdModifyRsp response = (PB_SdModifyRsp) callbackInfo.data;
        if (response == null) {
            CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
            return;
        }
        // 保存数据到数据库
        if (response.version != null) {
            schedule.version = response.version;
        }

        if (response.modify_time != null) {
            schedule.updatedTime = response.modify_time;
        }
        // Only these two relateModule values take validity from the reply: a next time means
        // valid, a last time alone means not valid, and neither leaves valid unchanged and is
        // logged.
        if (schedule.relateModule == 2 || schedule.relateModule == 4) {
            if (response.next_schedule_time != null) {
                schedule.valid = true;
            } else if (response.last_schedule_time != null) {
                schedule.valid = false;
            } else {
                AppLogger.info("ScheduleModifyCallback",
                            "response.next_schedule_time == null  ||  response.last_schedule_time == null");
            }

        }

        try {
            // The delete has to run before serverId is replaced, because it targets the old id
            // held in schedule.serverId.
            if (response.sid != null) {
                List<Long> serverIds = new ArrayList<Long>();
                serverIds.add(schedule.serverId);
                ScheduleDaoImpl.instance.deleteByServerIds(serverIds);
                schedule.serverId = response.sid;
            }
            long rows = ScheduleDaoImpl.instance.save(schedule, schedule.serverId);
            // Zero or negative affected rows count as failure and are reported as an SQL error.
            if (rows <= 0) {
                CallbackUtils.sqlExceptionErrorCallback(callback);
                return;
            }

        } catch (SQLException e) {
            AppLogger.logException("ScheduleModifyCallback", e);
            CallbackUtils.sqlExceptionErrorCallback(callback);
            return;
        }

        CallbackUtils.successCallback(callback, schedule);
    }

}
