/*
 * Holds a report section's id, its type and a mutable, initially empty list of groups.
 */
package com.garsadex.pocket.workreport.vo;

import java.util.ArrayList;
import java.util.List;

public class ReportSection {
    public long sectionId; // 章节id
    public int sectionType;
    public List<ReportGroupVo> groups = new ArrayList<ReportGroupVo>(); // 组
}
