package com.garsadex.pocket.crm_product.event;

/**
 * The result of creating a product on the server.
 */
public class ProductCreateEvent {

    public boolean success;

    public int errorCode;

    public ProductCreateEvent(boolean success, int errorCode) {
        this.success = success;
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ProductCreateEvent{success=" + success + ", errorCode=" + errorCode + "}";
    }
}
