/*
 * Gson-mapped record of how far a person has read in a group, given as a message sid.
 */
package com.garsadex.pocket.IM.vo;

import com.google.gson.annotations.SerializedName;

/**
 * 群阅读
 */
public class GroupReadVo {
	@SerializedName("pid")
	public long pid;// person id
	@SerializedName("gid")
	public long gid;// group id
	@SerializedName("readMsgSid")
	public long readMsgSid;
}
