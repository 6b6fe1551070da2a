/*
 * Maps one row of table t_failed_request through ORMLite: a failed operation's kind, how many
 * retries it has had, its payload bytes and a detail type, with id coming from BaseModel.
 */
package com.garsadex.pocket.requestfailed.pojo;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.garsadex.pocket.common.pojo.BaseModel;

@DatabaseTable(tableName = "t_failed_request")
public class FailedRequest extends BaseModel {
	
	/**
	 * 失败请求类型
	 */
	@DatabaseField(columnName = "oper_type", canBeNull = false)
	public int operType;
	
	/**
	 * 重试次数
	 */
	@DatabaseField(columnName = "retry_count", canBeNull = false)
	public int retryCount;
	
	@DatabaseField(columnName = "byte_array", canBeNull = false,dataType = DataType.BYTE_ARRAY)
	public byte[] byteArray;
	
	/**
	 * Stored as the constant's name string, so saved rows match constants by name and renaming one
	 * breaks that match; this column may be null.
	 */
	@DatabaseField(columnName = "operate_detail_type",dataType = DataType.ENUM_STRING)
	public OperateDetailType type;
	
	@Override
	public String toString() {
		return "FailedRequest{" +
		"id=" + id + 
				"operType=" + operType + 
				", retryCount=" + retryCount + 
				", type=" + type +
				"}";
	}
	
	public enum OperateDetailType{
		CREATE,
		CREATE_MULTI,
		/**
		 * 删除
		 */
		DELETE,
		DELETE_MULTI,
		/**
		 * 单个update
		 */
		UPDATE,
		UPDATE_MULTI,
		SET_INVOICE;
	}
}
