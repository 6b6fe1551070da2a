package com.garsadex.pocket.common.callback;

public class CancelableResult<I> extends ListResult<I> {

	public Long token;

	/**
	 * 可以在外界传入自己的标识
	 */
	public Object tag;

	/**
	 * Only set here; reading it is left to subclasses or callers.
	 */
	private boolean cancelled;

	/**
	 * 设置这个任务的取消标识
	 */
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}

}
