/*
 * Wraps another callback and turns a PB_GetCouponsRsp into a list of IntPair(cid, status) before
 * forwarding it. Error results pass through unchanged as the original info object.
 */
package com.garsadex.pocket.store.coupon;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.protobuf.PB_Coupons;
import com.garsadex.pocket.protobuf.PB_GetCouponsRsp;
import com.garsadex.pocket.store.entity.IntPair;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取优惠券回调
 */
public class GetCouponsCallback implements Callback {

    /**
     * 直接的回调
     */
    private Callback mCallback;

    public GetCouponsCallback(Callback callback) {
        mCallback = callback;
    }

    @Override
    public <T> void deliver(CallbackInfo<T> info) {
        // 有错误直接回调
        if (info.error) {
            mCallback.deliver(info);
            return;
        }

        // Built without dataList, this is what the wrapped callback receives when the response or
        // its coupon list is null.
        CallbackInfo couponInfo = new CallbackInfo();

        // info.data must be a PB_GetCouponsRsp; any other non-null type throws ClassCastException
        // here.
        PB_GetCouponsRsp rsp = (PB_GetCouponsRsp) info.data;
        if (rsp == null) {
            mCallback.deliver(couponInfo);
            return;
        }

        // 判断列表是否为空
        List<PB_Coupons> pb_coupons = rsp.coupons_list;
        if (pb_coupons == null) {
            mCallback.deliver(couponInfo);
            return;
        }

        // An empty coupons_list yields an empty, non-null dataList, unlike the null case above;
        // for example [{cid 7, status 1}] becomes [IntPair(7, 1)].
        List<IntPair> result = new ArrayList<IntPair>();
        for (PB_Coupons coupons : pb_coupons) {
            result.add(new IntPair(coupons.cid, coupons.status));
        }
        couponInfo.dataList = result;

        // 回调优惠券 id 与状态列表
        mCallback.deliver(couponInfo);
    }
}
