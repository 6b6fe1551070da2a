/*
 * Maps the app's CustomerSortType to the protobuf sort enum. A null input is treated as
 * CREATE_TIME, and a value that matches no branch yields null, which callers must handle.
 */
package com.garsadex.pocket.customer.util;

import com.garsadex.pocket.customer.dao.CustomerSortType;
import com.garsadex.pocket.protobuf.PB_CustmSortType;

public class CustomerSortConverter {
    public static PB_CustmSortType toProtoSortType(CustomerSortType t) {
        PB_CustmSortType type = null;
        if (t == null) {
            // So a null argument yields CST_CREATE_TIME rather than null.
            t = CustomerSortType.CREATE_TIME;
        }

        if (t == CustomerSortType.FOLLOW_TIME) {
            type = PB_CustmSortType.CST_FOLLOW_TIME;
        } else if (t == CustomerSortType.MODIFY_TIME) {
            type = PB_CustmSortType.CST_MODIFY_TIME;
        } else if (t == CustomerSortType.CREATE_TIME) { // 创建时间
            type = PB_CustmSortType.CST_CREATE_TIME;
        } else if (t == CustomerSortType.NEAR_BY) { // 距离
            type = PB_CustmSortType.CST_LOCATION_DISTANCE;
        } else if (t == CustomerSortType.LAST_FOLLOW_TIME) {
            type = PB_CustmSortType.CST_LAST_FOLLOW_TIME;
        }

        return type;
    }
}
