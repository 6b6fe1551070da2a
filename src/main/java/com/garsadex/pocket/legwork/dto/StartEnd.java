/*
 * Holds a start and an end as longs, with no order check.
 */
package com.garsadex.pocket.legwork.dto;

/**
 * 开始结束时间对
 */
public class StartEnd {
	public long start;
	public long end;
}
