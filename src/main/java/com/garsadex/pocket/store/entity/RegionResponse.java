/*
 * Top of the region reply parsed by Gson: result code, version and provinces, each holding cities
 * and counties. getProvinceArray copies the list on the first call and returns that copy
 * afterwards.
 */
package com.garsadex.pocket.store.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RegionResponse {

    @SerializedName("result")
    public Integer resultCode;

    @SerializedName("version")
    public Integer version;

    @SerializedName("provinces")
    public List<Province> provinces;

    public Province[] provinceArray;

    public Province[] getProvinceArray(){
        if(provinces != null){
            if(provinceArray == null) {
                provinceArray = provinces.toArray(new Province[0]);
            }
            return provinceArray;
        }
        return null;
    }
}
