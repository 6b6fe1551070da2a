package com.garsadex.pocket.crm_product.event;

/**
 * The result of editing a product on the server.
 */
public class ProductEditEvent {

    public boolean success;

    public int errorCode;

    public ProductEditEvent(boolean success, int errorCode) {
        this.success = success;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ProductEditEvent{success=" + success + ", errorCode=" + errorCode + "}";
    }
}
