/*
 * Response returning a Long modifyDate and an Integer version, each null if the JSON omits it.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;

/**
 * 修改版本号响应
 *
 */
public class ModifyDateResponse extends BaseResponse2 {

    @SerializedName("modifyDate")
    public Long modifyDate;

    @SerializedName("version")
    public Integer version;
}
