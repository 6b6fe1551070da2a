/*
 * Holds one county name, read by Gson from the name key, as the innermost level under City.
 */
package com.garsadex.pocket.store.entity;

import com.google.gson.annotations.SerializedName;

public class County {

    @SerializedName("name")
    public String name;

    /**
     * 返回名称，为空时返回空串
     */
    public String toString(){
        return name == null ? "" : name;
    }
}
