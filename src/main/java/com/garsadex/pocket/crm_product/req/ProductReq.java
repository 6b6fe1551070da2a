package com.garsadex.pocket.crm_product.req;

/**
 * A product modification queued behind its picture uploads.
 */
public class ProductReq extends CrmProductRequest {
}
