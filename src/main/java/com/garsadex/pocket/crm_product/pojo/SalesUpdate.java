package com.garsadex.pocket.crm_product.pojo;

/**
 * A new sales figure for one stored product (column new_sales of the product with this server id).
 */
public class SalesUpdate {

    public long serverId;

    public double newSales;

    public SalesUpdate() {
    }

    public SalesUpdate(long serverId, double newSales) {
        this.serverId = serverId;
        this.newSales = newSales;
    }
}
