/*
 * Plain data holder for one CRM map marker, read by CrmMapActivity to draw markers and build info
 * windows.
 */
package com.garsadex.pocket.map;

import com.amap.api.maps.model.LatLng;
import com.garsadex.pocket.roster.pojo.Contact;

/**
 * CRM 地图上的一个标记：客户位置，或某人一次外勤签到的位置。
 */
public class CrmMarkerVo {
    public LatLng position;
    public String title;
    public long customerId;
    public String customerName;
    public boolean customerDeleted;
    /** 外勤记录 id */
    public long legworkId;
    /** 外勤时间 */
    public long time;
    public long contactServerId;
    public Contact contact;

    /**
     * Fills only title, customerId and position; every other field keeps its default of 0, false
     * or null.
     */
    public static CrmMarkerVo createWithTitle(String title, long customerId, LatLng position) {
        CrmMarkerVo vo = new CrmMarkerVo();
        vo.title = title;
        vo.customerId = customerId;
        vo.position = position;
        return vo;
    }
}
