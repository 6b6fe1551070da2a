/*
 * Gson-mapped holder of one day's clock data: the date and its PB_PwClock list, under the JSON
 * names "date" and "clockList".
 */
package com.garsadex.pocket.planwork.pojo;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.protobuf.PB_PwClock;

import java.util.List;

/**
 * 某天的签到数据
 */
public class PwDayClocks {
    /** 日期 */
    @SerializedName("date")
    public long date;
    /** 打卡信息 */
    @SerializedName("clockList")
    public List<PB_PwClock> clockList;

    public PwDayClocks() {
    }

    public PwDayClocks(long date, List<PB_PwClock> clockList) {
        this.clockList = clockList;
        this.date = date;
    }
}
