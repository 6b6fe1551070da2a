package com.garsadex.pocket.cloud.service;

import android.text.TextUtils;

import com.garsadex.pocket.cloud.dao.CloudDao;
import com.garsadex.pocket.cloud.pojo.Cloud;
import com.garsadex.pocket.cloud.vo.CloudLineVo;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ErrorCodes;
import com.garsadex.pocket.common.vo.AnnexViewItemVo;
import com.garsadex.pocket.log.AppLogger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 云盘的本地数据和名称处理
 */
public class CloudService {

    /**
     * Steps of loading a file group (and the file in it) for a screen. Screens override the hook
     * names they use; each name falls back to its pair, so the loader may call either.
     */
    public interface FileGroupServiceCallback {
        default void showLoading() {
            showLoading2();
        }

        default void showLoading2() {
        }

        default void hideLoading() {
            onRequestEnd();
        }

        default void onRequestEnd() {
        }

        /** The group and the file in it were loaded. */
        default void onFileGroupLoaded(CloudLineVo fileGroupVo, CloudLineVo fileVo) {
            onFileGroupChanged(null, fileGroupVo);
        }

        default void onFileGroupChanged(CloudLineVo oldFileGroup, CloudLineVo fileGroup) {
        }

        /** The group or file no longer exists. */
        default void onLoadEmpty() {
            showNotExistDialog();
        }

        default void showNotExistDialog() {
        }

        default void onLoadFailed(int errorCode) {
            onLoadError(errorCode);
        }

        default void onLoadError(int errorCode) {
        }

        /** Whether the screen still takes results. */
        default boolean isAlive() {
            return finish2();
        }

        default boolean finish2() {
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
        return vo != null && (vo.serverId == CloudLineVo.ROOT_ID
                || (vo.parentId == CloudLineVo.ROOT_ID && vo.permitType == Cloud.PermitType.DOMAIN));
    }

    /**
     * 在搜索结果中打开所在目录时用的父目录id
     */
    public static long resolveSearchParentId(CloudLineVo vo) {
        return vo == null || vo.parentId == 0 ? CloudLineVo.ROOT_ID : vo.parentId;
    }

    /**
     * 有文件hash才能下载
     */
    public static boolean isDownloadable(AnnexViewItemVo vo) {
        return vo != null && !TextUtils.isEmpty(vo.hashCode);
    }

    // ---------------- 名称 ----------------

    /**
     * 把文件名中不允许的字符换成下划线并去掉首尾空白
     */
    public static String formatName(String name) {
        return name == null ? "" : name.replaceAll(ILLEGAL_NAME_CHARS, "_").trim();
    }

    public static String normalizeFileName(String name) {
        return formatName(name);
    }

    public static String sanitizeFileName(String name) {
        return formatName(name);
    }

    /**
     * 超过maxLength时截短主文件名，保留扩展名
     */
    public static String limitLength(String name, int maxLength) {
        if (name == null || name.length() <= maxLength) {
            return name;
        }
        int dot = name.lastIndexOf('.');
        String ext = dot > 0 && name.length() - dot < maxLength ? name.substring(dot) : "";
        return name.substring(0, maxLength - ext.length()) + ext;
    }

    public static String truncateName(String name, int maxLength) {
        return limitLength(name, maxLength);
    }

    // ---------------- 本地记录 ----------------

    private static <T> Callback.CallbackInfo<T> failure(String action, SQLException e) {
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
            info.data = CloudDao.INSTANCE.saveLocal(cloud);
            return info;
        } catch (SQLException e) {
            return failure("createOrModifyCloudLocal", e);
        }
    }

    public static Callback.CallbackInfo<Integer> saveCloud(Cloud cloud) {
        return createOrModifyCloudLocal(cloud);
    }

    /**
     * 按本地id读出记录，dataList为CloudLineVo
     */
    public static Callback.CallbackInfo<CloudLineVo> queryLocalByIds(Iterable<Integer> ids) {
        try {
            Callback.CallbackInfo<CloudLineVo> info = new Callback.CallbackInfo<CloudLineVo>();
            List<CloudLineVo> list = new ArrayList<CloudLineVo>();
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
            if (localId != null) {
                CloudDao.INSTANCE.deleteByLocalId(localId);
            }
            return new Callback.CallbackInfo<Void>();
        } catch (SQLException e) {
            return failure("deleteLocalCloud", e);
        }
    }
}
