/*
 * Reads and writes the local group table, whose rows are told apart by created_property, e.g.
 * ORGAN for departments and IM_GROUP for ordinary groups. Reads that return Group objects go
 * through loaded, so groupBlob is decoded from the stored bytes. insert and update encode
 * groupBlob before writing, which keeps the blob column and the object field in step. Rows are
 * matched by server_id for lookups, upserts and deletes; RosterGroupService wraps these reads and
 * passes server-side group changes to GroupService2.
 */
package com.garsadex.pocket.roster.dao;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.vo.IdVersion;
import com.garsadex.pocket.database.DbHelperManager;
import com.garsadex.pocket.roster.pojo.ContactGroup;
import com.garsadex.pocket.roster.pojo.Group;
import com.garsadex.pocket.roster.pojo.GroupType;
import com.garsadex.pocket.roster.service.GroupService2;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 本地部门/群组表（t_group）的读写。
 */
public class GroupDao {

    public static final GroupDao INSTANCE = new GroupDao();

    private Dao<Group, Integer> dao() throws SQLException {
        return DbHelperManager.getInstance().getGroupDao();
    }

    /**
     * Returns the same group, or null, after decoding its blob, so a query result can be passed
     * straight through.
     */
    private static Group loaded(Group group) {
        ContactCache.cacheGroup(group);
        return group;
    }

    private static List<Group> loaded(List<Group> groups) {
        // Callers always get a list, empty when the query returned none.
        if (groups == null) {
            return new ArrayList<Group>();
        }
        for (Group g : groups) {
            ContactCache.cacheGroup(g);
        }
        return groups;
    }

    // ---------------------------------------------------------------- by local id

    public Group queryById(long id) throws SQLException {
        // The table's primary key is an int, so the long id is narrowed; an id with no row gives
        // null.
        return loaded(dao().queryForId((int) id));
    }

    // ---------------------------------------------------------------- by server id

    public Group queryByServerId(long serverId) throws SQLException {
        return loaded(dao().queryBuilder().where().eq("server_id", serverId).queryForFirst());
    }

    public List<Group> queryByServerIds(Collection<Long> serverIds) throws SQLException {
        // A null or empty id set gives an empty list without querying.
        if (serverIds == null || serverIds.isEmpty()) {
            return new ArrayList<Group>();
        }
        return loaded(dao().queryBuilder().where().in("server_id", serverIds).query());
    }

    // ---------------------------------------------------------------- structure

    /** 直属下级部门，按名称拼音排序 */
    public List<Group> querySubGroups(long parentServerId) throws SQLException {
        QueryBuilder<Group, Integer> qb = dao().queryBuilder();
        qb.where().eq("p_id", parentServerId);
        qb.orderBy("spell", true);
        return loaded(qb.query());
    }

    /** 部门下的直属部门（组织架构里的部门） */
    public List<Group> queryByDepartment(long departmentServerId) throws SQLException {
        QueryBuilder<Group, Integer> qb = dao().queryBuilder();
        // Unlike querySubGroups, this keeps only children whose created_property is ORGAN, leaving
        // other group types under the same parent out.
        qb.where().eq("p_id", departmentServerId).and().eq("created_property", GroupType.ORGAN);
        qb.orderBy("spell", true);
        return loaded(qb.query());
    }

    /** 除这些 serverId 以外的所有群组 */
    public List<Group> queryGroupsExcluding(Collection<Long> serverIds) throws SQLException {
        QueryBuilder<Group, Integer> qb = dao().queryBuilder();
        // With no ids to exclude, every group is returned.
        if (serverIds != null && !serverIds.isEmpty()) {
            qb.where().notIn("server_id", serverIds);
        }
        return loaded(qb.query());
    }

    /** 某类群组的 serverId 与版本 */
    public List<IdVersion> queryIdVersions(GroupType type) throws SQLException {
        QueryBuilder<Group, Integer> qb = dao().queryBuilder();
        // Only server_id and version are selected, so the other fields of the returned Group
        // objects are unset; only those two are copied out.
        qb.selectColumns("server_id", "version");
        // GroupType.GroupType, like null, means no type filter; e.g.
        // queryIdVersions(GroupType.ORGAN) lists departments only.
        if (type != null && type != GroupType.GroupType) {
            qb.where().eq("created_property", type);
        }
        List<IdVersion> list = new ArrayList<IdVersion>();
        for (Group g : qb.query()) {
            list.add(new IdVersion(g.serverId, g.version));
        }
        return list;
    }

    // ---------------------------------------------------------------- writes

    public int insert(Group group) throws SQLException {
        // The blob is encoded before create, so the stored row carries the current groupBlob.
        ContactCache.beforeSaveGroup(group);
        return dao().create(group);
    }

    /** 按 serverId 更新已有的行，没有则插入 */
    public int update(Group group) throws SQLException {
        if (group == null) {
            return 0;
        }
        ContactCache.beforeSaveGroup(group);
        Group exist = dao().queryBuilder().where().eq("server_id", group.serverId).queryForFirst();
        if (exist == null) {
            return dao().create(group);
        }
        // Copying the existing primary key makes update overwrite the matched row rather than
        // insert a duplicate for the same server id.
        group.id = exist.id;
        return dao().update(group);
    }

    public int deleteByServerId(long serverId) throws SQLException {
        com.j256.ormlite.stmt.DeleteBuilder<Group, Integer> db = dao().deleteBuilder();
        db.where().eq("server_id", serverId);
        return db.delete();
    }

    /** 本地群组查询与群组的服务器操作，供只持有 GroupDao 的调用方使用 */
    public static class RosterGroupService {

        public static Group getGroupByServerId(long serverId) throws SQLException {
            return INSTANCE.queryByServerId(serverId);
        }

        public static List<Group> queryGroups(Collection<Long> serverIds) throws SQLException {
            return INSTANCE.queryByServerIds(serverIds);
        }

        /** 我加入的群组（普通群组，未删除） */
        public static List<Group> getJoinedGroups() throws SQLException {
            QueryBuilder<Group, Integer> qb = INSTANCE.dao().queryBuilder();
            qb.where().eq("created_property", GroupType.IM_GROUP);
            qb.orderBy("spell", true);
            // Deleted groups are filtered out here in memory, after the blob is decoded, rather
            // than in the query.
            List<Group> groups = loaded(qb.query());
            List<Group> joined = new ArrayList<Group>();
            for (Group g : groups) {
                if (g.isDelete != IsDelete.YES) {
                    joined.add(g);
                }
            }
            return joined;
        }

        /** 在服务器上修改群组信息，成功后更新本地 */
        public static void updateGroup(Group group, Callback callback) throws SQLException {
            new GroupService2().updateGroup(group, callback);
        }

        /** 在服务器上创建群组并加入这些成员，成功后存入本地 */
        public static void createGroup(Group group, List<ContactGroup> members, Callback callback) {
            new GroupService2().createGroup(group, members, callback);
        }
    }
}
