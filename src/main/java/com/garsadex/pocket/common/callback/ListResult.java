package com.garsadex.pocket.common.callback;

import java.util.List;

import com.garsadex.pocket.common.interfaces.ListTask;

public class ListResult<I> implements ListTask<I> {

	/**
	 * When false, code and error describe the failure and list may be unset.
	 */
	public boolean success;

	/**
	 * 错误码
	 */
	public int code;

	public List<I> list;

	public Throwable error;

	/**
	 * @return <code>true</code> : success
	 */
	@Override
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
	@Override
	public Throwable getError() {
		return error;
	}

	@Override
	public List<I> getList() {
		// Returns the field as is, so it may be null.
		return list;
	}
}
