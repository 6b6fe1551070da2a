/*
 * Helpers for the cloud drive that sit between screens, the local database (CloudDao) and the
 * server (CloudNetApi). Plain checks and name cleanup run on the caller's thread, and the
 * local-record methods wrap DAO calls so that an SQLException becomes an error CallbackInfo
 * instead of being thrown. Network operations are queued on one background executor. Their
 * callbacks are wrapped by saving, so a returned Cloud is written to the database before the
 * caller sees it. Edits start from the locally stored record for the serverId, and the list
 * loaders run synchronously, merging the server's changes into rows already shown.
 */
package com.garsadex.pocket.cloud.service;

import android.app.Activity;
import android.text.TextUtils;

import com.garsadex.pocket.cloud.activity.presenter.CloudConfigPresenter;
import com.garsadex.pocket.cloud.dao.CloudDao;
import com.garsadex.pocket.cloud.net.CloudNetApi;
import com.garsadex.pocket.protobuf.PB_PermitItem;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.Callback.CallbackInfo;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 云盘的本地数据和名称处理
 */
public class CloudService {

    /**
     * Steps of loading a file group (and the file in it) for a screen.
     */
    public interface FileGroupServiceCallback {
        /**
         * Every step has an empty default, so a screen overrides only what it needs; loadFileGroup
         * calls showLoading on the caller's thread before it queues the work.
         */
        default void showLoading() {
        }

        default void hideLoading() {
        }

        /** The group and the file in it were loaded. */
        default void onFileGroupLoaded(CloudLineVo fileGroupVo, CloudLineVo fileVo) {
            // By default a finished load is reported as a change from no group to the loaded
            // group, and the file argument is dropped unless this method is overridden.
            onFileGroupChanged(null, fileGroupVo);
        }

        default void onFileGroupChanged(CloudLineVo oldFileGroup, CloudLineVo fileGroup) {
        }

        /** The group or file no longer exists. */
        default void onLoadEmpty() {
        }

        /**
         * Receives the error code of the file's own load; a failed group load never reaches this
         * method.
         */
        default void onLoadFailed(int errorCode) {
        }

        /** Whether the screen still takes results. */
        default boolean isAlive() {
            // Checked on the UI thread before any result step, including hideLoading; returning
            // false drops the whole result.
            return true;
        }
    }


    private static final String TAG = "CloudService";
    /**
     * 文件名中不允许的字符
     */
    private static final String ILLEGAL_NAME_CHARS = "[\\\\/:*?\"<>|\\r\\n\\t]";

    /**
     * 公司根目录
     */
    public static boolean isCompanyRoot(CloudLineVo vo) {
        return vo != null && vo.serverId == CloudLineVo.ROOT_ID;
    }

    /**
     * 公司根目录或它下面的公司一级目录
     */
    public static boolean isRootCloud(CloudLineVo vo) {
        // True for the root itself, or for an item whose parent is the root and whose permit type
        // is DOMAIN; a child of the root with any other permit type does not count.
        return vo != null && (vo.serverId == CloudLineVo.ROOT_ID
                || (vo.parentId == CloudLineVo.ROOT_ID && vo.permitType == Cloud.PermitType.DOMAIN));
    }

    /**
     * 在搜索结果中打开所在目录时用的父目录id
     */
    public static long resolveSearchParentId(CloudLineVo vo) {
        // A null item or a parentId of 0 falls back to the company root id.
        return vo == null || vo.parentId == 0 ? CloudLineVo.ROOT_ID : vo.parentId;
    }

    /**
     * 有文件hash才能下载
     */
    public static boolean isDownloadable(AnnexViewItemVo vo) {
        // Only the hash is checked; a null or empty hashCode makes the item not downloadable.
        return vo != null && !TextUtils.isEmpty(vo.hashCode);
    }

    // ---------------- 名称 ----------------

    /**
     * 把文件名中不允许的字符换成下划线并去掉首尾空白
     */
    public static String formatName(String name) {
        // Null becomes an empty string. Replacement runs before trim, so " a/b " becomes "a_b",
        // and a leading tab becomes an underscore instead of being trimmed.
        return name == null ? "" : name.replaceAll(ILLEGAL_NAME_CHARS, "_").trim();
    }

    /**
     * 超过maxLength时截短主文件名，保留扩展名
     */
    public static String limitLength(String name, int maxLength) {
        // Null and names at or under the limit come back unchanged.
        if (name == null || name.length() <= maxLength) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        // The extension is kept only when the dot is not the first character and the extension is
        // shorter than maxLength; otherwise the whole name is cut. Example: "report_final.docx"
        // (17 chars) with maxLength 10 gives ext ".docx", then "repor" + ".docx" = "repor.docx".
        String ext = dot > 0 && name.length() - dot < maxLength ? name.substring(dot) : "";
        return name.substring(0, maxLength - ext.length()) + ext;
    }

    // ---------------- 本地记录 ----------------

    private static <T> Callback.CallbackInfo<T> failure(String action, SQLException e) {
        // Logs the exception and builds an error result with the generic DEFAULT_ERROR code; the
        // type parameter lets each caller return it as its own CallbackInfo type.
        AppLogger.error(TAG, action + " failed", e);
        Callback.CallbackInfo<T> info = new Callback.CallbackInfo<T>();
        info.error = true;
        info.errorCode = ErrorCodes.DEFAULT_ERROR;
        return info;
    }

    /**
     * 保存到本地，data为本地id
     */
    public static Callback.CallbackInfo<Integer> createOrModifyCloudLocal(Cloud cloud) {
        try {
            Callback.CallbackInfo<Integer> info = new Callback.CallbackInfo<Integer>();
            // data is whatever saveLocal returns; on SQLException the caller gets an error info
            // instead of an exception.
            info.data = CloudDao.INSTANCE.saveLocal(cloud);
            return info;
        } catch (SQLException e) {
            return failure("createOrModifyCloudLocal", e);
        }
    }

    /**
     * 按本地id读出记录，dataList为CloudLineVo
     */
    public static Callback.CallbackInfo<CloudLineVo> queryLocalByIds(Iterable<Integer> ids) {
        try {
            Callback.CallbackInfo<CloudLineVo> info = new Callback.CallbackInfo<CloudLineVo>();
            List<CloudLineVo> list = new ArrayList<CloudLineVo>();
            // Each stored Cloud goes through fromCloud, so rows still being uploaded carry a
            // negative id built from their local id.
            for (Cloud cloud : CloudDao.INSTANCE.queryByLocalIds(ids)) {
                list.add(CloudLineVo.CloudLineVoFactory.fromCloud(cloud));
            }
            info.dataList = list;
            return info;
        } catch (SQLException e) {
            return failure("queryLocalByIds", e);
        }
    }

    public static Callback.CallbackInfo<Void> deleteLocalCloud(Integer localId) {
        try {
            // A null id skips the DAO and still reports success.
            if (localId != null) {
                CloudDao.INSTANCE.deleteByLocalId(localId);
            }
            return new Callback.CallbackInfo<Void>();
        } catch (SQLException e) {
            return failure("deleteLocalCloud", e);
        }
    }

    // ---------------- 网络 ----------------

    /** 云盘网络请求在这个线程上排队执行 */
    private static final ExecutorService NET = Executors.newSingleThreadExecutor();

    /** 成功时把服务器返回的 Cloud 存入本地，再交给 callback */
    private static Callback saving(final Callback callback) {
        // Only a successful result whose data is a Cloud is saved with batchInsertOrUpdate. A
        // database failure is only logged, and the caller still receives the server's success
        // info. Errors and non-Cloud data pass straight through, and a null callback is allowed.
        return new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                if (!info.error && info.data instanceof Cloud) {
                    try {
                        List<Cloud> list = new ArrayList<Cloud>();
                        list.add((Cloud) info.data);
                        CloudDao.INSTANCE.batchInsertOrUpdate(list);
                    } catch (SQLException e) {
                        AppLogger.error(TAG, "save cloud failed", e);
                    }
                }
                if (callback != null) {
                    callback.deliver(info);
                }
            }
        };
    }

    private static void runNet(Runnable task) {
        // All network tasks share the single-thread executor, so they run one at a time in the
        // order they were queued.
        NET.execute(task);
    }

    /** 本地的记录(没有时只带 serverId)，作为修改请求的底稿 */
    private static Cloud baseOf(long serverId) {
        Cloud cloud = null;
        try {
            cloud = CloudDao.INSTANCE.findByServerId(serverId);
        } catch (SQLException e) {
            AppLogger.error(TAG, "findByServerId failed", e);
        }
        // A database error is logged and handled like a missing record, so the request then
        // carries only the serverId plus whatever the caller sets.
        if (cloud == null) {
            cloud = new Cloud();
            cloud.serverId = serverId;
        }
        return cloud;
    }

    /** 新建文件夹，回调 data 为新建的 Cloud */
    public static void createCloud(final Cloud cloud, final Callback callback) {
        runNet(new Runnable() {
            @Override
            public void run() {
                // The Cloud is sent exactly as the caller built it, with no stored base record.
                CloudNetApi.create(cloud, saving(callback));
            }
        });
    }

    /** 删除，成功后删掉本地记录；回调 data 为 serverId */
    public static void deleteCloud(final long serverId, final Callback callback) {
        runNet(new Runnable() {
            @Override
            public void run() {
                CloudNetApi.delete(serverId, new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        // The local row is removed only after the server reports success; a local
                        // delete failure is logged, and the callback still gets the success info.
                        if (!info.error) {
                            try {
                                CloudDao.INSTANCE.deleteByServerId(serverId);
                            } catch (SQLException e) {
                                AppLogger.error(TAG, "deleteByServerId failed", e);
                            }
                        }
                        if (callback != null) {
                            callback.deliver(info);
                        }
                    }
                });
            }
        });
    }

    /** 把 serverId 从 oldParentId 移到 targetParentId，回调 data 为移动后的 Cloud */
    public static void moveCloud(final long serverId, final long oldParentId, final long targetParentId, final Callback callback) {
        runNet(new Runnable() {
            @Override
            public void run() {
                Cloud cloud = baseOf(serverId);
                // Only the new parent is written onto the base record; every other field of the
                // request comes from the stored row.
                cloud.parentId = targetParentId;
                CloudNetApi.modify(cloud, saving(callback));
            }
        });
    }

    /** 重命名，回调 data 为修改后的 Cloud */
    public static void rename(final long serverId, final long parentId, String oldName, final String newName, final int version,
                              final Callback callback) {
        runNet(new Runnable() {
            @Override
            public void run() {
                // Parent, name and version from the caller overwrite the stored values before the
                // record is sent.
                Cloud cloud = baseOf(serverId);
                cloud.parentId = parentId;
                cloud.name = newName;
                cloud.version = version;
                CloudNetApi.modify(cloud, saving(callback));
            }
        });
    }

    /**
     * 修改文件组的一种权限：permitType 0 为可查看的成员，1 为全部权限，2 为上传权限；回调 data 为修改后的 Cloud
     */
    public static void modifyPermit(final long serverId, final long parentId, final PB_PermitItem permit, final int permitType,
                                    final int version, final Callback callback) {
        runNet(new Runnable() {
            @Override
            public void run() {
                Cloud cloud = baseOf(serverId);
                cloud.parentId = parentId;
                cloud.version = version;
                // Any permitType other than 1 or 2 falls through to the look permit, so 0 and any
                // unexpected value both replace lookPermit. Example: permitType 2 sets
                // uploadPermit and leaves allPermit and lookPermit as stored.
                if (permitType == 1) {
                    cloud.allPermit = permit;
                } else if (permitType == 2) {
                    cloud.uploadPermit = permit;
                } else {
                    cloud.lookPermit = permit;
                }
                CloudNetApi.modify(cloud, saving(callback));
            }
        });
    }

    /** 修改是否可分享，回调 data 为修改后的 Cloud */
    public static void updateSharePermit(final long serverId, Cloud.SharePermit current, final Cloud.SharePermit target,
                                         final Callback callback) {
        runNet(new Runnable() {
            @Override
            public void run() {
                Cloud cloud = baseOf(serverId);
                // Only sharedPermit changes; parent and version come from the stored row, or stay
                // unset when there is none.
                cloud.sharedPermit = target;
                CloudNetApi.modify(cloud, saving(callback));
            }
        });
    }

    /** 分享时实际生效的权限：本身或任一上级不可分享即为 NOT_SHARE */
    public static Cloud.SharePermit getShareTarget(CloudLineVo vo) {
        if (vo == null) {
            return Cloud.SharePermit.NOT_SHARE;
        }
        // An item that is itself not shareable needs no parent lookups.
        if (vo.sharePermit == Cloud.SharePermit.NOT_SHARE) {
            return Cloud.SharePermit.NOT_SHARE;
        }
        long parentId = vo.parentId;
        int depth = 0;
        try {
            // Parents are read only from the local database, at most 32 levels up. The loop ends
            // once parentId is the company root or lower (0 or negative), so the root itself is
            // never checked. Example: parent 5, stored with parent 1 and shareable, costs one
            // lookup and gives SHAREABLE.
            while (parentId > CloudLineVo.ROOT_ID && depth++ < 32) {
                Cloud parent = CloudDao.INSTANCE.findByServerId(parentId);
                // A parent missing locally ends the walk and counts as shareable, and so does a
                // database error.
                if (parent == null) {
                    break;
                }
                if (parent.sharedPermit == Cloud.SharePermit.NOT_SHARE) {
                    return Cloud.SharePermit.NOT_SHARE;
                }
                parentId = parent.parentId;
            }
        } catch (SQLException e) {
            AppLogger.error(TAG, "getShareTarget failed", e);
        }
        return Cloud.SharePermit.SHAREABLE;
    }

    /** 从服务器取一项的最新详情并存入本地，回调 data 为 CloudLineVo(不存在时出错 CLOUD_NOT_EXIST) */
    public static void loadFileById(final long serverId, final Callback callback) {
        runNet(new Runnable() {
            @Override
            public void run() {
                // The detail passes through saving first, so the local row is updated before this
                // conversion runs.
                CloudNetApi.getDetail(serverId, saving(new Callback() {
                    @Override
                    public <T> void deliver(CallbackInfo<T> info) {
                        CallbackInfo<CloudLineVo> out = new CallbackInfo<CloudLineVo>();
                        out.error = info.error;
                        out.errorCode = info.errorCode;
                        if (!info.error) {
                            // A successful reply with no data means the item is gone, and it is
                            // reported as CLOUD_NOT_EXIST.
                            if (info.data == null) {
                                out.error = true;
                                out.errorCode = ErrorCodes.CLOUD_NOT_EXIST;
                            } else {
                                out.data = CloudLineVo.CloudLineVoFactory.fromCloud((Cloud) info.data);
                            }
                        }
                        // callback is called without a null check, so callers must pass one.
                        callback.deliver(out);
                    }
                }));
            }
        });
    }

    /**
     * 取文件(或文件组)及其所在文件组的最新详情，经 callback 交给界面：onFileGroupLoaded(文件组, 文件)；
     * 不存在时 onLoadEmpty，出错时 onLoadFailed。
     */
    public static void loadFileGroup(final Activity activity, final CloudLineVo vo, final FileGroupServiceCallback callback) {
        // Nothing is shown or queued when vo or callback is null.
        if (vo == null || callback == null) {
            return;
        }
        callback.showLoading();
        runNet(new Runnable() {
            @Override
            public void run() {
                // The file and, when needed, its group are fetched one after the other inside the
                // same network task.
                final CallbackInfo<CloudLineVo> file = loadSync(vo.serverId);
                CallbackInfo<CloudLineVo> group = file;
                // A second fetch happens only for a FILE whose groupId is positive and not its own
                // serverId; otherwise the group reuses the file's result.
                if (!file.error && file.data != null && file.data.cloudType == Cloud.CloudType.FILE
                        && file.data.groupId > 0 && file.data.groupId != file.data.serverId) {
                    group = loadSync(file.data.groupId);
                }
                final CallbackInfo<CloudLineVo> groupInfo = group;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!callback.isAlive()) {
                            return;
                        }
                        callback.hideLoading();
                        // Only the file's own result chooses between empty, failed and loaded. A
                        // failed or empty group load falls back to the file as its own group.
                        if (file.error && file.errorCode == ErrorCodes.CLOUD_NOT_EXIST) {
                            callback.onLoadEmpty();
                        } else if (file.error) {
                            callback.onLoadFailed(file.errorCode);
                        } else {
                            CloudLineVo groupVo = groupInfo.error ? null : groupInfo.data;
                            callback.onFileGroupLoaded(groupVo != null ? groupVo : file.data, file.data);
                        }
                    }
                });
            }
        });
    }

    /** 同步取一项详情并存入本地 */
    private static CallbackInfo<CloudLineVo> loadSync(long serverId) {
        // out is filled inside the callback and returned once getDetail returns; if nothing was
        // delivered by then, it keeps its defaults with no error and null data.
        final CallbackInfo<CloudLineVo> out = new CallbackInfo<CloudLineVo>();
        CloudNetApi.getDetail(serverId, saving(new Callback() {
            @Override
            public <T> void deliver(CallbackInfo<T> info) {
                out.error = info.error;
                out.errorCode = info.errorCode;
                if (!info.error) {
                    if (info.data == null) {
                        out.error = true;
                        out.errorCode = ErrorCodes.CLOUD_NOT_EXIST;
                    } else {
                        out.data = CloudLineVo.CloudLineVoFactory.fromCloud((Cloud) info.data);
                    }
                }
            }
        }));
        return out;
    }

    // ---------------- 选择目标文件夹时的根目录 ----------------

    /** 根目录下本人可用的文件夹(公司、个人)，dataList 为 CloudLineVo；同步执行 */
    public static CallbackInfo<CloudLineVo> loadPermitDirs() {
        // With no known rows, the merged result is just the server's page of root folders.
        return loadDirs(new ArrayList<CloudLineVo>());
    }

    /** 文件组模式：根目录下的文件夹与本人(pid)可查看的文件组；同步执行 */
    public static CallbackInfo<CloudLineVo> loadPermitDirsByServer(long pid) {
        CallbackInfo<CloudLineVo> info = loadFileGroups(new ArrayList<CloudLineVo>());
        if (!info.error && info.dataList != null) {
            List<CloudLineVo> visible = new ArrayList<CloudLineVo>();
            for (CloudLineVo vo : info.dataList) {
                // Items that are not file groups are kept; file groups stay only when canView
                // allows pid. On error the info is returned unfiltered.
                if (vo.cloudType != Cloud.CloudType.CD_FILEGROUP || CloudConfigPresenter.canView(pid, vo)) {
                    visible.add(vo);
                }
            }
            info.dataList = visible;
        }
        return info;
    }

    /** 根目录下的文件夹；locals 为已显示的，服务器只回变化；结果存入本地，dataList 为合并后的 CloudLineVo */
    public static CallbackInfo<CloudLineVo> loadDirs(List<CloudLineVo> locals) {
        return loadChildren(CloudLineVo.ROOT_ID, Cloud.CloudType.DIR, locals);
    }

    /** 根目录下的文件夹与文件组，同 loadDirs */
    public static CallbackInfo<CloudLineVo> loadFileGroups(List<CloudLineVo> locals) {
        return loadChildren(CloudLineVo.ROOT_ID, Cloud.CloudType.ALL, locals);
    }

    /**
     * 从服务器取 parentId 的第一页子项(type 为 ALL 时不筛选)，与 locals 合并后存入本地。同步执行。
     */
    public static CallbackInfo<CloudLineVo> loadChildren(long parentId, Cloud.CloudType type, List<CloudLineVo> locals) {
        CallbackInfo<CloudLineVo> info = new CallbackInfo<CloudLineVo>();
        List<Cloud> localClouds = new ArrayList<Cloud>();
        if (locals != null) {
            for (CloudLineVo vo : locals) {
                // Only rows with a serverId above 0 are sent, each reduced to its serverId and
                // version.
                if (vo != null && vo.serverId > 0) {
                    Cloud c = new Cloud();
                    c.serverId = vo.serverId;
                    c.version = vo.version;
                    localClouds.add(c);
                }
            }
        }
        CloudNetApi.ListPage page = CloudNetApi.getList(parentId, type, null, 100, localClouds, null);
        info.error = page.error;
        info.errorCode = page.errorCode;
        // On error nothing is saved, and dataList stays null.
        if (page.error) {
            return info;
        }
        // The page is saved before merging, so the database takes the server's rows even if the
        // caller discards the list.
        saveRemote(page);
        info.dataList = mergeLines(locals, page);
        return info;
    }

    /** 服务器一页的结果写入本地：存入变化的，删除已删除的 */
    public static void saveRemote(CloudNetApi.ListPage page) {
        try {
            // One try covers the whole batch: if the insert fails the removals are skipped, and
            // the failure is only logged.
            CloudDao.INSTANCE.batchInsertOrUpdate(page.clouds);
            for (Long id : page.removedIds) {
                if (id != null) {
                    CloudDao.INSTANCE.deleteByServerId(id);
                }
            }
        } catch (SQLException e) {
            AppLogger.error(TAG, "saveRemote failed", e);
        }
    }

    /** locals 去掉已删除和有变化的，再加上服务器返回的 */
    public static List<CloudLineVo> mergeLines(List<CloudLineVo> locals, CloudNetApi.ListPage page) {
        List<CloudLineVo> changed = new ArrayList<CloudLineVo>();
        java.util.Set<Long> changedIds = new java.util.HashSet<Long>();
        // Example: locals A(1), B(2), C(3) with page clouds B'(2), D(4) and removedIds {3} give A,
        // B', D. Untouched locals keep their order, and server rows are appended at the end.
        for (Cloud c : page.clouds) {
            changed.add(CloudLineVo.CloudLineVoFactory.fromCloud(c));
            changedIds.add(c.serverId);
        }
        List<CloudLineVo> merged = new ArrayList<CloudLineVo>();
        if (locals != null) {
            for (CloudLineVo vo : locals) {
                // Null entries in locals are dropped.
                if (vo != null && !page.removedIds.contains(vo.serverId) && !changedIds.contains(vo.serverId)) {
                    merged.add(vo);
                }
            }
        }
        merged.addAll(changed);
        return merged;
    }
}
