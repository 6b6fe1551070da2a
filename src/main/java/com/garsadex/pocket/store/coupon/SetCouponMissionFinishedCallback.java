/*
 * Queues a failed mission-finished call: when the result is an error with a non-negative code
 * other than 21, the mission id is serialized and stored through FailedRequestManager under
 * SET_COUPON_MISSION_FINISHED with the UPDATE type.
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
 * 完成优惠券任务回调，请求失败时记录失败请求以便重试
 */
public class SetCouponMissionFinishedCallback implements Callback {

    /**
     * 该优惠券任务 id
     */
    private int missionId;

    public SetCouponMissionFinishedCallback(int missionId) {
        this.missionId = missionId;
    }

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        if (info.error) {
            // Same filter as AcquireCouponCallback: code 21 and every negative code are dropped
            // without storing anything.
            if (info.errorCode >= 0 && info.errorCode != 21) {
                try {
                    FailedRequestManager client = new FailedRequestManager();
                    byte[] data = DatabaseUtils.serialize(missionId);
                    long result = client.addRequest(ProtocolCodes.SET_COUPON_MISSION_FINISHED,
                            FailedRequest.OperateDetailType.UPDATE, data);
                    AppLogger.info("SetCouponMissionFinishedCb", "result = " + result);
                } catch (Exception e) {
                    // Serialization or storage failures are logged with the full stack trace and
                    // swallowed, so deliver never throws from this block.
                    AppLogger.info("SetCouponMissionFinishedCb", Log.getStackTraceString(e));
                }
            }
        }
    }
}
