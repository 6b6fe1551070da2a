/*
 * Adds a name and an extra sid to an id-version pair.
 */
package com.garsadex.pocket.IM.vo;

public class NamedIdVersionVo extends IdVersionVo {
	public String name;
	public long extraSid;
}
