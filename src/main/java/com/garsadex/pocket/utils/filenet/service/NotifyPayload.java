package com.garsadex.pocket.utils.filenet.service;

/**
 * Result handed to a {@link NotifyListener}: status is set by the service before delivery, data
 * carries the result or a failure code. The services create {@link NotifyListener.NotifyPayload},
 * which is this type.
 */
public class NotifyPayload {
	public NotifyStatus status;
	public Object data;

	@Override
	public String toString() {
		return "[data:" + data + " notifyResult:" + status + "]";
	}
}
