/*
 * Sync request listing the client's known consume records as id/version pairs, plus a date value
 * and a row limit.
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ConsumeListRequest extends BaseRequest {
    @SerializedName("reqid")
    public Long reqId;

    @SerializedName("reqConsumeDate")
    public Long reqConsumeDate;

    @SerializedName("limit")
    public Integer limit;

    /**
     * Starts as an empty list, so with no items added Gson still sends "consumeList": [] rather
     * than omitting the key.
     */
    @SerializedName("consumeList")
    public List<ConsumeItemVersion> consumeList = new ArrayList<ConsumeItemVersion>();

    public static class ConsumeItemVersion{
        @SerializedName("id")
        public Long itemId;

        @SerializedName("version")
        public Integer version;
    }
}
