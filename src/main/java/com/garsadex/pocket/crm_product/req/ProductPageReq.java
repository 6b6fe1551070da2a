package com.garsadex.pocket.crm_product.req;

/**
 * One page of the product list: its size and the server id of the last product already shown
 * (-1 for the first page).
 */
public class ProductPageReq {

    public int count;

    public long startId = -1L;
}
