/*
 * Pairs a list of timed sign records with a total count.
 */
package com.garsadex.pocket.workattendance.net;

import com.garsadex.pocket.workattendance.pojo.TimedWaData;

import java.util.List;

public class SignRecordList {
    public int totalCount;
    public List<TimedWaData> records;
}
