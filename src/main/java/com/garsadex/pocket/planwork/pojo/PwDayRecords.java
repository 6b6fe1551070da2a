/*
 * Gson-mapped pair of one day's clock records (JSON "r_bss") and clock time cells (JSON
 * "clockList").
 */
package com.garsadex.pocket.planwork.pojo;

import com.google.gson.annotations.SerializedName;
import com.garsadex.pocket.protobuf.PB_PwCell;
import com.garsadex.pocket.protobuf.PB_PwRecord;

import java.util.List;

/**
 * 某天的打卡信息
 */
public class PwDayRecords {
    /** 打卡记录 */
    @SerializedName("r_bss")
    public List<PB_PwRecord> records;
    /** 打卡时间信息 */
    @SerializedName("clockList")
    public List<PB_PwCell> clockList;

    /**
     * Takes the cells first and the records second, the reverse of the field order, and keeps the
     * lists it is given.
     */
    public PwDayRecords(List<PB_PwCell> clockList, List<PB_PwRecord> records) {
        this.clockList = clockList;
        this.records = records;
    }

    public PwDayRecords() {
    }
}
