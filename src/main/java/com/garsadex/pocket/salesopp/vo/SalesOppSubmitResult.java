package com.garsadex.pocket.salesopp.vo;

import com.garsadex.pocket.protobuf.PB_SalesChance;

import java.util.List;

/**
 * 新建商机的提交结果：成功时两者均为 null；超出套餐数量时 storeLimit 为上限；
 * 与已有商机相似时 similarOpps 为相似的商机
 */
public class SalesOppSubmitResult {

    /** 套餐允许的商机数量上限 */
    public Integer storeLimit;

    /** 相似的已有商机 */
    public List<PB_SalesChance> similarOpps;

    /** 新建商机的serverId */
    public long serverId;
}
