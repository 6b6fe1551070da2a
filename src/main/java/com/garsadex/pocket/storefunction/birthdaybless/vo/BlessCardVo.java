/*
 * Plain Gson-mapped card of type, title and content strings read from JSON; no behavior.
 */
package com.garsadex.pocket.storefunction.birthdaybless.vo;

import com.google.gson.annotations.SerializedName;

public class BlessCardVo {
    @SerializedName("type")
    public String type;
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
}
