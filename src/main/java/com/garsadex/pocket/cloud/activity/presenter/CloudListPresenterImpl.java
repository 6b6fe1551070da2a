package com.garsadex.pocket.cloud.activity.presenter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Activity;

import com.garsadex.pocket.cloud.activity.view.CloudLineView;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.database.DaoResolver;
import com.garsadex.pocket.log.AppLogger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

/**
 * Reads the folder rows from the local cloud table on one worker thread and hands them to the
 * view on the main thread. The table holds whole folders, so a next-page request gets no rows.
 */
public class CloudListPresenterImpl implements CloudListPresenter {

    private static final String TAG = "CloudListPresenter";
    private static final long SHARE_ROOT_ID = -1L;

    private final Activity activity;
    private CloudLineView view;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public CloudListPresenterImpl(Activity activity, CloudLineView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void loadRootDirs(boolean skipLocal, final int direction, final boolean fileGroupEnabled) {
        load(CloudLineVo.ROOT_ID, direction, new Query() {
            @Override
            public List<CloudLineVo> run() throws SQLException {
                List<CloudLineVo> items = new ArrayList<CloudLineVo>();
                if (fileGroupEnabled) {
                    items.add(CloudLineVo.Factory.createFileGroupRoot());
                }
                items.addAll(query(CloudLineVo.ROOT_ID, Cloud.CloudType.DIR, false));
                return items;
            }
        });
    }

    @Override
    public void loadShareDirs(boolean skipLocal, int direction, final boolean shareable) {
        load(SHARE_ROOT_ID, direction, new Query() {
            @Override
            public List<CloudLineVo> run() throws SQLException {
                if (!shareable) {
                    return new ArrayList<CloudLineVo>();
                }
                return query(null, Cloud.CloudType.DIR, true);
            }
        });
    }

    @Override
    public void loadSharedDirs(boolean skipLocal, int direction, boolean shareable) {
        loadShareDirs(skipLocal, direction, shareable);
    }

    @Override
    public void loadFiles(final CloudLineVo parent, boolean skipLocal, final Cloud.CloudType type, long direction,
            final boolean onlyShared, int flags, boolean refresh) {
        if (parent == null) {
            return;
        }
        load(parent.id, (int) direction, new Query() {
            @Override
            public List<CloudLineVo> run() throws SQLException {
                return query(parent.serverId, type, onlyShared);
            }
        });
    }

    @Override
    public void loadDirectory(CloudLineVo parent, boolean skipLocal, Cloud.CloudType type, long direction, boolean onlyShared,
            int flags, boolean refresh) {
        loadFiles(parent, skipLocal, type, direction, onlyShared, flags, refresh);
    }

    @Override
    public void destroy() {
        view = null;
        executor.shutdownNow();
    }

    private interface Query {
        List<CloudLineVo> run() throws SQLException;
    }

    private void load(final long parentId, final int direction, final Query query) {
        if (executor.isShutdown()) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                List<CloudLineVo> items;
                try {
                    items = direction == 0 ? query.run() : new ArrayList<CloudLineVo>();
                } catch (SQLException e) {
                    AppLogger.log(TAG, "load " + parentId + " failed: " + e);
                    deliverError(parentId);
                    return;
                }
                deliver(parentId, direction, items);
            }
        });
    }

    private void deliver(final long parentId, final int direction, final List<CloudLineVo> items) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CloudLineView v = view;
                if (v == null || activity.isFinishing()) {
                    return;
                }
                if (direction == 0) {
                    v.setItems(parentId, items);
                } else {
                    v.showFiles(parentId, direction, items, direction);
                }
            }
        });
    }

    private void deliverError(final long parentId) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CloudLineView v = view;
                if (v != null && !activity.isFinishing()) {
                    // 0 as error code: the view shows its retry state when the folder is empty.
                    v.updateFileStatus(parentId, 0, 0);
                }
            }
        });
    }

    /**
     * Rows under parentServerId (any parent when null) of the type, ordered by type
     * (folders before files) and name.
     */
    private static List<CloudLineVo> query(Long parentServerId, Cloud.CloudType type, boolean onlyShared) throws SQLException {
        Dao<Cloud, Integer> dao = DaoResolver.daoFor(Cloud.class);
        QueryBuilder<Cloud, Integer> qb = dao.queryBuilder();
        Where<Cloud, Integer> where = qb.where();
        where.isNotNull("name");
        if (parentServerId != null) {
            where.and().eq("parent_id", parentServerId);
        }
        if (type == Cloud.CloudType.DIR) {
            where.and().in("cloud_type", Cloud.CloudType.DIR, Cloud.CloudType.CD_FILEGROUP);
        } else if (type == Cloud.CloudType.FILE) {
            where.and().eq("cloud_type", Cloud.CloudType.FILE);
        }
        if (onlyShared) {
            where.and().eq("shared_permit", Cloud.SharePermit.SHAREABLE);
        }
        qb.orderBy("cloud_type", true).orderBy("name", true);
        List<Cloud> clouds = qb.query();
        if (clouds == null) {
            return Collections.emptyList();
        }
        List<CloudLineVo> items = new ArrayList<CloudLineVo>(clouds.size());
        for (Cloud c : clouds) {
            items.add(CloudLineVo.Factory.fromCloud(c));
        }
        return items;
    }
}
