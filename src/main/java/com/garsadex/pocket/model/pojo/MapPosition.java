/*
 * Holds a map point as longitude, latitude and an address text, using default field serialization,
 * and copies itself into the common package's MapPosition.
 */
package com.garsadex.pocket.model.pojo;

import java.io.Serializable;

// 地图位置信息
public class MapPosition implements Serializable {

    private static final long serialVersionUID = 3485071598976827678L;

    /**
     * 经度坐标
     */
    public double lon;

    /**
     * 纬度坐标
     */
    public double lat;

    /**
     * 地图的文字地址描述
     */
    public String mapaddr;

    /**
     * Copies all three fields into the new object; the address string is shared.
     */
    public com.garsadex.pocket.common.pojo.MapPosition toNew() {
        com.garsadex.pocket.common.pojo.MapPosition rlt = new com.garsadex.pocket.common.pojo.MapPosition();
        rlt.lat = this.lat;
        rlt.lon = this.lon;
        rlt.mapaddr = this.mapaddr;
        return rlt;
    }
}
