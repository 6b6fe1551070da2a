/*
 * Status fields each response class inherits: success flag, error code and message; boxed, so a
 * missing key reads as null.
 */
package com.garsadex.pocket.expenses.net.response;

import com.google.gson.annotations.SerializedName;

//response reflect classes

public class BaseResponse2 {

	@SerializedName("success")
	public Boolean success;

	@SerializedName("errorCode")
	public Integer errorCode;

	@SerializedName("msg")
	public String msg;
}
