/*
 * Per-request switches that RequestQueue reads when a request is submitted and removed. They
 * decide whether a duplicate is skipped, replaces the earlier queued ones, or is simply queued,
 * and which fields form the duplicate key: server type and operation, or those plus the data MD5.
 * Priority 7 puts the request at the queue front, while 5 and 3 both append it.
 */
package com.garsadex.pocket.common.request.model;

/**
 * 请求的附加内容<br>
 * 是否允许重复请求, 如果不允许是否需要取消旧请求, 旧请求的判定标准, 请求的优先级别
 * 
 */
public class RequestControlParam
{

	/** 是否允许重复请求 */
	public boolean allowDuplicate = true;

	/** 当不允许重复请求的时候, 如果请求已存在, 是否清理旧请求 */
	public boolean clearOld = true;

	/** 不允许重复请求的时候，按照RequestServerType和operType判定旧请求 */
	public boolean accordingToServerTypeAndOp = false;

	/**
	 * 不允许重复请求的时候，按照RequestServerType和operType\requestDataMd5判定旧请求<br>
	 * 默认值
	 */
	public boolean accordingToRequestParam = true;

	/**
	 * 请求的优先级别<br>
	 * 
	 */
	public int priority = 5;

	@Override
	public String toString()
	{
		return "RequestControlParam" + "{" + "isAllowDuplicate = " + allowDuplicate
				+ "isClearOld = " + clearOld
				+ "accordingToRequestServerTypeAndOp = " + accordingToServerTypeAndOp
				+ "accordingToRequestServerTypeAndOp = " + accordingToServerTypeAndOp
				+ "accordingToRequestServerTypeAndOpAndRequestParam = " + accordingToRequestParam
				+ "priority = " + priority
				+ '}';
	}
}
