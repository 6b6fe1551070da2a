package com.garsadex.pocket.legwork.pojo;

import java.io.Serializable;

/**
 * 外勤拜访的定位方式：locationTime 为 0 时只签到定位一次，为 1 时签到后还要签出定位。
 * 以 json 存于个人配置中。
 */
public class LocationMode implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 定位次数设置：0 一次，1 两次（签到和签出） */
    public int locationTime;

    public LocationMode() {
    }

    @Override
    public String toString() {
        return "LocationMode{locationTime=" + locationTime + "}";
    }
}
