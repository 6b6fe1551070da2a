/*
 * Runs the final send phase of a resend. run calls sendWithRetry, and once an outcome is delivered
 * it tells MessageAutoResender to dispatch the next task and remove the task for this message. A
 * failure is then reported to the listener when checkIfCallback allows it.
 */
package com.garsadex.pocket.IM.activity.refact.resender;

import android.util.Log;

import com.garsadex.pocket.IM.activity.refact.sender.MessageSendCallback;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendListener;
import com.garsadex.pocket.IM.model.ImPostGroupMsgReq;
import com.garsadex.pocket.IM.model.ImPostMsgReq;
import com.garsadex.pocket.IM.model.ImPostUserMsgReq;
import com.garsadex.pocket.common.callback.Callback;
import com.garsadex.pocket.log.AppLogger;

public class MessageResendTask extends BaseResendTask {

	private boolean needsToken=false;
	

	public MessageResendTask(ImPostMsgReq msg, MessageSendListener listener) {
		super(msg, listener);		
	}

	@Override
	public void run() {
		try {
			if(needsToken){
				if (message instanceof ImPostUserMsgReq) {
					messageTokenSender.send(((ImPostUserMsgReq) message), ((MessageSendCallback) listener));
				}else{
					chatTokenSender.send(((ImPostGroupMsgReq)message), ((MessageSendCallback) listener));
				}
			}
			// This callback runs after success, after the fifth failed attempt or after an
			// IOException. A module 4 error skips it and ends through clearCurrent instead, so
			// dispatchNext is not called on that path.
			sendWithRetry(new Callback() {
				@Override
				public <T> void deliver(CallbackInfo<T> info) {
					MessageAutoResender.getInstance().dispatchNext();
					MessageAutoResender.getInstance().removeTask(message);
					// onMessageSendFailed is called only when the delivered info reports an error.
					if(info.error){
						if(listener!=null&&MessageAutoResender.getInstance().checkIfCallback(getMessage())){
							listener.onMessageSendFailed(getMessage());
						}
					}
				}
			});
		} catch (Exception | Error e) {
			// Anything thrown while run is on the stack stops all tasks on the resender, as in
			// LinkResendTask.
			MessageAutoResender.getInstance().stopAll();
			AppLogger.info("BaseTask", "\u51fa\u73b0\u5d29\u6e83!\u505c\u6b62\u53d1\u9001\uff0c\u7b49\u5f85\u4e0b\u6b21\u5524\u9192\u91cd\u53d1."+Log.getStackTraceString(e));
		} 
	}

	
	@Override
	public String toString() {
		return "MessageTask--->"+super.toString();
	}
	
}
