/*
 * Groups a product analysis response: the query subject, the overall count and amount, and three
 * ranked lists of ProductAnalysisVo for top sales, products and customers.
 */
package com.garsadex.pocket.crm_product.vo;

import java.util.List;

/**
 * 分析结果信息
 */
public class ProductAnalysisResult {

    /**
     * 要分析的数据总体信息
     */
    public static class ProductRankEntry {
        /**
         * Ids of the product, customer and order that scope the analysis; the total field holds
         * this condition.
         */
        public long productId;

        public long customerId;

        public long orderId;

    }

    /**
     * 要返回的数据总体信息
     */
    public static class ProductSummary {
        /**
         * 总数量
         */
        public long count;
        /**
         * 总金额
         */
        public double amount;
    }

    /**
     * 要分析的数据条件
     */
    public ProductRankEntry total;

    /**
     * 分析返回的数据总体信息
     */
    public ProductSummary summary;

    /**
     * 畅销类型Top产品列表信息
     */
    public List<ProductAnalysisVo> topSales;

    /**
     * 产品分析产品Top分析信息列表
     */
    public List<ProductAnalysisVo> topProducts;

    /**
     * 产品分析客户Top列表信息
     */
    public List<ProductAnalysisVo> topCustomers;

}
