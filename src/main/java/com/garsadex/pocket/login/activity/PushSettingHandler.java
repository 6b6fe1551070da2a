/*
 * Turns a push-setting reply delivered to a callback into flags in the app's key-value store, plus
 * a quiet-period schedule. deliver reads each optional field of the PB_PushSetting, writes the
 * matching key, logs a summary, then calls onSettingSaved, an empty hook that subclasses may
 * override. Several stored flags are the opposite of the field they come from, and each null field
 * takes the else branch of its check. Error replies only log.
 */
package com.garsadex.pocket.login.activity;

import com.google.gson.Gson;
import com.garsadex.pocket.MoaApplication;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.pojo.ConfigureModule;
import com.garsadex.pocket.common.service.PersonalConfigureService;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.mine.activity.ConfigurePushTimeJson;
import com.garsadex.pocket.protobuf.PB_PushSetting;
import com.garsadex.pocket.utils.prefs.PreferenceStore;

import java.util.Calendar;

public class PushSettingHandler {

	public static class PushSettingCallback implements Callback {

		private final String tag = PushSettingCallback.class.getSimpleName();

		@Override
		public <T> void deliver(Callback.CallbackInfo<T> info) {
			PreferenceStore kvStore = MoaApplication.getInstance2().getKvStore();
	        boolean canReveiveNotify = true;

			StringBuilder sb = new StringBuilder("推送配置：");
			// A null info or an error reply only logs, leaving every stored flag unchanged;
			// otherwise data is cast to PB_PushSetting.
			if (info != null && !info.error) {
				PB_PushSetting setting = (PB_PushSetting) info.data;

				Boolean enable = setting.enable;
				// 是否接收消息提醒 ：true 接收，false不接收
				if (enable != null && !enable) {
					canReveiveNotify = true;
                    kvStore.putBoolean("setting_msg_notify", canReveiveNotify);
					sb.append("是否接收=false，");
				} else {
					canReveiveNotify = false;
                    kvStore.putBoolean("setting_msg_notify", canReveiveNotify);
					sb.append("是否接收=true，");
				}

				Boolean show_detail = setting.show_detail;
				// 是否显示详情 ：true，显示详情，false不显示详情（只显示xx向你发送一条消息）
				if (show_detail != null && !show_detail) {
                    kvStore.putBoolean("setting_show_detail", true);
					sb.append("是否显示详情=false，");
				} else {
                    kvStore.putBoolean("setting_show_detail", false);
					sb.append("是否显示详情=true，");
				}

				Boolean all_day = setting.all_day;
				// 是否官方全天免扰 ：true 全天免扰，false 非全天免扰（当false的时候就读下面那个时间段）
				if (all_day != null && all_day) {
					kvStore.putBoolean("setting_against_interrupt", false);
					sb.append("是否开启免扰=false，");
				} else {
					kvStore.putBoolean("setting_against_interrupt", true);
					sb.append("是否开启免扰=true，");
					PB_PushSetting.PB_WorkingTime workingtime = setting.workingtime;
					if (workingtime != null) {
						// 保存免扰时间到 KV
						saveWorkingTime(workingtime);
					}
				}

				Boolean voice = setting.voice;
				// 是否开启声音 ：true 打开声音， false 关闭声音
				if (voice != null && !voice) {
					kvStore.putBoolean("forbid_voice_setting", true);
					sb.append("是否开启声音=false，");

				} else {
					kvStore.putBoolean("forbid_voice_setting", false);
					sb.append("是否开启声音=true，");
				}

				Boolean shake = setting.shake;
				// 是否开启振动 ：true 打开振动，false 关闭振动
				if (shake != null && !shake) {

					kvStore.putBoolean("forbid_vibrate_setting", true);
					sb.append("是否开启振动=false，");
				} else {
					kvStore.putBoolean("forbid_vibrate_setting", false);
					sb.append("是否开启振动=true，");
				}

				AppLogger.info("lock_push", sb.toString());

				// Called only after every key for a successful reply has been written.
				onSettingSaved();
			} else {
				AppLogger.info(tag, "get push setting error");
			}
		}

		public void onSettingSaved() {
		}

		/**
		 * The working times are read as epoch milliseconds, and only hour and minute in the
		 * device's default time zone are kept; a 09:00 to 18:00 working time gives a quiet period
		 * from 18:00 to 09:00.
		 */
		private void saveWorkingTime(PB_PushSetting.PB_WorkingTime workingtime) {
			ConfigurePushTimeJson json = new ConfigurePushTimeJson();
			long starttime = workingtime.starttime;
			long endtime = workingtime.endtime;
			{
				// 免扰时段与工作时段相反：工作开始即免扰结束
				Calendar endCal = Calendar.getInstance();
				endCal.setTimeInMillis(System.currentTimeMillis());
				endCal.setTimeInMillis(starttime);
				int endHour = endCal.get(Calendar.HOUR_OF_DAY);
				int endMin = endCal.get(Calendar.MINUTE);
				json.endHour = endHour;
				json.endMin = endMin;
			}
			{
				// 工作结束即免扰开始
				Calendar startCal = Calendar.getInstance();
				startCal.setTimeInMillis(System.currentTimeMillis());
				startCal.setTimeInMillis(endtime);
				int startHour = startCal.get(Calendar.HOUR_OF_DAY);
				int startMin = startCal.get(Calendar.MINUTE);
				json.startHour = startHour;
				json.startMin = startMin;
			}
			// A failure here is only logged, so the flags already written in deliver stay in
			// place.
			try {
				String jsonStr = new Gson().toJson(json);
				PersonalConfigureService.saveConfigureJson(ConfigureModule.PUSH_TIME, jsonStr);
			} catch (Exception e) {
				AppLogger.info("set push time", e.toString());
			}
		}

	}
}
