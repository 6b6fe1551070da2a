/*
 * Orders AppItem entries by ascending sortNo and breaks ties by the wrapped app's appID; nulls
 * sort last. The raw compare casts both arguments and delegates to compareAppItems, so a
 * non-AppItem argument throws ClassCastException.
 */
package com.garsadex.pocket.app.activity;

import java.util.Comparator;

/**
 * 应用列表中的条目排序比较类
 */
public class AppItemComparator implements Comparator {

    @Override
    public int compare(Object lhs, Object rhs) {
        return compareAppItems((com.garsadex.pocket.app.item.AppItem) lhs, (com.garsadex.pocket.app.item.AppItem) rhs);
    }

    /**
     * nullable的比较器
     */
    public int compareAppItems(com.garsadex.pocket.app.item.AppItem lhs, com.garsadex.pocket.app.item.AppItem rhs) {
        int result = 0;
        if (lhs != rhs) {
            if (lhs == null) {
                result = 1;
            } else if (rhs == null) {
                result = -1;
            } else if (lhs.sortNo < rhs.sortNo) {
                result = -1;
            } else if (lhs.sortNo > rhs.sortNo) {
                result = 1;
            } else if (lhs.app.appID < rhs.app.appID) {
                result = -1;
            } else if (lhs.app.appID > rhs.app.appID) {
                result = 1;
            }
        }
        return result;
    }
}
