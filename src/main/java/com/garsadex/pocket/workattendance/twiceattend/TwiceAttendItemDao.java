/*
 * Stores TwiceAttendItem rows through OrmLite for the current user and device, turning the item's
 * in-memory lists into JSON text fields before each write and rebuilding them after each read.
 * Writes go through insertItem or updateItem, which both stamp the owner and device id and then
 * call encodeJsonFields; saveItem chooses between them by first looking the item up by server id.
 * Every query and delete adds DaoUtils.addOwnerClientFilter to its where clause. The finders pass
 * their result to decodeJsonFields, which also derives positionList, moreAddressList and signOut,
 * while the two list methods return only server id and version pairs, split by the over_time flag.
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
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.common.vo.WifiInfo;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.workattendance.pojo.AttendType;
import com.garsadex.pocket.workattendance.pojo.TwiceAttendItem;
import com.garsadex.pocket.workattendance.pojo.WaPosition;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TwiceAttendItemDao extends BaseDao2 {

    public static final String logTag = TwiceAttendItemDao.class.getSimpleName();

    /**
     * BaseDao2 entry point; the cast makes any object that is not a TwiceAttendItem fail with
     * ClassCastException before anything is written.
     */
    @Override
    public long insert(Dao dao, Object obj) throws SQLException {
        return insertItem(dao, (TwiceAttendItem) obj);
    }

    /**
     * Same cast-and-delegate as insert; newObj is written, and oldObj only supplies the row key.
     */
    @Override
    public long update(Dao dao, Object newObj, Object oldObj) throws SQLException {
        return updateItem(dao, (TwiceAttendItem) newObj, (TwiceAttendItem) oldObj);
    }

    /**
     * Rejects an item only when both its local id and serverId are non-positive, then writes it
     * over oldItem's row, so oldItem must be non-null. Returns the row count from OrmLite's
     * update, not an id.
     */
    public long updateItem(Dao<?, Integer> dao, TwiceAttendItem item, TwiceAttendItem oldItem) throws SQLException {
        if (item.getId() <= 0 && item.serverId <= 0) {
            throw new IllegalArgumentException("TwiceAttendItem id is less than 0");
        }
        // The primary key always comes from the stored row, whatever id the incoming item carries,
        // so the update targets the row that was found.
        item.setId(oldItem.getId());
        long ownerId = MoaApplication.getInstance2().getCurrentUserId();
        // With no positive current user id, the item keeps whatever ownId it already had.
        if (ownerId > 0) {
            item.setOwnId(ownerId);
        }
        // Owner and client are restamped on every write, so an item built from elsewhere takes on
        // the current user and device once saved.
        item.clientId = ApplicationUtils.getDid();
        // Must run before the update so the JSON string fields match the current lists when the
        // row is written.
        encodeJsonFields(item);
        return ((Dao) dao).update(item);
    }

    /**
     * The guard throws only for a negative id together with a non-positive serverId: id -1 with
     * serverId 0 throws, id -1 with serverId 5 passes, and id 0 always passes. The return is the
     * serverId of the object OrmLite hands back, not the generated local key, so an item with
     * serverId 0 returns 0.
     */
    public long insertItem(Dao<?, Integer> dao, TwiceAttendItem item) throws SQLException {
        if (item.getId() < 0 && item.serverId <= 0) {
            throw new IllegalArgumentException("TwiceAttendItem id is not 0, must be 0 ! ");
        }
        // Forcing the id to 0 makes OrmLite treat the item as new even when the caller passed a
        // positive id.
        item.setId(0);
        long ownerId = MoaApplication.getInstance2().getCurrentUserId();
        if (ownerId > 0) {
            item.setOwnId(ownerId);
        }
        item.clientId = ApplicationUtils.getDid();
        encodeJsonFields(item);
        TwiceAttendItem attend = (TwiceAttendItem) ((Dao) dao).createIfNotExists(item);
        if (attend.serverId > 0) {
        }
        return attend.serverId;
    }

    /**
     * 按 serverId 保存: 已有这条则覆盖, 否则新增. 返回 serverId.
     */
    public synchronized long saveItem(TwiceAttendItem item, long serverId) throws SQLException {
        // Synchronized on this DAO instance, so concurrent saves through the same instance cannot
        // both miss the lookup and insert duplicates. The serverId is written onto the item before
        // either branch, so both persist it.
        Dao<TwiceAttendItem, Integer> dao = DaoResolver.daoFor(TwiceAttendItem.class);
        item.serverId = serverId;
        // A non-positive serverId skips the lookup and always inserts; saveItem(item, 0) adds a
        // new row on each call and returns 0.
        TwiceAttendItem old = serverId > 0 ? findByServerId(serverId) : null;
        if (old != null) {
            updateItem(dao, item, old);
            return serverId;
        }
        return insertItem(dao, item);
    }

    public TwiceAttendItem findLatestItem() throws Exception {
        QueryBuilder<TwiceAttendItem, Integer> qb = DaoResolver.daoFor(TwiceAttendItem.class).queryBuilder();
        Where<TwiceAttendItem, Integer> where = qb.where();
        where.eq("is_delete", IsDelete.NO);
        where.and();
        where.eq("is_auto", false);
        DaoUtils.addOwnerClientFilter(where);
        // OrmLite's false means descending, so the first row of the result has the highest
        // server_id.
        qb.orderBy("server_id", false);
        TwiceAttendItem attendItem = ModelUtil.queryFirst(qb);
        decodeJsonFields(attendItem);
        return attendItem;
    }

    /**
     * Filters neither is_delete nor is_auto, so soft-deleted and auto rows are found too; saveItem
     * relies on this to overwrite an existing row instead of adding a second one.
     */
    public TwiceAttendItem findByServerId(long serverId) throws SQLException {
        QueryBuilder<TwiceAttendItem, Integer> qb = DaoResolver.daoFor(TwiceAttendItem.class).queryBuilder();
        Where<TwiceAttendItem, Integer> where = qb.where();
        where.eq("server_id", serverId);
        DaoUtils.addOwnerClientFilter(where);
        TwiceAttendItem attendItem = ModelUtil.queryFirst(qb);
        decodeJsonFields(attendItem);
        return attendItem;
    }

    /**
     * Matches the "data" column exactly against the given value and only rows still flagged
     * WORK_UN_OVER_TIME. With no logged-in user id it logs and returns null without querying.
     */
    public TwiceAttendItem findUnOverByData(long date) throws SQLException {
        TwiceAttendItem item = null;
        String id = MoaApplication.getInstance2().getCurrentUserIdString();
        if (TextUtils.isEmpty(id)) {
            AppLogger.info(logTag, "login serverId is null ! ");
        } else {
            QueryBuilder<TwiceAttendItem, Integer> qb = DaoResolver.daoFor(TwiceAttendItem.class).queryBuilder();
            Where<TwiceAttendItem, Integer> where = qb.where();
            where.eq("data", date);
            where.and();
            where.eq("over_time", TwiceAttendItem.AttendOverTime.WORK_UN_OVER_TIME);
            DaoUtils.addOwnerClientFilter(where);
            item = ModelUtil.queryFirst(qb);
            decodeJsonFields(item);
        }
        return item;
    }

    /**
     * Hard-deletes only rows with this server id that are flagged WORK_OVER_TIME; an un-over row
     * with the same id is kept. A non-positive id is logged and 0 is returned.
     */
    public synchronized int deleteOverTimeItem(long serverId) throws SQLException {
        int count = 0;
        if (serverId <= 0) {
            AppLogger.info(logTag, "deleteOverTime id: " + serverId);
        } else {
            Dao<TwiceAttendItem, Integer> dao = DaoResolver.daoFor(TwiceAttendItem.class);
            DeleteBuilder<TwiceAttendItem, Integer> deleteBuilder = dao.deleteBuilder();
            Where<TwiceAttendItem, Integer> where = deleteBuilder.where();
            where.eq("server_id", serverId);
            where.and();
            where.eq("over_time", TwiceAttendItem.AttendOverTime.WORK_OVER_TIME);
            DaoUtils.addOwnerClientFilter(where);
            count = deleteBuilder.delete();
        }
        return count;
    }

    /**
     * Removes every is_auto row of the current owner and client. A SQLException is printed and
     * swallowed, so callers cannot tell whether the delete happened.
     */
    public synchronized void deleteAutoItems(){
        try {
            Dao<TwiceAttendItem, Integer> dao = DaoResolver.daoFor(TwiceAttendItem.class);
            DeleteBuilder<TwiceAttendItem, Integer> deleteBuilder = dao.deleteBuilder();
            Where<TwiceAttendItem, Integer> where = deleteBuilder.where();
            where.eq("is_auto", true);
            DaoUtils.addOwnerClientFilter(where);
            deleteBuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Gathers server_id and version for non-auto rows still flagged WORK_UN_OVER_TIME; is_delete
     * is not checked, so soft-deleted rows are included. With no logged-in user an empty list is
     * returned rather than null.
     */
    public List<IdVersion> listUnsyncedVersions() throws SQLException {
        List<IdVersion> result;
        String id = MoaApplication.getInstance2().getCurrentUserIdString();
        if (TextUtils.isEmpty(id)) {
            AppLogger.info(logTag, "login serverId is null ! ");
            result = new ArrayList<IdVersion>();
        } else {
            Dao<TwiceAttendItem, Integer> dao = DaoResolver.daoFor(TwiceAttendItem.class);
            QueryBuilder<TwiceAttendItem, Integer> qb = dao.queryBuilder();
            // Only these two columns are loaded, so every other field of the fetched items keeps
            // its default; the items are not decoded here.
            qb.selectColumns("server_id", "version");
            Where<TwiceAttendItem, Integer> where = qb.where();
            where.eq("is_auto", false);
            where.and();
            where.eq("over_time", TwiceAttendItem.AttendOverTime.WORK_UN_OVER_TIME);
            DaoUtils.addOwnerClientFilter(where);
            List<TwiceAttendItem> list = null;
            list = qb.query();
            if (list == null) {
                result = new ArrayList<IdVersion>();
            } else {
                result = new ArrayList<IdVersion>();
                for (TwiceAttendItem item : list) {
                    if (null == item) {
                        continue;
                    }
                    IdVersion version = new IdVersion();
                    String serverId = String.valueOf(item.serverId);
                    if (!TextUtils.isEmpty(serverId)) {
                        version.serverId = item.serverId;
                        version.version = item.getVersion();
                        result.add(version);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same as listUnsyncedVersions except that it keeps rows flagged WORK_OVER_TIME, so the two
     * lists together cover every non-auto row.
     */
    public List<IdVersion> listOverTimeVersions() throws SQLException {
        List<IdVersion> result;
        String id = MoaApplication.getInstance2().getCurrentUserIdString();
        if (TextUtils.isEmpty(id)) {
            AppLogger.info(logTag, "login serverId is null ! ");
            result = new ArrayList<IdVersion>();
        } else {
            Dao<TwiceAttendItem, Integer> dao = DaoResolver.daoFor(TwiceAttendItem.class);
            QueryBuilder<TwiceAttendItem, Integer> qb = dao.queryBuilder();
            qb.selectColumns("server_id", "version");
            Where<TwiceAttendItem, Integer> where = qb.where();
            where.eq("is_auto", false);
            where.and();
            where.eq("over_time", TwiceAttendItem.AttendOverTime.WORK_OVER_TIME);
            DaoUtils.addOwnerClientFilter(where);
            List<TwiceAttendItem> list = null;
            list = qb.query();
            if (list == null) {
                result = new ArrayList<IdVersion>();
            } else {
                result = new ArrayList<IdVersion>();
                for (TwiceAttendItem item : list) {
                    if (null == item) {
                        continue;
                    }
                    IdVersion version = new IdVersion();
                    String serverId = String.valueOf(item.serverId);
                    if (!TextUtils.isEmpty(serverId)) {
                        version.serverId = item.serverId;
                        version.version = item.getVersion();
                        result.add(version);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Deletes every row with this server id whatever its over_time or auto flag. It returns -1 for
     * a non-positive id, which a caller can tell apart from 0 rows matched.
     */
    public synchronized int deleteByServerId(long serverId) throws SQLException {
        int affectRow = -1;
        if (serverId <= 0) {
            AppLogger.info(logTag, "delete:  id is null ");
        } else {
            Dao<TwiceAttendItem, Integer> dao = DaoResolver.daoFor(TwiceAttendItem.class);
            DeleteBuilder<TwiceAttendItem, Integer> deleteBuilder = dao.deleteBuilder();
            Where<TwiceAttendItem, Integer> where = deleteBuilder.where();
            where.eq("server_id", serverId);
            DaoUtils.addOwnerClientFilter(where);
            affectRow = deleteBuilder.delete();
        }
        return affectRow;
    }


    /**
     * Each JSON field is handled the same way: empty text leaves the target list as it was, a
     * literal JSON null yields an empty list, and a parse error is logged and also leaves the list
     * unchanged. Wifi is the exception, since empty text there resets wifiList to an empty list.
     * For example, with jsonResult "" attendResults keeps its earlier value, but with jsonWifiData
     * "" wifiList becomes [].
     */
    public static void decodeJsonFields(TwiceAttendItem item) {
        if (null == item) {
            return;
        }
        String json = item.jsonResult;
        if (!TextUtils.isEmpty(json)) {
            try {
                List<TwiceAttendItem.AttendResult> list = new Gson().fromJson(json, new TypeToken<List<TwiceAttendItem.AttendResult>>() {
                }.getType());
                if (null != list) {
                    item.attendResults = list;
                } else {
                    item.attendResults = new ArrayList<TwiceAttendItem.AttendResult>();
                }
            } catch (Exception e) {
                AppLogger.info(logTag, "jsonStringToList exception:" + e.toString());
            }
        }
        String dataJson = item.jsonData;
        if (!TextUtils.isEmpty(dataJson)) {
            try {
                List<TwiceAttendItem.AttendData> list = new Gson().fromJson(dataJson, new TypeToken<List<TwiceAttendItem.AttendData>>() {
                }.getType());
                if (null != list) {
                    item.attendDataList = list;
                } else {
                    item.attendDataList = new ArrayList<TwiceAttendItem.AttendData>();
                }
            } catch (Exception e) {
                AppLogger.info(logTag, "jsonStringToList exception:" + e.toString());
            }
        }

        String extraResultJson = item.jsonExtraResult;
        if (!TextUtils.isEmpty(extraResultJson)) {
            try {
                List<TwiceAttendItem.AttendResult> list = new Gson().fromJson(extraResultJson, new TypeToken<List<TwiceAttendItem.AttendResult>>() {
                }.getType());
                if (null != list) {
                    item.signResults = list;
                } else {
                    item.signResults = new ArrayList<TwiceAttendItem.AttendResult>();
                }
            } catch (Exception e) {
                AppLogger.info(logTag, "jsonStringToList exception:" + e.toString());
            }
        }
        String extraDataJson = item.jsonExtraData;
        if (!TextUtils.isEmpty(extraDataJson)) {
            try {
                List<TwiceAttendItem.AttendData> list = new Gson().fromJson(extraDataJson, new TypeToken<List<TwiceAttendItem.AttendData>>() {
                }.getType());
                if (null != list) {
                    item.dataList = list;
                } else {
                    item.dataList = new ArrayList<TwiceAttendItem.AttendData>();
                }
            } catch (Exception e) {
                AppLogger.info(logTag, "jsonStringToList exception:" + e.toString());
            }
        }

        String jsonWifi = item.jsonWifiData;
        if (!TextUtils.isEmpty(jsonWifi)) {
            try {
                List<WifiInfo> list = new Gson().fromJson(jsonWifi, new TypeToken<List<WifiInfo>>() {
                }.getType());
                if (null != list) {
                    item.wifiList = list;
                } else {
                    item.wifiList = new ArrayList<WifiInfo>();
                }
            } catch (Exception e) {
                AppLogger.info(logTag, "jsonStringToList exception:" + e.toString());
            }
        }else{
            item.wifiList = new ArrayList<WifiInfo>();
        }

        // Positions are decoded on every call; moreAddressList is given the same list instance, so
        // a change made through one is seen through the other.
        item.positionList = WaPosition.jsonToList(item.stdPositionListJson);
        item.moreAddressList = item.positionList;
        // signOut is reset and then set to the E_WORK result with the largest positive signTime;
        // for E_WORK results at 900 and 1800 it ends at the 1800 one, and on equal times the first
        // one found is kept. It uses attendResults as it stands, which may be an earlier value if
        // jsonResult was empty.
        item.signOut = null;
        if (item.attendResults != null) {
            for (TwiceAttendItem.AttendResult result : item.attendResults) {
                if (result != null && result.twiceType == AttendType.E_WORK && result.signTime > 0
                        && (item.signOut == null || result.signTime > item.signOut.signTime)) {
                    item.signOut = result;
                }
            }
        }
    }

    /**
     * A null list leaves its JSON field untouched, so nulling a list does not clear the stored
     * text; assign an empty list instead, which Gson writes as "[]". If serialization throws, the
     * error is logged and the earlier string stays.
     */
    public static void encodeJsonFields(TwiceAttendItem item) {
        if (null == item) {
            return;
        }
        if (null != item.attendResults) {
            try {
                String json = new Gson().toJson(item.attendResults);
                List<TwiceAttendItem.AttendResult> list = new Gson().fromJson(json, new TypeToken<List<TwiceAttendItem.AttendResult>>() {
                }.getType());
                item.jsonResult = TextUtils.isEmpty(json) ? "" : json;
            } catch (Exception e) {
                AppLogger.info(logTag, "jsonStringToList exception:" + e.toString());
            }
        }
        if (null != item.attendDataList) {
            try {
                String json = new Gson().toJson(item.attendDataList);
                List<TwiceAttendItem.AttendData> list = new Gson().fromJson(json, new TypeToken<List<TwiceAttendItem.AttendData>>() {
                }.getType());
                item.jsonData = TextUtils.isEmpty(json) ? "" : json;
            } catch (Exception e) {
                AppLogger.info(logTag, "jsonStringToList exception:" + e.toString());
            }
        }

        if (null != item.signResults) {
            try {
                String json = new Gson().toJson(item.signResults);
                List<TwiceAttendItem.AttendResult> list = new Gson().fromJson(json, new TypeToken<List<TwiceAttendItem.AttendResult>>() {
                }.getType());
                item.jsonExtraResult = TextUtils.isEmpty(json) ? "" : json;
            } catch (Exception e) {
                AppLogger.info(logTag, "jsonStringToList exception:" + e.toString());
            }
        }
        if (null != item.dataList) {
            try {
                String json = new Gson().toJson(item.dataList);
                List<TwiceAttendItem.AttendData> list = new Gson().fromJson(json, new TypeToken<List<TwiceAttendItem.AttendData>>() {
                }.getType());
                item.jsonExtraData = TextUtils.isEmpty(json) ? "" : json;
            } catch (Exception e) {
                AppLogger.info(logTag, "jsonStringToList exception:" + e.toString());
            }
        }

        if (null != item.wifiList) {
            try {
                String json = new Gson().toJson(item.wifiList);
                List<WifiInfo> list = new Gson().fromJson(json, new TypeToken<List<WifiInfo>>() {
                }.getType());
                item.jsonWifiData = TextUtils.isEmpty(json) ? "" : json;
            } catch (Exception e) {
                AppLogger.info(logTag, "jsonWifiData exception:" + e.toString());
            }
        }
        // Unlike the fields above, this one is rewritten even when positionList is null, and it
        // stores whatever listToJson returns for that case.
        item.stdPositionListJson = WaPosition.listToJson(item.positionList);
    }
}
