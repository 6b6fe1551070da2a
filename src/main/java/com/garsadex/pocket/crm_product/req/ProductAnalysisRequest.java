package com.garsadex.pocket.crm_product.req;

/**
 * Which sections of the product analysis page one load asks for.
 */
public class ProductAnalysisRequest {

    /** Sales and payments totals. */
    public boolean showTop = true;

    /** Top products by sales. */
    public boolean showSales = true;

    /** Top sales regions. */
    public boolean showArea = true;

    /** Top customers. */
    public boolean showCustom = true;

    /** Smart recommendation counts. */
    public boolean showRecommend = true;
}
