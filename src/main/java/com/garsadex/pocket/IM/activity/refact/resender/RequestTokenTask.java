/*
 * Background resend task that fetches a token through the inherited requestToken with a null
 * argument. Any Exception or Error it raises stops all tasks in MessageAutoResender and is logged
 * with its stack trace, so sending waits for the next wake-up.
 */
package com.garsadex.pocket.IM.activity.refact.resender;

import android.util.Log;

import com.garsadex.pocket.IM.activity.refact.sender.MessageSendListener;
import com.garsadex.pocket.IM.model.ImPostMsgReq;
import com.garsadex.pocket.log.AppLogger;

public class RequestTokenTask extends BaseResendTask {

    public RequestTokenTask(ImPostMsgReq msg, MessageSendListener listener) {
        super(msg, listener);
    }

    @Override
    public void run() {
        try {
            requestToken(null);
        } catch (Exception | Error e) {
            MessageAutoResender.getInstance().stopAll();
            AppLogger.info("BaseTask", "出现崩溃!停止发送，等待下次唤醒重发." + Log.getStackTraceString(e));
        }
    }

    @Override
    public String toString() {
        return "RequestTokenTask--->" + super.toString();
    }
}
