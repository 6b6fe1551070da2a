/*
 * Passes product lookup through to StoreService3 and builds the createOrder request for buying a
 * user-count tier. The product id and fee type come from the product; the count, price and sign
 * come from the chosen tier.
 */
package com.garsadex.pocket.store.service;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.garsadex.pocket.store.callback.LoadCallback;
import com.garsadex.pocket.store.entity.CreateOrderResult;
import com.garsadex.pocket.store.entity.ProUserCnt;
import com.garsadex.pocket.store.entity.Product;

/**
 * 企业版购买：商品信息和增加人数的订单
 */
public class ProfessionalStoreService extends StoreService {

    public static void getProductById(String productId, String type, LoadCallback<Product> callback) {
        StoreService3.getProductById(productId, type, callback);
    }

    /** 按选定的人数档位下单，档位的价格和签名由服务端给出 */
    public static void createUserCntOrder(ProUserCnt userCnt, Product product, LoadCallback<CreateOrderResult> callback) {
        // The order holds exactly one item: this product with num set to the tier's user count.
        JsonArray items = new JsonArray();
        JsonObject item = new JsonObject();
        item.addProperty("productId", product.productId);
        item.addProperty("num", userCnt.userCount);
        items.add(item);
        JsonObject json = buildRequestJson("createOrder");
        json.add("items", items);
        json.addProperty("feeType", product.feeType);
        json.addProperty("price", userCnt.price);
        json.addProperty("sign", userCnt.sign);
        StoreService3.call(json, CreateOrderResult.class, callback);
    }
}
