/*
 * Holder of a member list, which starts empty, plus a start and end time.
 */
package com.garsadex.pocket.workreport.data;

import java.util.ArrayList;

public class ReportSummary {
    public ArrayList<ReportMember> members = new ArrayList<ReportMember>();
    public long startTime;
    public long endTime;
}
