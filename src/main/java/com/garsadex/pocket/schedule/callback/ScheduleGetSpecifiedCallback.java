/*
 * Handles the server reply to a request for specific schedules by id: it saves the returned
 * schedules, deletes the local copies the reply flags, then reads the requested ids back from the
 * local database and delivers them as view objects. Contacts, groups and customers referenced by
 * those schedules are loaded through ScheduleServiceHelper before the view objects are built. A
 * transport error, a null reply, a database failure or a failed reference load ends the flow with
 * one hand-off to the wrapped callback instead of the success result.
 */
package com.garsadex.pocket.schedule.callback;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_RstCheckPidsDepartmentResult;
import com.garsadex.pocket.protobuf.PB_SdGetRsp;
import com.garsadex.pocket.roster.RosterSync;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.schedule.dao.ScheduleDaoImpl;
import com.garsadex.pocket.schedule.helper.ScheduleServiceHelper;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.schedule.remote.ScheduleRelate;
import com.garsadex.pocket.schedule.transform.ScheduleTransform;
import com.garsadex.pocket.schedule.vo.ScheduleVo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ScheduleGetSpecifiedCallback implements Callback {
    /**
     * Receives the final result or error; this class does its own work first and then passes one
     * outcome on to it.
     */
    private Callback callback;
    /**
     * Requested server ids in request order; the entries of detail_result are read against this
     * list by index.
     */
    private List<Long> schIds;

    public ScheduleGetSpecifiedCallback(Callback realCallback, List<Long> schIds) {
        this.callback = realCallback;
        this.schIds = schIds;
    }

    @Override
    public <T> void deliver(CallbackInfo<T> callbackInfo) {
        // A transport error is passed on unchanged, and nothing is written to the database.
        if (callbackInfo.error) {
            callback.deliver(callbackInfo);
        } else {
            PB_SdGetRsp response = (PB_SdGetRsp) callbackInfo.data;
            if (response == null) {
                CallbackUtils.moaResultByteArrayInputStreamErrorCallback(callback);
                return;
            }
            // 保存到数据库
            if (response.sd_infos != null) {
                List<Schedule> list = ScheduleTransform.fromSdInfoList(response.sd_infos, null);
                try {
                    // Saving comes before the deletion step and the reload, so the read at the end
                    // sees the fresh rows; if it fails, an SQL error is reported and nothing is
                    // deleted.
                    ScheduleDaoImpl.instance.saveAll(list);
                } catch (SQLException e) {
                    AppLogger.logException("ScheduleGetSpecifiedCallback", e);
                    e.printStackTrace();
                    CallbackUtils.sqlExceptionErrorCallback(callback);
                    return;
                }
            }
            // 处理删除的日程
            if (response.detail_result != null) {
                List<Long> deleteIds = null;
                // Entry i describes schIds.get(i), and only a value of 1 marks that id for local
                // deletion; null entries are skipped. Example: schIds [10, 20, 30] with
                // detail_result [0, 1, 1] deletes 20 and 30.
                for (int i = 0; i < response.detail_result.size(); i++) {
                    Integer integer = response.detail_result.get(i);
                    if (integer != null && integer.intValue() == 1) {
                        if (deleteIds == null) {
                            // Created only on the first match, so a reply with no deletions
                            // allocates nothing; schIds.size() is the most it can hold.
                            deleteIds = new ArrayList<Long>(schIds.size());
                        }
                        deleteIds.add(schIds.get(i));
                    }
                }
                if (deleteIds != null && !deleteIds.isEmpty()) {
                    try {
                        ScheduleDaoImpl.instance.deleteByServerIds(deleteIds);
                    } catch (SQLException e) {
                        e.printStackTrace();
                        AppLogger.logException("ScheduleGetSpecifiedCallback", e);
                        CallbackUtils.sqlExceptionErrorCallback(callback);
                        return;
                    }
                }
            }
            // 返回
            List<Schedule> list;
            try {
                // The result comes from the local database, not from the reply, so a requested id
                // stored earlier but absent from this reply is still returned, and ids just
                // deleted are not.
                list = ScheduleDaoImpl.instance.findByServerIds(schIds);
            } catch (SQLException e) {
                AppLogger.logException("ScheduleGetSpecifiedCallback", e);
                e.printStackTrace();
                CallbackUtils.sqlExceptionErrorCallback(callback);
                return;
            }
            // Stays null when no stored schedule matches, and that null is what the success
            // callback receives.
            List voList = null;
            if (list != null && list.size() > 0) {
                HashSet<Long> contactIds = new HashSet<Long>();
                HashSet<Long> groupIds = new HashSet<Long>();
                Set<Long> customerIds = new HashSet<Long>();
                // Contact, group and customer ids are gathered from every schedule.
                ScheduleServiceHelper.collectIds(list, contactIds, groupIds, customerIds);
                // relateIds are added to the customer set as well, so customers linked only
                // through relateIds are loaded too; the set drops duplicates.
                for (Schedule schedule : list) {
                    if (schedule != null && schedule.relateIds != null && schedule.relateIds.size() > 0) {
                        customerIds.addAll(schedule.relateIds);
                    }
                }
                List<Contact> contacts = new ArrayList<Contact>();
                List<Group> groups = new ArrayList<Group>();
                List customers = new ArrayList();
                // The returned info is checked at once, and on success its data is read as a
                // ScheduleRelate holding the contacts and groups.
                CallbackInfo relateInfo = ScheduleServiceHelper.loadContactsAndGroups(contactIds, groupIds);
                if (relateInfo.error) {
                    callback.deliver(relateInfo);
                    return;
                }
                ScheduleRelate relate = (ScheduleRelate) relateInfo.data;
                List<Contact> relateContacts = relate.contacts;
                if (relateContacts != null && relateContacts.size() > 0) {
                    contacts.addAll(relateContacts);
                }
                List<Group> relateGroups = relate.groups;
                if (relateGroups != null && relateGroups.size() > 0) {
                    groups.addAll(relateGroups);
                }
                CallbackInfo customersInfo = ScheduleServiceHelper.loadCustomers(customerIds);
                if (customersInfo.error) {
                    callback.deliver(customersInfo);
                    return;
                }

                if (customersInfo.dataList != null && customersInfo.dataList.size() > 0) {
                    customers.addAll(customersInfo.dataList);
                }

                // assignGroup runs for each non-null schedule with the current user's server id
                // before the view objects are built.
                for (Schedule schedule : list) {
                    if (schedule != null) {
                        assignGroup(schedule, ApplicationUtils.getServerId());
                    }
                }
                // Empty contact and group lists are passed as null, while the customer list is
                // passed even when it is empty.
                voList = ScheduleVo.fromSchedules(list, contacts.isEmpty() ? null : contacts, groups.isEmpty() ? null : groups, customers);
            }
            CallbackUtils.successCallback(callback, voList);
        }
    }

    /**
     * If myPid is among the participants, ownerId is set to it and nothing else happens.
     * Otherwise, when there are sharers, a roster sync is started with a copy of the sharer ids
     * and a one-element list holding myPid. Its callback takes the first result, and if that
     * result's pid equals the current server id and far_gid is set, far_gid is stored in remindId.
     * A schedule with no participant match and no sharers is left unchanged.
     */
    private void assignGroup(final Schedule schedule, long myPid) {
        if (schedule.participantIds != null && schedule.participantIds.contains(myPid)) {
            schedule.ownerId = myPid;
            return;
        }
        if (schedule.sharerIds != null && schedule.sharerIds.size() > 0) {
            List<Long> ids = new ArrayList<Long>();
            ids.add(myPid);
            new RosterSync().syncRoster(new ArrayList<Long>(schedule.sharerIds), ids, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> callbackInfo) {
                    if (!callbackInfo.error) {
                        List<T> dataList = callbackInfo.dataList;
                        if (dataList != null && dataList.size() > 0) {
                            PB_RstCheckPidsDepartmentResult result = (PB_RstCheckPidsDepartmentResult) dataList.get(0);
                            if (result.pid.longValue() == ApplicationUtils.getServerId()) {
                                if (result.far_gid != null) {
                                    long groupId = result.far_gid.longValue();
                                    schedule.remindId = groupId;
                                }
                            }
                        }
                    }
                }
            }, false);
        }
    }
}
