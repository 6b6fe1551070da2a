/*
 * Handles the server reply to a schedule creation and saves the schedule locally. Errors pass
 * straight to the wrapped callback, and a missing response is reported as a stream error.
 * Otherwise the server's version, id and creation time, the current user's server id and any
 * returned awoke or schedule times are copied onto the schedule, and its validity is derived. The
 * schedule is then saved through ScheduleDaoImpl before success or a SQL error is reported.
 */
package com.garsadex.pocket.schedule.callback;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.NoopCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_SdCreateRsp;
import com.garsadex.pocket.schedule.dao.ScheduleDaoImpl;
import com.garsadex.pocket.schedule.pojo.Schedule;

import java.sql.SQLException;

/**
 * 创建日程后的回调
 */
public class ScheduleCreateCallback extends NoopCallback {

    public Callback callback;
    /**
     * Updated in place by deliver, so the object passed to success is the same one the caller
     * supplied.
     */
    public Schedule schedule;

    public ScheduleCreateCallback(Callback callback, Schedule schedule){
        this.schedule = schedule;
        this.callback = callback;
    }

    @Override
    public <T> void deliver(Callback.CallbackInfo<T> callbackInfo) {
        if (callbackInfo.error){
            callback.deliver(callbackInfo);
        }else {
            PB_SdCreateRsp response = (PB_SdCreateRsp) callbackInfo.data;
            if (response == null){
                CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
            }else{
                schedule.version = response.version;
                schedule.serverId = response.id;
                schedule.createdTime = response.create_time;
                // the user made it, as the server keeps it (create_pid); 我发布的 reads this
                schedule.createdBy = String.valueOf(ApplicationUtils.getServerId());

                // Each time is copied only when present, so a missing field leaves the schedule's
                // earlier value in place.
                if (response.last_awoke_time != null){
                    schedule.lastAwokeTime = response.last_awoke_time;
                }
                if (response.last_schedule_time != null){
                    schedule.lastScheduleTime = response.last_schedule_time;
                }
                if (response.next_schedule_time != null){
                    schedule.nextScheduleTime = response.next_schedule_time;
                }

                // A next time marks the schedule valid and a last time alone marks it invalid;
                // with neither, valid stays as it was and the case is logged.
                if (response.next_schedule_time != null){
                    schedule.valid = true;
                }else {
                    if (response.last_schedule_time != null){
                        schedule.valid = false;
                    }else {
                        AppLogger.error("ScheduleCreateCallback", "response.next_schedule_time == null  &&  response.last_schedule_time == null");
                    }
                }

                try {
                    long i = ScheduleDaoImpl.instance.save(schedule, schedule.serverId);
                    // A return of 0 or less counts as failure, as does a SQLException.
                    if (i <= 0){
                        CallbackUtils.sqlExceptionErrorCallback(callback);
                    }else{
                        CallbackUtils.successCallback(callback, schedule);
                    }
                } catch (SQLException e) {
                    AppLogger.info("ScheduleCreateCallback", e);
                    CallbackUtils.sqlExceptionErrorCallback(callback);
                }

            }
        }
    }
}
