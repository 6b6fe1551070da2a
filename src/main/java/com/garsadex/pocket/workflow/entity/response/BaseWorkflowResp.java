/*
 * Base response for workflow calls, holding a success flag, a deprecated errorCode and a message;
 * toString prints all three.
 */
package com.garsadex.pocket.workflow.entity.response;

/**
 * 工作流的响应结果基类。
 * <p/>
 * 
 */
public class BaseWorkflowResp {

	public boolean success;

	@Deprecated
	public int errorCode;

	/**
	 * 响应输出信息。
	 */
	public String msg;

	@Override
	public String toString() {
		return "BaseWorkflowResp{" + "success=" + success + ", errorCode=" + errorCode + ", msg='" + msg + '\'' + '}';
	}
}
