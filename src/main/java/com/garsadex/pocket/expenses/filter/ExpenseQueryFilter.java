/*
 * Holds expense query criteria. Time range, status and person each pair a boolean flag that starts
 * true with a field for a specific value, and toString prints every field with both times
 * formatted.
 */
package com.garsadex.pocket.expenses.filter;

import com.garsadex.pocket.utils.TimeUtils;

public class ExpenseQueryFilter {
    public boolean allTime = true;
    public long startTime;
    public long endTime;

    public boolean allStatus = true;
    public int status;

    /**
     * true表示全部人的
     */
    public boolean allPersons = true;
    public long targetPersonId;

    @Override
    public String toString() {
        // Times go through TimeUtils.formatTime even when allTime is true.
        return "ExpenseQueryFilter{" +
                "allPersons=" + allPersons +
                ", allTime=" + allTime +
                ", stime=" + TimeUtils.formatTime(startTime) +
                ", etime=" + TimeUtils.formatTime(endTime) +
                ", allStatus=" + allStatus +
                ", status=" + status +
                ", targetPersonId=" + targetPersonId +
                '}';
    }
}
