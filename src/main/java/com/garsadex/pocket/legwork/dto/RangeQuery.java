/*
 * Holds the two corner positions, a pid and a start and end time for an area query; toString
 * renders all of them on one line.
 */
package com.garsadex.pocket.legwork.dto;

import com.garsadex.pocket.protobuf.PB_MapPostion;

/**
 * 区域查询对象
 */
public class RangeQuery {
	public PB_MapPostion topLeft;
	public PB_MapPostion bottomRight;
	public long pid;
	public long startTime;
	public long endTime;

	public RangeQuery(PB_MapPostion topLeft, PB_MapPostion bottomRight, long pid, long startTime, long endTime) {
		super();
		this.topLeft = topLeft;
		this.bottomRight = bottomRight;
		this.pid = pid;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	@Override
	public String toString() {
		// Reads lat and lon from both corners, so a null corner throws NullPointerException; a pid
		// of 5 prints as "pid = 5" after the corners.
		final StringBuffer buffer = new StringBuffer();
		buffer.append("topLeft= (").append(topLeft.lat).append(",").append(topLeft.lon).append(") bottomRight = (")
				.append(bottomRight.lat).append(",").append(bottomRight.lon).append(") pid = ").append(pid)
				.append(" startTime = ").append(startTime).append(" endTime = ").append(endTime);
		return buffer.toString();
	}
}
