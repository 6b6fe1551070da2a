/*
 * Sorts coupons with the most recently gained first by comparing gainedTime in descending order,
 * and puts null coupons after every non-null one.
 */
package com.garsadex.pocket.store.dialog;

import com.garsadex.pocket.store.entity.Coupon;

import java.util.Comparator;

public class CouponComparator implements Comparator {
	@Override
	public int compare(Object lhs, Object rhs) {
		return compareGainedTime((Coupon) lhs, (Coupon) rhs);
	}

	public int compareGainedTime(Coupon lhs, Coupon rhs) {
		if (lhs == null && rhs == null)
			return 0;
		else if (lhs == null)
			return 1;
		else if (rhs == null)
			return -1;

		// Equal times return 0, so their order is left to the sort.
		return lhs.gainedTime > rhs.gainedTime ? -1 : (lhs.gainedTime < rhs.gainedTime ? 1 : 0);
	}


}
