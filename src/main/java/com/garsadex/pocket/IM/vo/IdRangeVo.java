/*
 * Bounds of a sid range, from fromSid to toSid.
 */
package com.garsadex.pocket.IM.vo;

/**
 * id编号范围数据封装
 */
public class IdRangeVo {
	public long fromSid;
	public long toSid;
}
