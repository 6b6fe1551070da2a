/*
 * Orders statistics keys from the largest statisValue to the smallest by subtracting the values
 * and casting to int, with a key compared to itself counting as equal. For example, values 3 and 8
 * give 5, which places 8 first.
 */
package com.garsadex.pocket.legwork.permission2;

import com.garsadex.pocket.legwork.dto.ReplyQuery;

import java.util.Comparator;

class StatisComparator implements Comparator<ReplyQuery.QueryKey> {
    final StatisCallback statisCallback;

    StatisComparator(StatisCallback callback) {
        this.statisCallback = callback;
    }

    @Override
    public int compare(ReplyQuery.QueryKey p1, ReplyQuery.QueryKey p2) {
        return compareByStatisValue(p1, p2);
    }

    // 按统计值从大到小排序
    public int compareByStatisValue(ReplyQuery.QueryKey key1, ReplyQuery.QueryKey key2) {
        return key1 == key2 ? 0 : (int) (key2.statisValue - key1.statisValue);
    }

}
