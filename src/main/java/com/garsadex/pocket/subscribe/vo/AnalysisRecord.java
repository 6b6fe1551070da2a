/*
 * Day entry of the analysis list whose identity is its date alone, so records for the same day are
 * equal whatever their other flags say.
 */
package com.garsadex.pocket.subscribe.vo;

/**
 * 客户分析列表的一天: time 为当天 0 点, date 为列表的翻页游标(同一天), disabled 为当天数据尚未统计完(今天),
 * dataLoaded 为已打开看过详情.
 */
public class AnalysisRecord {
    public long time;
    public long date;
    public boolean disabled;
    public boolean dataLoaded;

    public AnalysisRecord() {
    }

    public AnalysisRecord(long dayStart, boolean disabled) {
        this.time = dayStart;
        this.date = dayStart;
        this.disabled = disabled;
    }

    @Override
    public boolean equals(Object o) {
        // time, disabled and dataLoaded are ignored: two records with the same date are equal even
        // if one is disabled.
        return o instanceof AnalysisRecord && ((AnalysisRecord) o).date == date;
    }

    @Override
    public int hashCode() {
        // Folds the high 32 bits into the low ones, matching equals on date: date 1 gives 1, and
        // 2^32 + 1 also gives 1.
        return (int) (date ^ (date >>> 32));
    }

    @Override
    public String toString() {
        return "AnalysisRecord{time=" + time + ", disabled=" + disabled + ", dataLoaded=" + dataLoaded + "}";
    }
}
