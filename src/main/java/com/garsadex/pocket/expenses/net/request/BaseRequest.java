/*
 * Shared base of the request classes, whose fields Gson includes in each subclass's JSON.
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 请求报文模板
 *
 */
public class BaseRequest {

    /**
     * Sent under the key "method"; Gson rejects a subclass that declares another field with that
     * same key.
     */
    @SerializedName("method")
    public String requestMethod;
}
