/*
 * Plain copy of BaseModel's stored fields: readFromModel copies nine fields out of a model and
 * writeToModel copies the same nine back. isLocalExist and local are not copied. ownId and
 * clientId start from ApplicationUtils, as in BaseModel.
 */
package com.garsadex.pocket.common.pojo;

import com.garsadex.pocket.ApplicationUtils;

/**
 * 基本数据模型的副本<br>
 * 基本数据模型的数据信息副本类
 * 
 */
public class BaseModelSnapshot {
	public int id;
	public long createdTime;
	public String createdBy;
	public long updatedTime;
	public String updatedBy;
	public int version;
	public IsDelete isDelete;
	public long ownId = ApplicationUtils.getServerId();
	public long clientId = ApplicationUtils.getDid();
	
	public void writeToModel(BaseModel model) {
		model.id = id;
		model.createdTime = createdTime;
		model.createdBy = createdBy;
		model.updatedTime = updatedTime;
		model.updatedBy = updatedBy;
		model.version = version;
		model.isDelete = isDelete;
		model.ownId=ownId;
		model.clientId=clientId;
	}

	public void readFromModel(BaseModel model) {
		this.id = model.id;
		this.createdTime = model.createdTime;
		this.createdBy = model.createdBy;
		this.updatedTime = model.updatedTime;
		this.updatedBy = model.updatedBy;
		this.version = model.version;
		this.isDelete = model.isDelete;
		this.ownId=model.ownId;
		this.clientId=model.clientId;
	}
}
