/*
 * Reads and writes rows of the local cloud table through ORMLite, keeping the attachment object in
 * a JSON column: pack serializes it before each whole-record write and unpack restores it after
 * reads. Lookups, updates and deletes by server id, hash or a list of local ids add the owner
 * filter from DaoUtils, and whole-record writes set the owner fields first. batchInsertOrUpdate
 * matches incoming records to existing rows by server id inside one batch, so the server's copy
 * replaces the local row while keeping its local id.
 */
package com.garsadex.pocket.cloud.dao;

import android.text.TextUtils;

import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.common.pojo.Attachment;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.database.DaoResolver;
import com.google.gson.Gson;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 云盘本地表t_cloud的操作(只操作当前用户、当前设备的记录)
 */
public class CloudDao {

    public static final CloudDao INSTANCE = new CloudDao();

    private CloudDao() {
    }

    /**
     * 按serverId插入或更新，在一个事务中完成
     */
    public void batchInsertOrUpdate(final List<Cloud> clouds) throws SQLException {
        if (clouds == null || clouds.isEmpty()) {
            return;
        }
        final Dao<Cloud, Integer> dao = DaoResolver.daoFor(Cloud.class);
        try {
            callBatch(dao, clouds);
        } catch (SQLException e) {
            throw e;
        } catch (Exception e) {
            // Exceptions other than SQLException thrown inside the batch are wrapped, so callers
            // handle one exception type.
            throw new SQLException(e);
        }
    }

    private static void callBatch(final Dao<Cloud, Integer> dao, final List<Cloud> clouds) throws Exception {
        dao.callBatchTasks(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                for (Cloud cloud : clouds) {
                    // A serverId of 0 skips the lookup, so such records are always inserted as new
                    // rows.
                    Cloud old = cloud.serverId == 0 ? null : queryByServerId(dao, cloud.serverId);
                    DaoUtils.setOwnerFields(cloud);
                    pack(cloud);
                    if (old == null) {
                        dao.create(cloud);
                    } else {
                        // Copying the existing local id makes update overwrite that row instead of
                        // adding a second row with the same serverId.
                        cloud.id = old.id;
                        dao.update(cloud);
                    }
                }
                return null;
            }
        });
    }

    public int deleteByServerId(long serverId) throws SQLException {
        Dao<Cloud, Integer> dao = DaoResolver.daoFor(Cloud.class);
        DeleteBuilder<Cloud, Integer> builder = dao.deleteBuilder();
        Where<Cloud, Integer> where = builder.where();
        where.eq("server_id", serverId);
        DaoUtils.addOwnerClientFilter(where);
        return builder.delete();
    }

    /**
     * 更新上传进度和状态：localId不为空时按本地id，否则按文件hash
     */
    public int updateUploadStatus(Integer localId, String hashcode, float progress, Cloud.UploadStatus status)
            throws SQLException {
        if (localId == null && TextUtils.isEmpty(hashcode)) {
            // With neither key there is nothing to match, so -1 is returned without touching the
            // table; a localId takes precedence over hashcode when both are given.
            return -1;
        }
        Dao<Cloud, Integer> dao = DaoResolver.daoFor(Cloud.class);
        UpdateBuilder<Cloud, Integer> builder = dao.updateBuilder();
        builder.updateColumnValue("progress", progress);
        builder.updateColumnValue("status", status);
        Where<Cloud, Integer> where = builder.where();
        if (localId != null) {
            where.eq("id", localId);
        } else {
            where.eq("hashcode", hashcode);
        }
        DaoUtils.addOwnerClientFilter(where);
        return builder.update();
    }

    /** 按serverId读出当前用户的记录，没有时为null */
    public Cloud findByServerId(long serverId) throws SQLException {
        return queryByServerId(DaoResolver.daoFor(Cloud.class), serverId);
    }

    private static Cloud queryByServerId(Dao<Cloud, Integer> dao, long serverId) throws SQLException {
        QueryBuilder<Cloud, Integer> builder = dao.queryBuilder();
        Where<Cloud, Integer> where = builder.where();
        where.eq("server_id", serverId);
        DaoUtils.addOwnerClientFilter(where);
        return unpack(ModelUtil.queryFirst(builder));
    }

    /**
     * 新建或按本地id更新一条记录，返回本地id
     */
    public int saveLocal(Cloud cloud) throws SQLException {
        Dao<Cloud, Integer> dao = DaoResolver.daoFor(Cloud.class);
        DaoUtils.setOwnerFields(cloud);
        pack(cloud);
        // An id that is positive but no longer in the table is inserted as a new row rather than
        // updated.
        if (cloud.id > 0 && dao.idExists(cloud.id)) {
            dao.update(cloud);
        } else {
            dao.create(cloud);
        }
        return cloud.id;
    }

    public List<Cloud> queryByLocalIds(Iterable<Integer> ids) throws SQLException {
        List<Integer> idList = new java.util.ArrayList<Integer>();
        if (ids != null) {
            for (Integer id : ids) {
                if (id != null) {
                    idList.add(id);
                }
            }
        }
        // After null ids are dropped, an empty list returns a fresh empty result without running
        // an IN query.
        if (idList.isEmpty()) {
            return new java.util.ArrayList<Cloud>();
        }
        Dao<Cloud, Integer> dao = DaoResolver.daoFor(Cloud.class);
        QueryBuilder<Cloud, Integer> builder = dao.queryBuilder();
        Where<Cloud, Integer> where = builder.where();
        where.in("id", idList);
        DaoUtils.addOwnerClientFilter(where);
        return unpack(builder.query());
    }

    /** 当前用户按文件hash的记录 */
    public List<Cloud> queryByHashcode(String hashcode) throws SQLException {
        QueryBuilder<Cloud, Integer> builder = DaoResolver.daoFor(Cloud.class).queryBuilder();
        Where<Cloud, Integer> where = builder.where();
        where.eq("hashcode", hashcode);
        DaoUtils.addOwnerClientFilter(where);
        return unpack(builder.query());
    }

    /** 附件存为json_attachment */
    private static void pack(Cloud cloud) {
        // A null attachment leaves jsonAttachment as it was, so clearing the attachment alone does
        // not clear the stored JSON.
        if (cloud.attachment != null) {
            cloud.jsonAttachment = new Gson().toJson(cloud.attachment);
        }
    }

    /** 从json_attachment读回附件 */
    public static Cloud unpack(Cloud cloud) {
        // An attachment that is already set is kept, so calling unpack twice does not parse again.
        if (cloud != null && cloud.attachment == null && !TextUtils.isEmpty(cloud.jsonAttachment)) {
            cloud.attachment = new Gson().fromJson(cloud.jsonAttachment, Attachment.class);
        }
        return cloud;
    }

    public static List<Cloud> unpack(List<Cloud> clouds) {
        if (clouds != null) {
            for (Cloud c : clouds) {
                unpack(c);
            }
        }
        return clouds;
    }

    public int deleteByLocalId(int id) throws SQLException {
        // Deletes by primary key alone, without the owner filter the other lookups add.
        return DaoResolver.daoFor(Cloud.class).deleteById(id);
    }
}
