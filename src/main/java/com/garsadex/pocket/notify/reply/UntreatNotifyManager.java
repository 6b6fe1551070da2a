/*
 * Keeps the notification module's untreated-event count in the cache under the notify count key.
 * Each count change calls UntreatEventCache.markBit512. The count is refreshed from
 * FavoriteManager's stored value, from an incoming Notification, or reset to zero when cleared.
 */
package com.garsadex.pocket.notify.reply;

import com.garsadex.pocket.IM.activity.untreatevent.UnTreatCountCache;
import com.garsadex.pocket.IM.activity.untreatevent.UntreatEventCache;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.action.CacheKeys;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.pojo.Notification;

public class UntreatNotifyManager extends UnTreatCountCache {

	@Override
	protected String getCacheKey() {
		return CacheKeys.UntreatKeys.notifyCountKey();
	}

	@Override
	protected void onCountChanged() {
		UntreatEventCache.markBit512();
	}
	
	
	
	/**
	 * Asynchronous. The count is applied only when the reply has no error and non-null data;
	 * otherwise the cached count is left unchanged.
	 */
	public void getStoredCount(){
		FavoriteManager nm = new FavoriteManager();
		nm.getUntreatCount(new Callback() {
			
			@Override
			public <T> void deliver(CallbackInfo<T> info) {
				if (!info.error) {
					Integer count = (Integer) info.data;
					if (count != null) {
						updateCount(count.intValue());
						AppLogger.info("count", "notify count = " + count);
					}
				}
			}
		});
	}
	
	/** 用户看过了通知的未处理事件 (flag 为通知模块的标记). */
	public void clearUntreated(int flag) {
		// The flag argument is not used; the count is always reset to 0.
		refreshCount(0);
	}

	public void handleNotification(Notification no){
		if (no!=null) {
			// The read flag depends on the notification's creation time compared with the long
			// stored under "untreat_notify". Example: stored 1000 and created 1500 give
			// readFlagDefaultTrue; created 1000 or earlier gives readFlagDefaultFalse.
			updateCount(no.getUntreatCount());
			long createDate = MoaApplication.getInstance2().getKvStore().getLong("untreat_notify");
			if(no.getCreatedTime() > createDate){
				readFlagDefaultTrue();
			}else{
				readFlagDefaultFalse();
			}
		}
	}
	
}
