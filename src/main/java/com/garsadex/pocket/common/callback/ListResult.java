package com.garsadex.pocket.common.callback;

import java.util.List;

import com.garsadex.pocket.common.interfaces.ListLoadResult;
import com.garsadex.pocket.common.interfaces.ListTask;

public class ListResult<I> implements ListTask<I>, ListLoadResult {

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
	 * Failure flags, under the names the loaders set them; any of them marks a failed load (success
	 * stays false).
	 */
	public boolean hasError;

	public boolean failed;

	public boolean isError;

	/** The failure's cause, as some loaders set it instead of error. */
	public Throwable exception;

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
		return error != null ? error : exception;
	}

	@Override
	public List<I> getList() {
		// Returns the field as is, so it may be null.
		return list;
	}
}
