/*
 * A queued request. It adds the creation time, a sequence number assigned in RequestQueue.submit,
 * the result holder the native call writes into, a timeout in seconds, and optional control
 * switches. Equality stays the inherited payload key, so none of these fields affects duplicate
 * matching.
 */
package com.garsadex.pocket.common.request.model;

import com.garsadex.moa.MoaResult;

/**
 * 请求参数
 * 
 */
public class RequestParam extends RequestPayload
{

	/** 请求创建的时间 */
	long requestTime = System.currentTimeMillis();

	/** 请求ID */
	long requestId;

	/** 返回结果集 */
	public MoaResult moaResult;

	/** 请求的阻塞时间 */
	public int timeout = 30;

	/**请求的附加内容*/
	public RequestControlParam controlParam;

	 
	@Override
	public String toString() {
		return "RequestParam{" + super.toString() + ", requestTime="
				+ requestTime + ", requestId=" + requestId + ", timeout="
				+ timeout + ", "
				+ (controlParam == null ? null : controlParam.toString()) + '}';
	}
}
