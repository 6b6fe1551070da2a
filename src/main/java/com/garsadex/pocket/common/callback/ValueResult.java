package com.garsadex.pocket.common.callback;

public class ValueResult<T> {
	/**
	 * When false, code and error describe the failure.
	 */
	public boolean success;

	/**
	 * 错误码
	 */
	public int code;

	/**
	 * 附属数据, 如果没有,<code>null</code>
	 */
	public T data;

	/**
	 * Exception behind a failure, if one was captured.
	 */
	public Throwable error;

	/**
	 * @return <code>true</code> : success
	 */
	public boolean isSuccess() {
		return success;
	}

	/**
	 * @return 错误码
	 */
	public int getCode() {
		return code;
	}

	/**
	 * @return 异常
	 */
	public Throwable getError() {
		return error;
	}

	/**
	 * @return 附属数据, 如果没有,<code>null</code>
	 */
	public T getData() {
		return data;
	}

	public boolean isFailed() {
		return !success;
	}
}
