/*
 * Reads and writes App rows through the ORMLite Dao from DaoResolver. Most lookups add
 * DaoUtils.addOwnerClientFilter, scoping rows to the current owner and client. Serialized
 * sub-objects are expanded by AppInfoConverter.decodeAppInfos after most reads and packed by
 * encodeAppInfos before writes. saveApp is the main write path: it stamps the current user and
 * device id, then inserts an unseen appID or updates the existing row only when the incoming
 * version is not older. Batch methods hand lists to BatchTaskOptimize and return false if any
 * element failed.
 */
package com.garsadex.pocket.app.dao;

import android.support.annotation.NonNull;
import android.util.Pair;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.app.pojo.App;
import com.garsadex.pocket.common.dao.DaoUtils;
import com.garsadex.pocket.common.pojo.IsDelete;
import com.garsadex.pocket.common.service.BatchTaskOptimize;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.utils.CollectionUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 应用dao的实现类
 */
public class AppDaoImpl extends AppDaoBase {
    /**
     * 单实例
     */
    public static AppDaoImpl INSTANCE = new AppDaoImpl();

    /**
     * 获取添加的应用
     */
    public List<App> getAddedApps() throws SQLException {
        // Selects added, non-deleted rows for the current owner and client; prepareApps then turns
        // a null result into an empty list and decodes each app.
        List<App> aps = null;
        Dao<App, Integer> appDao = DaoResolver.daoFor(App.class);
        QueryBuilder<App, Integer> appBuilder = appDao.queryBuilder();
        Where<App, Integer> qb = appBuilder.where();
        qb.eq("isAdd", true);
        qb.and();
        qb.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(qb);
        aps = appBuilder.query();
        aps = prepareApps(aps);
        return aps;
    }

    @NonNull
    private List<App> prepareApps(List<App> aps) {
        // Normalizes a null query result to an empty mutable list, so the decode loop and callers
        // need no null check.
        if (aps == null) {
            aps = new ArrayList<App>();
        }
        for (App app : aps) {
            decodeAppInfo(app);
        }
        return aps;
    }

    /**
     * 获取用户所有的应用 ( 包括添加的与未添加的应用 待添加应用 )
     */
    public List<App> getAvailableApps() throws SQLException {
        // Unlike getAddedApps, this has no isAdd condition, so both added and not-added apps are
        // returned.
        List<App> aps = null;
        Dao<App, Integer> appDao = DaoResolver.daoFor(App.class);
        QueryBuilder<App, Integer> appBuilder = appDao.queryBuilder();
        Where<App, Integer> qb = appBuilder.where();
        qb.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(qb);
        aps = appBuilder.query();
        aps = prepareApps(aps);
        return aps;
    }

    /**
     * 获取内置应用
     */
    public List<App> getBuiltInApps() throws SQLException {
        List<App> aps = null;
        Dao<App, Integer> appDao = DaoResolver.daoFor(App.class);
        // Returns null without querying when there is no Dao or connection source, or when the
        // t_app table is not open; callers such as hasBuiltInAppWithServerType must handle null.
        if (appDao == null || appDao.getConnectionSource() == null || !appDao.getConnectionSource().isOpen("t_app")) {
            return null;
        }
        QueryBuilder<App, Integer> appBuilder = appDao.queryBuilder();
        Where<App, Integer> qb = appBuilder.where();
        qb.eq("app_type", App.AppType.BUILTIN);
        qb.and();
        qb.eq("isAdd", true);
        qb.and();
        qb.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(qb);
        aps = appBuilder.query();
        aps = prepareApps(aps);
        return aps;
    }

    public App getAppById(long id) throws SQLException {
        Dao<App, Integer> appDao = DaoResolver.daoFor(App.class);
        QueryBuilder<App, Integer> builder = appDao.queryBuilder();
        Where<App, Integer> qb = builder.where();
        // Matches the app_id column, not the local primary key; if several rows match, only the
        // first is returned.
        qb.eq("app_id", id);
        qb.and();
        qb.eq("is_delete", IsDelete.NO);
        DaoUtils.addOwnerClientFilter(qb);

        App app = null;
        List<App> ls = builder.query();
        if (ls != null && ls.size() >= 1) {
            app = ls.get(0);
            decodeAppInfo(app);
        }
        return app;
    }

    private void decodeAppInfo(App app) {
        AppInfoConverter.decodeAppInfos(app);
    }

    /**
     * Looks up by local primary key without the owner/client filter; SQL errors are printed and
     * yield null.
     */
    public App getAppByKey(int id) {
        App app;
        try {
            Dao<App, Integer> appDao = DaoResolver.daoFor(App.class);
            app = appDao.queryForId(id);
            if (app != null) {
                decodeAppInfo(app);
            }
        } catch (SQLException e) {
            app = null;
            e.printStackTrace();
        }
        return app;
    }

    /**
     * 保存应用
     */
    public synchronized void saveApp(App app) throws SQLException {
        if (app != null) {
            // The existing row is looked up by appID among non-deleted rows of the current owner
            // and client.
            App dbApp = getAppById(app.appID);
            Dao<App, Integer> appDao = DaoResolver.daoFor(App.class);
            // Owner and client id are overwritten with the current user and device before each
            // write.
            app.setOwnId(MoaApplication.getInstance2().getCurrentUserId());
            app.clientId = ApplicationUtils.getDid();
            // Sub-objects are serialized into their byte and JSON fields before the Dao writes the
            // row.
            encodeAppInfo(app);
            boolean add = dbApp == null;
            if (add) {
                appDao.createIfNotExists(app);
            } else {
                // Equal versions still overwrite, while an older incoming version is silently
                // dropped: stored 3 and incoming 2 means no update.
                boolean needSave = app.version >= dbApp.version;
                if (needSave) {
                    // Copies the local primary key so that update targets the existing row.
                    app.setId(dbApp.getId());
                    appDao.update(app);
                }
            }
        }
    }

    private void encodeAppInfo(App app) {
        AppInfoConverter.encodeAppInfos(app);
    }

    /**
     * When a row exists, only its isAdd and isOpened flags change, and the stored copy is re-saved
     * with its own version, so saveApp's >= check lets it through. Otherwise the passed app is
     * saved whole. SQL errors are printed, not rethrown.
     */
    public void updateAppState(App app, boolean isAdd, boolean isOpened) throws SQLException {
        try {
            App temp = getAppById(app.appID);
            if (temp != null) {
                temp.isAdd = isAdd;
                temp.isOpened = isOpened;
                saveApp(temp);
            } else {
                saveApp(app);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public boolean saveApps(List<App> datas) throws SQLException {
        // Each app is saved on its own; a failure is printed, the rest continue, and false is
        // returned at the end.
        return new BatchTaskOptimize<App>() {
            @Override
            public boolean processBatch(List<App> list) {
                boolean ok = true;
                if (CollectionUtils.isNotEmpty(list)) {
                    for (App app : list) {
                        try {
                            saveApp(app);
                        } catch (SQLException e) {
                            e.printStackTrace();
                            ok = false;
                        }
                    }
                }
                return ok;
            }
        }.processBatch(datas);
    }

    /**
     * 按照id删除
     */
    public boolean deleteAppsByIds(List<Long> ids) throws SQLException {
        Dao<App, Integer> dao = DaoResolver.daoFor(App.class);
        DeleteBuilder<App, Integer> db = dao.deleteBuilder();
        Where<App, Integer> qb = db.where();
        // Matches by app_id, restricted to the current owner and client.
        qb.in("app_id", ids);
        DaoUtils.addOwnerClientFilter(qb);
        int rows = db.delete();
        // Returns true when at least one row was deleted. These are hard deletes, not soft deletes.
        return rows > 0;
    }

    /**
     * 是否有serverType类型的已添加的内置应用
     */
    public boolean hasBuiltInAppWithServerType(int serverType) throws SQLException {
        // Only added, non-deleted built-in apps are checked, and a null list from an unopened
        // table yields false.
        List<App> apps = getBuiltInApps();
        if (apps != null) {
            for (App app : apps) {
                if (app.builtInAppInfo != null && app.builtInAppInfo.servertype == serverType) {
                    return true;
                }
            }
        }
        return false;
    }

    public int updateApp(App app) throws SQLException {
        if (app == null) {
            return -1;
        }
        // Existence is checked by local primary key. The result is -1 for a null app, 0 when no
        // row exists, and otherwise the Dao's updated row count.
        App dbA = getAppByKey(app.getId());
        if (dbA == null) {
            return 0;
        }
        Dao<App, Integer> dao = DaoResolver.daoFor(App.class);
        int result = 0;
        encodeAppInfo(app);
        result = dao.update(app);
        return result;
    }

    /**
     * Same as getAppById, but also requires isAdd.
     */
    public App getAddedAppById(long appId) throws SQLException {
        Dao<App, Integer> appDao = DaoResolver.daoFor(App.class);
        QueryBuilder<App, Integer> builder = appDao.queryBuilder();
        Where<App, Integer> qb = builder.where();
        qb.eq("isAdd", true);
        qb.and();
        qb.eq("is_delete", IsDelete.NO);
        qb.and();
        qb.eq("app_id", appId);
        DaoUtils.addOwnerClientFilter(qb);

        App app = null;
        List<App> ls = builder.query();
        if (ls != null && ls.size() >= 1) {
            app = ls.get(0);
            decodeAppInfo(app);
        }
        return app;
    }

    /**
     * 执行应用+count数
     */
    public boolean addHandleCount(long appId, int count) throws SQLException {
        boolean result = false;
        Dao<App, Integer> appDao = DaoResolver.daoFor(App.class);
        QueryBuilder<App, Integer> builder = appDao.queryBuilder();
        Where<App, Integer> qb = builder.where();
        qb.eq("app_id", appId);
        DaoUtils.addOwnerClientFilter(qb);

        // Read-modify-write: count is added to needHandleCount and the row is saved through
        // saveApp, so a stored 5 plus count 2 saves 7. Returns false when no row matches.
        List<App> ls = builder.query();
        if (CollectionUtils.isNotEmpty(ls)) {
            App app = ls.get(0);
            app.needHandleCount += count;
            saveApp(app);
            result = true;
        }
        return result;
    }

    /**
     * 设置应用统计数
     */
    public int setHandleCount(long appId, int count) throws SQLException {
        int result = 0;
        Dao<App, Integer> dao = DaoResolver.daoFor(App.class);
        // Writes handle_count directly in SQL without loading the row or passing through saveApp's
        // version check, and returns the number of rows changed.
        UpdateBuilder<App, Integer> ub = dao.updateBuilder();
        Where<App, Integer> uw = ub.where();
        uw.eq("app_id", appId);
        DaoUtils.addOwnerClientFilter(uw);
        ub.updateColumnValue("handle_count", count);
        result = ub.update();
        return result;
    }

    /**
     * 设置应用统计数
     * @param datas Pair[0]: 应用id, Long; Pari[1]: 统计数, Integer
     */
    public boolean setHandleCounts(List<Pair<Long, Integer>> datas) throws SQLException {
        return new BatchTaskOptimize<Pair<Long, Integer>>() {
            @Override
            public boolean processBatch(final List<Pair<Long, Integer>> list) {
                boolean result = true;
                // An empty or null batch counts as success.
                if (!CollectionUtils.isNotEmpty(list)) {
                    return result;
                }
                try {
                    // callBatchTasks runs every update of the batch as one ORMLite batch task; a
                    // failing pair is logged while the others still run.
                    result = DaoResolver.daoFor(App.class).callBatchTasks(new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            boolean result = true;
                            for (Pair<Long, Integer> pair : list) {
                                // Incomplete pairs are skipped without marking the batch as
                                // failed.
                                if (pair == null || pair.first == null || pair.second == null) {
                                    continue;
                                }
                                try {
                                    setHandleCount(pair.first, pair.second);
                                } catch (Exception e) {
                                    result = false;
                                    AppLogger.error("AppDaoImpl", e);
                                }
                            }
                            return result;
                        }
                    });
                } catch (Exception e) {
                    result = false;
                    AppLogger.error("AppDaoImpl", e);
                }
                return result;
            }
        }.processBatch(datas);
    }
}
