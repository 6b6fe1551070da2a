/*
 * Reads and writes sync bookmarks through SyncTableStatusDaoImpl, each keyed by a table name, a
 * number and an optional type string. Helpers fill these keys for the group and user chat message
 * tables, for the work-discussion last pull point and for a per-company team-entry marker.
 * Database errors are logged or printed and turned into 0, null or a default value, so a failed
 * read looks the same as a missing row.
 */
package com.garsadex.pocket.sync.service;

import com.garsadex.pocket.common.dao.SyncTableStatusDaoImpl;
import com.garsadex.pocket.common.pojo.SyncTableStatus;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;
import java.util.List;

public class SyncTableService {

    static String tag = SyncTableService.class.getSimpleName();
    
    /**
     * Type values stored in the row's type field to tell apart different bookmarks kept under the
     * same table name.
     */
    static String workDiscussGroupType = "work_discuss_group";
    
    static String workDiscussGroupLastMsgType = "work_discuss_group_last_msg";

    static String discussEnterStatusType = "discuss_enter_status";

    /**
     * Returns the DAO's result, or 0 when the write throws SQLException.
     */
    public int saveStatus(SyncTableStatus status) {
        SyncTableStatusDaoImpl dao = new SyncTableStatusDaoImpl();
        int ret = 0;

        try {
            ret = dao.saveStatus(status);
        } catch (SQLException ex) {
            AppLogger.error(tag, ex);
        }
        return ret;
    }

    public SyncTableStatus getStatus(String table, long column1) {
        // Passes null as the type to findStatus.
        return getStatusOfType(table, column1, null);
    }
    
    public SyncTableStatus getStatusOfType(String table, long column1, String type) {
        SyncTableStatusDaoImpl dao = new SyncTableStatusDaoImpl();
        SyncTableStatus storeParaSyncSt = null;

        try {
            storeParaSyncSt = dao.findStatus(table, column1, type);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return storeParaSyncSt;
    }

    /**
     * Returns null, not an empty list, when the query throws.
     */
    public List<SyncTableStatus> getStatusList(String table) {
        SyncTableStatusDaoImpl dao = new SyncTableStatusDaoImpl();
        List<SyncTableStatus> result = null;

        try {
            result = dao.findByTable(table);
        } catch (SQLException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Group chat bookmarks leave type unset, which separates them from the discussion-group rows
     * in the same table that set workDiscussGroupType.
     */
    public int saveGroupChatStatus(long serverId, long lastMsgId) {
       
        SyncTableStatus status = new SyncTableStatus();
        status.serverId = serverId;                                 // 群组的id
        status.column1 = lastMsgId;                                 // 下一个拉取的消息起始点
        status.tableName = "t_group_chat_message";
        
        return saveStatus(status);
    }
    
    
    /**
     * serverId keeps its default and type is unset; getUserChatStatus reads this row back with 0L
     * as the numeric key.
     */
    public int saveUserChatStatus( long lastMsgId) {
       
        SyncTableStatus status = new SyncTableStatus();
        status.column1 = lastMsgId;                                 // 下一个拉取的消息起始点
        status.tableName = "t_user_chat_message";
        
        return saveStatus(status);
    }

    public SyncTableStatus getGroupChatStatus(long serverId) {
        // Uses the group's serverId as the numeric key of the lookup, with no type.
        return getStatus("t_group_chat_message", serverId);
    }

    public List<SyncTableStatus> getGroupChatStatusList() {
        return getStatusList("t_group_chat_message");
    }

    public SyncTableStatus getUserChatStatus( ) {
        return getStatus("t_user_chat_message", 0L);
    }
    
    public int saveGroupDiscussStatus(long serverId, long lastMsgId) {
       
        SyncTableStatus status = new SyncTableStatus();
        status.serverId = serverId;                                 // 群组的id
        status.column1 = lastMsgId;                                 // 下一个拉取的消息起始点
        status.type = workDiscussGroupType;
        status.tableName = "t_group_chat_message";
        
        return saveStatus(status);
    }
    
    /**
     * For example, saving 1700 stores serverId 0, column1 1700 and workDiscussGroupLastMsgType
     * under t_group_chat_message, and getGroupLastMsgId reads back 1700 from that same key.
     */
    public int saveGroupLastMsgStatus(long last_pull_time) {
       
        SyncTableStatus status = new SyncTableStatus();
        status.serverId = 0L;
        status.column1 = last_pull_time;                                 // 下一个拉取的消息起始点
        status.type = workDiscussGroupLastMsgType;
        status.tableName = "t_group_chat_message";
        
        return saveStatus(status);
    }
    
    
    public long getGroupLastMsgId() {
        // Stays 0 when no row exists or the lookup threw.
        long lastMsgId = 0L;
        SyncTableStatus status = getStatusOfType("t_group_chat_message", 0L, workDiscussGroupLastMsgType);
        if (status != null) {
            lastMsgId = status.column1;
        } else {
            AppLogger.info(tag, "SyncTableStatus is null");
        }
        return lastMsgId;
    }

    /**
     *
     * 保存团队标识
     *
     * @param companyId
     */
    public int saveDiscussEnterStatus(long companyId) {
        // The same string serves as both table name and type; serverId carries the company id and
        // column1 is always 0.
        String type = discussEnterStatusType;
        String tableName = discussEnterStatusType;
        SyncTableStatus status = new SyncTableStatus();
        status.column1 = 0L;
        status.tableName = tableName;
        status.type = type;
        status.serverId = companyId;
        return saveStatus(status);
    }

    /**
     *
     * 是否第一次进入团队
     *
     * @param companyId
     * @return
     */
    public boolean isDiscussEnterStatusMissing(long companyId) {
        // Returns true when no row is found for the company under that table and type, which also
        // happens when the query throws, because getStatusOfType then returns null.
        String type = discussEnterStatusType;
        String tableName = discussEnterStatusType;
        SyncTableStatus status = new SyncTableStatus();
        status.column1 = 0L;
        status.tableName = tableName;
        status.type = type;
        status.serverId = companyId;
        return getStatusOfType(tableName, companyId, type) == null;
    }
}
