package com.garsadex.pocket.cloud.activity.view;

import com.garsadex.pocket.cloud.vo.CloudLineVo;

import java.util.List;

/**
 * Screen contract for a cloud file list keyed by parent id.
 */
public interface CloudLineView {
    void setItems(long pId, List<CloudLineVo> items);

    /**
     * 合并items
     */
    void mergeItems(long pId, List<CloudLineVo> curItems, List<CloudLineVo> items);

    void removeItem(CloudLineVo item);

    public List<CloudLineVo> getSelectedItems();

    void showFiles(long pid, long lId, final List<CloudLineVo> items, int showToastType);

    void clearSelection();

    /**
     * The status updates one file, found by parent id and file id.
     */
    void updateFileStatus(long parentId, long fId, int status);
}
