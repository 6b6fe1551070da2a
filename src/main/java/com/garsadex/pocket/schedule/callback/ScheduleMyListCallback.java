/*
 * Merges a schedule list reply into the local database and then answers from the database. Deleted
 * server ids are removed, and valid and invalid infos are converted with their valid flag set and
 * saved in one batch; failures in these writes are only logged. The answer is read locally: when
 * fetchAll is set, all schedules ordered by next time form the first list, and a second list comes
 * from queryLastScheduleExcluding with since, count and localIds. Customers for both lists are
 * loaded and everything is built into view objects and delivered.
 */
package com.garsadex.pocket.schedule.callback;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.NoopCallback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_SdGetListRsp;
import com.garsadex.pocket.schedule.dao.ScheduleDaoImpl;
import com.garsadex.pocket.schedule.helper.ScheduleServiceHelper;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.schedule.transform.ScheduleTransform;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ScheduleMyListCallback extends NoopCallback {

    /**
     * Passed as the id list argument of queryLastScheduleExcluding.
     */
    private List<Long> localIds;
    private Callback callback;

    /**
     * When true, the ordered full list is read and becomes the first list; when false the first
     * list is empty.
     */
    private boolean fetchAll;
    private long since;
    private int count;
    private long timestamp;
    /**
     * A value of 2 sets quitStatus to 2 on every converted schedule, valid or invalid.
     */
    private int listType;

    public ScheduleMyListCallback(Callback callback, int listType, List<Long> ids, boolean needAllData, long since, int count, long timestamp) {
        this.listType = listType;
        this.localIds = ids;
        this.callback = callback;

        this.fetchAll = needAllData;
        this.since = since;
        this.count = count;
        this.timestamp = timestamp;
    }

    @Override
    public <T> void deliver(CallbackInfo<T> callbackInfo) {
        if (callbackInfo.error) {
            callback.deliver(callbackInfo);
            return;
        }
        PB_SdGetListRsp response = (PB_SdGetListRsp) callbackInfo.data;
        if (response == null) {
            CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
            return;
        }
        // A failed delete is logged and the method carries on, so the saves and reads below still
        // run.
        if (response.delete_sids != null && response.delete_sids.size() > 0) {
            try {
                ScheduleDaoImpl.instance.deleteByServerIds(response.delete_sids);
            } catch (SQLException e) {
                AppLogger.logException("ScheduleMyListCallback", e);
            }
        }

        List<Schedule> schedules = null;
        if (response.valid_sd_infos != null && response.valid_sd_infos.size() > 0) {
            // Runs for each converted entity and marks it valid; apart from that flag it matches
            // the callback used for invalid infos.
            ScheduleTransform.EntityCallback entityCallback = new ScheduleTransform.EntityCallback() {

                @Override
                public void onConverted(Object o) {
                    if (o != null) {
                        ((Schedule) o).valid = true;
                        if (listType == 2) {
                            ((Schedule) o).quitStatus = 2;
                        }
                    }
                }

            };
            schedules = new ArrayList<Schedule>();
            schedules.addAll(ScheduleTransform.fromSdInfoList(response.valid_sd_infos, entityCallback));
        }
        if (response.invalid_sd_infos != null && response.invalid_sd_infos.size() > 0) {
            ScheduleTransform.EntityCallback entityCallback = new ScheduleTransform.EntityCallback() {

                @Override
                public void onConverted(Object o) {
                    if (o != null) {
                        ((Schedule) o).valid = false;
                        if (listType == 2) {
                            ((Schedule) o).quitStatus = 2;
                        }
                    }
                }

            };
            // The list already exists if valid infos were converted first, so both groups end up
            // in the same saveAll call.
            if (schedules == null) {
                schedules = new ArrayList<Schedule>();
            }
            schedules.addAll(ScheduleTransform.fromSdInfoList(response.invalid_sd_infos, entityCallback));
        }
        if (schedules != null) {
            try {
                // A failed save is only logged; the reads below still answer with whatever the
                // database holds.
                ScheduleDaoImpl.instance.saveAll(schedules);
            } catch (SQLException e) {
                e.printStackTrace();
                AppLogger.logException("ScheduleMyListCallback", e);
            }
        }

        List<Schedule> firstSchedules = null;
        List<Schedule> validSchedules = null;
        // An SQL error here is delivered and the method returns, so no success callback follows.
        if (fetchAll) {
            try {
                firstSchedules = ScheduleDaoImpl.instance.queryAllOrderedByNextTime();
            } catch (SQLException e) {
                e.printStackTrace();
                AppLogger.logException("ScheduleMyListCallback", e);
                // The error is sent here and the method returns, so no success callback follows.
                CallbackUtils.sqlExceptionErrorCallback(callback);
                return;
            }
        }

        try {
            // Runs whether or not fetchAll is set.
            validSchedules = ScheduleDaoImpl.instance.queryLastScheduleExcluding(since, count, localIds);
        } catch (SQLException e) {
            e.printStackTrace();
            AppLogger.logException("ScheduleMyListCallback", e);
            CallbackUtils.sqlExceptionErrorCallback(callback);
            return;
        }
        // Nulls are replaced by empty lists before the helper calls below.
        if (firstSchedules == null) {
            firstSchedules = new ArrayList<Schedule>();
        }
        if (validSchedules == null) {
            validSchedules = new ArrayList<Schedule>();
        }

        Set<Long> customerIds = ScheduleServiceHelper.collectRelateIds(firstSchedules, validSchedules);

        // Only the dataList of the returned info is used, and it is passed on whether or not it is
        // null.
        CallbackInfo customersInfo = ScheduleServiceHelper.loadCustomers(customerIds);
        List customers = customersInfo.dataList;

        // Nothing is passed for the third and fourth arguments; only the customer list is supplied
        // as references.
        List list = ScheduleServiceHelper.buildScheduleVosWithRefs(firstSchedules, validSchedules, null, null, customers);

        CallbackUtils.successCallback(callback, list);
    }
}
