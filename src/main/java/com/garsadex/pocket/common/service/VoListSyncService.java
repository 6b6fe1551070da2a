/*
 * Merges deletions and additions into a copy of a value-holder list while passing the same changes
 * to a BatchOperation for storage.
 */
package com.garsadex.pocket.common.service;

import android.support.annotation.NonNull;

import com.garsadex.pocket.common.dao.BatchOperation;
import com.garsadex.pocket.common.vo.ValueHolder;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 列表同步服务类
 */
public class VoListSyncService extends BaseService {
    /**
     * Returns a new list and only reads curVoList. Deletes come first: onDelete gets deleteList,
     * then holders that are null, hold null, or hold a value in deleteList are dropped. Adds then
     * replace an equal holder in place or are appended, and onAddOrUpdate gets their values.
     * Example: current [A, B], delete [B's value], add [C] gives [A, C].
     */
    public static <P, V extends ValueHolder<P>> List<V> mergeVoList(List<V> curVoList,
                                                                    List<P> deleteList, List<V> addAndUpdateList, @NonNull BatchOperation<P> batchOperation) {
        List<V> result = new ArrayList<V>();
        if (curVoList != null){
            result.addAll(curVoList);
        }

        if (CollectionUtils.isNotEmpty(deleteList)) {
            // An exception from either callback is logged and swallowed, so the in-memory merge
            // still completes.
            try {
                batchOperation.onDelete(deleteList);
            } catch (Exception e) {
                logException(e);
            }
            try {
                Iterator<V> iterator = result.iterator();
                while (iterator.hasNext()) {
                    ValueHolder<P> v = iterator.next();
                    if (v == null || v.value == null || deleteList.contains(v.value)) {
                        iterator.remove();
                    }
                }
            } catch (Exception e) {
                logException(e);
            }
        }

        if (CollectionUtils.isNotEmpty(addAndUpdateList)) {
            List<P> dwList = new ArrayList<P>();
            for (V po : addAndUpdateList) {
                if (po != null && po.value != null) {
                    dwList.add(po.getValue());

                    // indexOf compares holders with equals, so the holder type decides what counts
                    // as the same item.
                    int index = result.indexOf(po);
                    if (index == -1) {
                        result.add(po);
                    } else {
                        result.set(index, po);
                    }
                }
            }
            try {
                batchOperation.onAddOrUpdate(dwList);
            } catch (Exception e) {
                logException(e);
            }
        }

        return result;
    }
}
