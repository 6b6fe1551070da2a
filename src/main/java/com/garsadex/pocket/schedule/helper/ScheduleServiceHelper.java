/*
 * Static helpers for schedule reminders and lists. They build and check the protobuf reminder info
 * for a schedule, and merge unread and read schedules into one list of view objects. They also
 * gather the contact, group and customer ids that schedules refer to, and load those records while
 * dropping any marked deleted. collectIds and collectRelateIds fill the id sets that the load
 * methods take, and the loaded contacts, groups and customers can then be passed to
 * buildScheduleVosWithRefs.
 */
package com.garsadex.pocket.schedule.helper;

import android.util.Log;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.customer.pojo.Customer;
import com.garsadex.pocket.customer.service.CustomerService;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.PB_SdInfo;
import com.garsadex.pocket.roster.RosterSync;
import com.garsadex.pocket.roster.dao.GroupDao;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.service.ContactService;
import com.garsadex.pocket.schedule.pojo.Schedule;
import com.garsadex.pocket.schedule.remote.ScheduleRelate;
import com.garsadex.pocket.schedule.transform.ScheduleTransform;
import com.garsadex.pocket.schedule.vo.ScheduleVo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ScheduleServiceHelper {

    public static boolean isValidRemindInfo(PB_SdInfo info, boolean checkCurrentUser) {
        boolean isValid = false;

        // contents, awoke_time, awoke_pids, relate_module and repeat_type must all be present, and
        // contents and pids non-empty. With checkCurrentUser, the pids must also include the
        // current user's server id.
        if (info.contents != null && info.awoke_time != null && info.awoke_pids != null
                && info.relate_module != null && info.repeat_type != null
                && !info.contents.isEmpty() && !info.awoke_pids.isEmpty()
                && (!checkCurrentUser || info.awoke_pids.contains(ApplicationUtils.getServerId()))) {

            // Side effect: once the basic checks pass with checkCurrentUser false, awoke_gids is
            // cleared and nulled, even if the repeat check below then rejects the info.
            if (!checkCurrentUser && info.awoke_gids != null) {
                info.awoke_gids.clear();
                info.awoke_gids = null;
            }

            // 重复类型 2 需要频率, 3、4 需要重复日期
            if ((info.repeat_type.intValue() != 2 || info.repeat_frequency != null)
                    && (info.repeat_type.intValue() != 3 || info.repeat_days != null)
                    && (info.repeat_type.intValue() != 4 || info.repeat_days != null)) {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * 提醒人员为空时默认提醒当前用户
     */
    public static PB_SdInfo buildRemindInfo(Schedule schedule, boolean checkCurrentUser) {
        PB_SdInfo info = ScheduleTransform.toSdInfo(schedule);

        // An empty or missing reminder list defaults to the current user alone, which also
        // satisfies the checkCurrentUser test.
        if (info.awoke_pids == null || info.awoke_pids.size() == 0) {
            info.awoke_pids = new ArrayList<Long>();
            info.awoke_pids.add(ApplicationUtils.getServerId());
        }
        // For repeat type 1 with no repeat end, the schedule's own end_time becomes the repeat
        // end.
        if(info.repeat_end_time == null && info.repeat_type != null && info.repeat_type.intValue() == 1) {
            info.repeat_end_time = info.end_time;
        }


        // Returns null when validation fails, so callers must handle null.
        return isValidRemindInfo(info, checkCurrentUser) ? info : null;
    }

    public static List<ScheduleVo> buildScheduleVos(List<Schedule> unRead, List<Schedule> read) {
        return buildScheduleVosWithRefs(unRead, read, null, null, null);
    }

    /**
     * 拼接两部分日程为一个List
     */
    public static List<ScheduleVo> buildScheduleVosWithRefs(List<Schedule> unRead, List<Schedule> read, List<Contact> contacts,
            List<Group> groups, List<CustomerLineVo> customers) {
        List<ScheduleVo> vos = new ArrayList<ScheduleVo>();
        // A null result from fromSchedules becomes an empty list. Unread schedules always come
        // before read ones in the merged list.
        List<ScheduleVo> unVos = ScheduleVo.fromSchedules(unRead, contacts, groups, customers);
        List<ScheduleVo> readVos = ScheduleVo.fromSchedules(read, contacts, groups, customers);
        if (unVos == null) {
            unVos = new ArrayList<ScheduleVo>();
        }
        if (readVos == null) {
            readVos = new ArrayList<ScheduleVo>();
        }
        vos.addAll(unVos);
        vos.addAll(readVos);

        return vos;
    }

    /**
     * Collects the relateIds (customer ids) from both lists; null lists, null schedules and null
     * id lists are skipped.
     */
    public static Set<Long> collectRelateIds(List<Schedule> unRead, List<Schedule> read) {
        // A HashSet, so an id shared by several schedules appears once.
        Set<Long> ids = new HashSet<Long>();
        if (unRead != null) {
            for (Schedule sd : unRead) {
                if (sd == null || sd.relateIds == null) {
                    continue;
                }
                ids.addAll(sd.relateIds);
            }
        }

        if (read != null) {
            for (Schedule sd : read) {
                if (sd == null || sd.relateIds == null) {
                    continue;
                }
                ids.addAll(sd.relateIds);
            }
        }
        return ids;
    }

    public static void collectIds(Schedule sd, Set<Long> memberIds, Set<Long> parentIds, Set<Long> remindIds) {
        if (sd == null) {
            return;
        }

        // A null schedule is ignored; otherwise it is wrapped in a one-item list and handled by
        // the list overload.
        List<Schedule> sds = new ArrayList<Schedule>();
        sds.add(sd);

        collectIds(sds, memberIds, parentIds, remindIds);
    }

    public static void collectIds(List<Schedule> sds, Set<Long> memberIds, Set<Long> parentIds, Set<Long> remindIds) {
        // sds itself must be non-null. Null entries in it are skipped.
        for (Schedule sd : sds) {
            if (sd == null) {
                continue;
            }
            // Any target set may be null to skip that kind of id.
            if (memberIds != null) {
                if (sd.participantIds != null) {
                    memberIds.addAll(sd.participantIds);
                }

                if (sd.createdBy != null) {
                    try {
                        // createdBy is a string; a value that isn't a number is silently left out
                        // of memberIds.
                        memberIds.add(Long.parseLong(sd.createdBy));
                    } catch (Exception e) {
                    }
                }
            }

            if (parentIds != null && sd.remindGids != null) {
                parentIds.addAll(sd.remindGids);
            }

            if (remindIds != null && sd.relateIds != null) {
                remindIds.addAll(sd.relateIds);
            }
        }
    }

    public static CallbackInfo<CustomerLineVo> loadCustomers(Set<Long> cIds) {
        final CallbackInfo<CustomerLineVo> info = new CallbackInfo<CustomerLineVo>();

        // With null or empty ids, no fetch is made and a fresh, unfilled CallbackInfo is returned.
        if (cIds != null && cIds.size() > 0) {
            CustomerService.fetchCustomersWithCallback(cIds, new Callback() {
                @Override
                public <T> void deliver(CallbackInfo<T> customers) {
                    // The callback writes into the returned info, so its contents depend on what
                    // the fetch has delivered by the time this method returns.
                    if (!customers.error) {
                        if (customers.dataList != null) {
                            List<Customer> dtos = (List<Customer>) customers.dataList;
                            for (Iterator<Customer> iter = dtos.iterator(); iter.hasNext();) {
                                Customer dto = iter.next();
                                // Customers marked deleted are removed in place from the delivered
                                // list. The rest are converted to line objects sorted by follow
                                // time.
                                if (dto.isDelete == IsDelete.YES) {
                                    iter.remove();
                                }
                            }
                            info.dataList = CustomerLineVo.CustomerLineVoFactory.fromCustomers(dtos,
                                    CustomerSortType.FOLLOW_TIME);
                        }
                    } else {
                        info.error = true;
                        info.errorCode = customers.errorCode;
                    }
                }
            });
        }

        return info;
    }

    public static CallbackInfo<CustomerLineVo> loadCustomersSync(Set<Long> customerIds) {
        CallbackInfo<CustomerLineVo> ret = new CallbackInfo<CustomerLineVo>();
        ret.error = false;

        // Unlike loadCustomers, the ids are passed on without a null or empty check, and the
        // returned list is filtered in place.
        List<Customer> list = CustomerService.queryCustomers(customerIds);
        for (Iterator<Customer> iter = list.iterator(); iter.hasNext();) {
            Customer dto = iter.next();
            if (dto.isDelete == IsDelete.YES) {
                iter.remove();
            }
        }
        ret.dataList = CustomerLineVo.CustomerLineVoFactory.fromCustomers(list, CustomerSortType.FOLLOW_TIME);

        return ret;
    }

    public static CallbackInfo<ScheduleRelate> loadContactsAndGroups(Set<Long> pIds, Set<Long> gIds) {
        // A one-element array lets the anonymous callbacks set a failure flag that this method
        // reads afterwards.
        final boolean[] failed = new boolean[1];
        failed[0] = false;
        final CallbackInfo<ScheduleRelate> info = new CallbackInfo<ScheduleRelate>();
        final ScheduleRelate relate = new ScheduleRelate();

        if (pIds != null && pIds.size() > 0) {
            ContactService.loadContacts(pIds, new Callback() {

                @Override
                public <T> void deliver(CallbackInfo<T> contacts) {
                    if (contacts.error) {
                        failed[0] = true;
                    } else {
                        relate.contacts = (List<Contact>) contacts.dataList;
                    }
                }
            });
        }

        // Groups are synced only if the contact load has not reported failure by this point.
        if (!failed[0] && gIds != null && gIds.size() > 0) {
            RosterSync rs = new RosterSync();
            rs.syncRosterMembers(gIds, new Callback() {

                @Override
                public <T> void deliver(CallbackInfo<T> groups) {
                    if (groups.error) {
                        failed[0] = true;
                    } else {
                        relate.groups = (List<Group>) groups.dataList;
                    }
                }
            }, false);
        }

        // Deleted entries are dropped from whatever both loads delivered before the result is
        // assembled.
        if (relate.contacts != null) {
            for (Iterator<Contact> iter = relate.contacts.iterator(); iter.hasNext();) {
                Contact dto = iter.next();
                if (dto.isDelete == IsDelete.YES) {
                    iter.remove();
                }
            }
        }
        if (relate.groups != null) {
            for (Iterator<Group> iter = relate.groups.iterator(); iter.hasNext();) {
                Group dto = iter.next();
                if (dto.isDelete == IsDelete.YES) {
                    iter.remove();
                }
            }
        }

        // error is true if either load failed. data is still set, carrying whatever did load.
        info.error = failed[0];
        info.data = relate;

        return info;
    }

    public static CallbackInfo<ScheduleRelate> loadContactsAndGroupsSync(Set<Long> pIds, Set<Long> gIds) {
        CallbackInfo<ScheduleRelate> info = new CallbackInfo<ScheduleRelate>();
        ScheduleRelate relate = new ScheduleRelate();

        List<Contact> contacts = null;
        List<Group> groups = null;
        if (pIds != null && !pIds.isEmpty()) {
            contacts = ContactService.queryContacts(pIds);
        }
        // A SQLException from the group query is logged and groups stays null. error is still
        // reported as false.
        if (gIds != null && !gIds.isEmpty()) {
            try {
                groups = GroupDao.RosterGroupService.queryGroups(gIds);
            } catch (SQLException e) {
                AppLogger.error("ScheduleServiceHelper", Log.getStackTraceString(e));
            }
        }

        relate.contacts = contacts;
        relate.groups = groups;

        if (relate.contacts != null) {
            for (Iterator<Contact> iter = relate.contacts.iterator(); iter.hasNext();) {
                Contact dto = iter.next();
                if (dto.isDelete == IsDelete.YES) {
                    iter.remove();
                }
            }
        }
        if (relate.groups != null) {
            for (Iterator<Group> iter = relate.groups.iterator(); iter.hasNext();) {
                Group dto = iter.next();
                if (dto.isDelete == IsDelete.YES) {
                    iter.remove();
                }
            }
        }

        info.error = false;
        info.data = relate;

        return info;
    }

}
