/*
 * Carries a person's report data: a count, a timestamp, normal and extra sign records, and
 * per-type report entries.
 */
package com.garsadex.pocket.workattendance.pojo;

import com.garsadex.pocket.workattendance.net.PersonReportTypeData;
import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;

import java.util.ArrayList;

public class PersonReportSummary {
    public int count;
    public long timestamp;

    public ArrayList<WorkAttendanceSumSignResponse> normalSigns;
    public ArrayList<WorkAttendanceSumSignResponse> extraSigns;
    public ArrayList<PersonReportTypeData> reportTypes;
}
