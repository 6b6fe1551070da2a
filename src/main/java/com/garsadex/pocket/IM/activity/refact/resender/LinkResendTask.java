/*
 * Resends a message whose picture may need uploading, keeping all phases inside one task:
 * requestToken runs first, uploadPicture follows when a token arrives, and a MessageResendTask is
 * queued once no upload remains.
 */
package com.garsadex.pocket.IM.activity.refact.resender;

import android.util.Log;

import com.garsadex.pocket.file.pojo.FileUploadResult;
import com.garsadex.pocket.IM.activity.refact.sender.MessageSendListener;
import com.garsadex.pocket.IM.model.ImPostMsgReq;
import com.garsadex.pocket.log.AppLogger;

import java.io.File;

public class LinkResendTask extends BaseResendTask {

	public LinkResendTask(ImPostMsgReq msg, MessageSendListener listener) {
		super(msg, listener);
	}
	
	@Override
	public void run() {
		try {
			/**
			 * 1 请求七牛token
			 * 2 图片上传七牛成功回调。回调消息重发。
			 * 3 token为空时直接进入消息重发阶段。
			 */
			requestToken(new ResendCallback() {
				// Ignores its msg and listener arguments and passes this same callback into
				// uploadPicture, so a successful upload ends in onNoToken below.
				@Override
				public void onTokenReady(ImPostMsgReq msg, MessageSendListener listener, File picture,
						FileUploadResult result) {
					uploadPicture(getMessage(), picture, result, this);
				}

				@Override
				public void onNoToken() {
					// Queues the send phase as a separate task, using this task's listener field.
					MessageAutoResender.getInstance()
							.execute(new MessageResendTask(LinkResendTask.this.message, listener));
				}
			});
		} catch (Exception e) {
			// Only throws raised while run is on the stack reach these handlers, and they stop
			// every task on the resender, not just this one.
			MessageAutoResender.getInstance().stopAll();
			AppLogger.info("BaseTask", "\u51fa\u73b0\u5d29\u6e83!\u505c\u6b62\u53d1\u9001\uff0c\u7b49\u5f85\u4e0b\u6b21\u5524\u9192\u91cd\u53d1." + Log.getStackTraceString(e));
		} catch (Error e) {
			MessageAutoResender.getInstance().stopAll();
			AppLogger.info("BaseTask", "\u51fa\u73b0\u5d29\u6e83!\u505c\u6b62\u53d1\u9001\uff0c\u7b49\u5f85\u4e0b\u6b21\u5524\u9192\u91cd\u53d1." + Log.getStackTraceString(e));
		}
	}
	
	@Override
	public String toString() {
		return "LinkTask --->" + super.toString();
	}
}
