/*
 * Remembers, per request key, the time a request was last made, kept in one named preference
 * store. markRequest writes the current time, isExpired compares the elapsed time with an
 * interval, and clearRecords wipes every key.
 */
package com.garsadex.pocket.common.config;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

/**
 * 请求缓存间隔
 * 
 */
public class RequestCacheStore
{


	private String getPrefName()
	{
		return "shp-pocket-request";
	}

	
	/**
	 * 判断是否过期
	 * @param resquestKey			请求key
	 * @param interval				过期时间(毫秒)
	 */
	public boolean isExpired(String resquestKey, int interval)
	{
		PreferenceStore store = new PreferenceStore(MoaApplication.getInstance2(), getPrefName());
		long lastTime = store.getLong(resquestKey);
		
		// The absolute value makes a stored time in the future count like one in the past.
		// Example: interval 60000 and a mark 90000 ms ago gives 30000 > 0, so it has expired. An
		// elapsed time exactly equal to the interval has not expired.
		return Math.abs(System.currentTimeMillis() - lastTime) 
				- interval > 0;
	}
	
	/**
	 * 标记请求
	 * @param resquestKey				请求key
	 */
	public void markRequest(String resquestKey)
	{
		PreferenceStore store = new PreferenceStore(MoaApplication.getInstance2(), getPrefName());
		store.putLong(resquestKey, System.currentTimeMillis());
	}
	
	/**
	 * 清理
	 */
	public void clearRecords()
	{
		PreferenceStore store = new PreferenceStore(MoaApplication.getInstance2(), getPrefName());
		store.clear();
	}
}
