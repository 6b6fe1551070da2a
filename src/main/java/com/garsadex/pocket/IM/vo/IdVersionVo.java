/*
 * Pairs a target id with an int version number.
 */
package com.garsadex.pocket.IM.vo;

/**
 * 数据封装
 */
public class IdVersionVo {
	public long targetId;
	public int version;
}
