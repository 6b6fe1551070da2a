/*
 * Fetches and caches work-track data for the real-time screens: a roster search, per-category
 * staff positions, one staff member's status, a paged online list, one day's track detail and
 * paged daily track lists. Server calls go through NetTask with the SERVER code and a protocol
 * command; callers pass what they already show so the response carries only changed and deleted
 * entries. Those results are merged and written to the local ORMLite tables for WtUserPoint and
 * WtTrack. The local query methods read the same tables back with pid- or date-based cursors, so a
 * screen can show cached rows first and then the network result. The only shared mutable state is
 * searchingKeyword, guarded by the class lock, which marks stale search results as cancelled.
 */
package com.garsadex.pocket.worktrack.sync;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.protobuf.worktrack.PB_UserOneDayTrack;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetRealTimeStatusReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetRealTimeStatusRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetTrackListReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtGetTrackListRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtTrack;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserGetDetailTrackReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserGetDetailTrackRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserGetRealTimeListReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserGetRealTimeListRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserGetTrackListReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserGetTrackListRsp;
import com.garsadex.pocket.utils.TimeUtils;
import com.garsadex.pocket.worktrack.ids.VersionedId;
import com.garsadex.pocket.worktrack.pojo.WtEvent;
import com.garsadex.pocket.worktrack.pojo.WtPoint;
import com.garsadex.pocket.worktrack.pojo.WtTrack;
import com.garsadex.pocket.worktrack.vo.TimelineDetailVo;
import com.garsadex.pocket.worktrack.vo.TrackDataVo;
import com.garsadex.pocket.worktrack.vo.WtTrackLineVo;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.callback.CancelableResult;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.service.net.NetTask;
import com.garsadex.pocket.common.service.net.NetTask.ResultProcessor;
import com.garsadex.pocket.protobuf.PB_Person;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSearchReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtSearchRsp;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserGetRealTimeReq;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserGetRealTimeRsp;
import com.garsadex.pocket.protobuf.worktrack.PB_WtUserRealTime;
import com.garsadex.pocket.roster.net.ContactNet;
import com.garsadex.pocket.roster.pojo.Contact;
import com.garsadex.pocket.worktrack.pojo.WtUserPoint;
import com.garsadex.pocket.worktrack.vo.WtUserPointVo;
import com.garsadex.pocket.worktrack.vo.WtUserRealTimeVo;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 外勤轨迹实时数据：人员搜索与各列表的分页游标。
 */
public class RealTimeDataRepository {
    private static final String TAG = "RealTimeDataRepository";
    /**
     * Server identifier passed to every NetTask.setCommand call in this class.
     */
    private static final short SERVER = 87;
    /** 员工位置的分类：0 无需定位，1 在线，2 失联 */
    public static final int TYPE_NO_NEED = 0;
    public static final int TYPE_ONLINE = 1;
    public static final int TYPE_LOST = 2;
    /** 轨迹列表的类型筛选：全部 */
    public static final int REPORT_TYPE_ALL = -6;
    /** 本地数据库读写失败 */
    private static final int ERROR_DB = -1;

    /** 正在进行的搜索的关键字，reset 或新关键字后旧结果作废 */
    private static String searchingKeyword;

    /** 清空内存中的状态（切换账号、清除本地数据后） */
    public static synchronized void reset(Object reason) {
        // Clearing the keyword makes any search still in flight with a non-null keyword come back
        // marked cancelled.
        searchingKeyword = null;
    }

    /** 人员列表默认查看的时刻：当前服务器时间 */
    public static Long defaultTime() {
        // dayOf falls back to this when a caller passes a null time.
        return ApplicationUtils.getCurrentTime();
    }

    /**
     * 在可查看位置的人员中搜索。回调 CancelableResult：contacts 为本页人员，requestId 为下一页游标（-1 表示没有更多）。
     */
    public static void searchRoster(final String keyword, long cursor, int count, Callback callback) {
        // Recorded before the request goes out so that a later searchRoster or reset can mark this
        // request's result as stale.
        synchronized (RealTimeDataRepository.class) {
            searchingKeyword = keyword;
        }
        PB_WtSearchReq req = new PB_WtSearchReq();
        req.keyword = keyword;
        req.start_id = cursor;
        req.count = count;
        new NetTask<PB_WtSearchReq, PB_WtSearchRsp>("searchRoster")
                .setRequest(req)
                .setCommand(SERVER, ProtocolCodes.WT_SEARCH, PB_WtSearchRsp.class)
                .addResultProcessor(new ResultProcessor<PB_WtSearchRsp>() {
                    @Override
                    public Object process(PB_WtSearchRsp rsp, Object last, Callback uiCallback) {
                        CancelableResult<Contact> result = new CancelableResult<Contact>();
                        List<Contact> contacts = new ArrayList<Contact>();
                        if (rsp.users != null) {
                            // Each PB_Person is converted through ContactNet; a null users list
                            // gives an empty page rather than null.
                            ContactNet net = new ContactNet();
                            for (PB_Person p : rsp.users) {
                                contacts.add(net.toContact(p));
                            }
                        }
                        result.contacts = contacts;
                        result.requestId = rsp.next_id == null ? -1L : rsp.next_id;
                        synchronized (RealTimeDataRepository.class) {
                            // Stale check under the class lock: the result is cancelled when the
                            // current keyword no longer equals this request's. Example: searching
                            // "ab" then "abc" leaves searchingKeyword at "abc", so the "ab"
                            // response is cancelled. A null keyword stays current only while
                            // searchingKeyword is also null. The result is still delivered, so the
                            // receiver must check the cancelled flag.
                            result.setCancelled(keyword == null ? searchingKeyword != null : !keyword.equals(searchingKeyword));
                        }
                        CallbackUtils.successCallback(uiCallback, result);
                        return null;
                    }
                })
                .execute(callback);
    }

    // ---- 实时位置 ----

    /** 本地缓存的某类员工位置（含各类人数） */
    public static CallbackInfo<WtUserRealTimeVo> loadLocalData(int type) {
        // On SQLException the info carries error=true and ERROR_DB with data unset; otherwise data
        // holds the rows of the given type plus counts over all three types.
        CallbackInfo<WtUserRealTimeVo> info = new CallbackInfo<WtUserRealTimeVo>();
        try {
            Dao<WtUserPoint, Integer> dao = DaoResolver.daoFor(WtUserPoint.class);
            WtUserRealTimeVo vo = new WtUserRealTimeVo();
            // fromRows rebuilds each row's point from its stored p_* columns before the rows are
            // wrapped as WtUserPointVo.
            vo.users = WtUserPointVo.fromList(fromRows(dao.queryBuilder().where().eq("type", type).query()));
            vo.topCount = countTypes(dao);
            info.data = vo;
        } catch (SQLException e) {
            AppLogger.error(TAG, "loadLocalData: " + e);
            info.error = true;
            info.errorCode = ERROR_DB;
        }
        return info;
    }

    /**
     * 从服务器取某类员工位置：把本地已有的发给服务器，服务器返回变化的员工与已删除的员工，合并后存入本地。
     * 同步执行，应在后台线程调用。
     */
    public static CallbackInfo<WtUserRealTimeVo> loadNetData(final int type, List<?> locals) {
        // Filled inside the callback below and returned as is; its data is set only once that
        // callback has run with a successful, non-null response.
        final CallbackInfo<WtUserRealTimeVo> result = new CallbackInfo<WtUserRealTimeVo>();
        final List<WtUserPointVo> localUsers = new ArrayList<WtUserPointVo>();
        if (locals != null) {
            for (Object o : locals) {
                // Only WtUserPointVo entries that have a userPoint are kept, since both the
                // request and merge read userPoint.pid; any other object in locals is ignored.
                if (o instanceof WtUserPointVo && ((WtUserPointVo) o).userPoint != null) {
                    localUsers.add((WtUserPointVo) o);
                }
            }
        }
        PB_WtUserGetRealTimeReq req = new PB_WtUserGetRealTimeReq();
        req.type = type;
        req.locals = new ArrayList<PB_WtUserRealTime>();
        // Each local user is described to the server by pid and current type only.
        for (WtUserPointVo vo : localUsers) {
            PB_WtUserRealTime r = new PB_WtUserRealTime();
            r.pid = vo.userPoint.pid;
            r.type = vo.userPoint.type;
            req.locals.add(r);
        }
        new NetTask<PB_WtUserGetRealTimeReq, PB_WtUserGetRealTimeRsp>("loadRealTime")
                .setRequest(req)
                .setCommand(SERVER, ProtocolCodes.WT_USER_GET_REAL_TIME, PB_WtUserGetRealTimeRsp.class)
                .execute(new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // Error fields are copied in every case, so a failed call leaves data null
                        // and passes on the NetTask's error code.
                        result.error = info.error;
                        result.errorCode = info.errorCode;
                        PB_WtUserGetRealTimeRsp rsp = (PB_WtUserGetRealTimeRsp) info.data;
                        if (!info.error && rsp != null) {
                            result.data = merge(type, localUsers, rsp);
                        }
                    }
                });
        return result;
    }

    /** 同 loadNetData，在后台线程执行后回调 */
    public static void loadNetDataAsync(final int type, final List<?> locals, final Callback callback) {
        // A new thread per call; the callback runs on that background thread, not on the caller's
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                CallbackInfo<WtUserRealTimeVo> info = loadNetData(type, locals);
                if (callback != null) {
                    callback.deliver(info);
                }
            }
        }, "loadRealTime").start();
    }

    /** 本地各类员工的人数 */
    private static WtUserRealTimeVo.TopCount countTypes(Dao<WtUserPoint, Integer> dao) throws SQLException {
        // Three separate COUNT queries over the whole table, one per type, with each long count
        // narrowed to int.
        WtUserRealTimeVo.TopCount count = new WtUserRealTimeVo.TopCount();
        count.onlineCount = (int) dao.queryBuilder().where().eq("type", TYPE_ONLINE).countOf();
        count.lostCount = (int) dao.queryBuilder().where().eq("type", TYPE_LOST).countOf();
        count.noPositionCount = (int) dao.queryBuilder().where().eq("type", TYPE_NO_NEED).countOf();
        return count;
    }

    private static List<PB_WtUserRealTime> usersOf(int type, PB_WtUserGetRealTimeRsp rsp) {
        // Picks the response list for the type; any type other than TYPE_ONLINE or TYPE_LOST reads
        // noneed_users, and a null list becomes an empty one.
        List<PB_WtUserRealTime> list = type == TYPE_ONLINE ? rsp.online_users
                : type == TYPE_LOST ? rsp.lost_users : rsp.noneed_users;
        return list == null ? new ArrayList<PB_WtUserRealTime>() : list;
    }

    /**
     * Builds the new list for one type and rewrites that type's rows in the table. Local users
     * whose pid is in dels or among the changed users are dropped, the remaining locals keep their
     * order, and the changed users are appended. Example: local pids 1,2,3 with dels 2 and changed
     * 3,4 give 1,3,4.
     */
    private static WtUserRealTimeVo merge(final int type, List<WtUserPointVo> locals, PB_WtUserGetRealTimeRsp rsp) {
        List<WtUserPoint> fromRsp = WtUserPoint.fromRealTimeList(usersOf(type, rsp));
        final List<WtUserPoint> changed = fromRsp == null ? new ArrayList<WtUserPoint>() : fromRsp;
        final Set<Long> removed = new HashSet<Long>();
        if (rsp.dels != null) {
            for (PB_WtUserRealTime d : rsp.dels) {
                if (d != null && d.pid != null) {
                    removed.add(d.pid);
                }
            }
        }
        // Changed pids are collected so that a local entry for an updated user is replaced by the
        // server copy instead of being listed twice.
        Set<Long> changedIds = new HashSet<Long>();
        for (WtUserPoint p : changed) {
            changedIds.add(p.pid);
        }
        WtUserRealTimeVo vo = new WtUserRealTimeVo();
        for (WtUserPointVo local : locals) {
            long pid = local.userPoint.pid;
            if (!removed.contains(pid) && !changedIds.contains(pid)) {
                vo.users.add(local);
            }
        }
        vo.users.addAll(WtUserPointVo.fromList(changed));
        try {
            final Dao<WtUserPoint, Integer> dao = DaoResolver.daoFor(WtUserPoint.class);
            final List<WtUserPointVo> users = vo.users;
            // Delete-then-insert runs as one batch: every row of this type is removed, then each
            // merged user is inserted with its type forced to the requested one, so the table ends
            // up holding exactly the merged list for this type.
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    com.j256.ormlite.stmt.DeleteBuilder<WtUserPoint, Integer> del = dao.deleteBuilder();
                    del.where().eq("type", type);
                    del.delete();
                    for (WtUserPointVo u : users) {
                        u.userPoint.type = type;
                        dao.create(toRow(u.userPoint));
                    }
                    return null;
                }
            });
            // Counts are taken after the write so they include the new rows; if the batch or the
            // counting throws, the error is only logged and vo is returned with the merged users
            // and no updated counts.
            vo.topCount = countTypes(dao);
        } catch (Exception e) {
            AppLogger.error(TAG, "save real time users: " + e);
        }
        return vo;
    }

    /** 位置不是表字段，存表前放进 p_* 列 */
    private static WtUserPoint toRow(WtUserPoint p) {
        // Copies the point's fields into the flat p_* columns; a null point leaves those columns
        // as they are, and the same object is mutated and returned.
        if (p.point != null) {
            p.pointLat = p.point.latitude;
            p.pointLon = p.point.longitude;
            p.pointPos = p.point.position;
            p.pointRadius = p.point.radius;
            p.pointTime = p.point.time;
        }
        return p;
    }

    /** 从表中读出后由 p_* 列还原位置 */
    private static List<WtUserPoint> fromRows(List<WtUserPoint> rows) {
        if (rows != null) {
            for (WtUserPoint p : rows) {
                // A point is rebuilt only when none is present and at least one of time, latitude
                // or longitude is non-zero; a row with all three at zero keeps a null point even
                // if position or radius were stored.
                if (p.point == null && (p.pointTime != 0 || p.pointLat != 0 || p.pointLon != 0)) {
                    WtPoint point = new WtPoint();
                    point.latitude = p.pointLat;
                    point.longitude = p.pointLon;
                    point.position = p.pointPos;
                    point.radius = p.pointRadius;
                    point.time = p.pointTime;
                    p.point = point;
                }
            }
        }
        return rows;
    }

    // ---- 单个员工的实时状态 ----

    /** 取一名员工的实时位置与状态，回调 data 为 WtUserPointVo */
    public static void fetchStaffState(final long pid, Callback callback) {
        PB_WtGetRealTimeStatusReq req = new PB_WtGetRealTimeStatusReq();
        req.pids = new ArrayList<Long>();
        req.pids.add(pid);
        new NetTask<PB_WtGetRealTimeStatusReq, PB_WtGetRealTimeStatusRsp>("fetchStaffState")
                .setRequest(req)
                .setCommand(SERVER, ProtocolCodes.WT_GET_REAL_TIME_STATUS, PB_WtGetRealTimeStatusRsp.class)
                .addResultProcessor(new ResultProcessor<PB_WtGetRealTimeStatusRsp>() {
                    @Override
                    public Object process(PB_WtGetRealTimeStatusRsp rsp, Object last, Callback uiCallback) {
                        WtUserPoint point = null;
                        if (rsp.users != null) {
                            for (PB_WtUserRealTime u : rsp.users) {
                                // The response may list several users; only the entry whose pid
                                // equals the requested one is used, compared as long after
                                // unboxing.
                                if (u != null && u.pid != null && u.pid == pid) {
                                    point = WtUserPoint.fromRealTime(u);
                                    break;
                                }
                            }
                        }
                        // When the user is missing from the response, a bare point holding only
                        // the pid is delivered instead of an error.
                        if (point == null) {
                            point = new WtUserPoint();
                            point.pid = pid;
                        }
                        CallbackUtils.successCallback(uiCallback, WtUserPointVo.from(point));
                        return null;
                    }
                })
                .execute(callback);
    }

    // ---- 在线员工列表(分页) ----

    /** 本地缓存的在线员工，按员工 id 排在 anchor 之后的一页；requestId 为最后一人的 id */
    public static CancelableResult<WtUserPointVo> queryLocalUsers(WtUserPointVo anchor, int count) {
        CancelableResult<WtUserPointVo> result = new CancelableResult<WtUserPointVo>();
        try {
            Dao<WtUserPoint, Integer> dao = DaoResolver.daoFor(WtUserPoint.class);
            QueryBuilder<WtUserPoint, Integer> qb = dao.queryBuilder();
            // Only online rows are paged here; the pid cursor is exclusive, and rows come in
            // ascending pid order.
            Where<WtUserPoint, Integer> where = qb.where().eq("type", TYPE_ONLINE);
            if (anchor != null && anchor.userPoint != null) {
                where.and().gt("pid", anchor.userPoint.pid);
            }
            qb.orderBy("pid", true).limit((long) count);
            result.items = WtUserPointVo.fromList(fromRows(qb.query()));
            result.success = true;
            // requestId is the last pid of the page, to be used as the next anchor, or 0 for an
            // empty page. Example: pids 5,8,12 with count 3 give requestId 12, and the next call
            // returns only pids above 12.
            result.requestId = result.items.isEmpty() ? 0L : result.items.get(result.items.size() - 1).userPoint.pid;
        } catch (SQLException e) {
            AppLogger.error(TAG, "queryLocalUsers: " + e);
            result.error = true;
            result.errorCode = ERROR_DB;
        }
        return result;
    }

    /**
     * 从服务器取在线员工的一页(startPid 之后)，locals 为已显示的员工，服务器据此只返回变化。
     * 回调 data 为 CancelableResult：items 本页员工，requestId 下一页游标(-1 没有更多)。
     */
    public static void queryUsers(long startPid, int count, List<WtUserPointVo> locals, Callback callback) {
        PB_WtUserGetRealTimeListReq req = new PB_WtUserGetRealTimeListReq();
        // This paged list always asks for the online category.
        req.type = TYPE_ONLINE;
        req.start_pid = startPid;
        req.count = count;
        req.locals = new ArrayList<PB_WtUserRealTime>();
        if (locals != null) {
            for (WtUserPointVo vo : locals) {
                if (vo != null && vo.userPoint != null) {
                    PB_WtUserRealTime r = new PB_WtUserRealTime();
                    r.pid = vo.userPoint.pid;
                    r.type = vo.userPoint.type;
                    req.locals.add(r);
                }
            }
        }
        new NetTask<PB_WtUserGetRealTimeListReq, PB_WtUserGetRealTimeListRsp>("queryUsers")
                .setRequest(req)
                .setCommand(SERVER, ProtocolCodes.WT_USER_GET_REAL_TIME_LIST, PB_WtUserGetRealTimeListRsp.class)
                .addResultProcessor(new ResultProcessor<PB_WtUserGetRealTimeListRsp>() {
                    @Override
                    public Object process(PB_WtUserGetRealTimeListRsp rsp, Object last, Callback uiCallback) {
                        List<WtUserPoint> points = WtUserPoint.fromRealTimeList(rsp.users);
                        if (points == null) {
                            points = new ArrayList<WtUserPoint>();
                        }
                        // The page is written to the local table before the callback, so a later
                        // queryLocalUsers reads these rows.
                        saveOnlineUsers(points, rsp.dels);
                        CancelableResult<WtUserPointVo> result = new CancelableResult<WtUserPointVo>();
                        result.success = true;
                        // Items are only this page's users from the response; the locals sent in
                        // the request are not merged in here.
                        result.items = WtUserPointVo.fromList(points);
                        result.requestId = rsp.next_pid == null ? -1L : rsp.next_pid;
                        CallbackUtils.successCallback(uiCallback, result);
                        return null;
                    }
                })
                .execute(callback);
    }

    /**
     * Applies server deletions by pid, then replaces each returned user's row by deleting on pid
     * and inserting it as online; rows of other pids are left untouched, and unlike merge it never
     * clears a whole type.
     */
    private static void saveOnlineUsers(final List<WtUserPoint> points, final List<PB_WtUserRealTime> dels) {
        try {
            final Dao<WtUserPoint, Integer> dao = DaoResolver.daoFor(WtUserPoint.class);
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    if (dels != null) {
                        for (PB_WtUserRealTime d : dels) {
                            if (d != null && d.pid != null) {
                                com.j256.ormlite.stmt.DeleteBuilder<WtUserPoint, Integer> del = dao.deleteBuilder();
                                del.where().eq("pid", d.pid);
                                del.delete();
                            }
                        }
                    }
                    for (WtUserPoint p : points) {
                        com.j256.ormlite.stmt.DeleteBuilder<WtUserPoint, Integer> del = dao.deleteBuilder();
                        del.where().eq("pid", p.pid);
                        del.delete();
                        p.type = TYPE_ONLINE;
                        dao.create(toRow(p));
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            AppLogger.error(TAG, "save online users: " + e);
        }
    }

    // ---- 轨迹详情 ----

    /** 某员工某天的轨迹详情，回调 data 为 TrackDataVo */
    public static void loadTrackDetail(final long pid, final long date, Callback callback) {
        PB_WtUserGetDetailTrackReq req = new PB_WtUserGetDetailTrackReq();
        req.pid = pid;
        req.date = date;
        new NetTask<PB_WtUserGetDetailTrackReq, PB_WtUserGetDetailTrackRsp>("loadTrackDetail")
                .setRequest(req)
                .setCommand(SERVER, ProtocolCodes.WT_USER_GET_DETAIL_TRACK, PB_WtUserGetDetailTrackRsp.class)
                .addResultProcessor(new ResultProcessor<PB_WtUserGetDetailTrackRsp>() {
                    @Override
                    public Object process(PB_WtUserGetDetailTrackRsp rsp, Object last, Callback uiCallback) {
                        TrackDataVo vo = new TrackDataVo();
                        // The day's track is saved locally before display; when fromTrack gives
                        // null, lineVo stays unset and only the timeline details are filled.
                        WtTrack track = WtTrack.fromTrack(rsp.day_track, 1);
                        if (track != null) {
                            saveTracks(java.util.Collections.singletonList(track), null);
                            vo.lineVo = new WtTrackLineVo(track);
                        }
                        vo.details = toDetails(pid, rsp.tracks);
                        // showDetail is true only for a present, non-zero located_over.
                        vo.showDetail = rsp.located_over != null && rsp.located_over != 0;
                        CallbackUtils.successCallback(uiCallback, vo);
                        return null;
                    }
                })
                .execute(callback);
    }

    /** 服务器的各段轨迹转成时间线，按开始时间排序 */
    private static List<TimelineDetailVo> toDetails(long pid, List<PB_WtTrack> tracks) {
        List<TimelineDetailVo> details = new ArrayList<TimelineDetailVo>();
        if (tracks == null) {
            return details;
        }
        for (PB_WtTrack t : tracks) {
            if (t == null) {
                continue;
            }
            TimelineDetailVo d = new TimelineDetailVo();
            // id is the position before sorting, so after the sort by start time the ids need not
            // be in order.
            d.id = details.size();
            d.userId = t.pid != null ? t.pid : pid;
            d.type = t.type != null ? t.type : 0;
            d.exceptionType = t.exception_type != null ? t.exception_type : 0;
            d.startTime = t.begin_time != null ? t.begin_time : 0L;
            d.endTime = t.end_time != null ? t.end_time : 0L;
            d.label = t.move_distance != null ? t.move_distance : 0L;
            long duration = d.endTime - d.startTime;
            // label holds move_distance; speed is that distance times 1000 over the duration, or 0
            // when the duration is not positive. Example: label 1200, start 0 and end 600000 give
            // 1200*1000/600000 = 2.0.
            d.speed = duration > 0 ? d.label * 1000d / duration : 0d;
            List<WtPoint> points = WtPoint.fromList(t.points);
            if (points != null) {
                d.points = points;
                if (points.size() > 1) {
                    // interval is the average gap between consecutive points by integer division:
                    // duration 600000 with 5 points gives 600000/4 = 150000; with fewer than two
                    // points it keeps its default.
                    d.interval = duration / (points.size() - 1);
                }
            }
            // Built after d.points is set so the events are matched against this segment's points.
            android.support.v4.util.SimpleArrayMap<WtEvent, WtPoint> events = WtEvent.buildEventMap(t.events, d.points);
            if (events != null) {
                d.events = events;
            }
            details.add(d);
        }
        // Ascending by startTime; equal start times keep their input order because
        // Collections.sort is stable.
        Collections.sort(details, new Comparator<TimelineDetailVo>() {
            @Override
            public int compare(TimelineDetailVo l, TimelineDetailVo r) {
                return l.startTime < r.startTime ? -1 : (l.startTime == r.startTime ? 0 : 1);
            }
        });
        return details;
    }

    // ---- 本人与某员工的逐日轨迹 ----

    /** 本人的本地逐日轨迹，日期早于 begin 的一页；data 为 WtTrackLineVo */
    public static CancelableResult<WtTrackLineVo> loadLocalLines(WtTrackLineVo begin, int count) {
        CancelableResult<WtTrackLineVo> result = new CancelableResult<WtTrackLineVo>();
        try {
            Dao<WtTrack, Integer> dao = DaoResolver.daoFor(WtTrack.class);
            QueryBuilder<WtTrack, Integer> qb = dao.queryBuilder();
            // Only the current user's rows are read, newest date first, with dates strictly before
            // the anchor's track date.
            Where<WtTrack, Integer> where = qb.where().eq("pid", ApplicationUtils.getServerId());
            if (begin != null && begin.track != null) {
                where.and().lt("date", begin.track.date);
            }
            qb.orderBy("date", false).limit((long) count);
            result.data = toLines(qb.query());
            result.items = result.data;
            result.success = true;
        } catch (SQLException e) {
            AppLogger.error(TAG, "loadLocalLines: " + e);
            result.error = true;
            result.errorCode = ERROR_DB;
            // On failure data becomes an empty list while items stays unset.
            result.data = new ArrayList<WtTrackLineVo>();
        }
        return result;
    }

    /**
     * 从服务器取本人的逐日轨迹(startDate 之前的一页)，与已显示的 locals 合并后返回；存入本地。
     * 同步执行。nextParam 为下一页的日期游标。
     */
    public static CancelableResult<WtTrackLineVo> loadNetLines(Long startDate, int count, List<WtTrackLineVo> locals) {
        return requestUserTracks(ApplicationUtils.getServerId(), startDate, count, locals);
    }

    /** 某员工的历史轨迹(startDate 之前的一页)，同步执行；nextParam 为下一页游标 */
    public static CancelableResult<WtTrackLineVo> loadStaffLines(long pid, Long startDate, int count) {
        return requestUserTracks(pid, startDate, count, null);
    }

    private static CancelableResult<WtTrackLineVo> requestUserTracks(long pid, Long startDate, int count,
                                                                     final List<WtTrackLineVo> locals) {
        final CancelableResult<WtTrackLineVo> result = new CancelableResult<WtTrackLineVo>();
        PB_WtUserGetTrackListReq req = new PB_WtUserGetTrackListReq();
        req.pid = pid;
        // A null startDate is sent as 0.
        req.start_date = startDate == null ? 0L : startDate;
        req.count = count;
        // Shown lines are sent as pid, date and version so the server can return only changed and
        // deleted days.
        req.locals = toPbTracks(locals);
        new NetTask<PB_WtUserGetTrackListReq, PB_WtUserGetTrackListRsp>("requestUserTracks")
                .setRequest(req)
                .setCommand(SERVER, ProtocolCodes.WT_USER_GET_TRACK_LIST, PB_WtUserGetTrackListRsp.class)
                .execute(new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        PB_WtUserGetTrackListRsp rsp = (PB_WtUserGetTrackListRsp) info.data;
                        // A null response without a NetTask error still counts as an error; extra
                        // mirrors errorCode for receivers that read extra.
                        result.error = info.error || rsp == null;
                        result.errorCode = info.errorCode;
                        result.extra = info.errorCode;
                        result.success = !result.error;
                        if (result.error) {
                            result.data = new ArrayList<WtTrackLineVo>();
                            result.nextParam = null;
                            return;
                        }
                        List<WtTrack> tracks = WtTrack.fromTracks(rsp.tracks, 1);
                        List<WtTrack> dels = WtTrack.fromTracks(rsp.dels, 1);
                        // Deletions and updates are stored before merging, and the merged list is
                        // built from the in-memory locals rather than re-read from the table.
                        saveTracks(tracks, dels);
                        result.data = mergeLines(locals, tracks, dels);
                        result.items = result.data;
                        // next_date is passed through unchanged and may be null.
                        result.nextParam = rsp.next_date;
                    }
                });
        return result;
    }

    // ---- 管理者查看的员工轨迹(某天) ----

    /** 本地存的某天各员工轨迹，按员工 id 排在 begin 之后的一页；reportType 为 REPORT_TYPE_ALL 时不筛选 */
    public static CancelableResult<WtTrackLineVo> fetchLines(int reportType, Long time, int count, WtTrackLineVo begin) {
        CancelableResult<WtTrackLineVo> result = new CancelableResult<WtTrackLineVo>();
        try {
            Dao<WtTrack, Integer> dao = DaoResolver.daoFor(WtTrack.class);
            QueryBuilder<WtTrack, Integer> qb = dao.queryBuilder();
            // Rows are matched on the start of the requested day; a null time means the current
            // day.
            Where<WtTrack, Integer> where = qb.where().eq("date", dayOf(time));
            if (reportType != REPORT_TYPE_ALL) {
                where.and().eq("report_type", reportType);
            }
            // The cursor is the anchor's staffId, exclusive, with pages in ascending pid order.
            if (begin != null) {
                where.and().gt("pid", begin.staffId);
            }
            qb.orderBy("pid", true).limit((long) count);
            result.items = toLines(qb.query());
            result.data = result.items;
            result.success = true;
        } catch (SQLException e) {
            AppLogger.error(TAG, "fetchLines: " + e);
            // On SQLException only extra is set to ERROR_DB and items becomes an empty list;
            // success is not set and data stays unset.
            result.extra = ERROR_DB;
            result.items = new ArrayList<WtTrackLineVo>();
        }
        return result;
    }

    /**
     * 从服务器取某天各员工轨迹，从 cursor(id 为员工，version 为时间)之后取一页；excludings 为已显示的行。
     * 同步执行。tag 为下一页的 VersionedId 游标，extra 为错误码。
     */
    public static CancelableResult<WtTrackLineVo> fetchLinesAfter(int reportType, Long time, int count,
                                                                  VersionedId cursor, List excludings) {
        final CancelableResult<WtTrackLineVo> result = new CancelableResult<WtTrackLineVo>();
        PB_WtGetTrackListReq req = new PB_WtGetTrackListReq();
        req.date = dayOf(time);
        req.type = new ArrayList<Integer>();
        if (reportType != REPORT_TYPE_ALL) {
            req.type.add(reportType);
        }
        if (cursor != null) {
            // The cursor pair comes from a previous result's tag: its id becomes start_pid and its
            // version start_time.
            req.start_pid = cursor.id;
            req.start_time = cursor.version;
        }
        req.count = count;
        List<WtTrackLineVo> shown = new ArrayList<WtTrackLineVo>();
        if (excludings != null) {
            // excludings is a raw list; only WtTrackLineVo entries are sent and anything else is
            // skipped.
            for (Object o : excludings) {
                if (o instanceof WtTrackLineVo) {
                    shown.add((WtTrackLineVo) o);
                }
            }
        }
        req.local = toPbTracks(shown);
        new NetTask<PB_WtGetTrackListReq, PB_WtGetTrackListRsp>("fetchLinesAfter")
                .setRequest(req)
                .setCommand(SERVER, ProtocolCodes.WT_GET_TRACK_LIST, PB_WtGetTrackListRsp.class)
                .execute(new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        PB_WtGetTrackListRsp rsp = (PB_WtGetTrackListRsp) info.data;
                        result.success = !info.error && rsp != null;
                        result.extra = info.errorCode;
                        if (!result.success) {
                            result.items = new ArrayList<WtTrackLineVo>();
                            return;
                        }
                        List<WtTrack> tracks = WtTrack.fromTracks(rsp.tracks, 1);
                        List<WtTrack> dels = WtTrack.fromTracks(rsp.dels, 1);
                        saveTracks(tracks, dels);
                        // Unlike requestUserTracks, items holds only the server's tracks: shown
                        // lines are not merged in, and dels are applied only to the local table.
                        result.items = toLines(tracks);
                        result.data = result.items;
                        // The next cursor copies next_pid and next_time from the response as they
                        // are.
                        VersionedId next = new VersionedId();
                        next.id = rsp.next_pid;
                        next.version = rsp.next_time;
                        result.tag = next;
                    }
                });
        return result;
    }

    private static long dayOf(Long time) {
        // Normalizes through TimeUtils.getDayStart so the local query and the request use the same
        // day key.
        return TimeUtils.getDayStart(time == null ? defaultTime() : time);
    }

    private static List<WtTrackLineVo> toLines(List<WtTrack> tracks) {
        List<WtTrackLineVo> lines = new ArrayList<WtTrackLineVo>();
        if (tracks != null) {
            for (WtTrack t : tracks) {
                if (t != null) {
                    lines.add(new WtTrackLineVo(t));
                }
            }
        }
        return lines;
    }

    private static List<PB_UserOneDayTrack> toPbTracks(List<WtTrackLineVo> lines) {
        List<PB_UserOneDayTrack> list = new ArrayList<PB_UserOneDayTrack>();
        if (lines != null) {
            for (WtTrackLineVo line : lines) {
                // A line without a track cannot describe a day to the server, so it is skipped.
                if (line == null || line.track == null) {
                    continue;
                }
                PB_UserOneDayTrack t = new PB_UserOneDayTrack();
                t.pid = line.track.pid;
                t.date = line.track.date;
                t.version = line.track.version;
                list.add(t);
            }
        }
        return list;
    }

    /** 已显示的行去掉服务器删除或变化的，加上服务器返回的，按日期从新到旧 */
    private static List<WtTrackLineVo> mergeLines(List<WtTrackLineVo> locals, List<WtTrack> tracks, List<WtTrack> dels) {
        // Matching relies on WtTrackLineVo.equals through contains; each contains is a linear
        // scan, so the work grows with the number of locals times the number of returned tracks.
        List<WtTrackLineVo> merged = new ArrayList<WtTrackLineVo>();
        List<WtTrackLineVo> changed = toLines(tracks);
        List<WtTrackLineVo> removed = toLines(dels);
        if (locals != null) {
            for (WtTrackLineVo line : locals) {
                if (line != null && !changed.contains(line) && !removed.contains(line)) {
                    merged.add(line);
                }
            }
        }
        merged.addAll(changed);
        Collections.sort(merged, new Comparator<WtTrackLineVo>() {
            @Override
            public int compare(WtTrackLineVo l, WtTrackLineVo r) {
                long ld = l.track == null ? 0 : l.track.date;
                long rd = r.track == null ? 0 : r.track.date;
                // Descending by track date; a line without a track sorts as date 0 and so comes
                // last.
                return ld > rd ? -1 : (ld == rd ? 0 : 1);
            }
        });
        return merged;
    }

    /** 按员工与日期存入或删除本地的逐日轨迹 */
    private static void saveTracks(final List<WtTrack> tracks, final List<WtTrack> dels) {
        try {
            final Dao<WtTrack, Integer> dao = DaoResolver.daoFor(WtTrack.class);
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Deletions run first, then each track replaces any row with the same pid and
                    // date, so this path keeps one row per staff member per day.
                    if (dels != null) {
                        for (WtTrack d : dels) {
                            deleteTrack(dao, d);
                        }
                    }
                    if (tracks != null) {
                        for (WtTrack t : tracks) {
                            deleteTrack(dao, t);
                            dao.create(t);
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            AppLogger.error(TAG, "save tracks: " + e);
        }
    }

    /**
     * Rows are matched on pid plus date, not on the table's integer id.
     */
    private static void deleteTrack(Dao<WtTrack, Integer> dao, WtTrack track) throws SQLException {
        com.j256.ormlite.stmt.DeleteBuilder<WtTrack, Integer> del = dao.deleteBuilder();
        del.where().eq("pid", track.pid).and().eq("date", track.date);
        del.delete();
    }
}
