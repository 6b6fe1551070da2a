/*
 * Holds a city name and its counties from the "countys" key. getCountyArray builds the array once
 * from the list and returns that same array on later calls, or null while the list is null.
 */
package com.garsadex.pocket.store.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class City {

    @SerializedName("name")
    public String name;

    @SerializedName("countys")
    public List<County> counties;

    public County[] countyArray;

    public County[] getCountyArray() {
        if (counties != null) {
            if (countyArray == null) {
                countyArray = counties.toArray(new County[0]);
            }
            return countyArray;
        }
        return null;
    }

    /**
     * 返回名称，为空时返回空串
     */
    public String toString(){
        return name == null ? "" : name;
    }
}
