package com.garsadex.pocket.expenses.json;

import com.google.gson.annotations.SerializedName;

/**
 * JSON shape of one consume record; all fields are boxed, so fields missing from the reply stay
 * null.
 */
public class ConsumeJson {

	/**
	 * Maps the JSON key id onto consumeId.
	 */
	@SerializedName("id")
	public Long consumeId;
	// version 消费纪录的版本
	@SerializedName("version")
	public Integer version;
	// amount 消费金额
	@SerializedName("amount")
	public Double amount;
	// consumeType 消费类型
	@SerializedName("consumeType")
	public String consumeType;
	// description 消费说明
	@SerializedName("description")
	public String description;
	// consumeDate 消费时间
	@SerializedName("consumeDate")
	public Long consumeDate;
	// attrs 消费附件信息
	@SerializedName("attrs")
	public String attrs;
	// CreateDate 创建时间
	@SerializedName("createDate")
	public Long createDate;
	/**
	 * Pid of the person who created the record.
	 */
	@SerializedName("createPid")
	public Long createPid;
	// ModifyDate 修改时间
	@SerializedName("modifyDate")
	public Long modifyDate;
	// ModifyPid 修改人
	@SerializedName("modifyPid")
	public Long modifyPid;
	/**
	 * Carried as a string under the JSON key appFlagId.
	 */
	@SerializedName("appFlagId")
	public String appFlagId;
}
