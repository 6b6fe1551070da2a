package com.garsadex.pocket.crm_product.pojo;

/**
 * What sharing a product needs: the product and the page the share opens.
 */
public class CrmProductInfo {

    public long productId;

    public String shareUrl;
}
