/*
 * Request reporting three local counters, nested as one object under the JSON key "localversion".
 */
package com.garsadex.pocket.expenses.net.request;

import com.google.gson.annotations.SerializedName;

/**
 * 本地版本号请求
 *
 */
public class LocalVersionRequest extends BaseRequest {

    public static class LocalCounts{

        /**
         * Primitive ints, so each count is always serialized, as 0 when never set.
         */
        @SerializedName("submitCount")
        public int submitCount;

        @SerializedName("approveCount")
        public int approveCount;

        @SerializedName("payCount")
        public int payCount;
    }

    @SerializedName("localversion")
    public LocalCounts localVersion;

}
