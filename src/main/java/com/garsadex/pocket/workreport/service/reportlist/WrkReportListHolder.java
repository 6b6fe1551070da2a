/*
 * Pairs a boxed id with a list of report view objects.
 */
package com.garsadex.pocket.workreport.service.reportlist;

import com.garsadex.pocket.workreport.vo.WrkReportVo;

import java.util.List;

public class WrkReportListHolder {
	public Long id;
	public List<WrkReportVo> reports;
}
