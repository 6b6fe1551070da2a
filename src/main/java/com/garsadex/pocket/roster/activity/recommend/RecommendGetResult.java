/*
 * Converts the response of a recommendation fetch into the pay amount plus the converted
 * recommendation info.
 */
package com.garsadex.pocket.roster.activity.recommend;

import com.garsadex.pocket.protobuf.PB_RecommendGetRsp;

/**
 * 推荐信息获取结果
 */
public class RecommendGetResult {

    public long pay;

    public RecommendInfo recommendInfo;

    /**
     * The nested info goes through RecommendInfo.convertPBRecommendInfo, which dereferences it, so
     * rsp.info must be set.
     */
    public static RecommendGetResult convertPBGetRsp(PB_RecommendGetRsp rsp) {
        RecommendGetResult getResult = new RecommendGetResult();

        getResult.pay = rsp.pay;
        getResult.recommendInfo = RecommendInfo.convertPBRecommendInfo(rsp.info);

        return getResult;
    }
}
