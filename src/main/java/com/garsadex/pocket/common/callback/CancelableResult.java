package com.garsadex.pocket.common.callback;

import com.garsadex.pocket.roster.pojo.Contact;

import java.util.List;

public class CancelableResult<I> extends ListResult<I> {

	public Long token;

	/**
	 * The page under the names the track and search screens read: error marks a failure (with
	 * errorCode, or extra as the code), data or items the lines, contacts the contacts found,
	 * nextParam and requestId the cursor of the next page (-1: no more).
	 */
	public boolean error;

	public int errorCode;

	public int extra;

	public List<I> data;

	public List<I> items;

	public List<Contact> contacts;

	public Long nextParam;

	public Long requestId;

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
