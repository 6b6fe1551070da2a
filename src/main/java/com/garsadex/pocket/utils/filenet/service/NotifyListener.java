/*
 * Callback pair through which a sender reports the outcome for an ObjectKey; NotifyPayload carries
 * the status and any data.
 */
package com.garsadex.pocket.utils.filenet.service;

/**
 * 操作完成回调
 */
public interface NotifyListener {

	public static class NotifyPayload{
		public NotifyStatus status;
		public Object data;
		
		@Override
		public String toString() {
			return "[data:"+data+" notifyResult:"+status+"]";
		}
		
		
	}
	
	public void onSuccess(ObjectKey key,NotifyPayload result);
	public void onFailure(ObjectKey key,NotifyPayload result);
}
