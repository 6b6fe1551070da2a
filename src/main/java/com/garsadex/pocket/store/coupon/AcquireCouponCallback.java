/*
 * Reacts to the result of a coupon claim: when the call failed with a non-negative error code
 * other than 21, it serializes the coupon id and stores it through FailedRequestManager under
 * ACQUIRE_COUPON with the UPDATE type. Successes and all other failures are ignored.
 */
package com.garsadex.pocket.store.coupon;

import android.util.Log;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.database.DatabaseUtils;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.requestfailed.pojo.FailedRequest;
import com.garsadex.pocket.requestfailed.retry.FailedRequestManager;

/**
 * 领取优惠券回调，请求失败时记录失败请求以便重试
 */
public class AcquireCouponCallback implements Callback {

    /**
     * 优惠券 id
     */
    private int couponId;

    public AcquireCouponCallback(int couponId) {
        this.couponId = couponId;
    }

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        if (info.error) {
            // Code 21 and every negative code are skipped, so errorCode -1 is dropped while
            // errorCode 5 is stored; CouponSyncCallback acts on exactly the skipped codes.
            if (info.errorCode >= 0 && info.errorCode != 21) {
                try {
                    FailedRequestManager client = new FailedRequestManager();
                    // The id is turned into bytes so the stored request can carry it. Any
                    // exception here or in addRequest is logged and swallowed, so deliver never
                    // throws from this block.
                    byte[] data = DatabaseUtils.serialize(couponId);
                    long result = client.addRequest(ProtocolCodes.ACQUIRE_COUPON,
                            FailedRequest.OperateDetailType.UPDATE, data);
                    AppLogger.info("AcquireCouponCb", "result = " + result);
                } catch (Exception e) {
                    AppLogger.info("AcquireCouponCb", Log.getStackTraceString(e));
                }
            }
        }
    }
}
