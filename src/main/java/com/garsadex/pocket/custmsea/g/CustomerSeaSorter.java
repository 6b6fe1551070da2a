/*
 * Sorts two kinds of list in place. sortByType picks a CustomerLineVo factory sort by sort type,
 * and sortBySeaIdDesc orders sea items by their sea's server id, largest first. Both leave the
 * list untouched when CollectionUtils.isNotEmpty rejects it.
 */
package com.garsadex.pocket.custmsea.g;

import com.garsadex.pocket.custmsea.proto.CustmSea;
import com.garsadex.pocket.custmsea.vo.CustmSeaItemVo;
import com.garsadex.pocket.customer.vo.CustomerLineVo;
import com.garsadex.pocket.protobuf.PB_CustmSortType;
import com.garsadex.pocket.utils.CollectionUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerSeaSorter {

    public static void sortByType(List<CustomerLineVo> customers, PB_CustmSortType sortType) {
        if (CollectionUtils.isNotEmpty(customers)) {
            // A null sort type falls back to creation-time order; a type not named here leaves the
            // list in its current order.
            if (sortType == null || sortType == PB_CustmSortType.CST_CREATE_TIME) {
                CustomerLineVo.CustomerLineVoFactory.sortByCreateTime(customers, false);
            } else if (sortType == PB_CustmSortType.CST_LAST_FOLLOW_TIME) {
                CustomerLineVo.CustomerLineVoFactory.sortByTopTime(customers, false);
            } else if (sortType == PB_CustmSortType.CST_LOCATION_DISTANCE) {
                CustomerLineVo.CustomerLineVoFactory.sortByDistance(customers, false);
            }
        }
    }

    /**
     * Example: items whose sea ids are 5, 9 and 7 end up as 9, 7, 5. Items whose data is null sort
     * after those with data, and equal ids keep their input order because Collections.sort is
     * stable.
     */
    public static void sortBySeaIdDesc(List<CustmSeaItemVo> customers) {
        if (CollectionUtils.isNotEmpty(customers)) {
            Collections.sort(customers, new Comparator<CustmSeaItemVo>() {
                @Override
                public int compare(CustmSeaItemVo lhs, CustmSeaItemVo rhs) {
                    return compareSeaIds(lhs, rhs);
                }

                public int compareSeaIds(CustmSeaItemVo lhs, CustmSeaItemVo rhs) {
                    if (lhs == null && rhs != null) {
                        return 1;
                    }
                    if (lhs != null && rhs == null) {
                        return 0;
                    }
                    // Both earlier mixed-null cases have returned, so here both items are null or
                    // both are non-null. Identity catches two nulls, which keeps the dereferences
                    // below from throwing.
                    if (lhs == rhs) {
                        return 0;
                    }
                    CustmSea lhsSea = lhs.data;
                    CustmSea rhsSea = rhs.data;
                    if (lhsSea == null && rhsSea != null) {
                        return 1;
                    }
                    if (lhsSea != null && rhsSea == null) {
                        return -1;
                    }
                    // The same reasoning applies to the seas: past this check both are non-null
                    // and distinct.
                    if (lhsSea == rhsSea) {
                        return 0;
                    }
                    long lhsId = lhsSea.sId;
                    long rhsId = rhsSea.sId;
                    // Explicit comparisons avoid subtracting longs and casting to int, which could
                    // overflow and flip the sign.
                    if (lhsId == rhsId) {
                        return 0;
                    }
                    //按公海 ID 倒序排列
                    if (lhsId > rhsId) {
                        return -1;
                    }
                    return 1;
                }
            });
        }
    }
}
