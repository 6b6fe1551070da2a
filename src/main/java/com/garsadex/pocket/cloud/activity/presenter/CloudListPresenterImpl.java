/*
 * Loads cloud folder rows for a CloudLineView. Every load runs on one single-thread executor, so
 * loads run one at a time in the order asked, and every result goes back through runOnUiThread,
 * where it is dropped once destroy has cleared the view or the activity is finishing. The first
 * group of methods reads only the local Cloud table through query. loadCompanyRoot and loadFolder
 * post local rows first, then ask the server, save the page and post the merged rows;
 * loadShareFolder stays local. After destroy or release, new load requests are ignored.
 */
package com.garsadex.pocket.cloud.activity.presenter;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Activity;

import com.garsadex.pocket.cloud.activity.view.CloudLineView;
import com.garsadex.pocket.cloud.dao.CloudDao;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.net.CloudNetApi;
import com.garsadex.pocket.cloud.service.CloudService;
import com.garsadex.pocket.common.callback.Callback;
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
    /**
     * View key for the shared folder list, which has no parent row of its own.
     */
    private static final long SHARE_ROOT_ID = -1L;

    private final Activity activity;
    /**
     * destroy sets this to null, and each UI-thread delivery reads it again at that moment.
     */
    private CloudLineView view;
    /**
     * shutdownNow in destroy tries to interrupt the running task and discards the queued ones.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public CloudListPresenterImpl(Activity activity, CloudLineView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void loadRootDirs(boolean skipLocal, final int direction, final boolean fileGroupEnabled) {
        // The file group root is a made-up row put ahead of the folders read from the table.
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
                // A null parent drops the parent filter, so every shareable folder in the table
                // comes back, at any depth.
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
        // The result is keyed by parent.id for the view, while rows are matched on parent_id
        // against parent.serverId; direction is narrowed to int.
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

    /**
     * Any direction other than 0 skips the query and delivers an empty list; a SQLException is
     * logged and reported through deliverError instead of rows.
     */
    private void load(final long parentId, final int direction, final Query query) {
        // execute would throw RejectedExecutionException after shutdown, so requests after destroy
        // are dropped here.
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
                    AppLogger.info(TAG, "load " + parentId + " failed: " + e);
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
                // Reading view on the UI thread, not when the task was queued, lets a destroy that
                // ran in between stop the delivery.
                CloudLineView v = view;
                if (v == null || activity.isFinishing()) {
                    return;
                }
                // Otherwise the empty page goes to showFiles with direction passed both as page id
                // and as the last argument.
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
        // Rows without a name are always excluded; the parent, type and share conditions are
        // joined to that with and.
        Where<Cloud, Integer> where = qb.where();
        where.isNotNull("name");
        if (parentServerId != null) {
            where.and().eq("parent_id", parentServerId);
        }
        // DIR also returns file group rows; ALL, or any type other than DIR or FILE, adds no type
        // condition.
        if (type == Cloud.CloudType.DIR) {
            where.and().in("cloud_type", Cloud.CloudType.DIR, Cloud.CloudType.CD_FILEGROUP);
        } else if (type == Cloud.CloudType.FILE) {
            where.and().eq("cloud_type", Cloud.CloudType.FILE);
        }
        if (onlyShared) {
            where.and().eq("shared_permit", Cloud.SharePermit.SHAREABLE);
        }
        // Sorted by the stored cloud_type value and then by name, both ascending.
        qb.orderBy("cloud_type", true).orderBy("name", true);
        List<Cloud> clouds = CloudDao.unpack(qb.query());
        // A null result becomes an immutable empty list, so callers must not add to what query
        // returns.
        if (clouds == null) {
            return Collections.emptyList();
        }
        List<CloudLineVo> items = new ArrayList<CloudLineVo>(clouds.size());
        for (Cloud c : clouds) {
            items.add(CloudLineVo.Factory.fromCloud(c));
        }
        return items;
    }

    // ---------------- main list ----------------

    private static final int PAGE_SIZE = 15;
    /**
     * -1 means no chosen order; loadFolderSorted then sends null as the order.
     */
    private int order = -1;

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public boolean changeOrder(int newOrder) {
        // Only stores the order and does not reload; the caller reloads when this returns true.
        if (newOrder == order) {
            return false;
        }
        order = newOrder;
        return true;
    }

    @Override
    public void release() {
        destroy();
    }

    @Override
    public void loadCompanyRoot(final boolean skipLocal, final long lastId, final boolean fileGroupEnabled) {
        run(new Runnable() {
            @Override
            public void run() {
                long rootId = CloudLineVo.ROOT_ID;
                List<CloudLineVo> local = new ArrayList<CloudLineVo>();
                try {
                    // Local rows are read even with skipLocal set, because loadChildren receives
                    // them; lastId is not used.
                    local = query(rootId, Cloud.CloudType.ALL, false);
                } catch (SQLException e) {
                    AppLogger.info(TAG, "load root failed: " + e);
                }
                if (!skipLocal) {
                    postLocal(rootId, withFileGroupRoot(local, fileGroupEnabled));
                }
                Callback.CallbackInfo<CloudLineVo> info = CloudService.loadChildren(rootId, Cloud.CloudType.ALL, local);
                // On error only the error is posted; local rows already posted stay shown.
                if (info.error) {
                    postError(rootId, 0L, info.errorCode);
                } else {
                    // The old rows given to bindDataNet are the local rows read here, not what the
                    // view shows.
                    postNet(rootId, withFileGroupRoot(info.dataList, fileGroupEnabled), local);
                }
            }
        });
    }

    @Override
    public void loadShareFolder(boolean skipLocal, long lastId, final boolean shareable) {
        run(new Runnable() {
            @Override
            public void run() {
                List<CloudLineVo> items = new ArrayList<CloudLineVo>();
                if (shareable) {
                    try {
                        items = query(null, Cloud.CloudType.DIR, true);
                    } catch (SQLException e) {
                        AppLogger.info(TAG, "load shared failed: " + e);
                        // A failed local read ends this task with error code 0 for the shared
                        // list.
                        postError(SHARE_ROOT_ID, 0L, 0);
                        return;
                    }
                }
                postLocal(SHARE_ROOT_ID, items);
            }
        });
    }

    @Override
    public void loadFolder(long folderId, boolean checkLocal, Cloud.CloudType type, long lastId, boolean checkNet,
            boolean isPullDown) {
        // isPullDown is not used; the unsorted load passes a null order.
        loadFolder(folderId, checkLocal, type, lastId, checkNet, null);
    }

    @Override
    public void loadFolderSorted(long folderId, boolean checkLocal, Cloud.CloudType type, long lastId, boolean checkNet,
            boolean isPullDown) {
        loadFolder(folderId, checkLocal, type, lastId, checkNet, order >= 0 ? Integer.valueOf(order) : null);
    }

    private void loadFolder(final long folderId, final boolean checkLocal, final Cloud.CloudType type, final long lastId,
            final boolean checkNet, final Integer orderBy) {
        // The rows shown now are copied on the calling thread before queuing, so the first server
        // page is later bound against the list as it was when the load was asked for.
        CloudLineView v = view;
        final List<CloudLineVo> shown = v == null || v.getDataList() == null ? new ArrayList<CloudLineVo>()
                : new ArrayList<CloudLineVo>(v.getDataList());
        run(new Runnable() {
            @Override
            public void run() {
                List<CloudLineVo> local = new ArrayList<CloudLineVo>();
                // Local rows are read only for the first page (lastId 0 or below), even when
                // checkLocal is false, since they feed the request and the merge below.
                if (lastId <= 0) {
                    try {
                        local = query(folderId, type, false);
                    } catch (SQLException e) {
                        AppLogger.info(TAG, "load " + folderId + " failed: " + e);
                    }
                    if (checkLocal) {
                        postLocal(folderId, local);
                    }
                }
                // With checkNet false the task ends after the local rows, and onLoadFinished is
                // not called.
                if (!checkNet) {
                    return;
                }
                Cloud last = null;
                List<Cloud> locals = new ArrayList<Cloud>();
                // A later page sends only a cursor row carrying lastId. The first page sends each
                // local row with a server id above 0, with its version: local server ids 12, 0, 30
                // give two entries, 12 and 30.
                if (lastId > 0) {
                    last = new Cloud();
                    last.serverId = lastId;
                } else {
                    for (CloudLineVo vo : local) {
                        if (vo.serverId > 0) {
                            Cloud c = new Cloud();
                            c.serverId = vo.serverId;
                            c.version = vo.version;
                            locals.add(c);
                        }
                    }
                }
                // At most PAGE_SIZE (15) rows per request; orderBy is null unless loadFolderSorted
                // had a chosen order.
                CloudNetApi.ListPage page = CloudNetApi.getList(folderId, type, last, PAGE_SIZE, locals, orderBy);
                if (page.error) {
                    postError(folderId, lastId, page.errorCode);
                    return;
                }
                // The page is saved through CloudService before any rows are posted.
                CloudService.saveRemote(page);
                // A later page goes alone to showFiles with lastId as its page id; the first page
                // is merged with the local rows and bound against the shown snapshot.
                if (lastId > 0) {
                    postPage(folderId, lastId, CloudService.mergeLines(null, page));
                } else {
                    postNet(folderId, CloudService.mergeLines(local, page), shown);
                }
            }
        });
    }

    /**
     * Returns a new list: the root row first when enabled, and any null row or row with the root's
     * server id dropped, so the root appears at most once. Example: enabled with [root row, A,
     * null] gives [new root, A]; disabled gives [A].
     */
    private static List<CloudLineVo> withFileGroupRoot(List<CloudLineVo> items, boolean fileGroupEnabled) {
        List<CloudLineVo> list = new ArrayList<CloudLineVo>();
        if (fileGroupEnabled) {
            list.add(CloudLineVo.Factory.createFileGroupRoot());
        }
        if (items != null) {
            for (CloudLineVo vo : items) {
                if (vo != null && vo.serverId != CloudLineVo.FILE_GROUP_ROOT_ID) {
                    list.add(vo);
                }
            }
        }
        return list;
    }

    /**
     * Tasks submitted after destroy are dropped without notice.
     */
    private void run(Runnable task) {
        if (!executor.isShutdown()) {
            executor.execute(task);
        }
    }

    /**
     * Local rows replace the folder's rows without calling onLoadFinished; postNet, postPage and
     * postError each call it after a server outcome.
     */
    private void postLocal(final long parentId, final List<CloudLineVo> items) {
        post(new ViewTask() {
            @Override
            public void apply(CloudLineView v) {
                v.setItems(parentId, items);
            }
        });
    }

    private void postNet(final long parentId, final List<CloudLineVo> items, final List<CloudLineVo> old) {
        post(new ViewTask() {
            @Override
            public void apply(CloudLineView v) {
                v.bindDataNet(parentId, items, old);
                v.onLoadFinished();
            }
        });
    }

    private void postPage(final long parentId, final long pageId, final List<CloudLineVo> items) {
        post(new ViewTask() {
            @Override
            public void apply(CloudLineView v) {
                // A server page passes 0 as the last argument, where the local-only load passes
                // its direction.
                v.showFiles(parentId, pageId, items, 0);
                v.onLoadFinished();
            }
        });
    }

    private void postError(final long parentId, final long lastId, final int errorCode) {
        post(new ViewTask() {
            @Override
            public void apply(CloudLineView v) {
                v.updateFileStatus(parentId, lastId, errorCode);
                v.onLoadFinished();
            }
        });
    }

    private interface ViewTask {
        void apply(CloudLineView v);
    }

    /**
     * Every view update here reads view on the UI thread at run time, so results of tasks that
     * finish after destroy, or while the activity is finishing, are discarded.
     */
    private void post(final ViewTask task) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CloudLineView v = view;
                if (v != null && !activity.isFinishing()) {
                    task.apply(v);
                }
            }
        });
    }
}
