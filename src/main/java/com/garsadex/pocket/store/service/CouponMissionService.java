/*
 * Tracks coupon-sharing missions locally and reports them to the server. Each mission's state is
 * an int in the KV store under KEY_STATE followed by the mission number. setShared and setAcquired
 * first update that local state, then send the matching request through requestCoupons with a
 * mission-specific callback. setShared only raises the state, so a mission that is already
 * acquired is never lowered back to shared.
 */
package com.garsadex.pocket.store.service;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.store.coupon.AcquireCouponCallback;
import com.garsadex.pocket.store.coupon.GetCouponsCallback;
import com.garsadex.pocket.store.coupon.SetCouponMissionFinishedCallback;

import java.util.Arrays;

/**
 * 优惠券任务（分享后领取折扣券）：任务 1 朋友圈、2 微博、3 QQ 空间。
 * 任务状态：1 未分享，2 已分享可领取，3 已领取。本地记下已做的操作，失败时由重试再次同步。
 */
public class CouponMissionService extends StoreService {

    /** 任务类型 */
    public static final Integer[] MISSIONS = {1, 2, 3};

    public static final int STATE_SHARED = 2;
    public static final int STATE_ACQUIRED = 3;

    private static final String KEY_STATE = "store_coupon_mission_";

    /** 加载各任务的状态，dataList 为 IntPair(second=任务, first=状态) */
    public static void loadMissions(Callback callback, boolean sync) {
        // Asks for all three mission types in one request; GetCouponsCallback wraps the caller's
        // callback.
        requestCoupons(ProtocolCodes.GET_COUPONS, Arrays.asList(MISSIONS), new GetCouponsCallback(callback), sync);
    }

    public static void setAcquired(int missionType, boolean acquired) {
        if (acquired) {
            setState(missionType, STATE_ACQUIRED);
            requestCoupons(ProtocolCodes.ACQUIRE_COUPON, Arrays.asList(missionType),
                    new AcquireCouponCallback(missionType), true);
        }
    }

    public static void setShared(int missionType, boolean shared) {
        if (shared) {
            // Only states 0 and 1 are raised to shared; a mission at state 3 keeps it, but the
            // finished request is still sent.
            if (getState(missionType) < STATE_SHARED) {
                setState(missionType, STATE_SHARED);
            }
            requestCoupons(ProtocolCodes.SET_COUPON_MISSION_FINISHED, Arrays.asList(missionType),
                    new SetCouponMissionFinishedCallback(missionType), true);
        }
    }

    /** 本地记下的任务状态，没有记录时为 0 */
    public static int getState(int missionType) {
        // The key is the prefix plus the number, so mission 2 reads store_coupon_mission_2.
        return MoaApplication.getInstance2().getKvStore().getInt(KEY_STATE + missionType, 0);
    }

    private static void setState(int missionType, int state) {
        MoaApplication.getInstance2().getKvStore().putInt(KEY_STATE + missionType, state);
    }
}
