/*
 * Orders lists of AppItem by their first element, so a group of items sorts as one unit. Null or
 * empty lists go last. Otherwise the first items are compared by sortNo and then by app.appID, the
 * same keys AppItemComparator uses.
 */
package com.garsadex.pocket.app.activity;

import com.garsadex.pocket.utils.CollectionUtils;

import java.util.Comparator;
import java.util.List;

public class AppListComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareAppLists((List<com.garsadex.pocket.app.item.AppItem>) o1, (List<com.garsadex.pocket.app.item.AppItem>) o2);
    }

    /**
     * List为null的情况排在最后
     */
    public int compareAppLists(List<com.garsadex.pocket.app.item.AppItem> lhs, List<com.garsadex.pocket.app.item.AppItem> rhs) {
        int result = 0;
        boolean lHasData = CollectionUtils.isNotEmpty(lhs);
        boolean rHasData = CollectionUtils.isNotEmpty(rhs);
        // Two lists without data compare equal, and a list without data sorts after one with data:
        // (empty, [item]) gives 1.
        if (!lHasData && !rHasData) {
            result = 0;
        } else if (!lHasData) {
            result = 1;
        } else if (!rHasData) {
            result = -1;
        } else {
            // Only index 0 decides the order; later items never affect the result.
            com.garsadex.pocket.app.item.AppItem lItem = lhs.get(0);
            com.garsadex.pocket.app.item.AppItem rItem = rhs.get(0);
            if (lItem.sortNo < rItem.sortNo) {
                result = -1;
            } else if (lItem.sortNo > rItem.sortNo) {
                result = 1;
            } else if (lItem.app.appID < rItem.app.appID) {
                result = -1;
            } else if (lItem.app.appID > rItem.app.appID) {
                result = 1;
            }
        }
        return result;
    }
}
