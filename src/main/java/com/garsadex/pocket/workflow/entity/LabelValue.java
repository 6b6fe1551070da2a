/*
 * Holds one label and its value, and value defaults to an empty string.
 */
package com.garsadex.pocket.workflow.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 标签数据
 */
public class LabelValue {
	@SerializedName("label")
	public String label;
	
	@SerializedName("value")
	public String value = "";
}
