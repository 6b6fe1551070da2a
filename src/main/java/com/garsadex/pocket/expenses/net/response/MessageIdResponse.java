/*
 * Response carrying one Long under the key "ptlMessageId", null when absent.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;

public class MessageIdResponse extends BaseResponse2 {
    @SerializedName("ptlMessageId")
    public Long ptlMessageId;
}
