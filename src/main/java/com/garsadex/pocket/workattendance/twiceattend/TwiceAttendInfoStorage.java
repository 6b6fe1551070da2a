/*
 * Stores TwiceAttendInfo records in the local database through ORMLite DAOs, scoped to the current
 * owner and client by DaoUtils filters and keyed by server_id. Writes go through insertInfo or
 * updateInfo, which stamp owner and device ids and call serializeFields to flatten in-memory lists
 * into JSON strings and serialized blobs. Each query method except listVersions calls
 * parseJsonFields to rebuild those lists. saveBatch splits a list into groups of 15 and runs the
 * inherited save on each item inside one callBatchTasks call per group, and it shares the instance
 * lock with deleteByServerId.
 */
package com.garsadex.pocket.workattendance.twiceattend;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.common.dao.BaseDao2;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.common.vo.WifiInfo;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendInfo;
import com.garsadex.pocket.workattendance.pojo.WaConfig;
import com.garsadex.pocket.workattendance.pojo.WaPosition;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class TwiceAttendInfoStorage extends BaseDao2 {
    public static final String TAG = TwiceAttendInfoStorage.class.getSimpleName();

    /**
     * BaseDao2 entry points that cast to TwiceAttendInfo, so passing any other type throws
     * ClassCastException.
     */
    @Override public long insert(Dao dao, Object o) throws SQLException {
        return insertInfo(dao, (TwiceAttendInfo) o);
    }

    @Override public long update(Dao dao, Object o, Object o2) throws SQLException {
        return updateInfo(dao, (TwiceAttendInfo) o, (TwiceAttendInfo) o2);
    }

    /**
     * Rejects records with neither a positive local id nor a positive server id. The local id is
     * then taken from updateCmd, so the row written is the one updateCmd identifies, holding o's
     * field values; returns the row count from Dao.update.
     */
    public long updateInfo(Dao<?, Integer> dao, TwiceAttendInfo o, TwiceAttendInfo updateCmd) throws SQLException {
        if (o.getId() <= 0 && o.serverId <= 0) {
            throw new IllegalArgumentException("twiceAttendInfo id is less than 0");
        }
        o.setId(updateCmd.getId());
        // The owner id is set only for a logged-in user (id above 0); otherwise the record keeps
        // whatever owner id it already had.
        long ownId = MoaApplication.getInstance2().getCurrentUserId();
        if (ownId > 0) {
            o.setOwnId(ownId);
        }
        // ruleInfo and positions are not handled by serializeFields, so they are converted to JSON
        // here before the shared list serialization.
        o.moreSetJson = WaConfig.toJson(o.ruleInfo);
        o.waPositionListJson = WaPosition.listToJson(o.positions);
        o.clientId = ApplicationUtils.getDid();
        serializeFields(o);
        return ((Dao) dao).update(o);
    }

    /**
     * Rejects only a negative local id paired with a non-positive server id; an id of 0, or any
     * record with a positive server id, passes. The id is then forced to 0 before
     * createIfNotExists.
     */
    public long insertInfo(Dao<?, Integer> dao, TwiceAttendInfo twiceAttendInfo) throws SQLException {
        if (twiceAttendInfo.getId() < 0 && twiceAttendInfo.serverId <= 0) {
            throw new IllegalArgumentException("twiceAttendInfo id is not 0, must be 0 ! ");
        }
        twiceAttendInfo.setId(0);
        twiceAttendInfo.moreSetJson = WaConfig.toJson(twiceAttendInfo.ruleInfo);
        twiceAttendInfo.waPositionListJson = WaPosition.listToJson(twiceAttendInfo.positions);
        long ownId = MoaApplication.getInstance2().getCurrentUserId();
        if (ownId > 0) {
            twiceAttendInfo.setOwnId(ownId);
        }
        twiceAttendInfo.clientId = ApplicationUtils.getDid();
        serializeFields(twiceAttendInfo);
        TwiceAttendInfo twiceAttendInfo1 = (TwiceAttendInfo) ((Dao) dao).createIfNotExists(twiceAttendInfo);
        // Returns the stored object's serverId, not the local row id, so a record whose serverId
        // is 0 returns 0.
        return twiceAttendInfo1.serverId;
    }

    /**
     * Returns every record of the current owner and client, highest server_id first, with list
     * fields rebuilt; the result is never null.
     */
    public List<TwiceAttendInfo> queryAll() throws SQLException {
        QueryBuilder<?, Integer> queryBuilder = DaoResolver.daoFor(TwiceAttendInfo.class).queryBuilder();

        //按照id 降序
        DaoUtils.restrictToOwnerClient(queryBuilder.where());
        queryBuilder.orderBy("server_id", false);
        queryBuilder.distinct();
        List list = queryBuilder.query();
        if (list == null) {
            list = new ArrayList<>();
        }

        if (list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                parseJsonFields((TwiceAttendInfo) list.get(i));
            }
        }
        return list;
    }

    /**
     * Pages by server_id: an index of 0 or less starts at the highest server_id, and a positive
     * index returns only rows below it. Example: index 500 with count 20 gives up to 20 rows with
     * server_id under 500 in descending order, and the last row's server_id serves as the next
     * index.
     */
    public List<TwiceAttendInfo> queryPage(long index, int count) throws Exception {

        QueryBuilder<?, Integer> queryBuilder = DaoResolver.daoFor(TwiceAttendInfo.class).queryBuilder();
        Where where = queryBuilder.where();
        if (index > 0) {
            where.lt("server_id", index).and();
        }
        DaoUtils.restrictToOwnerClient(where);
        queryBuilder.orderBy("server_id", false);
        queryBuilder.limit((long) count);
        // Grouping by server_id returns one row per server id even when several local rows share
        // it.
        queryBuilder.groupBy("server_id");
        List list = queryBuilder.query();
        if (list == null) {
            list = new ArrayList<>();
        }

        if (list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                parseJsonFields((TwiceAttendInfo) list.get(i));
            }
        }
        return list;
    }


    /**
     * Returns -1 for a non-positive server id without touching the database, otherwise the number
     * of rows deleted for this owner and client.
     */
    public synchronized int deleteByServerId(long serverId) throws SQLException {
        if (serverId <= 0) {
            AppLogger.error(TAG, "delete: imUserChatMessage's id is null ");
            return -1;
        }
        Dao<?, Integer> dao = DaoResolver.daoFor(TwiceAttendInfo.class);
        DeleteBuilder<?, Integer> db = dao.deleteBuilder();

        Where where = db.where();
        where.eq("server_id", serverId);
        DaoUtils.addOwnerClientFilter(where);
        return db.delete();
    }

    public List<IdVersion> listVersions() throws SQLException {
        List<IdVersion> result = null;
        // With no logged-in user id an empty list is returned and no query runs.
        if (TextUtils.isEmpty(MoaApplication.getInstance2().getCurrentUserIdString())) {
            AppLogger.error(TAG, "login serverId is null ! ");
            result = new ArrayList<>();
        } else {
            Dao<?, Integer> dao = DaoResolver.daoFor(TwiceAttendInfo.class);
            QueryBuilder<?, Integer> db = dao.queryBuilder();
            // Only server_id, is_valid and version are read, so the other fields of these objects
            // stay unfilled and parseJsonFields is not run.
            db.selectColumns("server_id", "is_valid", "version");
            DaoUtils.restrictToOwnerClient(db.where());
            List tmp = db.query();
            if (null == tmp) {
                result = new ArrayList<>();
            } else {
                result = new ArrayList<>();
                // Each non-null row becomes an IdVersion carrying its server id, version and valid
                // flag.
                for (TwiceAttendInfo u : (List<TwiceAttendInfo>) tmp) {
                    if (u != null) {
                        IdVersion idv = new IdVersion();
                        idv.serverId = u.serverId;
                        idv.version = u.getVersion();
                        idv.valid = u.isValid;
                        result.add(idv);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns the first matching row for this owner and client with list fields rebuilt; when
     * queryFirst gives null, parseJsonFields only logs and null is returned.
     */
    public TwiceAttendInfo queryByServerId(long serverId) throws SQLException {
        Dao<?, Integer> dao = DaoResolver.daoFor(TwiceAttendInfo.class);
        QueryBuilder<?, Integer> db = dao.queryBuilder();
        Where where = db.where();
        where.eq("server_id", serverId);
        DaoUtils.addOwnerClientFilter(where);
        TwiceAttendInfo twiceAttendInfo = (TwiceAttendInfo) ModelUtil.queryFirst(db);
        parseJsonFields(twiceAttendInfo);
        return twiceAttendInfo;
    }

    /**
     * Returns the result of batchProcess, which hands the records to BatchSaveTask in groups of
     * 15.
     */
    public synchronized boolean saveBatch(List<TwiceAttendInfo> infos) throws SQLException {
        BatchSaveTask bst = new BatchSaveTask();
        bst.setBatchSize(15);
        return bst.batchProcess(infos);
    }

    /**
     * Rebuilds in-memory lists from stored columns, the inverse of serializeFields. Each JSON
     * column is parsed only when non-empty; a JSON null gives an empty list, and a parse error is
     * logged and leaves the previous list in place.
     */
    public static void parseJsonFields(TwiceAttendInfo twiceAttendInfo) {
        if (twiceAttendInfo == null) {
            AppLogger.error(TAG, "jsonStringToList: twiceAttendItem is null");
            return;
        }
        String baseInfoJson = twiceAttendInfo.baseInfoJson;
        if (!TextUtils.isEmpty(baseInfoJson)) {
            try {
                Gson gson = new Gson();
                List<TwiceAttendInfo.BaseInfo> list = gson.fromJson(baseInfoJson,
                        new TypeToken<List<TwiceAttendInfo.BaseInfo>>() {
                        }.getType());
                if (list != null) {
                    twiceAttendInfo.baseInfoList = list;
                } else {
                    twiceAttendInfo.baseInfoList = new ArrayList<>();
                }
            } catch (Exception e) {
                AppLogger.error(TAG, "jsonStringToList exception:" + e.toString());
            }
        }

        String repeatInfoJson = twiceAttendInfo.repeatInfoJson;
        if (!TextUtils.isEmpty(repeatInfoJson)) {
            try {
                Gson gson = new Gson();
                List<TwiceAttendInfo.DayInfo> list = gson.fromJson(repeatInfoJson, new TypeToken<List<TwiceAttendInfo.DayInfo>>() {
                }.getType());
                if (list != null) {
                    twiceAttendInfo.repeatInfoList = list;
                } else {
                    twiceAttendInfo.repeatInfoList = new ArrayList<>();
                }
            } catch (Exception e) {
                AppLogger.error(TAG, "jsonStringToList exception:" + e.toString());
            }
        }
        String defineInfoJson = twiceAttendInfo.defineInfoJson;
        if (!TextUtils.isEmpty(defineInfoJson)) {
            try {
                Gson gson = new Gson();
                List<TwiceAttendInfo.DefineDayInfo> list = gson.fromJson(defineInfoJson, new TypeToken<List<TwiceAttendInfo.DefineDayInfo>>() {
                }.getType());
                if (list != null) {
                    twiceAttendInfo.defineDayInfoList = list;
                } else {
                    twiceAttendInfo.defineDayInfoList = new ArrayList<>();
                }
                // specialDates is rebuilt from the dates of non-null define-day entries each time
                // the define-day JSON parses.
                twiceAttendInfo.specialDates = new ArrayList<>();
                for (TwiceAttendInfo.DefineDayInfo day : twiceAttendInfo.defineDayInfoList) {
                    if (day != null) {
                        twiceAttendInfo.specialDates.add(day.date);
                    }
                }
            } catch (Exception e) {
                AppLogger.error(TAG, "jsonStringToList exception:" + e.toString());
            }
        }
        String json = twiceAttendInfo.jsonWifiData;
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                List<WifiInfo> wifiInfos = gson.fromJson(json, new TypeToken<List<WifiInfo>>() {
                }.getType());
                if (wifiInfos != null) {
                    twiceAttendInfo.wifiInfoList = wifiInfos;
                } else {
                    twiceAttendInfo.wifiInfoList = new ArrayList<>();
                }
            } catch (Exception e) {
                AppLogger.error(TAG, "jsonWifiData exception:" + e.toString());
            }
        } else {
            twiceAttendInfo.wifiInfoList = new ArrayList<>();
        }
        // Blob columns are deserialized only when present; a failure is logged and the list keeps
        // its previous value.
        if (twiceAttendInfo.excludePidBlob != null) {
            try {
                twiceAttendInfo.excludePids = (List<Long>) DatabaseUtils.deserializeList(twiceAttendInfo.excludePidBlob);
            } catch (Exception e) {
                AppLogger.error(TAG, "excludePidBlob exception:" + e.toString());
            }
        }

        if (twiceAttendInfo.gidBlob != null) {
            try {
                twiceAttendInfo.gids = (List<Long>) DatabaseUtils.deserializeList(twiceAttendInfo.gidBlob);
            } catch (Exception e) {
                AppLogger.error(TAG, "gidBlob exception:" + e.toString());
            }
        }

        if (twiceAttendInfo.lookUpBlob != null) {
            try {
                twiceAttendInfo.lookUpPids = (List<Long>) DatabaseUtils.deserializeList(twiceAttendInfo.lookUpBlob);
            } catch (Exception e) {
                AppLogger.error(TAG, "gidBlob exception:" + e.toString());
            }
        }
        if (twiceAttendInfo.excludeDayBlob != null) {
            try {
                twiceAttendInfo.excludeDays = (List<Long>) DatabaseUtils.deserializeList(twiceAttendInfo.excludeDayBlob);
            } catch (Exception e) {
                AppLogger.error(TAG, "excludeDayBlob exception:" + e.toString());
            }
        }
        //更多设置
        twiceAttendInfo.ruleInfo = WaConfig.fromJson(twiceAttendInfo.moreSetJson);
        //多地址
        twiceAttendInfo.positions = WaPosition.jsonToList(twiceAttendInfo.waPositionListJson);
    }


    /**
     * Copies in-memory lists into their storage columns before a write. A null list leaves its
     * column unchanged rather than clearing it, while an empty list is stored as an empty JSON
     * array; ruleInfo and positions are not covered here.
     */
    public static void serializeFields(TwiceAttendInfo twiceAttendInfo) {
        if (twiceAttendInfo == null) {
            AppLogger.error(TAG, "jsonStringToList: twiceAttendInfo is null");
            return;
        }
        if (twiceAttendInfo.baseInfoList != null) {
            try {
                String infoJson = new Gson().toJson(twiceAttendInfo.baseInfoList);
                twiceAttendInfo.baseInfoJson = TextUtils.isEmpty(infoJson) ? "" : infoJson;
            } catch (Exception e) {
                AppLogger.error(TAG, "baseInfoJson exception:" + e.toString());
            }
        }
        if (twiceAttendInfo.repeatInfoList != null) {
            try {
                String infoJson = new Gson().toJson(twiceAttendInfo.repeatInfoList);
                twiceAttendInfo.repeatInfoJson = TextUtils.isEmpty(infoJson) ? "" : infoJson;
            } catch (Exception e) {
                AppLogger.error(TAG, "repeatInfoJson exception:" + e.toString());
            }
        }
        if (twiceAttendInfo.defineDayInfoList != null) {
            try {
                String infoJson = new Gson().toJson(twiceAttendInfo.defineDayInfoList);
                twiceAttendInfo.defineInfoJson = TextUtils.isEmpty(infoJson) ? "" : infoJson;
            } catch (Exception e) {
                AppLogger.error(TAG, "defineInfoJson exception:" + e.toString());
            }
        }
        if (twiceAttendInfo.wifiInfoList != null) {
            try {
                String json = new Gson().toJson(twiceAttendInfo.wifiInfoList);
                twiceAttendInfo.jsonWifiData = TextUtils.isEmpty(json) ? "" : json;
            } catch (Exception e) {
                AppLogger.error(TAG, "wifiDataList exception:" + e.toString());
            }
        }
        if (twiceAttendInfo.excludePids != null) {
            try {
                twiceAttendInfo.excludePidBlob = DatabaseUtils.serializeList(twiceAttendInfo.excludePids);
            } catch (Exception e) {
                AppLogger.error(TAG, "excludePids exception:" + e.toString());
            }
        }
        if (twiceAttendInfo.gids != null) {
            try {
                twiceAttendInfo.gidBlob = DatabaseUtils.serializeList(twiceAttendInfo.gids);
            } catch (Exception e) {
                AppLogger.error(TAG, "gids exception:" + e.toString());
            }
        }
        if (twiceAttendInfo.lookUpPids != null) {
            try {
                twiceAttendInfo.lookUpBlob = DatabaseUtils.serializeList(twiceAttendInfo.lookUpPids);
            } catch (Exception e) {
                AppLogger.error(TAG, "lookUpPids exception:" + e.toString());
            }
        }
        if (twiceAttendInfo.excludeDays != null) {
            try {
                twiceAttendInfo.excludeDayBlob = DatabaseUtils.serializeList(twiceAttendInfo.excludeDays);
            } catch (Exception e) {
                AppLogger.error(TAG, "excludeDays exception:" + e.toString());
            }
        }
    }

    /**
     * Processes one group handed over by BatchTaskOptimize inside a single callBatchTasks call.
     */
    private class BatchSaveTask extends BatchTaskOptimize<TwiceAttendInfo> {
        @Override public boolean processBatch(final List<TwiceAttendInfo> list) {
            boolean result = false;
            try {
                result = DaoResolver.daoFor(TwiceAttendInfo.class).callBatchTasks(new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        DaoResolver.daoFor(TwiceAttendInfo.class);
                        boolean result = true;
                        // Null entries are skipped without failing the group; a save result of 0
                        // or less, or an exception from save, marks the group false, but the loop
                        // still saves the remaining items.
                        for (TwiceAttendInfo info : list) {
                            if (info == null) {
                                continue;
                            }
                            long re = 0L;
                            try {
                                re = save(info, info.serverId);
                            } catch (Exception e) {
                                AppLogger.error(TAG, "batchHandle" + e.toString());
                            }
                            if (re <= 0) {
                                result = false;
                            }
                        }
                        return result;
                    }
                });
            } catch (Exception e) {
                // If callBatchTasks itself throws, the stack trace is printed and the group
                // reports false.
                e.printStackTrace();
            }
            return result;
        }
    }
}
