/*
 * Combines a list of sign records with the attendance rule info they are shown against.
 */
package com.garsadex.pocket.workattendance.pojo;

import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;

import java.util.ArrayList;

public class WaDetailSummary {
    public ArrayList<WorkAttendanceSumSignResponse> signList;
    public WaRuleInfo attendance;
}
