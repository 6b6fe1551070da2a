/*
 * Groups sign records, lists of signed and unsigned ids, and per-person details of missing signs.
 */
package com.garsadex.pocket.workattendance.pojo;

import com.garsadex.pocket.workattendance.net.WorkAttendanceSumSignResponse;

import java.util.ArrayList;
import java.util.List;

public class WaSignResult {
    public ArrayList<WorkAttendanceSumSignResponse> signRecords;
    public List<Long> signedIds;
    public List<Long> unsignedIds;
    public ArrayList<PersonNotSignDetail> notSignDetails;
}
