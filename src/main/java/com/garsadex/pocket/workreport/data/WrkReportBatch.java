/*
 * Holder pairing a list of work reports with a list of ids; both start empty.
 */
package com.garsadex.pocket.workreport.data;

import com.garsadex.pocket.workreport.pojo.WrkReport;

import java.util.ArrayList;

public class WrkReportBatch {
    public ArrayList<WrkReport> reports = new ArrayList<WrkReport>();
    public ArrayList<Long> ids = new ArrayList<Long>();
}
