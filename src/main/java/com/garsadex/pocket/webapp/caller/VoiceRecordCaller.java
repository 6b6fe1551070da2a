/*
 * Records a voice clip in VoiceRecordActivity and answers with its file path and length. execute
 * registers this caller under VOICE_RECORD, then starts the activity for result with request code
 * 8484. onResult turns the delivered VoiceRecordResult into the answer.
 */
package com.garsadex.pocket.webapp.caller;

import android.content.Intent;

import com.garsadex.pocket.uin.common.VoiceRecordActivity;
import com.garsadex.pocket.utils.CollectionUtils;
import com.garsadex.pocket.webapp.CallRequest;
import com.garsadex.pocket.webapp.LightAppBaseActivity;
import com.garsadex.pocket.webapp.ResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录制语音并返回录音时间和文件所在文件路径，返回值是JSON字符串
 */
public class VoiceRecordCaller extends FetchBaseCaller {
    public VoiceRecordCaller(LightAppBaseActivity activity, CallRequest request) {
        super(activity, request);
    }

    @Override public void execute(ResultCallback ac) {
        // When the hosting activity is not alive, nothing is registered or started and no answer
        // is sent.
        if (CollectionUtils.isActivityAlive(getActivity())) {
            prepareEndCallback(NativeCallbackType.VOICE_RECORD, ac, this);
            Intent intent = new Intent(getActivity(), VoiceRecordActivity.class);
            getActivity().startActivityForResult(intent, 8484);
        }
    }

    @Override
    public void onResult(Object obj, ResultCallback ac) {
        super.onResult(obj, ac);
        if(obj instanceof VoiceRecordResult) {
            VoiceRecordResult rst = (VoiceRecordResult) obj;
            JSONObject jb = new JSONObject();
            try {
                jb.put("file", rst.file);
                jb.put("msecs", rst.msecs);
                // The answer has the form {"file":path,"msecs":duration}. A result of any other
                // type, or null, answers with code 5.
                respondWithData(jb.toString(), ac);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            respondWithCode("不合法调用", 5, ac);
        }
    }

    /**
     * 语音录制结果
     */
    public static class VoiceRecordResult {
        /**
         * 录音文件路径
         */
        public String file;
        /**
         * 录制的语音的时长(毫秒)
         */
        public long msecs;
    }
}
