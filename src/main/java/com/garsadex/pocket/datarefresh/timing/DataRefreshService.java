/*
 * Decides when a kind of data, keyed by a server id and an op type, should be refreshed again. It
 * uses DataRefresh rows read and written through DataRefreshDaoImpl, plus timestamps and a flag
 * kept in the application's key-value store. The shouldRefresh variants read a record and compare
 * its updated time with the app start time, the last connect time, the clock and a
 * network-dependent threshold. Whenever they answer yes, they write the current time back. A
 * missing record counts as due and is inserted on the spot. The mark, reset and expiry helpers
 * write or read the same rows with a chosen time and without that decision.
 */
package com.garsadex.pocket.datarefresh.timing;

import android.util.Log;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.datarefresh.dao.DataRefreshDao;
import com.garsadex.pocket.datarefresh.dao.DataRefreshDaoImpl;
import com.garsadex.pocket.datarefresh.pojo.DataRefresh;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.receiver.NetChangeReciver;
import com.garsadex.pocket.receiver.NetChangeReciver.NetworkClass;

import java.sql.SQLException;

/**
 * <b>数据刷新</b>
 * <p>
 * 	记录并判断各类数据的刷新时间
 * 
 */
public class DataRefreshService {
	final String TAG="DataRefreshService";

	public DataRefreshService() {
	}

    /**
     * 15分钟
     */
    private final int shortThresholdMillis=15*60*1000;
    /**
     * 5分钟
     */
    private final int minThresholdMillis=5*60*1000;
    /**
     * 15分钟
     */
    public int wifiThresholdMillis=shortThresholdMillis;
    /**
     * 30分钟
     */
    private final int halfHourThresholdMillis=30*60*1000;

    /**
     * Threshold for non-Wi-Fi networks, 30 minutes. It is also the second check applied on Wi-Fi
     * once the Wi-Fi threshold is not passed. It is public and mutable, like the other thresholds.
     */
    public int mobileThresholdMillis=halfHourThresholdMillis;
    /**1小时*/
    private final int hourThresholdMillis=60*60*1000;
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000, which still fits in an int.
     */
    private final int oneDayMillis = 24 * 60 * 60 * 1000;
    /**1天*/
    public int staleThresholdMillis = oneDayMillis;
    /**
     * 连接时间判断开关
     */
    public boolean connectCheckEnabled = false;
    
    
    
    /**
     * Any record whose updated time is older than this stored value is treated as due by both
     * shouldRefresh variants.
     */
    public static long getAppStartTime() {
        return MoaApplication.getInstance2().getKvStore().getLong("app_start_time");
    }

    public static long getLastConnectTime() {
        // shouldRefresh compares this with a record's time only when connectCheckEnabled is set;
        // shouldRefreshNoNetCheck always does.
        return MoaApplication.getInstance2().getKvStore().getLong("last_connect_time");
    }

    /** 上次手动刷新列表的时间 */
    public static long getLastRefreshTime() {
        return MoaApplication.getInstance2().getKvStore().getLong("last_refresh_time");
    }

    public static void setLastRefreshTime(long timeInMillis) {
        MoaApplication.getInstance2().getKvStore().putLong("last_refresh_time", timeInMillis);
    }

    /** 关注客户是否有未同步的新数据；尚未同步过时也算有 */
    public boolean hasNewFollowData() {
        // The default of true means that when no flag has been stored yet, new data is reported.
        return MoaApplication.getInstance2().getKvStore().getBoolean("new_follow_data", true);
    }

    public void markNewFollowData() {
        MoaApplication.getInstance2().getKvStore().putBoolean("new_follow_data", true);
    }

    public void clearNewFollowData() {
        MoaApplication.getInstance2().getKvStore().putBoolean("new_follow_data", false);
    }

    public static void setAppStartTime(long startTimeInMillis) {
        MoaApplication.getInstance2().getKvStore().putLong("app_start_time", startTimeInMillis);
    }
    
    

	/**
	 * 保存新的刷新记录（经saveStub新增一条）
	 *
	 * @param obj
	 * @param No
	 * @throws java.sql.SQLException
	 * @return long
	 */
	public long saveRefresh(DataRefresh obj, int No) throws SQLException {
		// The int is handed to saveStub, which ignores it. The record is inserted for the current
		// user, giving 1, or 0 when the user id is not positive.
		return new DataRefreshDaoImpl().saveStub(obj, No);
	}

	/**
	 * 更新已有的刷新记录
	 *
	 * @param obj
	 * @throws java.sql.SQLException
	 * @return long
	 */
	@SuppressWarnings("unchecked")
	public long saveRefresh(DataRefresh obj) throws SQLException {
		// obj is both the new and the old record, so the update targets obj's own id. A null obj
		// makes update return 0 without touching the database.
		return new DataRefreshDaoImpl().update(DaoResolver.daoFor(DataRefresh.class), obj, obj);
	}

	/**
	 * 更新指定记录的指定刷新时间值，如果无此记录，则新增
	 * @param serverId
	 * @param opType
	 * @param updateTime
	 * @return long
	 */
	public long updateRefreshTime(long serverId, int opType,long updateTime) {
		long l = 0;
		try {
			// Updates an existing record in place or inserts a new one. The result is the record
			// id for an update, or 1 for an insert. Any failure is logged and gives 0; this
			// includes a negative updateTime, which the DAO rejects.
			DataRefresh record = findRefresh(serverId, opType);
			if(record!=null){
				record.setUpdatedTime(updateTime);
				l=saveRefresh(record);
			}else{
				DataRefresh newRecord = new DataRefresh();
				newRecord.serverId=serverId;
				newRecord.opType=opType;
				newRecord.updatedTime=updateTime;
				l=saveRefresh(newRecord,0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.error("DataRefreshService", "serverId = "+serverId+"; opType = "+opType+"; updateTime = "+updateTime+Log.getStackTraceString(e));
		}
		return l;
	}


	/**
	 * @see DataRefreshDao#findByServerIdAndOpType(long, int)
	 *
	 * @param serverId 服务端ID
	 * @param opType 操作类型
	 * @return DataRefresh
	 */
	public DataRefresh findRefresh(long serverId, int opType) {
		DataRefreshDao dao = new DataRefreshDaoImpl();
		DataRefresh info = null;
		try {
			// The DAO already catches query errors and returns null, so this catch only sees
			// errors from building the query.
			info = dao.findByServerIdAndOpType(serverId, opType);
		} catch (Exception e) {
			e.printStackTrace();
			AppLogger.error("DataRefreshService", " serverId = "+serverId+"; opType = "+opType+""+Log.getStackTraceString(e));
		}
		return info;
	}

	/**
	 * 判断是否需要刷新
	 * <p>
	 * 在决定刷新后会更新刷新时间<br>
	 * 此API是shouldRefresh()简化版，会先检查网络是否可用
	 *
	 * @param serverId 服务端ID
	 * @param opType 操作类型
	 * @return boolean
	 */
	public boolean needsRefresh(long serverId, int opType) {
		return shouldRefresh(serverId, opType, true);
	}

    /**
     * 判断刷新时间是否已过期，且不设置刷新时间,请多使用<b>判断是否需要刷新</b>
     *
     * @param serverId 服务端ID
     * @param opType   操作类型
     * @param idx      过期时长(毫秒)
     * @return boolean
     */
    public boolean isRefreshExpired(long serverId, int opType, long idx) {
        final DataRefresh dataRef = findRefresh(serverId, opType);
        boolean result = true;
		long lastUpdate = 0;
        // A missing record, or an updated time of 0 as written by the reset methods, counts as
        // expired.
        if (null == dataRef || (lastUpdate = dataRef.updatedTime) == 0) {
            return result;
        }
        long timeDelat = System.currentTimeMillis() - lastUpdate;
        // A negative delta means the stored time lies in the future, and this also counts as
        // expired. For example, with idx 60,000 and an update 90 s ago, 90,000 > 60,000 gives
        // true; exactly idx apart gives false.
        if (timeDelat < 0 || timeDelat > idx) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /** When this service last agreed to a refresh without a record; 0 for never. */
    private long lastAllowedTime;

    /**
     * 判断是否需要刷新（不按记录区分）：网络可用，且距本服务上次同意刷新超过当前网络的阈值；同意时记下时间
     */
    public boolean shouldRefresh() {
        if (!NetChangeReciver.isNetworkAvailable()) {
            return false;
        }
        long now = System.currentTimeMillis();
        long elapsed = now - lastAllowedTime;
        NetworkClass netClass = NetChangeReciver.getNetworkClass(MoaApplication.getInstance2());
        long threshold = NetworkClass.NETWORK_WIFI == netClass ? wifiThresholdMillis : mobileThresholdMillis;
        // lastAllowedTime is per instance, so a newly constructed service agrees on its first
        // call. On Wi-Fi, with the last agreement 20 minutes ago, 1,200,000 > 900,000 gives true.
        if (lastAllowedTime == 0 || elapsed < 0 || elapsed > threshold) {
            lastAllowedTime = now;
            return true;
        }
        return false;
    }

    /**
     * 判断是否需要刷新，需要刷新时会更新刷新时间
     *
     * @param serverId         服务端ID
     * @param opType           操作类型
     * @param isJustNetWorkYet 如果为真则需要先监测当前网络是否可用
     * @return boolean
     */
    public boolean shouldRefresh(long serverId, int opType, boolean isJustNetWorkYet) {
        // result starts as true and is only set false once every check has passed. An exception
        // anywhere therefore ends in agreeing to refresh.
        boolean result = true;
        //首先判断网络是否可访问
        if (isJustNetWorkYet && !NetChangeReciver.isNetworkAvailable()) {
            return false;
        }
        try {
            final DataRefresh dataRef = findRefresh(serverId, opType);
            if (null != dataRef) {
                final long lastUpdate = dataRef.getUpdatedTime();
                final long now = System.currentTimeMillis();
                // 1）判断启动时间决定要不要刷新
                long appStartTime = getAppStartTime();
                // For example, with a start time of 1000 and a record time of 900, the record
                // predates this start and is due at once.
                if (appStartTime > lastUpdate) {
                    // 记录数据刷新记录的时间
                    dataRef.setUpdatedTime(now);
                    saveRefresh(dataRef);
                    return result;
                }
                // 2）开启连接时间判断时，连接上服务器后需要刷新
                long lastConnectTime = getLastConnectTime();
                if (connectCheckEnabled && lastUpdate < lastConnectTime) {
                    // 记录数据刷新记录的时间
                    dataRef.setUpdatedTime(now);
                    saveRefresh(dataRef);
                    return result;
                }
                // 3）当前时间早于上一次保存的刷新时间
                if (now < lastUpdate) {
                    dataRef.setUpdatedTime(now);
                    saveRefresh(dataRef);
                    return result;
                } else {// 刷新条件过滤
                    final long elapsedTime = now - lastUpdate;
                    NetworkClass netClass;
                    netClass = NetChangeReciver.getNetworkClass(MoaApplication.getInstance2());
                    // wifi情况下使用wifi阈值
                    if (NetworkClass.NETWORK_WIFI == netClass && elapsedTime > wifiThresholdMillis) {
                        dataRef.setUpdatedTime(now);
                        saveRefresh(dataRef);
                        return result;
                    }
                    // 4)其它情况
                    if (elapsedTime > mobileThresholdMillis) {
                        dataRef.setUpdatedTime(now);
                        saveRefresh(dataRef);
                        return result;
                    }
                }// end else
                // Reached only when no condition fired; the record is left unchanged.
                result = false;
            } else {
                // 没有刷新时间的都同意刷新
                DataRefresh infoObject = new DataRefresh(serverId, opType, System.currentTimeMillis());
                // The new record carries the current time, so a later call compares against it. If
                // the current user id is not positive, nothing is stored and the next call agrees
                // again.
                saveRefresh(infoObject, 0);
                return result;
            }
        } catch (Exception e) {
            // A save failure here is logged, and the method still returns true.
            AppLogger.logException("exception", e);
        }
        return result;
    }

    /**
     * 刷新判断，总是检查连接时间，不按经过时长判断
     *
     * @param serverId
     * @param opType
     * @param isJustNetWorkYet
     * @return
     */
    public boolean shouldRefreshNoNetCheck(long serverId, int opType, boolean isJustNetWorkYet) {
        boolean result = true;
        //首先判断网络是否可访问
        if (isJustNetWorkYet && !NetChangeReciver.isNetworkAvailable()) {
            return false;
        }
        try {
            final DataRefresh dataRef = findRefresh(serverId, opType);
            if (null != dataRef) {
                final long lastUpdate = dataRef.getUpdatedTime();
                final long now = System.currentTimeMillis();
                // 1）判断启动时间决定要不要刷新
                long appStartTime = getAppStartTime();
                if (appStartTime > lastUpdate) {
                    // 记录数据刷新记录的时间
                    dataRef.setUpdatedTime(now);
                    saveRefresh(dataRef);
                    return result;
                }
                long lastConnectTime = getLastConnectTime();
                // Unlike shouldRefresh, this connect check does not depend on connectCheckEnabled.
                // There is also no elapsed-time check. A record comes due again only after a newer
                // start or connect time, a clock moving back, or being set to a time older than
                // those.
                if (lastUpdate < lastConnectTime) {
                    // 记录数据刷新记录的时间
                    dataRef.setUpdatedTime(now);
                    saveRefresh(dataRef);
                    return result;
                }
                // 3）当前时间早于上一次保存的刷新时间
                if (now < lastUpdate) {
                    dataRef.setUpdatedTime(now);
                    saveRefresh(dataRef);
                    return result;
                }
                result = false;
            } else {
                // 没有刷新时间的都同意刷新
                DataRefresh infoObject = new DataRefresh(serverId, opType, System.currentTimeMillis());
                saveRefresh(infoObject, 0);
                return result;
            }
        } catch (Exception e) {
            // Only printed; result is still true, so a failure agrees to refresh.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 重置某种类型的刷新
     *
     * @param serverId
     * @param opType
     * @return 保存失败时返回false
     */
    public boolean resetRefresh(long serverId, int opType) {
        // Also returns true when no record exists, in which case nothing is created.
        boolean result = true;
        DataRefresh record = findRefresh(serverId, opType);
        if(record!=null){
            record.updatedTime = 0;
            try {
                // The update path returns the record id, so a result of 0 means no row was
                // updated.
                if (saveRefresh(record)<=0)
                    result = false;
            } catch (Exception e) {
                e.printStackTrace();
                result = false;
            }
        }
        return result;
    }

    /**
     * 默认刷新
     *
     * @param id
     * @return
     */
    public boolean shouldRefreshDefault(long id) {
        return needsRefresh(id, ProtocolCodes.OP_TYPE_DEFAULT);
    }


    public long markDefaultRefresh(long id) {
        long l = 0;
        // Writes the current time directly, so the next needsRefresh for this id waits for the
        // threshold.
        l = updateRefreshTime(id, ProtocolCodes.OP_TYPE_DEFAULT, System.currentTimeMillis());
        return l;
    }

    /**
     * 重置默认刷新
     *
     * @param serverId
     * @return
     */
    public long resetDefaultRefresh(long serverId) {
        // Through updateRefreshTime this sets an existing record to 0, or adds one with 0.
        return updateRefreshTime(serverId, ProtocolCodes.OP_TYPE_DEFAULT, 0);
    }

    /**
     * 根据serverId获取默认的刷新时间
     *
     * @param serverId
     * @return 如果没有找到返回0
     */
    public long getDefaultUpdatedTime(long serverId) {
        DataRefresh infoObject = findRefresh(serverId, ProtocolCodes.OP_TYPE_DEFAULT);
        return infoObject != null ? infoObject.getUpdatedTime() : 0;
    }

    /**
     * 判断刷新时间是否已过期，且不设置刷新时间
     *
     * @param serverId 服务端ID
     */
    @SuppressWarnings("unused")
    public boolean isDailyRefreshStale(long serverId) {
        boolean result = true;
        long lastTime = 0;
        DataRefresh drInfo = findRefresh(serverId, ProtocolCodes.OP_TYPE_DAILY);
        if (drInfo != null) {
            lastTime = drInfo.getUpdatedTime();
        }
        // A time of 0, from a missing or reset record, counts as stale. A stored time in the
        // future gives a negative delta, which is not above the one-day threshold and so counts as
        // not stale.
        if (lastTime != 0) {
            long delta = System.currentTimeMillis() - lastTime;
            if (delta <= staleThresholdMillis) {
                result = false;
            }
        }
        return result;
    }

    /**
     * 重置按天判断的刷新时间
     *
     * @param serverId
     * @return
     */
    public long resetDailyRefresh(long serverId) {
        // Writing 0 makes isDailyRefreshStale report stale until a newer time is saved.
        return updateRefreshTime(serverId, ProtocolCodes.OP_TYPE_DAILY, 0);
    }


    /**
     * 用法<code>needsRefresh(0, ProtocolCodes.OP_TYPE_COMMON);</code>
     *
     * @return
     */
    public boolean shouldRefreshCommon() {
        return needsRefresh(0, ProtocolCodes.OP_TYPE_COMMON);
    }

    /**
     * 用法<code>needsRefresh(1, ProtocolCodes.OP_TYPE_COMMON);</code>
     *
     * @return
     */
    public boolean shouldRefreshCs1() {
        return needsRefresh(1, ProtocolCodes.OP_TYPE_COMMON);
    }

    /**
     * 判断是否需要刷新
     *
     * @param id
     * @return
     */
    public boolean shouldRefreshEk(long id) {
        return needsRefresh(id, ProtocolCodes.OP_TYPE_RECORD);
    }


    /**
     * 判断是否需要刷新
     *
     * @param id
     * @return
     */
    public boolean needRefresh(long id) {
        return needsRefresh(id, ProtocolCodes.OP_TYPE_FIELD);
    }

    /**
     * 判断是否应该同步刷新
     *
     * @return
     */
    public boolean shouldRefreshHc() {
        // Passing false skips the network check, so only the start, connect and clock rules apply.
        return shouldRefreshNoNetCheck(0, ProtocolCodes.OP_TYPE_SYNC, false);
    }

    /**
     * 重置同步刷新
     *
     * @return
     */
    public boolean resetHc() {
        return resetRefresh(0, ProtocolCodes.OP_TYPE_SYNC);
    }

    /**
     * 设置已经同步刷新过
     *
     * @return
     */
    public long markHc() {
        return updateRefreshTime(0, ProtocolCodes.OP_TYPE_SYNC, System.currentTimeMillis());
    }

    /**
     * 判断下一个同步刷新是否应该刷新
     *
     * @return
     */
    public boolean shouldRefreshHcNext() {
        // SYNC + 1 is a separate op type, shared by the Hc-next methods for server id 0.
        return shouldRefreshNoNetCheck(0, ProtocolCodes.OP_TYPE_SYNC + 1, false);
    }

    /**
     * 设置已经刷新过
     *
     * @return
     */
    public long markRd() {
        return updateRefreshTime(0, ProtocolCodes.OP_TYPE_TIMED_FIRST, System.currentTimeMillis());
    }

    /**
     * 判断刷新时间是否已过期，且不设置刷新时间
     *
     * @return
     */
    public boolean shouldRefreshTimedFirst(long idx) {
        // Only reads the record; unlike needsRefresh, it never writes the time back.
        return isRefreshExpired(0, ProtocolCodes.OP_TYPE_TIMED_FIRST, idx);
    }

    /**
     * 设置已经刷新过
     *
     * @return
     */
    public long markRe() {
        return updateRefreshTime(0, ProtocolCodes.OP_TYPE_TIMED_SECOND, System.currentTimeMillis());
    }

    /**
     * 判断刷新时间是否已过期，且不设置刷新时间
     *
     * @return
     */
    public boolean shouldRefreshRe(long idx) {
        return isRefreshExpired(0, ProtocolCodes.OP_TYPE_TIMED_SECOND, idx);
    }

    /**
     * 重置下一个同步刷新
     *
     * @return
     */
    public boolean resetHcNext() {
        return resetRefresh(0, ProtocolCodes.OP_TYPE_SYNC + 1);
    }

    public long getMg() {
        // Writes 0 into the MISC record for server id 0, creating the record if absent. It returns
        // the id or row count from updateRefreshTime.
        return updateRefreshTime(0L, ProtocolCodes.OP_TYPE_MISC, 0);
    }


    /**
     * 设置下一个同步刷新已经刷新过
     *
     * @return
     */
    public long markHcNext() {
        return updateRefreshTime(0L, ProtocolCodes.OP_TYPE_SYNC + 1,System.currentTimeMillis());
    }

    /**
     * 以指定时间设置下一个同步刷新的刷新时间
     *
     * @param spaceT
     *            刷新时间
     * @return
     */
    public long markHcNextAt(long spaceT) {
        return updateRefreshTime(0L, ProtocolCodes.OP_TYPE_SYNC + 1,
                spaceT);
    }

    /**
     * 重置刷新
     *
     * @param id
     * @return
     */
    public boolean resetHe(long id) {
        return resetRefresh(id, ProtocolCodes.OP_TYPE_EXTRA);
    }

    /**
     * 清除刷新时间
     */
    public void clearRefreshTime(long id) {
        try {
            // Works on the RECORD op type entry, the same one shouldRefreshEk checks. A time of 0
            // makes that record due on the next check once a start time is stored.
            DataRefresh info = findEk(id);
            if (info != null) {
                info.setUpdatedTime(0L);
                saveRefresh(info);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查找刷新记录
     *
     * @param refreshId
     * @return
     * @throws java.sql.SQLException
     */
    public DataRefresh findEk(long refreshId) throws SQLException {
        // Declared to throw SQLException, but findRefresh catches every exception and returns
        // null.
        return findRefresh(refreshId, ProtocolCodes.OP_TYPE_RECORD);
    }

    /**
     * 查找刷新记录
     *
     * @param refreshId
     * @return
     * @throws java.sql.SQLException
     */
    public DataRefresh queryRefresh(long refreshId) throws SQLException {
        // Reads the FIELD op type record, the one needRefresh decides on.
        return findRefresh(refreshId, ProtocolCodes.OP_TYPE_FIELD);
    }

}
