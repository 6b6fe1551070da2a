/*
 * Holds one page of deleted opportunities; count is the server-wide total, so it can exceed
 * items.size() when more pages remain.
 */
package com.garsadex.pocket.salesopp.vo;

import com.garsadex.pocket.salesopp.pojo.SalesOpp;

import java.util.ArrayList;
import java.util.List;

/**
 * 已删除商机的一页：服务器上的总数和本页的条目
 */
public class DeletedSalesVo {

    /** 服务器上已删除商机的总数 */
    public int count;

    /**
     * Starts as an empty list rather than null, so callers can add to it or iterate it at once.
     */
    public List<DeletedSalesItemVo> items = new ArrayList<DeletedSalesItemVo>();

    /** 一条已删除的商机 */
    public static class DeletedSalesItemVo {

        public long serverId;

        /** 商机名称 */
        public String name;

        /** 删除人姓名 */
        public String updatedByName;

        /** 删除时间 */
        public long updatedTime;

        /** 删除理由 */
        public String reason;

        /** 是否有跟进人 */
        public boolean hasFollowmen;

        /** 删除前的商机 */
        public SalesOpp salesOpp;
    }
}
