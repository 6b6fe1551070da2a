/*
 * Plays bundled raw sounds by file name, honouring two stored preferences, one for sound and one
 * for vibration.
 */
package com.garsadex.pocket.utils;

import android.net.Uri;

import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.notify.NotificationHelper;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

public class RingtoneUtils {

	/**
	 *   IM 提醒的声音
	 */
	public static void playWaterDrop(){
		AppLogger.info("Ringtone", "call " + "water_drop");
		playRingtone("water_drop");
	}
	
	public static void playIphoneRemind(){
	    AppLogger.info("Ringtone", "call " + "iphone_remind");
		playRingtone("iphone_remind");
	}
	
	public static void playTipNote(){
	    AppLogger.info("Ringtone", "call " + "tip_note");
		playRingtone("tip_note");
	}
   
	
	/**
	 * The outcome depends on the preferences: with both allowed it plays sound and vibrates, with
	 * sound only it plays sound, with vibration only it vibrates silently, and with both forbidden
	 * it just logs. The URI points at res/raw/fileName in this app's package, so the name must
	 * match a raw resource.
	 */
	private static void playRingtone(String fileName) {
		PreferenceStore sp = new PreferenceStore(MoaApplication.getInstance2());
		boolean forbiddenVoice = sp.getBoolean("forbid_voice_setting");
		boolean forbiddenVibrate = sp.getBoolean("forbid_vibrate_setting");
		if((!forbiddenVoice) && (!forbiddenVibrate)) {
			 Uri defaultRingtoneUri = Uri.parse("android.resource://" + MoaApplication.getInstance2().getPackageName() + "/raw/"
			            + fileName);
		        
		     NotificationHelper.playSoundAndVibrate(MoaApplication.getInstance2(), defaultRingtoneUri);
		} else if((!forbiddenVoice)) {
			Uri defaultRingtoneUri = Uri.parse("android.resource://" + MoaApplication.getInstance2().getPackageName() + "/raw/"
		            + fileName);
			NotificationHelper.playSound(MoaApplication.getInstance2(), defaultRingtoneUri);
		} else if((!forbiddenVibrate)) {
			 NotificationHelper.vibrate(MoaApplication.getInstance2());
		} else {
		    AppLogger.info("RingtoneUtils", "forbidVoice = true ; forbidVibrate = true ");
		}
	}

	 /**
	  * Checks only the vibrate preference, so it vibrates even when sound is forbidden.
	  */
	 public static  void vibrateIfAllowed() {
	        if(!new PreferenceStore(MoaApplication.getInstance2()).getBoolean("forbid_vibrate_setting")) {
	            NotificationHelper.vibrate(MoaApplication.getInstance2());
	        }
	    }
	
}
