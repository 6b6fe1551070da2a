/*
 * Null-tolerant comparison of two positions: two nulls count as equal, otherwise MapUtils decides.
 */
package com.garsadex.pocket.map;

import com.garsadex.pocket.protobuf.PB_MapPostion;

/**
 * 地图范围坐标的比较。
 */
public class MapPositionUtils {
    /** 两个坐标是否不同（任一为 null 而另一个不为 null 也算不同） */
    public static boolean isDifferent(PB_MapPostion a, PB_MapPostion b) {
        if (a == null || b == null) {
            return a != b;
        }
        return MapUtils.isPositionChanged(a, b);
    }
}
