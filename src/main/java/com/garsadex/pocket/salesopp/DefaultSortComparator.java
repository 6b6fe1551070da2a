/*
 * Orders SalesOpp items newest first by createdTime, breaking ties by the larger serverId; a null
 * on either side makes the pair compare as equal.
 */
package com.garsadex.pocket.salesopp;

import com.garsadex.pocket.salesopp.pojo.SalesOpp;

import java.util.Comparator;

/**
 * 默认排序（最新创建）：创建时间降序，相同时按serverId降序
 */
public class DefaultSortComparator implements Comparator<SalesOpp> {

    @Override
    public int compare(SalesOpp a, SalesOpp b) {
        if (a == null || b == null) {
            return 0;
        }
        if (a.createdTime != b.createdTime) {
            // An older a returns 1 and sorts after b, e.g. createdTime 100 versus 200 gives 1.
            return a.createdTime < b.createdTime ? 1 : -1;
        }
        if (a.serverId != b.serverId) {
            return a.serverId < b.serverId ? 1 : -1;
        }
        return 0;
    }
}
