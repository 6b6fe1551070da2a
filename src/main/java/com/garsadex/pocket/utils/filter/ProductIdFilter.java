package com.garsadex.pocket.utils.filter;

import com.garsadex.pocket.store.entity.Product;

/**
 * Matches the store product whose productId is the one set.
 */
public class ProductIdFilter implements Filter<Product> {

    private String productId;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    @Override
    public boolean matches(Product product) {
        return product != null && productId != null && productId.equals(product.productId);
    }
}
