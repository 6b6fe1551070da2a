/*
 * Wraps the system TelephonyManager for one Context to read the SIM serial number.
 */
package com.garsadex.pocket.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garsadex.pocket.log.AppLogger;

public class SimConfigure {
	private Context context;
	private TelephonyManager telephonyManager;
	private final String tag = "SIMConfigure";
	public SimConfigure(Context context){
		this.context=context;
		telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);		
	}
		
	public String getSimSerialNumber(){
		String simSerialNumber="";
		try {
			// Any exception from the manager, such as one for a missing permission, is logged and
			// leaves the result as "". Otherwise the manager's own value is returned, which may be
			// null.
			simSerialNumber = telephonyManager.getSimSerialNumber();
		} catch (Exception e) {
			AppLogger.info(tag, Log.getStackTraceString(e));
		}
				
		return simSerialNumber;
	}
		
}
