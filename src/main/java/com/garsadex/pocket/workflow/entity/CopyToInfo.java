/*
 * Serializable copy recipient read from the JSON keys id, name and init. The id and name start
 * empty and init starts at 0 unless a constructor or the JSON sets them.
 */
package com.garsadex.pocket.workflow.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 抄送信息
 */
public class CopyToInfo implements Serializable {

	@SerializedName("id")
	public String copyId = "";
	
	@SerializedName("name")
	public String copyName = "";
	
	// 初始选中状态
	@SerializedName("init")
	public int initValue = 0;

	
	public CopyToInfo() {
		
	}
	
	public CopyToInfo(String cid, String cname) {
		this.copyId = cid;
		this.copyName = cname;
	}
	
	public CopyToInfo(String cid, String cname, int initValue) {
		this.copyId = cid;
		this.copyName = cname;
		this.initValue = initValue;
	}

	@Override
	public String toString() {
		return "CopyToInfoEntity{" +
				"id='" + copyId + '\'' +
				", name='" + copyName + '\'' +
				", init=" + initValue +
				'}';
	}
}
