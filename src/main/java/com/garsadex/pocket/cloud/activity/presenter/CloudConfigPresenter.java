/*
 * Holds the state behind browsing and choosing cloud folders: a cache of file groups keyed by id,
 * the chain of folders entered, the selected folder, the current file group, and the advanced
 * cloud product config. loadConfig fetches that config through StoreService3, fills productConfig
 * and hasLoadConfig, and reports to a CloudConfigListener on the main thread. The static checks
 * decide from a row's permit lists, permit type and cloud type what a user may view, create, share
 * or select. canOperate also resolves a group row to its file group through fileGroup or the
 * cache, so setFileGroup, select or recordStep should have supplied that group first.
 */
package com.garsadex.pocket.cloud.activity.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.garsadex.pocket.ApplicationUtils;
import com.garsadex.pocket.cloud.net.JSON_PermitItem;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.entity.ProductConfig;
import com.garsadex.pocket.store.service.StoreService3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 云盘的配置(高级云盘/文件组)和权限判断
 */
public class CloudConfigPresenter {

    /**
     * 高级云盘的商品配置名
     */
    private static final String ADVANCED_CLOUD_FUNCTION = "seniorMgr";

    /**
     * 配置加载的回调；实现方只覆盖自己关心的方法
     */
    public interface CloudConfigListener {
        /**
         * Called only when file groups are enabled, before the request starts; it is not posted,
         * so it runs on the thread that called loadConfig.
         */
        default void showLoading() {
        }

        /** Whether the user may use the cloud, as a status code. */
        default void onPermissionResult(int status) {
        }

        /**
         * On success these run on the main thread in this order: onConfigLoaded,
         * onProductConfigLoaded, onConfigChanged, then onSuccess only when the config is non-null.
         */
        default void onConfigLoaded(ProductConfig config) {
        }

        /**
         * On failure onConfigLoadFailed, onProductConfigFailed and onError all get the same code,
         * in that order, on the main thread.
         */
        default void onConfigLoadFailed(int errorCode) {
        }

        default void onProductConfigLoaded(ProductConfig config) {
        }

        default void onProductConfigFailed(int errorCode) {
        }

        default void onConfigChanged(ProductConfig config) {
        }

        default void onSuccess(ProductConfig config) {
        }

        default void onError(int errorCode) {
        }
    }

    /**
     * Every callback except showLoading is posted here, so listeners run on the main thread
     * whatever thread StoreService3 answers on.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 文件组缓存(key为CloudLineVo.id)
     */
    private final LinkedHashMap<Long, CloudLineVo> fileGroupCache = new LinkedHashMap<Long, CloudLineVo>();
    /**
     * 进入过的目录链
     */
    private final List<CloudLineVo> steps = new ArrayList<CloudLineVo>();
    private boolean pattern;
    private boolean hasLoadConfig;
    /**
     * Stays null until a successful load returns at least one config; the path with file groups
     * off leaves any earlier value unchanged.
     */
    private ProductConfig productConfig;
    private CloudLineVo fileGroup;
    private CloudLineVo selected;

    public CloudConfigPresenter() {
    }

    /**
     * A later entry whose id is already present replaces the value but keeps the first entry's
     * place in iteration order; a null list leaves the cache empty.
     */
    public CloudConfigPresenter(List<CloudLineVo> cacheList, boolean pattern) {
        this.pattern = pattern;
        if (cacheList != null) {
            for (CloudLineVo vo : cacheList) {
                fileGroupCache.put(vo.id, vo);
            }
        }
    }

    // ---------------- 配置 ----------------

    public boolean isPattern() {
        return pattern;
    }

    public void setPattern(boolean pattern) {
        this.pattern = pattern;
    }

    /**
     * 选择目录时只显示一级目录
     */
    public boolean isSingleLevel() {
        return pattern;
    }

    public boolean hasLoadConfig() {
        return hasLoadConfig;
    }

    public void setHasLoadConfig(boolean hasLoadConfig) {
        this.hasLoadConfig = hasLoadConfig;
    }

    public boolean isConfigLoaded() {
        return hasLoadConfig;
    }

    public boolean hasProductConfig() {
        return productConfig != null;
    }

    /**
     * 是否开通了高级云盘(文件组)
     */
    public boolean isFileGroupEnabled() {
        // Asks StoreService3 on every call, so the answer follows the current module state.
        return StoreService3.isModuleEnabled(ConfigureModule.DC_ADVANCED_CLOUD);
    }

    /**
     * 高级云盘开启了公司文件管控(配置值为1)
     */
    public static boolean isCompanyControlled() {
        if (!StoreService3.isModuleEnabled(ConfigureModule.DC_ADVANCED_CLOUD)) {
            return false;
        }
        // Control is on only when config.info is exactly 1; a missing config or any other value
        // means not controlled.
        ProductConfig config = StoreService3.loadComProductConfig(ConfigureModule.PARA_DC_ADVANCED_CLOUD);
        return config != null && config.info == 1;
    }

    /**
     * 加载高级云盘配置；未开通时直接以空配置结束。回调在主线程
     */
    public void loadConfig(Context context, final CloudConfigListener listener) {
        // No request is made here: hasLoadConfig becomes true and the loaded callbacks get a null
        // config, so onSuccess never fires on this path.
        if (!isFileGroupEnabled()) {
            hasLoadConfig = true;
            dispatchLoaded(listener, null);
            return;
        }
        if (listener != null) {
            listener.showLoading();
        }
        StoreService3.loadProductConfigs(ADVANCED_CLOUD_FUNCTION, new LoadCallback<List<ProductConfig>>() {
            @Override
            public void onSuccess(List<ProductConfig> configs) {
                // Only the first config is kept; a null or empty list still counts as loaded, with
                // no config.
                productConfig = configs == null || configs.isEmpty() ? null : configs.get(0);
                hasLoadConfig = true;
                dispatchLoaded(listener, productConfig);
            }

            @Override
            public void onError(final int errorCode, String tip) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // hasLoadConfig is left as it was after a failure, so a caller can see
                            // the config is still missing and load again.
                            listener.onConfigLoadFailed(errorCode);
                            listener.onProductConfigFailed(errorCode);
                            listener.onError(errorCode);
                        }
                    }
                });
            }
        });
    }

    private void dispatchLoaded(final CloudConfigListener listener, final ProductConfig config) {
        if (listener == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConfigLoaded(config);
                listener.onProductConfigLoaded(config);
                listener.onConfigChanged(config);
                if (config != null) {
                    listener.onSuccess(config);
                }
            }
        });
    }

    // ---------------- 文件组缓存、目录链 ----------------

    public LinkedHashMap<Long, CloudLineVo> getFileGroupCache() {
        return fileGroupCache;
    }

    /**
     * A copy in insertion order; getFileGroupCache returns the live map, where changes affect
     * later lookups.
     */
    public ArrayList<CloudLineVo> getFileGroupCacheList() {
        return new ArrayList<CloudLineVo>(fileGroupCache.values());
    }

    /**
     * 先查文件组缓存，再查进入过的目录
     */
    public CloudLineVo findLineVo(long id) {
        // A cache hit matches on id only, while the step chain also matches serverId; steps are
        // searched from the earliest entered and the first match wins.
        CloudLineVo vo = fileGroupCache.get(id);
        if (vo == null) {
            for (CloudLineVo step : steps) {
                if (step.id == id || step.serverId == id) {
                    return step;
                }
            }
        }
        return vo;
    }

    /**
     * 记录进入的目录；进入文件组时也放进文件组缓存
     */
    public void recordStep(CloudLineVo vo) {
        if (vo == null) {
            return;
        }
        // Removing before adding keeps one copy of the same row and moves it to the end, so the
        // chain runs in order of when each folder was last entered.
        steps.remove(vo);
        steps.add(vo);
        if (vo.cloudType == Cloud.CloudType.CD_FILEGROUP) {
            fileGroupCache.put(vo.id, vo);
        }
    }

    /**
     * A null vo clears the selection and records nothing.
     */
    public void select(CloudLineVo vo) {
        this.selected = vo;
        recordStep(vo);
    }

    public CloudLineVo getSelected() {
        return selected;
    }

    public void setFileGroup(CloudLineVo fileGroup) {
        this.fileGroup = fileGroup;
        if (fileGroup != null) {
            fileGroupCache.put(fileGroup.id, fileGroup);
        }
    }

    // ---------------- 权限 ----------------

    private static boolean contains(JSON_PermitItem permit, long userId) {
        // A null permit or a null pid list counts as no permission.
        return permit != null && permit.pids != null && permit.pids.contains(userId);
    }

    /**
     * 文件组管理员(拥有全部权限的人)
     */
    public static boolean isManager(long userId, CloudLineVo group) {
        return group != null && (contains(group.allPrivilegePermit, userId) || contains(group.managePermit, userId));
    }

    public static boolean canView(long userId, CloudLineVo group) {
        return group != null && (isManager(userId, group) || contains(group.viewPermit, userId)
                || contains(group.memberPermit, userId));
    }

    /**
     * Takes no null guard; both callers pass only a non-null group.
     */
    private static boolean canUpload(long userId, CloudLineVo group) {
        return isManager(userId, group) || contains(group.uploadPrivilegePermit, userId);
    }

    /**
     * 个人文件可以随意操作；公司文件在管控开启时只有管理员可以；文件组按上传权限
     */
    public static boolean canCreateDir(long userId, CloudLineVo dir) {
        if (dir == null) {
            return false;
        }
        // Placeholder file group folders never allow creation, whatever their permits.
        if (dir.cloudType == Cloud.CloudType.FAKE_CD_FILEGROUP_DIR) {
            return false;
        }
        // Group rows use upload rights from the row's own permit lists; a user whose id is only in
        // viewPermit gets false.
        if (dir.permitType == Cloud.PermitType.CD_GROUP || dir.cloudType == Cloud.CloudType.CD_FILEGROUP) {
            return canUpload(userId, dir);
        }
        if (dir.permitType == Cloud.PermitType.DOMAIN) {
            // Example: advanced cloud on and config info 1, user absent from allPrivilegePermit
            // and managePermit, gives false; with info 0 every user gets true.
            return !isCompanyControlled() || isManager(userId, dir);
        }
        return true;
    }

    public boolean canOperate(long userId, CloudLineVo vo) {
        if (vo == null) {
            return false;
        }
        if (vo.permitType == Cloud.PermitType.CD_GROUP) {
            // A set fileGroup is used even when its id differs from vo.groupId; otherwise the
            // cache is looked up by groupId, and a group never cached gives false.
            CloudLineVo group = fileGroup != null ? fileGroup : fileGroupCache.get(vo.groupId);
            return group != null && canUpload(userId, group);
        }
        return canCreateDir(userId, vo);
    }

    public boolean isOwnerOrAdmin(CloudLineVo vo) {
        // Checks the signed-in user's server id.
        return canOperate(ApplicationUtils.getServerId(), vo);
    }

    /**
     * 管控开启时，只有标为可分享的文件能分享
     */
    public boolean isShareable(CloudLineVo vo) {
        // Reads the control setting through StoreService3 on each call.
        return vo != null && (!isCompanyControlled() || vo.sharePermit != Cloud.SharePermit.NOT_SHARE);
    }

    /**
     * 搜索结果中的文件是否可分享；flagged表示管控开启
     */
    public static boolean isShared(boolean flagged, CloudLineVo vo) {
        // With control off this returns true even for a null vo; canShare and isSelectable add the
        // null check.
        return !flagged || (vo != null && vo.sharePermit != Cloud.SharePermit.NOT_SHARE);
    }

    /**
     * 公司文件在管控开启(开通文件组)时可以设置是否分享
     */
    public static boolean canChangeShare(CloudLineVo vo, boolean fileGroupEnabled) {
        return vo != null && fileGroupEnabled && vo.permitType == Cloud.PermitType.DOMAIN
                && vo.cloudType == Cloud.CloudType.FILE;
    }

    public static boolean canShare(boolean pattern, CloudLineVo vo) {
        return vo != null && isShared(pattern, vo);
    }

    /**
     * 选择列表中加锁(不可分享)的文件不能选
     */
    public static boolean isSelectable(boolean controlled, CloudLineVo vo) {
        return vo != null && isShared(controlled, vo);
    }

    /**
     * 水印模式只对公司文件生效
     */
    public static boolean isPatternMode(boolean pattern, CloudLineVo vo) {
        return pattern && vo != null && vo.permitType == Cloud.PermitType.DOMAIN;
    }
}
