/*
 * Background resend task that uploads a picture again for a message: run passes the task's
 * message, its file and the earlier upload result to the inherited uploadPicture. Any Exception or
 * Error thrown there halts all tasks in MessageAutoResender and is logged with its stack trace. It
 * does not leave run.
 */
package com.garsadex.pocket.IM.activity.refact.resender;

import android.util.Log;

import com.garsadex.pocket.IM.activity.refact.sender.MessageSendListener;
import com.garsadex.pocket.IM.model.ImPostMsgReq;
import com.garsadex.pocket.file.pojo.FileUploadResult;
import com.garsadex.pocket.log.AppLogger;

import java.io.File;

public class UploadTask extends BaseResendTask {

    private File file;
    private FileUploadResult uploadResult;

    public UploadTask(ImPostMsgReq msg, MessageSendListener listener, File file, FileUploadResult uploadResult) {
        super(msg, listener);
        this.file = file;
        this.uploadResult = uploadResult;
    }


    @Override
    public void run() {
        try {
            uploadPicture(getMessage(), file, uploadResult, null);
        } catch (Exception | Error e) {
            MessageAutoResender.getInstance().stopAll();
            AppLogger.info("BaseTask", "出现崩溃!停止发送，等待下次唤醒重发." + Log.getStackTraceString(e));
        }
    }

    @Override
    public String toString() {
        return "UploadTask--->" + super.toString();
    }
}
