/*
 * Sends the user's push settings to the server, one setting per call. Each public method wraps a
 * single PushRegistration call in a SettingCall and hands it to submit. submit runs it on a new
 * BackgroundTask, so the caller's thread does not block. The PushRegistration call gets the
 * caller's callback and reports through it. An exception thrown by that call is turned into an
 * error callback. Calls share no state, and nothing here orders two settings sent at the same
 * time.
 */
package com.garsadex.pocket.moapush.service;

import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.common.callback.CallbackUtils;
import com.garsadex.pocket.moapush.register.PushRegistration;
import com.garsadex.pocket.utils.BackgroundTask;

import java.io.IOException;

/**
 * 消息推送设置：每个开关单独发给服务器，在后台线程执行，结果交给回调。
 */
public class PushConfigService {

    /**
     * Lets each setting be one small body while submit handles the threading and the exceptions
     * the same way for all.
     */
    private interface SettingCall {
        void send(Callback callback) throws IOException;
    }

    /**
     * The callback is passed into the SettingCall, not called here on success; the
     * PushRegistration method delivers that result itself.
     */
    private void submit(final SettingCall call, final Callback callback) {
        new BackgroundTask() {
            @Override
            public void run() {
                try {
                    call.send(callback);
                } catch (Exception e) {
                    // Any exception, not only IOException, becomes an error callback with no error
                    // code given here.
                    CallbackUtils.errorCallback(callback);
                }
            }
        }.execute();
    }

    public void enableMsgNotify(Callback callback) {
        setMsgNotify(true, callback);
    }

    public void disableMsgNotify(Callback callback) {
        setMsgNotify(false, callback);
    }

    /**
     * The enable and disable pair share this body, which differs only in the boolean passed on.
     */
    private void setMsgNotify(final boolean enable, Callback callback) {
        submit(new SettingCall() {
            @Override
            public void send(Callback cb) throws IOException {
                PushRegistration.setPushEnabled(enable, cb);
            }
        }, callback);
    }

    /**
     * 开启免打扰：只在免打扰结束到免打扰开始之间(即工作时段)接收推送
     *
     * @param begin 接收推送的开始时间(免打扰结束)
     * @param end   接收推送的结束时间(免打扰开始)
     */
    public void enableAgainstInterrupt(final long begin, final long end, Callback callback) {
        submit(new SettingCall() {
            @Override
            public void send(Callback cb) throws IOException {
                // begin and end are passed on unchanged; nothing here checks their order.
                PushRegistration.setWorkingTime(begin, end, cb);
            }
        }, callback);
    }

    /**
     * 关闭免打扰：全天接收推送
     */
    public void disableAgainstInterrupt(Callback callback) {
        submit(new SettingCall() {
            @Override
            public void send(Callback cb) throws IOException {
                // Switching off do-not-disturb is its own request, not a working time that covers
                // the whole day.
                PushRegistration.setAllDayPush(cb);
            }
        }, callback);
    }

    public void enableShowDetail(Callback callback) {
        setShowDetail(true, callback);
    }

    public void disableShowDetail(Callback callback) {
        setShowDetail(false, callback);
    }

    private void setShowDetail(final boolean enable, Callback callback) {
        submit(new SettingCall() {
            @Override
            public void send(Callback cb) throws IOException {
                PushRegistration.setShowDetail(enable, cb);
            }
        }, callback);
    }

    /**
     * Unlike the enable/disable pairs, vibration and sound take the boolean directly.
     */
    public void setVibrate(final boolean enable, Callback callback) {
        submit(new SettingCall() {
            @Override
            public void send(Callback cb) throws IOException {
                PushRegistration.setShakeEnabled(enable, cb);
            }
        }, callback);
    }

    public void setVoice(final boolean enable, Callback callback) {
        submit(new SettingCall() {
            @Override
            public void send(Callback cb) throws IOException {
                PushRegistration.setVoiceEnabled(enable, cb);
            }
        }, callback);
    }
}
