/*
 * Holds one product's purchase state as a Serializable record; Gson maps its fields from
 * snake-case JSON keys, and toString renders them for logs.
 */
package com.garsadex.pocket.store.service;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.utils.TimeUtils;

import java.io.Serializable;

public class ProductStatus implements Serializable {
    /**
     * Fixed so instances written by Java serialization stay readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -8318490032702313804L;

    /** 产品名称 */
    @SerializedName("product_name")
    public String productName;

    /** 是否购买 */
    @SerializedName("bought")
    public boolean bought;

    @SerializedName("tryout")
    public int tryout;

    /** 过期时间 */
    @SerializedName("deadline")
    public long deadline;

    @SerializedName("attr")
    public String attr;

    /**
     * Fields not set by either constructor keep Java defaults: deadline and tryout 0, attr null,
     * and productName null here.
     */
    public ProductStatus(boolean bought) {
        this.bought = bought;
    }

    public ProductStatus(String productName, boolean bought) {
        this.bought = bought;
        this.productName = productName;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("product_name = ").append(productName);
        stringBuilder.append(",bought = ").append(bought);
        stringBuilder.append(", attr=").append(attr);
        // A deadline of 0 prints alone, with no formatted date; any other value is followed by "-"
        // and its formatted time.
        stringBuilder.append(",deadline =").append(deadline).append(deadline == 0 ? "" : "-" + TimeUtils.formatTime(deadline));
        stringBuilder.append(",tryout").append(tryout);
        return stringBuilder.toString();
    }
}
