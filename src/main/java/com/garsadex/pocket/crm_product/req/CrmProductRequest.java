package com.garsadex.pocket.crm_product.req;

import com.garsadex.pocket.protobuf.product.PB_PdCtrol;
import com.garsadex.pocket.protobuf.product.PB_Product;

/**
 * A product modification ready to send: the product and the flags of the parts that changed.
 */
public class CrmProductRequest {

    public long productId;

    public PB_Product product;

    public PB_PdCtrol control;
}
