/*
 * Identifies one pending object by type plus numeric id, and is used as the map key for callbacks
 * and cached results.
 */
package com.garsadex.pocket.utils.filenet.service;

/**
 * 对象，分别用id和type代表具体的对象
 */
public class ObjectKey {

	public int id;
	public ObjectType type;
	
	/**
	 * 待上传的对象类型
	 *	新增了同类型的对象请在ObjectKey中注册
	 */
	public static enum ObjectType{
		NOTE,//便签
		NOTIFICATION,//通知
		WORKFLOW,//工作流
		LEGWORK_CREATE,//创建外勤
		LEGWORK_MODIFY,//修改外勤
		BATCH_INPUT,//批量导入
		WRK_REPORT,//日志
		TASK,//任务
		COM_RECORD,//拜访
		FILE,//文件
		MOMENT,//动态
		REPLY,//评论回复
		START_IMAGE,//启动图
		ATTACHMENT//附件
		
	}
	
	/**
	 * Hash and equality combine id and type. Both fields are public and mutable, so changing them
	 * after the key is stored in a HashMap makes it impossible to find again.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + id;
		result = prime * result + ((type == null) ? 0 : type.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ObjectKey other = (ObjectKey) obj;
		if (id != other.id)
			return false;
		if (type != other.type)
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "ObKey [id=" + id + ", type=" + type + "]";
	}

	
	
	
}
