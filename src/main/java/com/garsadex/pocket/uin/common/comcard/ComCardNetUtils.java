/*
 * Uploads an image file to a card-recognition service on a background thread and hands the
 * response text to a callback. upload reports the call, then sends the file through FileTransfer
 * to a URL built by buildUploadUrl from the device identifier and the file size, and logs the
 * elapsed time. Each instance owns one single-thread executor, so uploads from the same instance
 * run one after another in submission order.
 */
package com.garsadex.pocket.uin.common.comcard;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.garsadex.pocket.log.AppLogger;
import com.garsadex.pocket.loader.FileTransfer;
import com.garsadex.pocket.statistics.net.OprtProto;
import com.garsadex.procuratorate.R;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ComCardNetUtils {

    public interface UploadCallback {
        /**
         * Runs on the executor thread, so callers must switch to the UI thread themselves. The
         * argument is the upload's response text, or null on failure.
         */
        public void onResult(String url);
    }

    /**
     * 名片图片识别接口地址，参数依次为 PIN、user、pass、lang、size。
     */
    private String bcrUrl = "https://bcr1.intsig.net/BCRService/BCR_VCF2?PIN=%s&user=%s&pass=%s&lang=%s&size=%s";

    private Context context;

    private ExecutorService executor;
    public ComCardNetUtils(Context context) {
        this.context = context;
        executor = Executors.newSingleThreadExecutor();
    }


    private String getDeviceId2() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }


    public void upload(final String uploadFile, final UploadCallback callback) {
        executor.execute(new Runnable() {

            @Override
            public void run() {
                String result = null;
                try {
                    new OprtProto().reportWebpageUse(context.getString(R.string.call_CamCard));
                    File file = new File(uploadFile);
                    long startTime = System.currentTimeMillis();
                    FileTransfer ft = new FileTransfer();
                    // The size is sent as the file length in bytes, written as a decimal string; a
                    // 52341-byte file gives "52341".
                    result = ft.uploadFile(uploadFile, buildUploadUrl(file.length() + ""));
                    long endTime = System.currentTimeMillis();
                    AppLogger.info("ComCardNetUtils", "上传:" + uploadFile + " 耗时:" + (endTime - startTime) + " 结果:" + result);
                } catch (Exception exception) {
                    exception.printStackTrace();
                    AppLogger.info("ComCardNetUtils", "upload picture error." + Log.getStackTraceString(exception));
                }
                // On any exception the callback still runs, with a null result.
                callback.onResult(result);
            }
        });
    }


    public String buildUploadUrl(String length) {
        // Fills the five placeholders in order: the device identifier as PIN, the two account
        // values, lang fixed at 2, and the given length as size.
        return String.format(bcrUrl, getDeviceId2(), "YOUR_BCR_USER", "YOUR_BCR_PASSWORD", 2, length
                );
    }
}
