/*
 * Gathers schedule synchronization calls that take a Callback. clearCache deletes every locally
 * stored schedule through the shared ScheduleDaoImpl instance.
 */
package com.garsadex.pocket.schedule.remote;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.protobuf.PB_SdRelateSynReq;
import com.garsadex.pocket.schedule.dao.ScheduleDaoImpl;
import com.garsadex.pocket.schedule.pojo.Schedule;

import java.sql.SQLException;
import java.util.List;

public class ScheduleSyncHelper {

    public void clearCache() {
        try {
            // A SQLException is logged and swallowed, so callers get no signal when the local
            // schedules could not be cleared.
            ScheduleDaoImpl.instance.deleteAll();
        } catch (SQLException e) {
            com.garsadex.pocket.log.AppLogger.error("[clearCache]ScheduleDaoImpl.dao.deleteAll异常", e);
        }
    }

    public void saveSchedule(Schedule s, Callback callback, boolean exceptionHappen) {

    }

    public void updateSchedule(Schedule s, Callback callback) {

    }

    public void deleteSchedules(List<Long> ids, Callback callback) {

    }

    public void syncRelated(PB_SdRelateSynReq reqData, Iterable<Long> groupIdList, int funid, Callback callback) {

    }

    public void sendRepeatSchedules(int planId, long entId, long senderId, int senderType, List<Long> couldUsedList, Callback callback, boolean exceptionHappen) {

    }

    public void deleteSchedule(long entId, Callback callback, boolean exceptionHappen) {

    }

    public void removeRepeatSchedules(int planId, long entId, long senderId, int senderType, List<Long> couldUsedList, Callback callback, boolean exceptionHappen) {

    }

    public void cancelSchedule(long entId, Callback callback, boolean exceptionHappen) {

    }

    public void finishSchedule(long entId, Callback callback, boolean exceptionHappen) {

    }

    public void refreshSchedule(long entId, Callback callback, boolean exceptionHappen) {

    }

    public void notifySchedule(long plDate, final Callback callback, boolean exceptionHappen) {

    }
}
