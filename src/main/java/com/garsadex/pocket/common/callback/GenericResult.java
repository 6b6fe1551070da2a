/*
 * Holds a request outcome: a success flag, an error code, an optional throwable, a list of items
 * and an attached Enabled value, read through the ResultHolder getters.
 */
package com.garsadex.pocket.common.callback;

import java.util.List;

import com.garsadex.pocket.common.interfaces.Enabled;
import com.garsadex.pocket.common.interfaces.ResultHolder;

public class GenericResult<S extends Enabled, I> implements ResultHolder<S, I> {

	public boolean success;

	/**
	 * 错误码
	 */
	public int code;

	public List<I> items;

	/**
	 * 附属数据, 如果没有,<code>null</code>
	 */
	public S data;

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

	public S getData() {
		return data;
	}

	public List<I> getItems() {
		return items;
	}

	/**
	 * Data counts as valid only when it is non-null and its own isEnabled returns true.
	 */
	public boolean isDataValid() {
		return data != null && data.isEnabled();
	}

}
