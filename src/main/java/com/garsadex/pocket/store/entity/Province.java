/*
 * Holds a province name and its cities from the "citys" key. getCityArray builds the array once
 * from the list and returns that same array on later calls, or null while the list is null.
 */
package com.garsadex.pocket.store.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Province {

    @SerializedName("name")
    public String name;

    @SerializedName("citys")
    public List<City> cities;

    public City[] cityArray;

    public City[] getCityArray() {
        if (cities != null) {
            if (cityArray == null) {
                cityArray = cities.toArray(new City[0]);
            }
            return cityArray;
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
