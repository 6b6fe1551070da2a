/*
 * Talks to the push server through RequestSender to bind or unbind this device and to read or
 * change its push settings. registerPush turns a PushRegInfo into a PB_RegDeviceInfoReq, filling
 * the vendor fields chosen by pushType, and reports success as a ModuleRef. The setter methods
 * each fill one field of a fresh PB_PushSetting and share sendPushSetting for sending and reply
 * handling. fetchPushSetting goes through ProtoRequest2 and hands the reply to
 * handleSettingResponse. Results and errors reach the caller through Callback and CallbackUtils.
 */
package com.garsadex.pocket.moapush.register;

import android.util.Log;

import com.garsadex.moa.MoaResult;
import com.garsadex.pocket.common.AppConstants2;
import com.garsadex.pocket.common.StreamUtils;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.common.config.ProtocolCodes;
import com.garsadex.pocket.common.config.RequestSender;
import com.garsadex.pocket.common.net.ModuleRef;
import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.moapush.service.LockPushManager;
import com.garsadex.pocket.moapush.service.PushType;
import com.garsadex.pocket.protobuf.PB_AndroidRegInfo;
import com.garsadex.pocket.protobuf.PB_ChannelInfo;
import com.garsadex.pocket.protobuf.PB_GetPushSettingReq;
import com.garsadex.pocket.protobuf.PB_GetPushSettingRsp;
import com.garsadex.pocket.protobuf.PB_PushSetting;
import com.garsadex.pocket.protobuf.PB_RegDeviceInfoReq;
import com.garsadex.pocket.protobuf.PB_RegDeviceInfoRsp;
import com.garsadex.pocket.protobuf.PB_SetPushSettingReq;
import com.garsadex.pocket.protobuf.PB_SetPushSettingRsp;
import com.garsadex.pocket.protobuf.PB_UnRegDeviceInfoReq;
import com.garsadex.pocket.utils.net.request.ProtoRequest2;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.ByteArrayInputStream;
import java.io.IOException;

/**
 * 注册Push服务
 */
public class PushRegistration {

	private static final String TAG = PushRegistration.class.getSimpleName();

	/**
	 * 注册Push服务
	 */
	public static void registerPush(PushRegInfo pushRegInfo, Callback callback) {
		// A null info returns without invoking the callback, so the caller gets no answer.
		if (pushRegInfo == null) {
			AppLogger.info(TAG, "RegDeviceInfoReq is null");
			return;
		}

		// A null callback is only logged; processing continues.
		if (callback == null) {
			AppLogger.info(TAG, "PushProtobufNet: Callback is null");
		}

		// Only IOException, such as a failure parsing the reply, becomes an exception callback;
		// runtime exceptions propagate to the caller.
		try {
			sendRegisterRequest(pushRegInfo, callback);
		} catch (IOException e) {
			CallbackUtils.exceptionCallback(callback);
			e.printStackTrace();
		}

	}

	/**
	 * Sends synchronously and maps the reply: a nonzero transport code gives an error with that
	 * code, an empty body returns with no callback, a server result of null or 0 delivers a
	 * ModuleRef, and any other result gives an error with that result.
	 */
	public static void sendRegisterRequest(PushRegInfo regInfo, Callback callback) throws IOException{
		MoaResult result = new MoaResult();

		PB_RegDeviceInfoReq req = new PB_RegDeviceInfoReq();
		req.device_type = regInfo.deviceType;
		PB_AndroidRegInfo androidRegInfo = new PB_AndroidRegInfo();

		// Read before the branch but used only by the fallback path, where it must be non-null.
		PushRegInfo.ChannelInfo channelInfo = regInfo.channelInfo;

		//小米
		if(regInfo.pushType == PushType.XIAOMI){
			androidRegInfo.push_type  = AppConstants2.PUSH_TYPE_XIAOMI;
			androidRegInfo.xiaomi_reg_id = regInfo.xiaomiRegId;
			AppLogger.info(TAG, "[registerPush]小米推送，与服务端进行绑定:   regId = " + regInfo.xiaomiRegId);
		}
		//华为
		else if (regInfo.pushType == PushType.HUAWEI) {
			androidRegInfo.push_type = AppConstants2.PUSH_TYPE_HUAWEI;
			androidRegInfo.huawei_device_token = regInfo.huaweiDeviceToken;
			AppLogger.info(TAG, "[registerPush]华为推送，与服务端进行绑定:   deviceToken = " + regInfo.huaweiDeviceToken);
		}
		//魅族
		else if(regInfo.pushType == PushType.MEIZU){
			androidRegInfo.push_type = AppConstants2.PUSH_TYPE_MEIZU;
			androidRegInfo.meizu_push_id = regInfo.meizuPushId;
			AppLogger.info(TAG, "[registerPush]魅族推送，与服务端进行绑定:   meizuPushID = " + regInfo.meizuPushId);
		}
		//百度
		else{
			// Any pushType other than the three vendors, including null, registers with Baidu
			// channel info.
			androidRegInfo.push_type = AppConstants2.PUSH_TYPE_BAIDU;

			PB_ChannelInfo channel = new PB_ChannelInfo();
			channel.user_id = channelInfo.userId;
			channel.channel_id = channelInfo.channelId;

			AppLogger.info(TAG, "[registerPush]百度推送，与服务端进行绑定:   userId = " + regInfo.channelInfo.userId
					+ ", channelId = " + regInfo.channelInfo.channelId);

			androidRegInfo.baidu_channel = channel;
		}

		req.android_reg_info = androidRegInfo;

		// A returned 0 is treated as transport success, after which the reply body is read from
		// result.objectBytes.
		int code = RequestSender.send((short) 102,
                ProtocolCodes.REG_DEVICE_INFO, req.toByteArray(), result);

		Callback.CallbackInfo<ModuleRef> resultCallback = new Callback.CallbackInfo<ModuleRef>();

		if (code == 0) {
			// An empty body ends the call without any callback.
			if (StreamUtils.isStreamNull(result.objectBytes))
				return;
			Wire w = new Wire();
			PB_RegDeviceInfoRsp response = w.parseFrom(result.objectBytes, PB_RegDeviceInfoRsp.class);
			Integer result1 = null;
			try {
				result1 = response.result;
			} catch (Exception e) {
				AppLogger.info(TAG, Log.getStackTraceString(e));
			}

			// A missing result counts like 0, so a reply with no result field still delivers
			// success.
			if (result1 == null || result1 == 0) {
				ModuleRef pushRef = new ModuleRef();
				pushRef.moduleId = 1;
				resultCallback.data = pushRef;
				callback.deliver(resultCallback);
			} else {
				CallbackUtils.errorCallback(callback, result1);
			}
		} else {
			CallbackUtils.errorCallback(callback, code);
		}
	}

	/**
	 * 反注册Push服务
	 */
	public static void unregisterPush() {
		//本地解绑
		LockPushManager.getInstance().unbindPush();
		//与服务器解绑
		MoaResult result = new MoaResult();
		// Local unbinding has already happened regardless of the server outcome; the empty request
		// is sent with a timeout argument of 3, and a failure is only logged, with no callback.
		PB_UnRegDeviceInfoReq req = new PB_UnRegDeviceInfoReq();
		int code = RequestSender.sendWithTimeout((short) 102,
                ProtocolCodes.UNREG_DEVICE_INFO, req.toByteArray(), result, 3);
		if (code != 0) {
			AppLogger.info(TAG, "unBind baidu push service failure!");
		}

	}

	/**
	 * Shared by every setter: a nonzero transport code gives an error, an empty body returns with
	 * no callback, a negative result gives an error, and otherwise the result is delivered, with
	 * null becoming 0; for example, result 5 delivers 5.
	 */
	private static void sendPushSetting(PB_PushSetting setting, Callback callback) throws IOException{
		PB_SetPushSettingReq req = new PB_SetPushSettingReq();
		req.setting = setting;
		MoaResult result = new MoaResult();
		int code = RequestSender.send((short) 102,
                ProtocolCodes.SET_PUSH_SETTING, req.toByteArray(), result);
		Callback.CallbackInfo<Integer> cb = new Callback.CallbackInfo<Integer>();
		if (code == 0) {
			if (StreamUtils.isStreamNull(result.objectBytes)) {
				return;
			}
			Wire w = new Wire();
			PB_SetPushSettingRsp rsp = w.parseFrom(result.objectBytes, PB_SetPushSettingRsp.class);
			Integer result1 = rsp.result;
			// Unlike registration, only negative results are errors here; 0 and positive values
			// count as success.
			if (result1 != null && result1 < 0) {
				CallbackUtils.errorCallback(callback, result1);
			} else {
				cb.data = result1 == null ? 0 : result1;
				callback.deliver(cb);
			}
		} else {
			CallbackUtils.errorCallback(callback, code);
		}
	}

	/**
	 * 设置消息是否打开
	 */
	public static void setPushEnabled(boolean enable, Callback callback) throws IOException {
		PB_PushSetting setting = new PB_PushSetting();
		setting.enable = enable;
		sendPushSetting(setting, callback);
	}

	/**
	 * 设置全天推送消息
	 */
	public static void setAllDayPush(Callback callback) throws IOException{
		PB_PushSetting setting = new PB_PushSetting();
		setting.all_day = true;
		sendPushSetting(setting, callback);
	}

	/**
	 * 设置工作时段接收推送消息
	 */
	public static void setWorkingTime(long bt, long et, Callback callback) throws IOException {
		PB_PushSetting.PB_WorkingTime wt = new PB_PushSetting.PB_WorkingTime();
		// bt is sent as the start time and et as the end time, unchanged.
		wt.starttime = bt;
		wt.endtime = et;
		PB_PushSetting setting = new PB_PushSetting();
		// all_day is sent as false alongside the window, while setAllDayPush sends all_day true
		// and no window.
		setting.all_day = false;
		setting.workingtime = wt;
		sendPushSetting(setting, callback);
	}

	/**
	 * 推送展示消息内容
	 */
	public static void setShowDetail(boolean enable, Callback callback) throws IOException {
		PB_PushSetting setting = new PB_PushSetting();
		setting.show_detail = enable;
		sendPushSetting(setting, callback);
	}

	/**
	 * 声音提醒
	 */
	public static void setVoiceEnabled(boolean enable, Callback callback) throws IOException {
		PB_PushSetting setting = new PB_PushSetting();
		setting.voice = enable;
		sendPushSetting(setting, callback);
	}

	/**
	 * 震动提醒
	 */
	public static void setShakeEnabled(boolean enable, Callback callback) throws IOException {
		PB_PushSetting setting = new PB_PushSetting();
		setting.shake = enable;
		sendPushSetting(setting, callback);
	}

	/**
	 * 请求消息推送设置
	 */
	public static void fetchPushSetting(Callback callback) throws IOException {
		// ProtoRequest2 performs the send; the anonymous subclass supplies an empty request and
		// routes the reply stream to handleSettingResponse.
		new ProtoRequest2() {

			@Override
			public Message buildRequest() {
				return new PB_GetPushSettingReq();
			}

			@Override
			public void parseResponse(ByteArrayInputStream bis, Callback callback) throws IOException {
				handleSettingResponse(bis, callback);
			}

		}.send((short) 102, ProtocolCodes.GET_PUSH_SETTING, callback);
	}

	/**
	 * 处理请求消息推送设置返回数据
	 */
	public static void handleSettingResponse(ByteArrayInputStream bis, Callback callback) throws IOException {
		Wire w = new Wire();
		// A parse failure surfaces as an IOException to the caller.
		PB_GetPushSettingRsp response = w.parseFrom(bis, PB_GetPushSettingRsp.class);

		Integer result = response.result;

		// A negative result gives an error; otherwise a missing setting is still an error, and a
		// present setting is delivered as the callback data.
		if (result != null && result < 0) {
			CallbackUtils.errorCallback(callback, result);
		} else {
			if (response.setting == null) {
				AppLogger.info(TAG, "服务器下发数据异常，response = " + response);
				// At this point result is null or non-negative, so the error code passed on may be
				// null or 0.
				CallbackUtils.errorCallback(callback, result);
				return;
			}
			Callback.CallbackInfo<PB_PushSetting> cbInfo = new Callback.CallbackInfo<PB_PushSetting>();
			cbInfo.data = response.setting;
			callback.deliver(cbInfo);
		}
	}
}
