/*
 * Holds the conditions for a server-side work report query: a report id, a start and end time, and
 * group and person id lists, all stored by reference as passed.
 */
package com.garsadex.pocket.workreport.service.model;

import java.util.List;

/**
 * 服务端查询工作报告的条件
 */
public class ReportQuery{
	public long id; // 报告ID
	public long startTime;
	public long endTime;
    public List<Long> groupIds;
    public List<Long> personIds;

    public ReportQuery(long id,long startTime,long endTime,List<Long> groupIds,List<Long> personIds) {
        this.id = id;
        this.endTime = endTime;
        this.groupIds = groupIds;
        this.personIds = personIds;
        this.startTime = startTime;
    }
    @Override
    public String toString(){
    	// String concatenation prints a null list as null, so the output never fails on missing
    	// lists.
    	return "id="+id+",stime="+startTime+",etime="+endTime+",pids="+personIds+",gids="+groupIds;
    }
}
