/*
 * On a failed coupon sync whose error code is negative or 21, removes the stored request for this
 * coupon id through FailedRequestManager; every other outcome leaves storage untouched.
 */
package com.garsadex.pocket.store.coupon;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;

import java.sql.SQLException;

/**
 * 优惠劵同步回调
 */
public class CouponSyncCallback implements Callback {

    /**
     * 优惠券同步对应的 id
     */
    private int couponId;

    public CouponSyncCallback(int couponId) {
        this.couponId = couponId;
    }

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        if (info.error) {
            // These are exactly the codes AcquireCouponCallback declines to store.
            if (info.errorCode < 0 || info.errorCode == 21) {
                // 就删掉
                FailedRequestManager client = new FailedRequestManager();
                try {
                    // Deletion is repeated until deleteRequest returns a non-negative count.
                    for (int result = client.deleteRequest(couponId); result < 0; result = client
                            .deleteRequest(couponId))
                        ;
                } catch (SQLException e) {
                    // An SQLException ends the deletion attempts and is only printed.
                    e.printStackTrace();
                }
            }
        }
    }
}
