/*
 * Orders CustomerLineVo objects so that flagged lines come before unflagged ones, and flagged
 * lines sort by ascending sortValue. Two unflagged lines compare as 0, so a stable sort keeps
 * their existing order. Both arguments are cast, so only CustomerLineVo instances can be compared.
 */
package com.garsadex.pocket.customer;

import com.garsadex.pocket.customer.vo.CustomerLineVo;

import java.util.Comparator;

public class CustomerLineComparator implements Comparator {


    @Override
    public int compare(Object o1, Object o2) {
        return compareCustomerLines((CustomerLineVo) o1, (CustomerLineVo) o2);
    }

    /**
     * 带标记的排在前面；两者都带标记时按数值升序
     */
    public int compareCustomerLines(CustomerLineVo customer1, CustomerLineVo customer2) {

        int result = 0;

        if (customer1.flagged || customer2.flagged) {
            if (customer1.flagged && !customer2.flagged) {
                result = -1;
            } else if (!customer1.flagged && customer2.flagged) {
                result = 1;
            } else if (customer1.flagged && customer2.flagged) {
                // Only the sign of the difference is used. Example: 2.5 minus 4.0 is -1.5, giving
                // -1, so the 2.5 line goes first.
                double val = customer1.sortValue - customer2.sortValue;
                if (val > 0) {
                    result = 1;
                } else if (val == 0) {
                    result = 0;
                } else {
                    result = -1;
                }
            }
        }


        return result;
    }
}
