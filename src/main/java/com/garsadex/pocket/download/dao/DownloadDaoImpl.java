/*
 * Implements DownloadDao with ORMLite and fetches the DownloadInfo DAO from DaoResolver on each
 * call. Inserts stamp clientId with ApplicationUtils.getDid(). Lookups, listing, the bulk delete
 * and status updates all pass their where clause to a DaoUtils owner-client helper. insert, update
 * and the two single-row deletes are synchronized on the shared instance so their
 * lookup-then-write steps do not interleave; the other methods take no lock. Rejected input or a
 * missing row yields -1.
 */
package com.garsadex.pocket.download.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.common.ModelUtil;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.download.model.DownloadInfo;
import com.garsadex.pocket.download.model.DownloadInfo.DownloadStatus;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载信息表的操作实现
 *
 */
public class DownloadDaoImpl extends DownloadDao {

    /**
     * Shared instance; the synchronized methods lock on the object itself, so a second instance
     * made with the public constructor has its own lock.
     */
    public static DownloadDao instance = new DownloadDaoImpl();

    public DownloadDaoImpl(){}

    @Override
    public synchronized int insert(DownloadInfo downloadInfo) throws SQLException {
        // Acts as an upsert keyed by hash: an existing row is updated, otherwise a new one is
        // created. An empty hash finds no row, so it always leads to a create.
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.getFileName()) || TextUtils.isEmpty(downloadInfo.getUrl())) {
            return -1;
        }
        Dao dao = DaoResolver.daoFor(DownloadInfo.class);
        DownloadInfo infoTemp = queryByHash(downloadInfo.getHashCode());
        if (infoTemp != null) {
            downloadInfo.clientId = ApplicationUtils.getDid();
            return update(downloadInfo);
        } else {
            downloadInfo.clientId = ApplicationUtils.getDid();
            return dao.create(downloadInfo);
        }
    }

    @Override
    public synchronized int deleteByHash(String hash) throws SQLException {
        if (TextUtils.isEmpty(hash)) {
            return -1;
        }
        Dao dao = DaoResolver.daoFor(DownloadInfo.class);
        DownloadInfo info = queryByHash(hash);
        // Deletes the row that queryByHash returns, if any; returns -1 when no row is found.
        return info != null ? dao.delete(info) : -1;
    }

    @Override
    public synchronized int deleteByUrl(String url) throws SQLException {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        Dao dao = DaoResolver.daoFor(DownloadInfo.class);
        DownloadInfo info = queryByUrl(url);
        return info != null ? dao.delete(info) : -1;
    }

    @Override
    public void deleteAll() throws SQLException {
        Dao dao = DaoResolver.daoFor(DownloadInfo.class);
        DeleteBuilder deleteBuilder = dao.deleteBuilder();
        // Every row that passes DaoUtils.restrictToOwnerClient is removed in one statement,
        // without the lock the single-row deletes take.
        DaoUtils.restrictToOwnerClient(deleteBuilder.where());
        deleteBuilder.delete();
    }

    @Override
    public List<DownloadInfo> queryAll() throws SQLException {
        List<DownloadInfo> list = new ArrayList<DownloadInfo>();
        try {
            Dao dao = DaoResolver.daoFor(DownloadInfo.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            DaoUtils.restrictToOwnerClient(queryBuilder.where());
            // Newest first, by created_time descending.
            queryBuilder.orderBy("created_time", false);
            list = queryBuilder.query();
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    public DownloadInfo queryByHash(String hash) throws SQLException {
        DownloadInfo info = null;
        if (TextUtils.isEmpty(hash)) {
            return info;
        }
        // A failed query is printed and yields null, which insert then treats as no row and
        // creates one.
        try {
            Dao dao = DaoResolver.daoFor(DownloadInfo.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where();
            where.eq("hash_code", hash);
            DaoUtils.addOwnerClientFilter(where);
            info = (DownloadInfo) ModelUtil.queryFirst(queryBuilder);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public DownloadInfo queryByUrl(String url) throws SQLException {
        DownloadInfo info = null;
        if (TextUtils.isEmpty(url)) {
            return info;
        }
        try {
            Dao dao = DaoResolver.daoFor(DownloadInfo.class);
            QueryBuilder queryBuilder = dao.queryBuilder();
            Where where = queryBuilder.where();
            where.eq("url", url);
            DaoUtils.addOwnerClientFilter(where);
            info = (DownloadInfo) ModelUtil.queryFirst(queryBuilder);
        } catch (java.sql.SQLException e) {
            e.printStackTrace();
        }
        return info;
    }

    @Override
    public synchronized int update(DownloadInfo downloadInfo) throws SQLException {
        if (downloadInfo == null || TextUtils.isEmpty(downloadInfo.getHashCode()) || TextUtils.isEmpty(downloadInfo.getUrl())) {
            return -1;
        }
        Dao dao = DaoResolver.daoFor(DownloadInfo.class);
        DownloadInfo infoTemp = queryByHash(downloadInfo.getHashCode());
        // Writes only when a row with this hash exists; ORMLite's Dao.update matches by the
        // object's id field, so downloadInfo must carry it.
        return infoTemp != null ? dao.update(downloadInfo) : -1;
    }

    @Override
    public int updateStatus(String hash, DownloadStatus status, long currentSize, long totalSize) throws SQLException {
        Dao dao = DaoResolver.daoFor(DownloadInfo.class);
        UpdateBuilder updateBuilder = dao.updateBuilder();
        Where where = updateBuilder.where();
        where.eq("hash_code", hash);
        DaoUtils.addOwnerClientFilter(where);
        // A null status or a negative size leaves that column untouched: updateStatus(h, null,
        // 500, -1) sets only current_size.
        if (status != null) {
            updateBuilder.updateColumnValue("status", status);
        }
        if (currentSize >= 0) {
            updateBuilder.updateColumnValue("current_size", currentSize);
        }
        if (totalSize >= 0) {
            updateBuilder.updateColumnValue("totle_size", totalSize);
        }
        return updateBuilder.update();
    }

}
