package com.garsadex.pocket.worktrack.sync;

import com.garsadex.pocket.ApplicationUtils;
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
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * 外勤轨迹实时数据：人员搜索与各列表的分页游标。
 */
public class RealTimeDataRepository {
    private static final String TAG = "RealTimeDataRepository";
    private static final short SERVER = 87;
    /** 员工位置的分类：0 无需定位，1 在线，2 失联 */
    public static final int TYPE_NO_NEED = 0;
    public static final int TYPE_ONLINE = 1;
    public static final int TYPE_LOST = 2;
    /** 本地数据库读写失败 */
    private static final int ERROR_DB = -1;

    /** 正在进行的搜索的关键字，reset 或新关键字后旧结果作废 */
    private static String searchingKeyword;

    /** 清空内存中的状态（切换账号、清除本地数据后） */
    public static synchronized void reset(Object reason) {
        searchingKeyword = null;
    }

    /** 人员列表默认查看的时刻：当前服务器时间 */
    public static Long defaultTime() {
        return ApplicationUtils.getCurrentTime();
    }

    /**
     * 在可查看位置的人员中搜索。回调 CancelableResult：contacts 为本页人员，requestId 为下一页游标（-1 表示没有更多）。
     */
    public static void searchRoster(final String keyword, long cursor, int count, Callback callback) {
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
                            ContactNet net = new ContactNet();
                            for (PB_Person p : rsp.users) {
                                contacts.add(net.toContact(p));
                            }
                        }
                        result.contacts = contacts;
                        result.requestId = rsp.next_id == null ? -1L : rsp.next_id;
                        synchronized (RealTimeDataRepository.class) {
                            result.setCancelled(keyword == null ? searchingKeyword != null : !keyword.equals(searchingKeyword));
                        }
                        CallbackUtils.notifyData(uiCallback, result);
                        return null;
                    }
                })
                .execute(callback);
    }

    // ---- 实时位置 ----

    /** 本地缓存的某类员工位置（含各类人数） */
    public static CallbackInfo<WtUserRealTimeVo> loadLocalData(int type) {
        CallbackInfo<WtUserRealTimeVo> info = new CallbackInfo<WtUserRealTimeVo>();
        try {
            Dao<WtUserPoint, Integer> dao = DaoResolver.daoFor(WtUserPoint.class);
            WtUserRealTimeVo vo = new WtUserRealTimeVo();
            vo.users = WtUserPointVo.fromList(dao.queryBuilder().where().eq("type", type).query());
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
        final CallbackInfo<WtUserRealTimeVo> result = new CallbackInfo<WtUserRealTimeVo>();
        final List<WtUserPointVo> localUsers = new ArrayList<WtUserPointVo>();
        if (locals != null) {
            for (Object o : locals) {
                if (o instanceof WtUserPointVo && ((WtUserPointVo) o).userPoint != null) {
                    localUsers.add((WtUserPointVo) o);
                }
            }
        }
        PB_WtUserGetRealTimeReq req = new PB_WtUserGetRealTimeReq();
        req.type = type;
        req.locals = new ArrayList<PB_WtUserRealTime>();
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
        WtUserRealTimeVo.TopCount count = new WtUserRealTimeVo.TopCount();
        count.onlineCount = (int) dao.queryBuilder().where().eq("type", TYPE_ONLINE).countOf();
        count.lostCount = (int) dao.queryBuilder().where().eq("type", TYPE_LOST).countOf();
        count.noPositionCount = (int) dao.queryBuilder().where().eq("type", TYPE_NO_NEED).countOf();
        return count;
    }

    private static List<PB_WtUserRealTime> usersOf(int type, PB_WtUserGetRealTimeRsp rsp) {
        List<PB_WtUserRealTime> list = type == TYPE_ONLINE ? rsp.online_users
                : type == TYPE_LOST ? rsp.lost_users : rsp.noneed_users;
        return list == null ? new ArrayList<PB_WtUserRealTime>() : list;
    }

    private static WtUserRealTimeVo merge(final int type, List<WtUserPointVo> locals, PB_WtUserGetRealTimeRsp rsp) {
        final List<WtUserPoint> changed = WtUserPoint.fromRealTimeList(usersOf(type, rsp));
        final Set<Long> removed = new HashSet<Long>();
        if (rsp.dels != null) {
            for (PB_WtUserRealTime d : rsp.dels) {
                if (d != null && d.pid != null) {
                    removed.add(d.pid);
                }
            }
        }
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
            dao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    com.j256.ormlite.stmt.DeleteBuilder<WtUserPoint, Integer> del = dao.deleteBuilder();
                    del.where().eq("type", type);
                    del.delete();
                    for (WtUserPointVo u : users) {
                        u.userPoint.type = type;
                        dao.create(u.userPoint);
                    }
                    return null;
                }
            });
            vo.topCount = countTypes(dao);
        } catch (Exception e) {
            AppLogger.error(TAG, "save real time users: " + e);
        }
        return vo;
    }
}
