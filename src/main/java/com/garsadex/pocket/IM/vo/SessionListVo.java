/*
 * Gson-mapped list of GroupReadVo session entries together with the list's version number.
 */
package com.garsadex.pocket.IM.vo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SessionListVo {
	@SerializedName("version")
	public int version;
	@SerializedName("sessions")
	public List<GroupReadVo> sessions;
}
