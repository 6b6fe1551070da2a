/*
 * Gson-mapped record whose JSON keys errCode, time and version equal its field names.
 */
package com.garsadex.pocket.workattendance.pojo;

import com.google.gson.annotations.SerializedName;

public class ErrcodeJson {
    @SerializedName("errCode")
    public long errCode;
    @SerializedName("time")
    public long time;
    @SerializedName("version")
    public String version;
}
