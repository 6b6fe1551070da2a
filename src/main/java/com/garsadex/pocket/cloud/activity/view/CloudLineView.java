package com.garsadex.pocket.cloud.activity.view;

import com.garsadex.pocket.cloud.vo.CloudLineVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen contract for a cloud file list keyed by parent id.
 */
public interface CloudLineView {
    /** 文件夹 pId 的全部行(本地数据) */
    default void setItems(long pId, List<CloudLineVo> items) {
    }

    /**
     * 合并items
     */
    default void mergeItems(long pId, List<CloudLineVo> curItems, List<CloudLineVo> items) {
    }

    default void removeItem(CloudLineVo item) {
    }

    default List<CloudLineVo> getSelectedItems() {
        return new ArrayList<CloudLineVo>();
    }

    default void showFiles(long pid, long lId, final List<CloudLineVo> items, int showToastType) {
    }

    default void clearSelection() {
    }

    /**
     * The status updates one file, found by parent id and file id.
     */
    default void updateFileStatus(long parentId, long fId, int status) {
    }

    /** 服务器返回的第一页，已与 oldData 合并 */
    default void bindDataNet(long parentId, List<CloudLineVo> result, List<CloudLineVo> oldData) {
        mergeItems(parentId, oldData, result);
    }

    default void setParentVo(CloudLineVo parentVo) {
    }

    /** The rows the screen shows now; the presenter passes them back as the old data. */
    default List<CloudLineVo> getDataList() {
        return new ArrayList<CloudLineVo>();
    }

    /** A load of the current folder finished, with or without an error. */
    default void onLoadFinished() {
    }
}
